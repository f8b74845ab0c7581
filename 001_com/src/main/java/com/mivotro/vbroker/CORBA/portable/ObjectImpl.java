package com.mivotro.vbroker.CORBA.portable;

/**
 * Base of the ORB's stubs.
 */
public abstract class ObjectImpl extends org.omg.CORBA_2_3.portable.ObjectImpl {
    /** The reference's IOR as a value (see com.mivotro.vbroker.CORBA.Object). */
    public com.mivotro.vbroker.IOP.IORValue _ior_value() {
        return ((com.mivotro.vbroker.orb.ORB) _orb()).objectToIor(this);
    }
}
