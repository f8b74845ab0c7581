package com.mivotro.vbroker.IOP;

/**
 * An object reference's IOR as the interceptors see it.
 */
public abstract class IORValue {
    /** The repository id of the object's type. */
    public String type_id;

    /** The IOR's profiles, IIOP ones as com.mivotro.vbroker.IIOP.ProfileBodyValue. */
    public ProfileValue[] profiles;

    public abstract String prettyPrint();

    /** The IOR with the profiles this value holds now. */
    public abstract IOR toIOR();
}
