/*
 * Marshals the member-less Empty exception, which on the wire is just its repository ID, and
 * builds its exception TypeCode lazily.
 */
package com.mivotro.vbroker.CosNamingExt;

public abstract class EmptyHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:omg.org/CosNamingExt/Empty:1.0";
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_exception_tc(id(), "Empty", new org.omg.CORBA.StructMember[0]);
        return _type;
    }

    public static void insert(org.omg.CORBA.Any a, Empty that) {
        // Encodes the exception into a scratch stream, then has the Any read it back under the
        // Empty TypeCode.
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    }

    public static Empty extract(org.omg.CORBA.Any a) {
        return read(a.create_input_stream());
    }

    public static Empty read(org.omg.CORBA.portable.InputStream in) {
        // Discards the repository ID; Empty has no fields to restore.
        in.read_string();
        return new Empty();
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, Empty value) {
        out.write_string(id());
    }
}
