package com.mivotro.vbroker.IOP;

/**
 * An object reference's IOR as the interceptors see it.
 */
public abstract class IORValue {
}
