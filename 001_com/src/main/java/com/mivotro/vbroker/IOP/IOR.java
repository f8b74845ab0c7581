package com.mivotro.vbroker.IOP;

import java.util.Arrays;

/** An interoperable object reference: the object's type id and its profiles. */
public final class IOR implements org.omg.CORBA.portable.IDLEntity {

    public String type_id;
    public TaggedProfile[] profiles;

    public IOR() {
    }

    public IOR(String type_id, TaggedProfile[] profiles) {
        this.type_id = type_id;
        this.profiles = profiles;
    }

    /** Equal when the type ids and the profiles, in order, are equal. */
    public boolean equals(Object other) {
        if (!(other instanceof IOR)) {
            return false;
        }
        IOR that = (IOR) other;
        return (type_id == null ? that.type_id == null : type_id.equals(that.type_id))
            && Arrays.equals(profiles, that.profiles);
    }

    public int hashCode() {
        return Arrays.hashCode(profiles);
    }
}
