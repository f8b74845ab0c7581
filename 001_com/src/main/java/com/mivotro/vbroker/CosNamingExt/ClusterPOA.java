/*
 * Server skeleton for Cluster: _invoke looks up the operation name in a table built when the class
 * loads, reads the arguments in IDL order from the request stream, calls the servant's abstract
 * method, and writes results, out parameters or a declared user exception into the reply.
 * Operations without results still get an empty normal reply.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.BindingIteratorHelper;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHelper;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponentHelper;
import org.omg.CosNaming.NamingContextPackage.*;

public abstract class ClusterPOA extends org.omg.PortableServer.Servant
        implements org.omg.CORBA.portable.InvokeHandler, ClusterOperations {
    private static final String[] __ids = { ClusterHelper.id() };
    /**
     * Maps each name to its index in ops; that order must match the switch cases.
     */
    private static final java.util.Hashtable _methods = new java.util.Hashtable();

    static {
        String[] ops = { "select", "bind", "rebind", "resolve", "unbind", "destroy", "list", "markSuspect" };
        for (int i = 0; i < ops.length; i++)
            _methods.put(ops[i], new Integer(i));
    }

    public Cluster _this() {
        return ClusterHelper.narrow(_this_object());
    }

    public Cluster _this(org.omg.CORBA.ORB orb) {
        return ClusterHelper.narrow(_this_object(orb));
    }

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        return __ids.clone();
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler r) {
        Integer op = (Integer) _methods.get(method);
        // Unknown names raise BAD_OPERATION with COMPLETED_NO, since nothing ran.
        if (op == null)
            throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        OutputStream out = null;
        try {
            switch (op.intValue()) {
            case 0: {
                org.omg.CORBA.Object ret = select();
                // The reply is created after the call, so a thrown user exception produces an
                // exception reply instead.
                out = r.createReply();
                out.write_Object(ret);
                break;
            }
            case 1: {
                // The name component precedes the object in the request, matching the IDL
                // parameter order.
                org.omg.CosNaming.NameComponent n = NameComponentHelper.read(in);
                bind(n, in.read_Object());
                out = r.createReply();
                break;
            }
            case 2: {
                org.omg.CosNaming.NameComponent n = NameComponentHelper.read(in);
                rebind(n, in.read_Object());
                out = r.createReply();
                break;
            }
            case 3: {
                org.omg.CORBA.Object ret = resolve(NameComponentHelper.read(in));
                out = r.createReply();
                out.write_Object(ret);
                break;
            }
            case 4:
                unbind(NameComponentHelper.read(in));
                out = r.createReply();
                break;
            case 5:
                destroy();
                out = r.createReply();
                break;
            case 6: {
                // The unsigned count arrives as a Java int and is passed to the servant as read.
                int how_many = in.read_ulong();
                // Holders receive the out parameters; list fills them before the reply is written.
                BindingListHolder bl = new BindingListHolder();
                BindingIteratorHolder bi = new BindingIteratorHolder();
                list(how_many, bl, bi);
                out = r.createReply();
                // Out parameters follow declaration order: the list, then the iterator.
                BindingListHelper.write(out, bl.value);
                BindingIteratorHelper.write(out, bi.value);
                break;
            }
            case 7:
                markSuspect(NameComponentHelper.read(in));
                out = r.createReply();
                break;
            }
        } catch (Empty ex) {
            // Each declared user exception is written with its own helper; any other exception
            // propagates out of _invoke.
            out = r.createExceptionReply();
            EmptyHelper.write(out, ex);
        } catch (NotFound ex) {
            out = r.createExceptionReply();
            NotFoundHelper.write(out, ex);
        } catch (CannotProceed ex) {
            out = r.createExceptionReply();
            CannotProceedHelper.write(out, ex);
        } catch (InvalidName ex) {
            out = r.createExceptionReply();
            InvalidNameHelper.write(out, ex);
        } catch (AlreadyBound ex) {
            out = r.createExceptionReply();
            AlreadyBoundHelper.write(out, ex);
        } catch (NotEmpty ex) {
            out = r.createExceptionReply();
            NotEmptyHelper.write(out, ex);
        }
        // Stays null only if the switch matches no case, which the table lookup prevents.
        return out;
    }
}
