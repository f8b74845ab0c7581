/*
 * Marshals InvocationPolicyValue, an IDL alias for unsigned short, and provides its alias
 * TypeCode. read and write are plain ushort stream calls on a Java short. insert writes the value
 * to a scratch stream and reads it back into the Any under the alias TypeCode. type() builds that
 * TypeCode once, wrapping the primitive ushort TypeCode.
 */
package org.omg.CosTransactions;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class InvocationPolicyValueHelper
  
{
    private static volatile TypeCode _type = null;
    private static boolean _initializing = false;
    
    private static ORB _orb()
      
    {
        return ORB.init();
    } 

    public static void insert(Any any, short value)
      
    {
        // Written and read back under the alias type code, so the Any is typed as the alias
        // rather than a bare ushort.
        OutputStream out = any.create_output_stream();
        write(out, value);
        // type() supplies the TypeCode, so the Any is tagged with this alias rather than with
        // plain ushort.
        any.read_value(out.create_input_stream(), type());
    } 

    public static short extract(Any any)
      
    {
        // Reads the value as a bare ushort; the alias adds no wire data.
        return any.extract_ushort();
    } 

    public static TypeCode type()
      
    {
        if(_type == null)
        {
             synchronized(typeCodeClass == null ? (typeCodeClass = classForName("org.omg.CORBA.TypeCode")) : typeCodeClass)
          
            {
                if(_type == null)
                {
                     // The alias is layered over the primitive ushort TypeCode, so both share the
                     // same wire encoding.
                     TypeCode base = _orb().get_primitive_tc(TCKind.tk_ushort);
                     _type = _orb().create_alias_tc(id(), "InvocationPolicyValue", base);
                }
            }
        }
        return _type;
    } 

    public static short read(InputStream istream)
      
    {
        // Java has no unsigned short, so wire values above 32767 come back negative; for example,
        // 65535 reads as -1.
        return istream.read_ushort();
    } 

    public static void write(OutputStream ostream, short value)
      
    {
        ostream.write_ushort(value);
    } 

    public static String id()
      
    {
        return "IDL:omg.org/CosTransactions/InvocationPolicyValue:1.0";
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
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }
}
