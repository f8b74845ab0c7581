/*
 * Reads and writes an IIOP profile body by hand, using CDR rules on byte arrays rather than ORB
 * streams. read decodes the byte-order flag, version, host, port, object key and, for any version
 * other than 1.0, the component list, handing each component to the EntityRegistry.
 * toTaggedProfile writes the same layout, always big-endian. _major and _minor keep the version
 * that was read and decide whether components are written back; a new instance starts at 1.2. In
 * both directions, alignment counts from the first byte of the encapsulation, the byte-order flag.
 */
package com.mivotro.vbroker.IIOP;

import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.orb.ObjectKey;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.omg.CORBA.MARSHAL;

/**
 * An IIOP profile (TAG_INTERNET_IOP) as a value: the address, the object key and the tagged
 * components. Its profile data is the CDR encapsulation of IIOP::ProfileBody (version 1.0 without
 * components, 1.1 and later with them).
 */
public class ProfileBodyValue extends ProfileValue {
    public String host;
    public int port;
    public ObjectKey object_key;
    public ComponentValue[] components;
    private byte _major = 1;
    private byte _minor = 2;

    public int tag() {
        return org.omg.IOP.TAG_INTERNET_IOP.value;
    }

    public ProfileValue copy() {
        ProfileBodyValue copy = new ProfileBodyValue();
        copy.host = host;
        copy.port = port;
        // The object key and host are shared with the original, while each component below is
        // replaced by its own copy().
        copy.object_key = object_key;
        copy._major = _major;
        copy._minor = _minor;
        // A null component array stays null in the copy.
        if (components != null) {
            copy.components = new ComponentValue[components.length];
            for (int i = 0; i < components.length; i++)
                copy.components[i] = components[i].copy();
        }
        return copy;
    }

    /** The profile read from its encapsulation; each component is made by the registry. */
    public static ProfileBodyValue read(org.omg.CORBA.ORB orb, EntityRegistry registry, byte[] data) {
        try {
            ByteBuffer in = ByteBuffer.wrap(data);
            // The first octet is the byte-order flag: 0 means big-endian and any other value
            // little-endian, and every later multi-byte read follows it.
            in.order(in.get() == 0 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            ProfileBodyValue value = new ProfileBodyValue();
            value._major = in.get();
            value._minor = in.get();
            // The host is a CDR string: a ulong length that counts the terminating NUL, followed
            // by the bytes.
            byte[] host = octets(in);
            // Drops the trailing NUL, and a zero length gives an empty host instead of a negative
            // count. For example, length 3 with bytes a, b, 0 gives host ab.
            value.host = new String(host, 0, Math.max(0, host.length - 1), StandardCharsets.ISO_8859_1);
            // With host ab the string ends at position 11, so align(2) moves to 12. The port then
            // fills positions 12 and 13, and the key's length is aligned to 16.
            align(in, 2);
            // The mask turns the signed short back into the unsigned port: bytes 9C 40 read as
            // -25536 and become 40000.
            value.port = in.getShort() & 0xFFFF;
            value.object_key = ObjectKey.create(orb, octets(in));
            // A 1.0 profile has no component list, so it gets an empty array rather than null.
            value.components = new ComponentValue[0];
            if (value._major > 1 || value._minor > 0) {
                align(in, 4);
                value.components = new ComponentValue[in.getInt()];
                for (int i = 0; i < value.components.length; i++) {
                    // Each component's ulong tag must be 4-aligned again after the previous
                    // component's octets.
                    align(in, 4);
                    int tag = in.getInt();
                    value.components[i] = registry.createComponent(new TaggedComponent(tag, octets(in)));
                }
            }
            return value;
        } catch (RuntimeException e) {
            if (e instanceof MARSHAL)
                throw e;
            MARSHAL m = new MARSHAL("bad IIOP profile: " + e);
            m.initCause(e);
            throw m;
        }
    }

    /** The profile encapsulated in big-endian CDR. */
    public TaggedProfile toTaggedProfile() {
        Out out = new Out();
        // Flag 0 declares big-endian, the byte order every write below uses.
        out.write(0);
        out.write(_major);
        out.write(_minor);
        byte[] h = host.getBytes(StandardCharsets.ISO_8859_1);
        // The length includes the NUL that is written after the host bytes.
        out.ulong(h.length + 1);
        out.write(h, 0, h.length);
        out.write(0);
        out.align(2);
        // The port goes out high byte first, then low byte. write keeps only the low eight bits of
        // each int, so port 40000 becomes 9C 40.
        out.write(port >> 8);
        out.write(port);
        out.octets(object_key.toByteArray());
        if (_major > 1 || _minor > 0) {
            // A null component array is written as a count of 0.
            out.ulong(components == null ? 0 : components.length);
            for (int i = 0; components != null && i < components.length; i++) {
                TaggedComponent c = components[i].toTaggedComponent();
                // Each component is written as its tag followed by its data as counted octets;
                // ulong aligns the tag to 4 after the previous data.
                out.ulong(c.tag);
                out.octets(c.component_data);
            }
        }
        return new TaggedProfile(tag(), out.toByteArray());
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("IIOP " + _major + "." + _minor + " " + host + ":" + port + " key " + object_key);
        for (int i = 0; components != null && i < components.length; i++)
            buf.append("\n    ").append(components[i].prettyPrint());
        return buf.toString();
    }

    private static byte[] octets(ByteBuffer in) {
        align(in, 4);
        // This is a CDR octet sequence: an aligned ulong count, then that many raw bytes.
        byte[] b = new byte[in.getInt()];
        in.get(b);
        return b;
    }

    private static void align(ByteBuffer in, int n) {
        // Rounds the position up to the next multiple of n: position 11 with n of 4 gives 12, and
        // a position that is already aligned stays put.
        in.position((in.position() + n - 1) / n * n);
    }

    /** CDR writing: alignment counts from the start of the encapsulation. */
    private static class Out extends ByteArrayOutputStream {
        void align(int n) {
            // count is the number of bytes written so far, so padding is measured from the start
            // of the encapsulation, matching align in read.
            while (count % n != 0)
                write(0);
        }

        void ulong(int v) {
            align(4);
            // The most significant byte goes first, as flag 0 promises.
            write(v >>> 24);
            write(v >>> 16);
            write(v >>> 8);
            write(v);
        }

        void octets(byte[] b) {
            ulong(b.length);
            write(b, 0, b.length);
        }
    }
}
