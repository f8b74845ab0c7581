package com.mivotro.vbroker.PortableServerExt;

public abstract class ServerEnginePolicyHelper {
    public static String id() {
        return "IDL:mivotro.com/PortableServerExt/ServerEnginePolicy:1.0";
    }

    /** The object itself when it is a ServerEnginePolicy, else a stub over its delegate (BAD_PARAM when it is no ServerEnginePolicy). */
    public static ServerEnginePolicy narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof ServerEnginePolicy)
            return (ServerEnginePolicy) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _ServerEnginePolicyStub stub = new _ServerEnginePolicyStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
