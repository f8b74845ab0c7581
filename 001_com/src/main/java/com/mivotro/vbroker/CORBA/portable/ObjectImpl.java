package com.mivotro.vbroker.CORBA.portable;

/**
 * Base of the ORB's stubs.
 */
public abstract class ObjectImpl extends org.omg.CORBA_2_3.portable.ObjectImpl {
    /** The reference's IOR as a value (see com.mivotro.vbroker.CORBA.Object), kept by its delegate. */
    public com.mivotro.vbroker.IOP.IORValue _ior_value() {
        return ((com.mivotro.vbroker.orb.DelegateImpl) _get_delegate()).ior_value(this);
    }
}
