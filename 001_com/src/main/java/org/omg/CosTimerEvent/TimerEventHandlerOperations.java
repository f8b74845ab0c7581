/*
 * Lists the timer handler operations that the POA skeleton implements; time_set returns its time
 * through a UTOHolder.
 */
package org.omg.CosTimerEvent;

public interface TimerEventHandlerOperations
{
  org.omg.CosTimerEvent.EventStatus status ();
  boolean time_set (org.omg.CosTime.UTOHolder uto);
  void set_timer (org.omg.CosTimerEvent.TimeType time_type, org.omg.CosTime.UTO trigger_time);
  boolean cancel_timer ();
  void set_data (org.omg.CORBA.Any event_data);
}
