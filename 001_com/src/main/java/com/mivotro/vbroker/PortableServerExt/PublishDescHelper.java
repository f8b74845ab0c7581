/*
 * Marshals a PublishDesc byte array as a ulong length followed by its octets, and builds the
 * matching alias TypeCode on first use.
 */
package com.mivotro.vbroker.PortableServerExt;

/** IDL: typedef sequence&lt;octet&gt; PublishDesc; an encoded descriptor of the publish-subscribe adapter. */
public abstract class PublishDescHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:mivotro.com/PortableServerExt/PublishDesc:1.0";
    }

    /**
     * Synchronized so the TypeCode is built only once; it uses the singleton ORB, and bound 0
     * makes the sequence unbounded.
     */
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            _type = orb.create_alias_tc(id(), "PublishDesc",
                orb.create_sequence_tc(0, orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_octet)));
        }
        return _type;
    }

    public static byte[] read(org.omg.CORBA.portable.InputStream in) {
        // The length prefix sizes the array and the octets fill it in one call; a length above
        // 2^31-1 reads as negative and the allocation fails.
        byte[] value = new byte[in.read_ulong()];
        in.read_octet_array(value, 0, value.length);
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, byte[] value) {
        // For {7, 8} this writes ulong 2 and then two octets; a null array throws
        // NullPointerException here.
        out.write_ulong(value.length);
        out.write_octet_array(value, 0, value.length);
    }
}
