/*
 * Converts generic CORBA references into typed PassThruChannelFactory references and moves them
 * through CDR streams and Any values. Narrowing wraps the reference's delegate in a new
 * _PassThruChannelFactoryStub; read, extract and the instance methods all route through narrow,
 * and type builds the interface TypeCode once on first use.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class PassThruChannelFactoryHelper {

    private static volatile TypeCode _type;
    private static boolean _initializing;
    static Class stubClass;
    static Class typeCodeClass;

    public static PassThruChannelFactory narrow(org.omg.CORBA.Object object) {
        return narrow(object, false);
    }

    public static PassThruChannelFactory unchecked_narrow(org.omg.CORBA.Object object) {
        return narrow(object, true);
    }

    /**
     * Null gives null and an already typed object is returned as it is; otherwise the checked form
     * asks the remote object through _is_a and throws BAD_PARAM on a mismatch, while the unchecked
     * form skips that round trip.
     */
    private static PassThruChannelFactory narrow(org.omg.CORBA.Object object, boolean unchecked) {
        if(object == null)
            return null;
        if(object instanceof PassThruChannelFactory)
            return (PassThruChannelFactory)object;
        if(!unchecked && !object._is_a(id()))
            throw new BAD_PARAM();
        ObjectImpl objectimpl = (ObjectImpl)object;
        _PassThruChannelFactoryStub stub = new _PassThruChannelFactoryStub();
        stub._set_delegate(objectimpl._get_delegate());
        return stub;
    }

    public Object read_Object(InputStream inputstream) {
        return read(inputstream);
    }

    public void write_Object(OutputStream outputstream, Object obj) {
        if(!(obj instanceof PassThruChannelFactory))
            throw new BAD_PARAM();
        else {
            write(outputstream, (PassThruChannelFactory)obj);
            return;
        }
    }

    public String get_id() {
        return id();
    }

    public TypeCode get_type() {
        return type();
    }

    private static ORB _orb() {
        return ORB.init();
    }

    public static PassThruChannelFactory read(InputStream inputstream) {
        // The stub class is loaded once and cached; the reference read from the stream is narrowed
        // unchecked, so no remote type check is made.
        return narrow(inputstream.read_Object(stubClass == null?(stubClass = loadClass("com.mivotro.vbroker.gatekeeper.passthru._PassThruChannelFactoryStub")):stubClass), true);
    }

    public static void write(OutputStream outputstream, PassThruChannelFactory channelfactory) {
        // Only null or an ObjectImpl-based reference may be marshalled; anything else raises
        // BAD_PARAM.
        if(channelfactory != null && !(channelfactory instanceof ObjectImpl))
            throw new BAD_PARAM();
        outputstream.write_Object(channelfactory);
    }

    public static void insert(Any any, PassThruChannelFactory channelfactory) {
        any.insert_Object(channelfactory, type());
    }

    public static PassThruChannelFactory extract(Any any) {
        return narrow(any.extract_Object());
    }

    public static TypeCode type() {
        // Double-checked creation: the volatile field is tested before and after taking the lock
        // on the TypeCode class, so concurrent callers build the TypeCode only once.
        if(_type == null) {
            Class class1;
            if(typeCodeClass == null)
                class1 = typeCodeClass = loadClass("org.omg.CORBA.TypeCode");
            else
                class1 = typeCodeClass;
            synchronized(class1) {
                if(_type == null)
                    _type = _orb().create_interface_tc(id(), "PassThruChannelFactory");
            }
        }
        return _type;
    }

    public static String id() {
        return "IDL:mivotro.com/gatekeeper/passthru/PassThruChannelFactory:1.0";
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            // A missing class becomes an error that keeps the original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

}
