package com.mivotro.vbroker.CORBA;

/**
 * An object reference made by this ORB's own stubs.
 */
public interface Object extends org.omg.CORBA.Object {
}
