/*
 * Dispatches an incoming request by operation name to an index, then to the shared static _invoke.
 * That method calls the target, creates the reply and writes any result. The target is passed as
 * PolicyOperations, not as this servant.
 */
package org.omg.CORBA;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * POA skeleton of CORBA::Policy. Its static _invoke serves the Policy operations of the
 * skeletons of derived policies, by index: 0 _get_policy_type, 1 copy, 2 destroy.
 */
public abstract class PolicyPOA extends org.omg.PortableServer.Servant implements InvokeHandler, PolicyOperations {

    private static final String[] __ids = { "IDL:omg.org/CORBA/Policy:1.0" };
    private static final String[] __ops = { "_get_policy_type", "copy", "destroy" };

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] oid) {
        return __ids;
    }

    public OutputStream _invoke(String method, InputStream input, ResponseHandler handler) {
        // A linear search maps the name to its position in __ops, the same index the static
        // _invoke switches on; a name not found throws BAD_OPERATION.
        for (int i = 0; i < __ops.length; i++)
            if (__ops[i].equals(method))
                return _invoke(this, i, input, handler);
        throw new BAD_OPERATION();
    }

    public static OutputStream _invoke(PolicyOperations target, int method, InputStream input, ResponseHandler handler) {
        OutputStream out;
        switch (method) {
        case 0: {
            int ret = target.policy_type();
            out = handler.createReply();
            // The policy type goes on the wire as an unsigned long.
            out.write_ulong(ret);
            break;
        }
        case 1: {
            Policy ret = target.copy();
            out = handler.createReply();
            PolicyHelper.write(out, ret);
            break;
        }
        // destroy sends a reply with no body once the target returns.
        case 2:
            target.destroy();
            out = handler.createReply();
            break;
        default:
            throw new BAD_OPERATION(2, CompletionStatus.COMPLETED_NO);
        }
        return out;
    }
}
