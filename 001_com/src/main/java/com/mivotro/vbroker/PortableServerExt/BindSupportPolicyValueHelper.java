/*
 * Encodes a BindSupportPolicyValue as a ulong in CDR and in Anys, and builds its enum TypeCode
 * once, on first use.
 */
package com.mivotro.vbroker.PortableServerExt;

public abstract class BindSupportPolicyValueHelper {
    /**
     * Cached enum TypeCode, null until type() first runs.
     */
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:mivotro.com/PortableServerExt/BindSupportPolicyValue:1.0";
    }

    /**
     * Synchronized, so concurrent first calls still build the TypeCode only once, using the
     * singleton ORB.
     */
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_enum_tc(id(), "BindSupportPolicyValue", new String[] { "BY_INSTANCE", "BY_POA" });
        return _type;
    }

    public static void insert(org.omg.CORBA.Any a, BindSupportPolicyValue value) {
        // Encodes into a scratch stream, then loads the Any from a stream over those bytes with
        // the enum TypeCode, so the Any holds the encoded ulong.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
        write(out, value);
        a.read_value(out.create_input_stream(), type());
    }

    public static BindSupportPolicyValue extract(org.omg.CORBA.Any a) {
        return read(a.create_input_stream());
    }

    public static BindSupportPolicyValue read(org.omg.CORBA.portable.InputStream in) {
        // from_int accepts only 0 and 1; any other ulong throws BAD_PARAM.
        return BindSupportPolicyValue.from_int(in.read_ulong());
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, BindSupportPolicyValue value) {
        // Writes the ordinal, BY_INSTANCE as 0 and BY_POA as 1.
        out.write_ulong(value.value());
    }
}
