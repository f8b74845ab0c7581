/*
 * Carries an EventStatus for out and inout parameters and for Any streaming, handing reading,
 * writing and its TypeCode to EventStatusHelper.
 */
package org.omg.CosTimerEvent;

public final class EventStatusHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Starts null unless given to the constructor; _read replaces it with the value decoded from the
   * stream.
   */
  public org.omg.CosTimerEvent.EventStatus value = null;

  public EventStatusHolder ()
  {
  }

  public EventStatusHolder (org.omg.CosTimerEvent.EventStatus initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = org.omg.CosTimerEvent.EventStatusHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    org.omg.CosTimerEvent.EventStatusHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return org.omg.CosTimerEvent.EventStatusHelper.type ();
  }

}
