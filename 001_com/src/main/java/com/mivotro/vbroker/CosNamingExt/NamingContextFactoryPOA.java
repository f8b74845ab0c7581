/*
 * Dispatches incoming CORBA requests to a naming context factory servant. The instance _invoke
 * looks the operation name up in a static table that maps each name to an {interface index,
 * operation index} pair. The static _invoke then reads any string argument from the request
 * stream, calls the matching method on the operations object and writes the result into a reply
 * obtained from the response handler. The _this methods narrow the servant's reference through the
 * generated helper, and _all_interfaces reports a single repository id.
 */
package com.mivotro.vbroker.CosNamingExt;

import com.mivotro.vbroker.CosNamingExt.NamingContextFactoryPackage.NamingContextListHelper;

public abstract class NamingContextFactoryPOA extends org.omg.PortableServer.Servant
        implements org.omg.CORBA.portable.InvokeHandler, NamingContextFactoryOperations {
    public NamingContextFactory _this() {
        return NamingContextFactoryHelper.narrow(_this_object());
    }

    public NamingContextFactory _this(org.omg.CORBA.ORB orb) {
        return NamingContextFactoryHelper.narrow(_this_object(orb));
    }

    private static String[] __ids = {
        "IDL:omg.org/CosNaming/NamingContextFactory:1.0"
    };

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        return __ids;
    }

    /**
     * Shared by all instances and filled once by the static block; the second element of each pair
     * is the case label that the static _invoke switches on.
     */
    private static java.util.Dictionary _methods = new java.util.Hashtable();

    static {
        _methods.put("create_context", new int[] { 0, 0 });
        _methods.put("shutdown", new int[] { 0, 1 });
        _methods.put("get_cluster_manager", new int[] { 0, 2 });
        _methods.put("remove_stale_contexts", new int[] { 0, 3 });
        _methods.put("list_all_roots", new int[] { 0, 4 });
    }

    public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream in,
            org.omg.CORBA.portable.ResponseHandler r) {
        int[] located = (int[]) _methods.get(method);

        // An operation name missing from the table raises BAD_OPERATION before any argument is
        // read from the stream.
        if (located == null) {
            throw new org.omg.CORBA.BAD_OPERATION();
        }

        switch (located[0]) {
        case 0:
            return _invoke(this, located[1], in, r);
        }

        throw new org.omg.CORBA.BAD_OPERATION(2, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }

    /**
     * Static and typed on the operations interface, so it can dispatch to any implementation of
     * NamingContextFactoryOperations.
     */
    public static org.omg.CORBA.portable.OutputStream _invoke(NamingContextFactoryOperations obj, int method,
            org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler r) {
        // Stays null for shutdown, which creates no reply, so that case returns null to the
        // caller.
        org.omg.CORBA.portable.OutputStream out = null;

        switch (method) {
        case 0:
            org.omg.CosNaming.NamingContextExt ret0 = obj.create_context();
            out = r.createReply();
            org.omg.CosNaming.NamingContextExtHelper.write(out, ret0);
            break;

        case 1:
            obj.shutdown();
            break;

        case 2:
            com.mivotro.vbroker.CosNamingExt.ClusterManager ret1 = obj.get_cluster_manager();
            out = r.createReply();
            com.mivotro.vbroker.CosNamingExt.ClusterManagerHelper.write(out, ret1);
            break;

        case 3:
            // The argument is read before the call, and the reply is created only once the call
            // has returned.
            String timeInterval = in.read_string();
            obj.remove_stale_contexts(timeInterval);
            out = r.createReply();
            break;

        case 4:
            String contextType = in.read_string();
            org.omg.CosNaming.NamingContext[] ret2 = obj.list_all_roots(contextType);
            out = r.createReply();
            NamingContextListHelper.write(out, ret2);
            break;

        default:
            throw new org.omg.CORBA.BAD_OPERATION(2, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }

        return out;
    }
}
