package com.mivotro.vbroker.CORBA;

/**
 * The ORB as the ORB's own generated code sees it; com.mivotro.vbroker.orb.ORB implements it.
 */
public interface ORB {
}
