package com.mivotro.vbroker.CORBA.portable;

/**
 * Base of the ORB's stubs.
 */
public abstract class ObjectImpl extends org.omg.CORBA_2_3.portable.ObjectImpl {
}
