/*
 * Converts between ExtendedNamingContextFactory references and their CORBA forms, like the other
 * interface helpers, and adds bind methods that locate a factory by repository ID through the
 * ORB's own bind call. Narrowing keeps objects already of the type and otherwise wraps the
 * delegate in a new _ExtendedNamingContextFactoryStub, checking with a remote _is_a unless
 * unchecked.
 */
package com.mivotro.vbroker.CosNamingExt;

public abstract class ExtendedNamingContextFactoryHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:omg.org/CosNamingExt/ExtendedNamingContextFactory:1.0";
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_interface_tc(id(), "ExtendedNamingContextFactory");
        return _type;
    }

    public static void insert(org.omg.CORBA.Any a, ExtendedNamingContextFactory that) {
        a.insert_Object(that, type());
    }

    public static ExtendedNamingContextFactory extract(org.omg.CORBA.Any a) {
        return narrow(a.extract_Object());
    }

    public static ExtendedNamingContextFactory read(org.omg.CORBA.portable.InputStream in) {
        // Unchecked, so reading a reference makes no remote type check.
        return narrow(in.read_Object(_ExtendedNamingContextFactoryStub.class), true);
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, ExtendedNamingContextFactory value) {
        out.write_Object(value);
    }

    public static ExtendedNamingContextFactory narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    public static ExtendedNamingContextFactory unchecked_narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, true);
    }

    /**
     * Null stays null; a failed checked narrow throws BAD_PARAM.
     */
    private static ExtendedNamingContextFactory narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        if (obj instanceof ExtendedNamingContextFactory)
            return (ExtendedNamingContextFactory) obj;
        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _ExtendedNamingContextFactoryStub stub = new _ExtendedNamingContextFactoryStub();
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }

    /** Finds a factory through the location agent: any factory, or the one of that name. */
    public static ExtendedNamingContextFactory bind(org.omg.CORBA.ORB orb) {
        // Null name, host and options are passed on as they are to the full bind.
        return bind(orb, null, null, null);
    }

    public static ExtendedNamingContextFactory bind(org.omg.CORBA.ORB orb, String name) {
        return bind(orb, name, null, null);
    }

    public static ExtendedNamingContextFactory bind(org.omg.CORBA.ORB orb, String name, String host,
            com.mivotro.vbroker.CORBA.BindOptions options) {
        // Only an ORB of type com.mivotro.vbroker.CORBA.ORB offers bind; any other ORB raises
        // BAD_PARAM.
        if (!(orb instanceof com.mivotro.vbroker.CORBA.ORB))
            throw new org.omg.CORBA.BAD_PARAM();
        // The lookup is by repository ID, so the result is narrowed without a second _is_a check.
        return narrow(((com.mivotro.vbroker.CORBA.ORB) orb).bind(id(), name, host, options), true);
    }
}
