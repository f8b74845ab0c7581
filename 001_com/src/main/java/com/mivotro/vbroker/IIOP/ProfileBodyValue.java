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

    /** The IIOP 1.2 profile body as a big-endian CDR encapsulation. */
    public com.mivotro.vbroker.IOP.TaggedProfile toTaggedProfile() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        try {
            out.write(new byte[] {0, 1, 2});
            writeOctets(bytes, out, (host + "\0").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            align(bytes, 2);
            out.writeShort(port);
            writeOctets(bytes, out, object_key);
            ComponentValue[] list = components == null ? new ComponentValue[0] : components;
            align(bytes, 4);
            out.writeInt(list.length);
            for (int i = 0; i < list.length; i++) {
                com.mivotro.vbroker.IOP.TaggedComponent tc = list[i].toTaggedComponent();
                align(bytes, 4);
                out.writeInt(tc.tag);
                writeOctets(bytes, out, tc.component_data);
            }
        } catch (java.io.IOException e) {
            throw new org.omg.CORBA.MARSHAL(e.toString());
        }
        return new com.mivotro.vbroker.IOP.TaggedProfile(tag(), bytes.toByteArray());
    }

    /** A CDR string or sequence<octet>: the aligned length, then the bytes. */
    private static void writeOctets(java.io.ByteArrayOutputStream bytes, java.io.DataOutputStream out, byte[] data)
        throws java.io.IOException {
        align(bytes, 4);
        out.writeInt(data.length);
        out.write(data);
    }

    private static void align(java.io.ByteArrayOutputStream bytes, int boundary) {
        while (bytes.size() % boundary != 0) {
            bytes.write(0);
        }
    }
}
