package com.mivotro.vbroker.PortableServerExt;

public abstract class ServantTimeoutPolicyHelper {
    public static String id() {
        return "IDL:mivotro.com/PortableServerExt/ServantTimeoutPolicy:1.0";
    }

    /** The object itself when it is a ServantTimeoutPolicy, else a stub over its delegate (BAD_PARAM when it is no ServantTimeoutPolicy). */
    public static ServantTimeoutPolicy narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof ServantTimeoutPolicy)
            return (ServantTimeoutPolicy) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _ServantTimeoutPolicyStub stub = new _ServantTimeoutPolicyStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
