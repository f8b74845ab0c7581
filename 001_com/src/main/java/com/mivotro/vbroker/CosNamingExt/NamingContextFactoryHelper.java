/*
 * Converts NamingContextFactory references to and from Anys and CDR streams, and narrows plain
 * object references to that type. Narrowing returns an object that already has the type as it is.
 * Otherwise it wraps the object's delegate in a new _NamingContextFactoryStub, so the stub talks
 * over the same reference. The TypeCode is built once, lazily, and shared.
 */
package com.mivotro.vbroker.CosNamingExt;

public abstract class NamingContextFactoryHelper {
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:omg.org/CosNaming/NamingContextFactory:1.0";
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        // The class lock lets only the first caller build the TypeCode; every later caller gets
        // the same instance. ORB.init() with no arguments is the singleton ORB.
        if (_type == null)
            _type = org.omg.CORBA.ORB.init().create_interface_tc(id(), "NamingContextFactory");
        return _type;
    }

    public static void insert(org.omg.CORBA.Any a, NamingContextFactory that) {
        a.insert_Object(that, type());
    }

    public static NamingContextFactory extract(org.omg.CORBA.Any a) {
        return narrow(a.extract_Object());
    }

    public static NamingContextFactory read(org.omg.CORBA.portable.InputStream in) {
        // read_Object is given the stub class, so it already builds a _NamingContextFactoryStub.
        // The instanceof test in narrow then returns it without any _is_a check.
        return narrow(in.read_Object(_NamingContextFactoryStub.class), true);
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, NamingContextFactory value) {
        out.write_Object(value);
    }

    public static NamingContextFactory narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, false);
    }

    public static NamingContextFactory unchecked_narrow(org.omg.CORBA.Object obj) {
        return narrow(obj, true);
    }

    private static NamingContextFactory narrow(org.omg.CORBA.Object obj, boolean unchecked) {
        if (obj == null)
            return null;
        if (obj instanceof NamingContextFactory)
            return (NamingContextFactory) obj;
        // A checked narrow asks the object itself through _is_a, which can mean a call to the
        // server, and a reference of another type gives BAD_PARAM. An unchecked narrow skips the
        // test and takes the type on the caller's word.
        if (!unchecked && !obj._is_a(id()))
            throw new org.omg.CORBA.BAD_PARAM();
        _NamingContextFactoryStub stub = new _NamingContextFactoryStub();
        // The new stub shares the original's delegate, so calls on either one go to the same
        // server object.
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
