package com.mivotro.vbroker.IOP;

/** One profile of an IOR as a value: its profile tag and a copy. */
public abstract class ProfileValue {
    public abstract int tag();

    public abstract ProfileValue copy();

    /** The profile as it is encoded in an IOR. */
    public abstract TaggedProfile toTaggedProfile();
}
