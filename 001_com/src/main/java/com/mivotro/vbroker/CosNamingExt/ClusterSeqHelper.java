/*
 * Marshals a cluster array as a length-prefixed sequence of object references.
 */
package com.mivotro.vbroker.CosNamingExt;

/** IDL: typedef sequence<Cluster> ClusterSeq; the result of ClusterManager::clusters. */
public abstract class ClusterSeqHelper {
    public static String id() {
        return "IDL:omg.org/CosNamingExt/ClusterSeq:1.0";
    }

    public static Cluster[] read(org.omg.CORBA.portable.InputStream in) {
        // The length prefix sizes the array; zero gives an empty array, while a value of 2^31 or
        // more reads as negative and makes the allocation throw.
        Cluster[] value = new Cluster[in.read_ulong()];
        for (int i = 0; i < value.length; i++)
            value[i] = ClusterHelper.read(in);
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, Cluster[] value) {
        out.write_ulong(value.length);
        for (int i = 0; i < value.length; i++)
            ClusterHelper.write(out, value[i]);
    }
}
