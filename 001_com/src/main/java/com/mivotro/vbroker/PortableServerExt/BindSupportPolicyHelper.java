package com.mivotro.vbroker.PortableServerExt;

public abstract class BindSupportPolicyHelper {
    public static String id() {
        return "IDL:mivotro.com/PortableServerExt/BindSupportPolicy:1.0";
    }

    /** The object itself when it is a BindSupportPolicy, else a stub over its delegate (BAD_PARAM when it is no BindSupportPolicy). */
    public static BindSupportPolicy narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof BindSupportPolicy)
            return (BindSupportPolicy) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _BindSupportPolicyStub stub = new _BindSupportPolicyStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
