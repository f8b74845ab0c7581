package com.mivotro.vbroker.IOP;

/** One profile of an IOR as a value. */
public abstract class ProfileValue {
    public abstract int tag();

    /** The profile as it is encoded in an IOR. */
    public abstract TaggedProfile toTaggedProfile();
}
