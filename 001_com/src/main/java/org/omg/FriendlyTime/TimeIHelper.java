/*
 * Static marshalling support for TimeI references. It puts them into and takes them out of Any
 * values, builds their TypeCode, reads and writes them on streams, and narrows plain object
 * references to TimeI. Both read and extract end in narrow.
 */
package org.omg.FriendlyTime;

abstract public class TimeIHelper
{
  private static String  _id = "IDL:omg.org/FriendlyTime/TimeI:1.0";

  public static void insert (org.omg.CORBA.Any a, org.omg.FriendlyTime.TimeI that)
  {
    // The reference is written to a scratch stream taken from the Any, then read back into the Any
    // as its value under the TimeI TypeCode.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static org.omg.FriendlyTime.TimeI extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    // The TypeCode is built once, lazily, on the singleton ORB; synchronized keeps concurrent
    // first calls from each building one.
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (org.omg.FriendlyTime.TimeIHelper.id (), "TimeI");
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static org.omg.FriendlyTime.TimeI read (org.omg.CORBA.portable.InputStream istream)
  {
    return narrow (istream.read_Object (_TimeIStub.class));
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, org.omg.FriendlyTime.TimeI value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static org.omg.FriendlyTime.TimeI narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    else if (obj instanceof org.omg.FriendlyTime.TimeI)
      return (org.omg.FriendlyTime.TimeI)obj;
    else if (!obj._is_a (id ()))
      throw new org.omg.CORBA.BAD_PARAM ();
    else
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      org.omg.FriendlyTime._TimeIStub stub = new org.omg.FriendlyTime._TimeIStub ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

}
