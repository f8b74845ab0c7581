package com.mivotro.vbroker.orb;

/**
 * Base of the ORB's local (never marshalled) objects.
 */
public class PseudoObject extends org.omg.CORBA.LocalObject {
}
