/*
 * Converts the CosTransactions InvalidControl exception between Java objects, CORBA streams and
 * Any values, and provides its TypeCode. Because the exception declares no members, its wire form
 * is just the repository id string: write emits it and read verifies it against id(). extract
 * takes the Holder path for the broker's own Any subclass and falls back to decoding the Any's
 * input stream for any other Any. The exception TypeCode is created lazily once and then cached in
 * _type.
 */
package org.omg.CosTransactions;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class InvalidControlHelper
  
{
    /**
     * Declared volatile because type() reads it outside the lock, and a thread must not see a
     * half-built TypeCode.
     */
    private static volatile TypeCode _type = null;
    private static boolean _initializing = false;
    
    private static ORB _orb()
      
    {
        return ORB.init();
    } 

    public static void insert(Any any, InvalidControl value)
      
    {
        any.insert_Streamable(new InvalidControlHolder(value));
    } 

    public static InvalidControl extract(Any any)
      
    {
        InvalidControl value;
        if(any instanceof com.mivotro.vbroker.CORBA.Any)
          
        {
            InvalidControlHolder holder = new InvalidControlHolder();
            ((com.mivotro.vbroker.CORBA.Any)any).extract_Streamable(holder);
            value = holder.value;
        } else
        {
            value = read(any.create_input_stream());
        }
        return value;
    } 

    public static TypeCode type()
      
    {
        if(_type == null)
        {
             // The first null test avoids the lock on every call after the TypeCode exists. The
             // second, under the lock, keeps two threads that both saw null from creating it
             // twice. The lock object is the TypeCode Class, resolved once into typeCodeClass.
             synchronized(typeCodeClass == null ? (typeCodeClass = classForName("org.omg.CORBA.TypeCode")) : typeCodeClass)
          
            {
                if(_type == null)
                {
                     StructMember members[] = new StructMember[0];
                     _type = _orb().create_exception_tc(id(), "InvalidControl", members);
                }
            }
        }
        return _type;
    } 

    public static InvalidControl read(InputStream istream)
      
    {
        String id = istream.read_string();
        // If a different repository id arrives, MARSHAL is thrown instead of returning an
        // InvalidControl built from the wrong data.
        if(!id.equals(id()))
             throw new MARSHAL("Mismatched repository id");
        return new InvalidControl();
    } 

    public static void write(OutputStream stream, InvalidControl value)
      
    {
        // The value argument goes unused since there are no members; only the id is sent, matching
        // what read expects.
        stream.write_string(id());
    } 

    public static String id()
      
    {
        return "IDL:omg.org/CosTransactions/InvalidControl:1.0";
    } 

    static Class typeCodeClass;
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            // ClassNotFoundException is checked, so it is rethrown as NoClassDefFoundError with
            // the original set as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }
}
