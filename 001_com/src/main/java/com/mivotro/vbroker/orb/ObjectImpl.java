package com.mivotro.vbroker.orb;

/** A reference of this ORB of no particular interface (CORBA::Object). */
public class ObjectImpl extends org.omg.CORBA_2_3.portable.ObjectImpl {
    private static final String[] __ids = { "IDL:omg.org/CORBA/Object:1.0" };

    public String[] _ids() {
        return __ids;
    }
}
