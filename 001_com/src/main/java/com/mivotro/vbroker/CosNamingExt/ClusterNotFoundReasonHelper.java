/*
 * Marshals ClusterNotFoundReason as an unsigned long and supplies its enum TypeCode.
 */
package com.mivotro.vbroker.CosNamingExt;

public abstract class ClusterNotFoundReasonHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:omg.org/CosNamingExt/ClusterNotFoundReason:1.0";
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        // Member names must keep the enum's numeric order.
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_enum_tc(id(), "ClusterNotFoundReason",
                    new String[] { "missing_node", "not_context", "not_object", "not_cluster_context" });
        return _type;
    }

    public static ClusterNotFoundReason read(org.omg.CORBA.portable.InputStream in) {
        // A wire value of 2^31 or more reads as a negative int, which from_int rejects with
        // BAD_PARAM.
        return ClusterNotFoundReason.from_int(in.read_ulong());
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, ClusterNotFoundReason value) {
        out.write_ulong(value.value());
    }
}
