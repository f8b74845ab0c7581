package com.borland.vbroker.TypedCallback;

public abstract class PullEventHelper {
    public static String id() {
        return "IDL:borland.com/TypedCallback/PullEvent:1.0";
    }

    /** The object itself when it is a PullEvent, else a stub over its delegate (BAD_PARAM when it is no PullEvent). */
    public static PullEvent narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof PullEvent)
            return (PullEvent) obj;
        if (!obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _PullEventStub stub = new _PullEventStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
