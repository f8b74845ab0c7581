/*
 * Encodes ReplyStatusType as an unsigned long in CDR streams, and builds its enum TypeCode once,
 * on first request.
 */
package com.mivotro.vbroker.GIOP;

/** Reads, writes and describes the ReplyStatusType enum. */
public final class ReplyStatusTypeHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:com.mivotro.vbroker/GIOP/ReplyStatusType:1.0";
    }

    public static ReplyStatusType read(org.omg.CORBA.portable.InputStream istream) {
        // A code above 3 makes from_int throw BAD_PARAM, and so does an unsigned value that reads
        // back as a negative int.
        return ReplyStatusType.from_int(istream.read_ulong());
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, ReplyStatusType value) {
        ostream.write_ulong(value.value());
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        // The method is synchronized, so the TypeCode is created only once, and later calls reuse
        // the cached instance.
        if (_type == null) {
            _type = org.omg.CORBA.ORB.init().create_enum_tc(id(), "ReplyStatusType", ReplyStatusType._names);
        }
        return _type;
    }
}
