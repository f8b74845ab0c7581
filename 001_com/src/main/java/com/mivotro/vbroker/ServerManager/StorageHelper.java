package com.mivotro.vbroker.ServerManager;

public abstract class StorageHelper {
    public static String id() {
        return "IDL:mivotro.com/ServerManager/Storage:1.0";
    }

    /** The object itself when it is a Storage, else a stub over its delegate (BAD_PARAM when it is no Storage). */
    public static Storage narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof Storage)
            return (Storage) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _StorageStub stub = new _StorageStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
