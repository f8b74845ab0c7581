/*
 * Marshals the ListenPoint struct as a CDR string host followed by an unsigned short port, and
 * moves it in and out of Anys. The struct TypeCode is built once, lazily, and reused by insert.
 */
package com.mivotro.vbroker.IIOP;

abstract public class ListenPointHelper
{
  private static String  _id = "IDL:mivotro.com/IIOP/ListenPoint:1.0";

  public static void insert (org.omg.CORBA.Any a, com.mivotro.vbroker.IIOP.ListenPoint that)
  {
    // The struct is written to a scratch stream from the Any and then read back into the Any with
    // the TypeCode, so the Any ends up holding the encoded value.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.mivotro.vbroker.IIOP.ListenPoint extract (org.omg.CORBA.Any a)
  {
    // Reads the Any's contents as a host then a port, without comparing the Any's TypeCode.
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
      // A bound of 0 marks an unbounded string.
      _members0[0] = new org.omg.CORBA.StructMember ("host",
          org.omg.CORBA.ORB.init ().create_string_tc (0), null);
      _members0[1] = new org.omg.CORBA.StructMember ("port",
          org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ushort), null);
      __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.mivotro.vbroker.IIOP.ListenPointHelper.id (), "ListenPoint", _members0);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.mivotro.vbroker.IIOP.ListenPoint read (org.omg.CORBA.portable.InputStream istream)
  {
    com.mivotro.vbroker.IIOP.ListenPoint value = new com.mivotro.vbroker.IIOP.ListenPoint ();
    value.host = istream.read_string ();
    value.port = istream.read_ushort ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.mivotro.vbroker.IIOP.ListenPoint value)
  {
    // The field order here must match read and the TypeCode members: host first, then port.
    ostream.write_string (value.host);
    ostream.write_ushort (value.port);
  }

}
