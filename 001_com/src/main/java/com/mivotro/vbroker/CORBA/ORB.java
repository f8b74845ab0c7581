package com.mivotro.vbroker.CORBA;

/**
 * The ORB as the ORB's own generated code sees it; com.mivotro.vbroker.orb.ORB implements it.
 */
public interface ORB {
    /** The object of that repository id (and name, any when null) the location agent knows. */
    org.omg.CORBA.Object bind(String repId, String name, String host, BindOptions options);

    /** The object the location agent knows under that name whose object id is key. */
    org.omg.CORBA.Object bind(String name, byte[] key, String host, BindOptions options);
}
