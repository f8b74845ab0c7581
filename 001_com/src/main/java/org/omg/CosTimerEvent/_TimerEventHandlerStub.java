/*
 * Client-side proxy for a remote timer event handler. Each method writes its in arguments into a
 * request that expects a reply, sends it with _invoke, and reads the result or out parameter from
 * the reply. The methods share one pattern and hold no state beyond the delegate kept by
 * ObjectImpl. An ApplicationException becomes a MARSHAL carrying its repository id, and a
 * RemarshalException reissues the same call by recursion. The finally block hands the reply
 * stream, or null, back to the ORB.
 */
package org.omg.CosTimerEvent;

public class _TimerEventHandlerStub extends org.omg.CORBA.portable.ObjectImpl implements org.omg.CosTimerEvent.TimerEventHandler
{

  public org.omg.CosTimerEvent.EventStatus status ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // An attribute read travels under the GIOP name _get_ followed by the attribute name, and it
      // carries no arguments.
      org.omg.CORBA.portable.OutputStream $out = _request ("_get_status", true);
      $in = _invoke ($out);
      return org.omg.CosTimerEvent.EventStatusHelper.read ($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // The stream is kept in $in so that the finally block also releases the exception reply.
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return status ();
    } finally {
      _releaseReply ($in);
    }
  }

  public boolean time_set (org.omg.CosTime.UTOHolder uto)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("time_set", true);
      $in = _invoke ($out);
      // The reply carries the return value before any out parameter, so the boolean must be read
      // before the UTO; swapping the two reads would misparse the stream.
      boolean $result = $in.read_boolean ();
      // uto is out only: nothing was written for it, and its value is replaced from the reply.
      uto.value = org.omg.CosTime.UTOHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return time_set (uto);
    } finally {
      _releaseReply ($in);
    }
  }

  public void set_timer (org.omg.CosTimerEvent.TimeType time_type, org.omg.CosTime.UTO trigger_time)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("set_timer", true);
      org.omg.CosTimerEvent.TimeTypeHelper.write ($out, time_type);
      org.omg.CosTime.UTOHelper.write ($out, trigger_time);
      $in = _invoke ($out);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // A void method retries without a return, and control then falls through to this frame's
      // finally with $in still null.
      set_timer (time_type, trigger_time);
    } finally {
      _releaseReply ($in);
    }
  }

  public boolean cancel_timer ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("cancel_timer", true);
      $in = _invoke ($out);
      return $in.read_boolean ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return cancel_timer ();
    } finally {
      _releaseReply ($in);
    }
  }

  public void set_data (org.omg.CORBA.Any event_data)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("set_data", true);
      $out.write_any (event_data);
      $in = _invoke ($out);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      set_data (event_data);
    } finally {
      _releaseReply ($in);
    }
  }

  private static String[] __ids = {
    "IDL:omg.org/CosTimerEvent/TimerEventHandler:1.0"};

  public String[] _ids ()
  {
    // Returns a copy so that callers cannot alter the shared static id list.
    return __ids.clone ();
  }

}
