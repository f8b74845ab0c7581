/*
 * Client-side proxy for the transaction invocation policy. No operation takes arguments, so each
 * one goes through call, which retries on RemarshalException and turns an ApplicationException
 * into UNKNOWN. Each reader then unmarshals a single value and releases the reply in finally.
 */
package org.omg.CosTransactions;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _InvocationPolicyStub extends org.omg.CORBA.portable.ObjectImpl implements InvocationPolicy {
    private static final String[] __ids = { InvocationPolicyHelper.id(), "IDL:omg.org/CORBA/Policy:1.0" };

    public String[] _ids() {
        return __ids;
    }

    /** Sends the operation without arguments and returns the reply. */
    private InputStream call(String op) {
        // The loop reissues the request after a RemarshalException instead of recursing.
        while (true) {
            try {
                return _invoke(_request(op, true));
            } catch (RemarshalException e) {
            } catch (ApplicationException e) {
                throw new org.omg.CORBA.UNKNOWN(e.getId());
            }
        }
    }

    public short ipv() {
        InputStream in = call("_get_ipv");
        try {
            // The unsigned 16-bit wire value lands in a Java short, so values above 32767 read as
            // negative; for example, 65535 reads as -1.
            return in.read_ushort();
        } finally {
            _releaseReply(in);
        }
    }

    public int policy_type() {
        InputStream in = call("_get_policy_type");
        try {
            return in.read_ulong();
        } finally {
            _releaseReply(in);
        }
    }

    public org.omg.CORBA.Policy copy() {
        InputStream in = call("copy");
        try {
            return org.omg.CORBA.PolicyHelper.read(in);
        } finally {
            _releaseReply(in);
        }
    }

    public void destroy() {
        _releaseReply(call("destroy"));
    }
}
