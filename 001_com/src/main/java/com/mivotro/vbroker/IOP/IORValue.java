package com.mivotro.vbroker.IOP;

/**
 * An object reference's IOR as the interceptors see it.
 */
public abstract class IORValue {
    public ProfileValue[] profiles;

    /** The IOR with the profiles this value holds now. */
    public abstract IOR toIOR();
}
