package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ProfileValue;

/** An IIOP profile (TAG_INTERNET_IOP) as a value: the address, the object key and the tagged components. */
public class ProfileBodyValue extends ProfileValue {
    public String host;
    public int port;
    public byte[] object_key;
    public ComponentValue[] components;

    public int tag() {
        return org.omg.IOP.TAG_INTERNET_IOP.value;
    }

    public ProfileValue copy() {
        ProfileBodyValue copy = new ProfileBodyValue();
        copy.host = host;
        copy.port = port;
        copy.object_key = object_key == null ? null : (byte[]) object_key.clone();
        if (components != null) {
            copy.components = new ComponentValue[components.length];
            for (int i = 0; i < components.length; i++)
                copy.components[i] = components[i].copy();
        }
        return copy;
    }
}
