/*
 * Encodes ClusterNotFound as its repository ID followed by the reason enum and the unresolved
 * name, and builds the matching exception TypeCode lazily.
 */
package com.mivotro.vbroker.CosNamingExt;

public abstract class ClusterNotFoundHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:omg.org/CosNamingExt/ClusterNotFound:1.0";
    }

    /**
     * Built once under synchronization; member TypeCodes come from the reason and name helpers.
     */
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_exception_tc(id(), "ClusterNotFound", new org.omg.CORBA.StructMember[] {
                    new org.omg.CORBA.StructMember("why", ClusterNotFoundReasonHelper.type(), null),
                    new org.omg.CORBA.StructMember("rest_of_name", org.omg.CosNaming.NameHelper.type(), null) });
        return _type;
    }

    public static ClusterNotFound read(org.omg.CORBA.portable.InputStream in) {
        // Skips the repository ID that write puts first; read must mirror write's field order or
        // later fields would be misread.
        in.read_string();
        ClusterNotFoundReason why = ClusterNotFoundReasonHelper.read(in);
        return new ClusterNotFound(why, org.omg.CosNaming.NameHelper.read(in));
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, ClusterNotFound value) {
        out.write_string(id());
        ClusterNotFoundReasonHelper.write(out, value.why);
        org.omg.CosNaming.NameHelper.write(out, value.rest_of_name);
    }
}
