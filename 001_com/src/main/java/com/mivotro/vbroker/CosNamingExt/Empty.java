package com.mivotro.vbroker.CosNamingExt;

/** IDL: exception Empty {}; raised by Cluster::select and Criterion::select when no member can be picked. */
public final class Empty extends org.omg.CORBA.UserException {
    public Empty() {
        super(EmptyHelper.id());
    }

    public Empty(String reason) {
        super(EmptyHelper.id() + "  " + reason);
    }
}
