/*
 * Converts EventStatus to and from CDR streams and Any values, and builds its enum TypeCode once.
 * An enum travels as a long holding the member's value, and read turns that long back into an
 * instance through EventStatus.from_int.
 */
package org.omg.CosTimerEvent;

abstract public class EventStatusHelper
{
  private static String  _id = "IDL:omg.org/CosTimerEvent/EventStatus:1.0";

  public static void insert (org.omg.CORBA.Any a, org.omg.CosTimerEvent.EventStatus that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    // insert marshals into a temporary stream, then has the Any read that stream with the enum
    // TypeCode.
    a.read_value (out.create_input_stream (), type ());
  }

  public static org.omg.CosTimerEvent.EventStatus extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    // Created lazily under the class lock so concurrent callers share one TypeCode; the member
    // names must stay in value order.
    if (__typeCode == null)
    {
      __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (org.omg.CosTimerEvent.EventStatusHelper.id (), "EventStatus", new String[] { "ESTimeSet", "ESTimeCleared", "ESTriggered", "ESFailedTrigger" } );
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static org.omg.CosTimerEvent.EventStatus read (org.omg.CORBA.portable.InputStream istream)
  {
    return org.omg.CosTimerEvent.EventStatus.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, org.omg.CosTimerEvent.EventStatus value)
  {
    ostream.write_long (value.value ());
  }

}
