/*
 * Holds a timer event's UTC time and its event data; the no-argument constructor leaves both null
 * for TimerEventTHelper.read to fill.
 */
package org.omg.CosTimerEvent;

public final class TimerEventT implements org.omg.CORBA.portable.IDLEntity
{
  public org.omg.TimeBase.UtcT utc = null;
  public org.omg.CORBA.Any event_data = null;

  public TimerEventT ()
  {
  }

  public TimerEventT (org.omg.TimeBase.UtcT _utc, org.omg.CORBA.Any _event_data)
  {
    utc = _utc;
    event_data = _event_data;
  }

}
