/*
 * Server skeleton for ClusterManager: the ORB hands _invoke an operation name, the argument stream
 * and a response handler, and _invoke decodes the arguments, calls the servant's abstract
 * operation, and writes the result or a user exception into the reply stream. Operation names map
 * to switch indexes through a shared table built once when the class loads.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NameHelper;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.CannotProceedHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.InvalidNameHelper;

public abstract class ClusterManagerPOA extends org.omg.PortableServer.Servant
        implements org.omg.CORBA.portable.InvokeHandler, ClusterManagerOperations {
    private static final String[] __ids = { ClusterManagerHelper.id() };
    /**
     * Names map to their index in ops, so the order of ops must match the switch cases below.
     */
    private static final java.util.Hashtable _methods = new java.util.Hashtable();

    static {
        String[] ops = { "create_cluster", "find_cluster", "find_cluster_str", "clusters" };
        for (int i = 0; i < ops.length; i++)
            _methods.put(ops[i], new Integer(i));
    }

    public ClusterManager _this() {
        return ClusterManagerHelper.narrow(_this_object());
    }

    public ClusterManager _this(org.omg.CORBA.ORB orb) {
        return ClusterManagerHelper.narrow(_this_object(orb));
    }

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        // Returns a copy so callers cannot alter the shared ID array.
        return __ids.clone();
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler r) {
        Integer op = (Integer) _methods.get(method);
        // An unknown name raises BAD_OPERATION marked COMPLETED_NO, as no servant code ran.
        if (op == null)
            throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        OutputStream out = null;
        try {
            switch (op.intValue()) {
            case 0: {
                Cluster ret = create_cluster(in.read_string());
                // The reply is created only after the call returns, so a user exception still
                // leads to an exception reply.
                out = r.createReply();
                ClusterHelper.write(out, ret);
                break;
            }
            case 1: {
                // Arguments are read in IDL order: the context first, then the name sequence.
                NamingContext ctx = NamingContextHelper.read(in);
                Cluster ret = find_cluster(ctx, NameHelper.read(in));
                out = r.createReply();
                ClusterHelper.write(out, ret);
                break;
            }
            case 2: {
                NamingContext ctx = NamingContextHelper.read(in);
                Cluster ret = find_cluster_str(ctx, in.read_string());
                out = r.createReply();
                ClusterHelper.write(out, ret);
                break;
            }
            case 3: {
                Cluster[] ret = clusters();
                out = r.createReply();
                ClusterSeqHelper.write(out, ret);
                break;
            }
            }
        } catch (ClusterNotFound ex) {
            // Each declared user exception becomes an exception reply carrying its encoding; other
            // exceptions leave _invoke.
            out = r.createExceptionReply();
            ClusterNotFoundHelper.write(out, ex);
        } catch (CannotProceed ex) {
            out = r.createExceptionReply();
            CannotProceedHelper.write(out, ex);
        } catch (InvalidName ex) {
            out = r.createExceptionReply();
            InvalidNameHelper.write(out, ex);
        }
        return out;
    }
}
