/*
 * Server skeleton that handles the two cluster operations itself and hands every other operation
 * name to the standard NamingContextExt skeleton it extends. Both handled operations read a name
 * sequence first and reply with declared naming exceptions when the servant throws them.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameHelper;
import org.omg.CosNaming.NamingContextPackage.*;

/** The CosNaming::NamingContextExt operations are dispatched by the standard skeleton this extends. */
public abstract class NamingContextExtExtendedPOA extends org.omg.CosNaming.NamingContextExtPOA
        implements NamingContextExtExtendedOperations {
    /**
     * Lists the base interface IDs too, so the servant reports itself as each of them.
     */
    private static final String[] __ids = { NamingContextExtExtendedHelper.id(), "IDL:omg.org/CosNaming/NamingContextExt:1.0",
            "IDL:omg.org/CosNaming/NamingContext:1.0" };

    public NamingContextExtExtended _this() {
        return NamingContextExtExtendedHelper.narrow(_this_object());
    }

    public NamingContextExtExtended _this(org.omg.CORBA.ORB orb) {
        return NamingContextExtExtendedHelper.narrow(_this_object(orb));
    }

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        return __ids.clone();
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler r) {
        boolean unbind = method.equals("unbind_from_cluster");
        if (!unbind && !method.equals("is_ncluster_type"))
            return super._invoke(method, in, r);
        OutputStream out;
        try {
            NameComponent[] n = NameHelper.read(in);
            if (unbind) {
                unbind_from_cluster(n, in.read_Object());
                out = r.createReply();
            } else {
                // is_ncluster_type returns a boolean and fills the cluster holder as an out
                // parameter.
                org.omg.CORBA.ObjectHolder cluster = new org.omg.CORBA.ObjectHolder();
                boolean ret = is_ncluster_type(n, cluster);
                out = r.createReply();
                // The return value precedes the out parameter in the reply.
                out.write_boolean(ret);
                out.write_Object(cluster.value);
            }
        } catch (NotFound ex) {
            // Declared naming exceptions become exception replies; other exceptions propagate.
            out = r.createExceptionReply();
            NotFoundHelper.write(out, ex);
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
