package com.mivotro.vbroker.orb;

/**
 * A reference of this ORB of no particular interface (CORBA::Object); also what the ORB makes of
 * an IOR whose type has no stub class here.
 */
public class ObjectImpl extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements com.mivotro.vbroker.CORBA.Object {
    private static final String[] __ids = { "IDL:omg.org/CORBA/Object:1.0" };

    public String[] _ids() {
        return __ids;
    }
}
