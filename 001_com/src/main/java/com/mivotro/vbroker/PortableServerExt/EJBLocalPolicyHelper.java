package com.mivotro.vbroker.PortableServerExt;

public abstract class EJBLocalPolicyHelper {
    public static String id() {
        return "IDL:mivotro.com/PortableServerExt/EJBLocalPolicy:1.0";
    }

    /** The object itself when it is a EJBLocalPolicy, else a stub over its delegate (BAD_PARAM when it is no EJBLocalPolicy). */
    public static EJBLocalPolicy narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof EJBLocalPolicy)
            return (EJBLocalPolicy) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _EJBLocalPolicyStub stub = new _EJBLocalPolicyStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
