/*
 * Registers the GIOP RequestHeader under this package's own repository id. read and write delegate
 * to the GIOP helper, and type() lazily creates an alias TypeCode over the GIOP one using the
 * process-wide ORB that the no-argument ORB.init() returns. insert tags an Any with that alias and
 * stores the value in a holder, and extract reads it back.
 */
package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.GIOP.RequestHeader;
import com.mivotro.vbroker.GIOP.RequestHeaderHolder;

public final class RequestHeaderHelper{

    private static volatile org.omg.CORBA.TypeCode _type;
    private static boolean _initializing = false;

    private static org.omg.CORBA.ORB _orb(){
        return org.omg.CORBA.ORB.init();
    }

    public static RequestHeader extract(org.omg.CORBA.Any a){
        RequestHeader val = null;
        // A vendor Any yields the value through extract_Streamable into a holder; any other Any is
        // read as a GIOP RequestHeader from its input stream.
        if (a instanceof com.mivotro.vbroker.CORBA.Any){
            RequestHeaderHolder h =
                new  RequestHeaderHolder();
            ((com.mivotro.vbroker.CORBA.Any) a).extract_Streamable(h);
            val = h.value;
        }else{
            val = com.mivotro.vbroker.GIOP.RequestHeaderHelper.read(a.create_input_stream());
        }
        return val;
    }

    public static String id(){
        return "IDL:com.mivotro.vbroker/interceptor/migration/RequestHeader:1.0";
    }

    public static void insert(org.omg.CORBA.Any a,RequestHeader val){
        a.type(type());
        a.insert_Streamable(new RequestHeaderHolder(val));
    }

    public static RequestHeader read(org.omg.CORBA.portable.InputStream i){
        return com.mivotro.vbroker.GIOP.RequestHeaderHelper.read(i);
    }

    public static org.omg.CORBA.TypeCode type(){
        if (_type == null){
            // Locks on the Class object of org.omg.CORBA.TypeCode, resolved by class$ on first use
            // and cached in the static field at the end of the class.
            synchronized (class$org$omg$CORBA$TypeCode != null ? class$org$omg$CORBA$TypeCode : (class$org$omg$CORBA$TypeCode = class$("org.omg.CORBA.TypeCode"))){
                if (_type == null){
                    org.omg.CORBA.TypeCode _base = com.mivotro.vbroker.GIOP.RequestHeaderHelper.type();
                    _type = _orb().create_alias_tc(id(),"RequestHeader",_base);
                }
            }
        }
        return _type;
    }

    public static void write(org.omg.CORBA.portable.OutputStream o,RequestHeader val){
        com.mivotro.vbroker.GIOP.RequestHeaderHelper.write(o,val);
    }



    /**
     * Loads a class by name and turns a missing class into NoClassDefFoundError, so callers need
     * not handle the checked exception.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class class$org$omg$CORBA$TypeCode = null;
};
