package com.mivotro.vbroker.CORBA;

/**
 * An object reference made by this ORB's own stubs.
 */
public interface Object extends org.omg.CORBA.Object {
    /** The reference's IOR as a value, whose profiles can be changed in place. */
    com.mivotro.vbroker.IOP.IORValue _ior_value();
}
