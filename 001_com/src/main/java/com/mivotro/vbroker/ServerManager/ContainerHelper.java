package com.mivotro.vbroker.ServerManager;

public abstract class ContainerHelper {
    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container:1.0";
    }

    /** The object itself when it is a Container, else a stub over its delegate (BAD_PARAM when it is no Container). */
    public static Container narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof Container)
            return (Container) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _ContainerStub stub = new _ContainerStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
