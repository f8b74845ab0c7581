/*
 * Marshals the IDL alias AddressingDisposition, which travels on the wire as a CORBA short, to and
 * from CDR streams and Any values, and builds its alias TypeCode lazily.
 */
package com.mivotro.vbroker.GIOP;

public final class AddressingDispositionHelper
{

  private static org.omg.CORBA.ORB _orb()
  {
    return org.omg.CORBA.ORB.init () ;
  }

  public static short read (org.omg.CORBA.portable.InputStream in) 
  {
    return in.read_short()  ;
  }
  public static void write (org.omg.CORBA.portable.OutputStream out, short s)
  {
    out.write_short( s)  ;
  }
  public static void insert (org.omg.CORBA.Any a, short s)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream () ;
    // The Any is given the alias TypeCode and then refilled from a stream holding the written
    // short, so it carries the alias rather than the bare short TypeCode.
    a.type (type ()) ;
    write (out, s) ;
    a.read_value (out.create_input_stream (), type ()) ;
  }
  public static short extract (org.omg.CORBA.Any a)
  {
    return a.extract_short () ;
  }

  private static volatile org.omg.CORBA.TypeCode _type = null ;

  public static org.omg.CORBA.TypeCode type ()
  {
    // Double-checked locking: the volatile field lets the unsynchronized first test see a fully
    // built TypeCode, and the second test inside the lock keeps two threads from both creating it.
    if (_type == null) {
      if (typeCodeClass == null) {
        typeCodeClass = classForName ("org.omg.CORBA.TypeCode");
      }
      synchronized (typeCodeClass) {
        if (_type == null) {
          org.omg.CORBA.TypeCode primitive = _orb().get_primitive_tc ( org.omg.CORBA.TCKind.tk_short ) ;
          _type = _orb().create_alias_tc ( id (), "AddressingDisposition", primitive) ;
        }
      }
    }
    return _type ;
  }
  public static String id ()
  {
    return _id ;
  }
  private static final String _id = "IDL:mivotro.com/GIOP/AddressingDisposition:1.0" ;

  // lock object guarding the lazy creation of the type code
  static Class typeCodeClass = null;

  // Class.forName that reports a missing class as a NoClassDefFoundError
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      NoClassDefFoundError ee = new NoClassDefFoundError();
      ee.initCause(e);
      throw ee;
    }
  }
}
