/*
 * Converts TimeType to and from CDR streams and Any values, and builds its enum TypeCode once. A
 * TimeType travels as a long holding its value, and read maps it back through TimeType.from_int.
 */
package org.omg.CosTimerEvent;

abstract public class TimeTypeHelper
{
  private static String  _id = "IDL:omg.org/CosTimerEvent/TimeType:1.0";

  public static void insert (org.omg.CORBA.Any a, org.omg.CosTimerEvent.TimeType that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // The value goes to a temporary stream first, which the Any then reads together with the enum
    // TypeCode.
    a.read_value (out.create_input_stream (), type ());
  }

  public static org.omg.CosTimerEvent.TimeType extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    // Built lazily under the class lock; the member names are listed in value order, matching
    // TTAbsolute 0, TTRelative 1 and TTPeriodic 2.
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (org.omg.CosTimerEvent.TimeTypeHelper.id (), "TimeType", new String[] { "TTAbsolute", "TTRelative", "TTPeriodic" } );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static org.omg.CosTimerEvent.TimeType read (org.omg.CORBA.portable.InputStream istream)
  {
    return org.omg.CosTimerEvent.TimeType.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, org.omg.CosTimerEvent.TimeType value)
  {
    ostream.write_long (value.value ());
  }

}
