/*
 * Holds one IOR profile as a tag plus raw bytes, compared and hashed by content so equal encodings
 * match even in different arrays.
 */
package com.mivotro.vbroker.IOP;

import java.util.Arrays;

/** One profile of an IOR: its tag and its encapsulated data. */
public final class TaggedProfile implements org.omg.CORBA.portable.IDLEntity {

    public int tag;
    public byte[] profile_data;

    public TaggedProfile() {
    }

    public TaggedProfile(int tag, byte[] profile_data) {
        this.tag = tag;
        this.profile_data = profile_data;
    }

    /**
     * Two profiles with the same tag and null data count as equal.
     */
    public boolean equals(Object other) {
        return other instanceof TaggedProfile && tag == ((TaggedProfile) other).tag
            && Arrays.equals(profile_data, ((TaggedProfile) other).profile_data);
    }

    public int hashCode() {
        // Equal profiles give equal hashes; null data hashes to 0.
        return tag ^ Arrays.hashCode(profile_data);
    }
}
