/*
 * Operations of the timer event service: register a push consumer with data to get a handler,
 * unregister a handler, and read the time of a timer event.
 */
package org.omg.CosTimerEvent;

public interface TimerEventServiceOperations
{
  org.omg.CosTimerEvent.TimerEventHandler register (org.omg.CosEventComm.PushConsumer event_interface, org.omg.CORBA.Any data);
  void unregister (org.omg.CosTimerEvent.TimerEventHandler timer_event_handler);
  org.omg.CosTime.UTO event_time (org.omg.CosTimerEvent.TimerEventT timer_event);
}
