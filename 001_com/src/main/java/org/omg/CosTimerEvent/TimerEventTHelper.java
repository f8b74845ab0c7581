/*
 * Marshals TimerEventT as its two members in order, utc through UtcTHelper and event_data as an
 * Any, and builds its struct TypeCode once. read, write and the TypeCode must all keep the same
 * member order.
 */
package org.omg.CosTimerEvent;

abstract public class TimerEventTHelper
{
  private static String  _id = "IDL:omg.org/CosTimerEvent/TimerEventT:1.0";

  public static void insert (org.omg.CORBA.Any a, org.omg.CosTimerEvent.TimerEventT that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static org.omg.CosTimerEvent.TimerEventT extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // Member TypeCodes are listed in field order; the UtcT TypeCode comes from its own helper
      // and the any TypeCode from the ORB's primitive TypeCodes.
      org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
      _members0[0] = new org.omg.CORBA.StructMember ("utc", org.omg.TimeBase.UtcTHelper.type (), null);
      _members0[1] = new org.omg.CORBA.StructMember ("event_data",
          org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_any), null);
      __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (org.omg.CosTimerEvent.TimerEventTHelper.id (), "TimerEventT", _members0);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static org.omg.CosTimerEvent.TimerEventT read (org.omg.CORBA.portable.InputStream istream)
  {
    // A fresh struct is filled field by field in wire order.
    org.omg.CosTimerEvent.TimerEventT value = new org.omg.CosTimerEvent.TimerEventT ();
    value.utc = org.omg.TimeBase.UtcTHelper.read (istream);
    // read_any reads the embedded TypeCode along with the value, so the Any arrives typed.
    value.event_data = istream.read_any ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, org.omg.CosTimerEvent.TimerEventT value)
  {
    // Written in the same order read uses, utc before event_data.
    org.omg.TimeBase.UtcTHelper.write (ostream, value.utc);
    ostream.write_any (value.event_data);
  }

}
