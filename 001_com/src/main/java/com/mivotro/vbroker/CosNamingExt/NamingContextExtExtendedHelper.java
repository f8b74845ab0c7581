/*
 * Converts between NamingContextExtExtended references and their CORBA forms: repository ID,
 * lazily built interface TypeCode, Any insertion and extraction, and stream marshaling, all
 * funneled through one private narrow routine.
 */
package com.mivotro.vbroker.CosNamingExt;

public abstract class NamingContextExtExtendedHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:omg.org/CosNamingExt/NamingContextExtExtended:1.0";
    }

    /**
     * Synchronized so the TypeCode is built once, through the singleton ORB.
     */
    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_interface_tc(id(), "NamingContextExtExtended");
        return _type;
    }

    public static void insert(org.omg.CORBA.Any a, NamingContextExtExtended that) {
        a.insert_Object(that, type());
    }

    public static NamingContextExtExtended extract(org.omg.CORBA.Any a) {
        return narrow(a.extract_Object());
    }

    public static NamingContextExtExtended read(org.omg.CORBA.portable.InputStream in) {
        // Reads with the stub class as hint and skips the remote type check.
        return narrow(in.read_Object(_NamingContextExtExtendedStub.class), true);
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, NamingContextExtExtended value) {
        out.write_Object(value);
    }

    public static NamingContextExtExtended narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    public static NamingContextExtExtended unchecked_narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, true);
    }

    /**
     * An object already of the type is returned as is; otherwise a checked narrow asks the remote
     * object via _is_a, throwing BAD_PARAM on refusal, and the delegate is shared with a new stub.
     */
    private static NamingContextExtExtended narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        if (obj instanceof NamingContextExtExtended)
            return (NamingContextExtExtended) obj;
        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _NamingContextExtExtendedStub stub = new _NamingContextExtExtendedStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
