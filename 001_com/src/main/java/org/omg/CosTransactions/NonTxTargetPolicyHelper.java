/*
 * Gives typed access to NonTxTargetPolicy object references and moves them through CORBA streams
 * and Any values. Every path that produces a typed reference (narrow, unchecked_narrow, bind,
 * extract and read) ends in the private narrow. That method either returns an object that already
 * implements the interface or builds a new _NonTxTargetPolicyStub that shares the given
 * reference's delegate. bind needs the broker-specific ORB, finds the object by repository id or
 * by name and key, and skips the type check. The interface TypeCode and the stub Class used by
 * read are each resolved once and then reused.
 */
package org.omg.CosTransactions;

import com.mivotro.vbroker.CORBA.BindOptions;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public final class NonTxTargetPolicyHelper
  
{
    private static volatile TypeCode _type = null;
    private static boolean _initializing = false;
    
    public static NonTxTargetPolicy narrow(org.omg.CORBA.Object object)
      
    {
        return narrow(object, false);
    } 

    public static NonTxTargetPolicy unchecked_narrow(org.omg.CORBA.Object object)
      
    {
        return narrow(object, true);
    } 

    /**
     * Cases in order: null yields null; a local NonTxTargetPolicy is cast and returned; any other
     * reference is wrapped in a new stub that uses the same delegate, so invocations still reach
     * the original target.
     */
    private static NonTxTargetPolicy narrow(org.omg.CORBA.Object object, boolean unchecked)
      
    {
        NonTxTargetPolicy result;
        if(object == null)
        {
            result = null;
        } else 
        if(object instanceof NonTxTargetPolicy)
        {
            result = (NonTxTargetPolicy)object;
        } else 
        {
             // In checked mode the object is asked through _is_a whether it supports this
             // repository id, possibly over the network, and BAD_PARAM follows a negative answer.
             // Unchecked mode skips that question.
             if(!unchecked && !object._is_a(id()))
                 throw new BAD_PARAM();
             // A reference that is not an ObjectImpl cannot lend its delegate and fails here with
             // ClassCastException.
             ObjectImpl impl = (ObjectImpl)object;
             _NonTxTargetPolicyStub stub = new _NonTxTargetPolicyStub();
             stub._set_delegate(impl._get_delegate());
             result = stub;
        }
        return result;
    } 

    public static NonTxTargetPolicy bind(ORB orb)
      
    {
        return bind(orb, null, null, null);
    } 

    public static NonTxTargetPolicy bind(ORB orb, String name)
      
    {
        return bind(orb, name, null, null);
    } 

    public static NonTxTargetPolicy bind(ORB orb, String name, String serverHost, BindOptions options)
      
    {
        NonTxTargetPolicy result;
         // Only the broker's own ORB class offers bind, so a standard ORB is rejected with
         // BAD_PARAM.
         if(!(orb instanceof com.mivotro.vbroker.CORBA.ORB))
             throw new BAD_PARAM();
         org.omg.CORBA.Object _obj = ((com.mivotro.vbroker.CORBA.ORB)orb).bind(id(), name, serverHost, options);
        // Unchecked narrowing is used because the lookup itself was made with this interface's
        // repository id.
        result = narrow(_obj, true);
        return result;
    } 

    public static NonTxTargetPolicy bind(ORB orb, String name, byte key[])
      
    {
        return bind(orb, name, key, null, null);
    } 

    public static NonTxTargetPolicy bind(ORB orb, String name, byte key[], String serverHost, BindOptions options)
      
    {
        NonTxTargetPolicy result;
         if(!(orb instanceof com.mivotro.vbroker.CORBA.ORB))
             throw new BAD_PARAM();
         // Here the object is found by name and object key instead of by repository id, and the
         // result is narrowed unchecked as above.
         org.omg.CORBA.Object _obj = ((com.mivotro.vbroker.CORBA.ORB)orb).bind(name, key, serverHost, options);
        result = narrow(_obj, true);
        return result;
    } 

    public Object read_Object(InputStream in)
      
    {
        return read(in);
    } 

    public void write_Object(OutputStream out, Object value)
      
    {
         // Non-NonTxTargetPolicy values, including null, are refused with BAD_PARAM before the
         // cast.
         if(!(value instanceof NonTxTargetPolicy))
             throw new BAD_PARAM();
         else
            write(out, (NonTxTargetPolicy)value);
    } 

    public String get_id()
      
    {
        return id();
    } 

    public TypeCode get_type()
      
    {
        return type();
    } 

    private static ORB _orb()
      
    {
        return ORB.init();
    } 

    public static void insert(Any any, NonTxTargetPolicy value)
      
    {
        // Stored with the interface TypeCode, so a reader of the Any can see which interface the
        // reference claims.
        any.insert_Object(value, type());
    } 

    public static NonTxTargetPolicy extract(Any any)
      
    {
        // Checked narrowing: a reference in the Any that denies this repository id results in
        // BAD_PARAM.
        return narrow(any.extract_Object());
    } 

    public static TypeCode type()
      
    {
        if(_type == null)
        {
             synchronized(typeCodeClass == null ? (typeCodeClass = classForName("org.omg.CORBA.TypeCode")) : typeCodeClass)
          
            {
                // Created as an interface TypeCode carrying the repository id and the short name
                // NonTxTargetPolicy.
                if(_type == null)
                    _type = _orb().create_interface_tc(id(), "NonTxTargetPolicy");
            }
        }
        return _type;
    } 

    public static NonTxTargetPolicy read(InputStream istream)
      
    {
        // The stream needs the stub Class to build the right stub, which is looked up only on
        // first use and cached in nonTxTargetPolicyStubClass. The result is narrowed without the
        // _is_a check.
        return narrow(istream.read_Object(nonTxTargetPolicyStubClass == null ? (nonTxTargetPolicyStubClass = classForName("org.omg.CosTransactions._NonTxTargetPolicyStub")) : nonTxTargetPolicyStubClass), true);
    } 

    public static void write(OutputStream ostream, NonTxTargetPolicy value)
      
    {
         // Null is passed through to be written as a null reference. Any other value must be an
         // ObjectImpl so the stream can marshal its delegate; otherwise BAD_PARAM.
         if(value != null && value instanceof ObjectImpl == false)
             throw new BAD_PARAM();
        ostream.write_Object(value);
    } 

    public static String id()
      
    {
        return "IDL:omg.org/CosTransactions/NonTxTargetPolicy:1.0";
    } 

    static Class nonTxTargetPolicyStubClass;
    static Class typeCodeClass;
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, with
            // the original attached as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }
    }
}
