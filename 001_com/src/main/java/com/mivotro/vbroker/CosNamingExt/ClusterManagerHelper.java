/*
 * Converts between ClusterManager references and their CORBA forms: the repository ID, a lazily
 * built interface TypeCode, Any insertion and extraction, and stream marshaling. Every path that
 * yields a ClusterManager goes through the private narrow, which keeps objects already of the type
 * and otherwise shares their delegate with a new _ClusterManagerStub.
 */
package com.mivotro.vbroker.CosNamingExt;

public abstract class ClusterManagerHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:omg.org/CosNamingExt/ClusterManager:1.0";
    }

    /**
     * Synchronized so concurrent first callers build a single TypeCode, created through the
     * singleton ORB.
     */
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_interface_tc(id(), "ClusterManager");
        return _type;
    }

    public static void insert(org.omg.CORBA.Any a, ClusterManager that) {
        a.insert_Object(that, type());
    }

    public static ClusterManager extract(org.omg.CORBA.Any a) {
        return narrow(a.extract_Object());
    }

    public static ClusterManager read(org.omg.CORBA.portable.InputStream in) {
        // Reads without the remote _is_a check; the stub class tells the stream which stub to
        // build.
        return narrow(in.read_Object(_ClusterManagerStub.class), true);
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, ClusterManager value) {
        out.write_Object(value);
    }

    public static ClusterManager narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    public static ClusterManager unchecked_narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, true);
    }

    private static ClusterManager narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        if (obj instanceof ClusterManager)
            return (ClusterManager) obj;
        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _ClusterManagerStub stub = new _ClusterManagerStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
