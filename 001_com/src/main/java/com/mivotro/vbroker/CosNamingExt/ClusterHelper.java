/*
 * Converts between Cluster references and their CORBA forms: the repository ID, a lazily built
 * interface TypeCode, Any insertion and extraction, and stream reading and writing. Every path
 * that yields a Cluster ends in the private narrow, which reuses an object already of that type or
 * wraps its delegate in a new _ClusterStub.
 */
package com.mivotro.vbroker.CosNamingExt;

public abstract class ClusterHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:omg.org/CosNamingExt/Cluster:1.0";
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_interface_tc(id(), "Cluster");
        return _type;
    }

    public static void insert(org.omg.CORBA.Any a, Cluster that) {
        a.insert_Object(that, type());
    }

    public static Cluster extract(org.omg.CORBA.Any a) {
        return narrow(a.extract_Object());
    }

    public static Cluster read(org.omg.CORBA.portable.InputStream in) {
        return narrow(in.read_Object(_ClusterStub.class), true);
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, Cluster value) {
        out.write_Object(value);
    }

    public static Cluster narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    public static Cluster unchecked_narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, true);
    }

    /**
     * Null passes through as null; the remote _is_a check runs only for a checked narrow, and a
     * failed check throws BAD_PARAM.
     */
    private static Cluster narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        if (obj instanceof Cluster)
            return (Cluster) obj;
        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _ClusterStub stub = new _ClusterStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
