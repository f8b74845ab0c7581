package com.mivotro.vbroker.IOP;

/** One profile of an IOR as a value: its profile tag, a copy and its encoding. */
public abstract class ProfileValue {
    public abstract int tag();

    public abstract ProfileValue copy();

    /** The profile as it is encoded in an IOR. */
    public abstract TaggedProfile toTaggedProfile();
}
