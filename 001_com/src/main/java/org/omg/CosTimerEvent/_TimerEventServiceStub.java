/*
 * Client-side proxy for a remote timer event service: it registers a push consumer together with
 * event data, unregisters a handler and asks for an event's time. Each method writes its arguments
 * in declaration order and invokes with a reply expected. The result is read through the matching
 * Helper. Application exceptions become MARSHAL with the reply's id, and remarshal requests repeat
 * the call recursively.
 */
package org.omg.CosTimerEvent;

public class _TimerEventServiceStub extends org.omg.CORBA.portable.ObjectImpl implements org.omg.CosTimerEvent.TimerEventService
{

  public org.omg.CosTimerEvent.TimerEventHandler register (org.omg.CosEventComm.PushConsumer event_interface, org.omg.CORBA.Any data)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("register", true);
      // Arguments go out in IDL parameter order, the consumer first and then the Any, and the
      // server must read them in the same order.
      org.omg.CosEventComm.PushConsumerHelper.write ($out, event_interface);
      $out.write_any (data);
      $in = _invoke ($out);
      // The reply holds only the handler reference, which is read back through its Helper.
      return org.omg.CosTimerEvent.TimerEventHandlerHelper.read ($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return register (event_interface, data);
    } finally {
      _releaseReply ($in);
    }
  }

  public void unregister (org.omg.CosTimerEvent.TimerEventHandler timer_event_handler)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("unregister", true);
      org.omg.CosTimerEvent.TimerEventHandlerHelper.write ($out, timer_event_handler);
      $in = _invoke ($out);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      unregister (timer_event_handler);
    } finally {
      _releaseReply ($in);
    }
  }

  public org.omg.CosTime.UTO event_time (org.omg.CosTimerEvent.TimerEventT timer_event)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("event_time", true);
      org.omg.CosTimerEvent.TimerEventTHelper.write ($out, timer_event);
      $in = _invoke ($out);
      return org.omg.CosTime.UTOHelper.read ($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return event_time (timer_event);
    } finally {
      _releaseReply ($in);
    }
  }

  private static String[] __ids = {
    "IDL:omg.org/CosTimerEvent/TimerEventService:1.0"};

  public String[] _ids ()
  {
    // Cloned so that callers cannot change the static id list.
    return __ids.clone ();
  }

}
