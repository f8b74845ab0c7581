package com.mivotro.vbroker.CORBA;

/**
 * The older Basic Object Adapter, as an object's delegate returns it (Delegate.boa); the ORB
 * serves objects through POAs and has none.
 */
public abstract class BOA {
}
