/*
 * Serves as the base for timer handler servants. _invoke looks up the incoming operation name in
 * _methods, decodes the arguments in the order they were sent, calls the subclass's
 * implementation, then writes the reply. _this obtains a reference for the servant via
 * _this_object and narrows it.
 */
package org.omg.CosTimerEvent;

public abstract class TimerEventHandlerPOA extends org.omg.PortableServer.Servant
 implements org.omg.CosTimerEvent.TimerEventHandlerOperations, org.omg.CORBA.portable.InvokeHandler
{

  public org.omg.CosTimerEvent.TimerEventHandler _this ()
  {
    return org.omg.CosTimerEvent.TimerEventHandlerHelper.narrow (super._this_object ());
  }

  public org.omg.CosTimerEvent.TimerEventHandler _this (org.omg.CORBA.ORB orb)
  {
    return org.omg.CosTimerEvent.TimerEventHandlerHelper.narrow (super._this_object (orb));
  }

  private static java.util.Hashtable<String, Integer> _methods = new java.util.Hashtable<String, Integer> ();
  static
  {
    // The attribute status is requested as the operation _get_status, so that name is the key for
    // case 0.
    _methods.put ("_get_status", 0);
    _methods.put ("time_set", 1);
    _methods.put ("set_timer", 2);
    _methods.put ("cancel_timer", 3);
    _methods.put ("set_data", 4);
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // An unknown name throws BAD_OPERATION with COMPLETED_MAYBE before anything is read.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
       case 0:  // CosTimerEvent/TimerEventHandler/status
       {
         org.omg.CosTimerEvent.EventStatus $result = this.status ();
         out = $rh.createReply();
         org.omg.CosTimerEvent.EventStatusHelper.write (out, $result);
         break;
       }

       case 1:  // CosTimerEvent/TimerEventHandler/time_set
       {
         // The out parameter starts empty; the servant fills uto.value, which is written after the
         // boolean result to match the reply layout.
         org.omg.CosTime.UTOHolder uto = new org.omg.CosTime.UTOHolder ();
         boolean $result = this.time_set (uto);
         out = $rh.createReply();
         out.write_boolean ($result);
         org.omg.CosTime.UTOHelper.write (out, uto.value);
         break;
       }

       case 2:  // CosTimerEvent/TimerEventHandler/set_timer
       {
         // Arguments are read in declaration order, time_type before trigger_time; swapping the
         // reads would misparse the request.
         org.omg.CosTimerEvent.TimeType time_type = org.omg.CosTimerEvent.TimeTypeHelper.read (in);
         org.omg.CosTime.UTO trigger_time = org.omg.CosTime.UTOHelper.read (in);
         this.set_timer (time_type, trigger_time);
         out = $rh.createReply();
         break;
       }

       case 3:  // CosTimerEvent/TimerEventHandler/cancel_timer
       {
         boolean $result = this.cancel_timer ();
         out = $rh.createReply();
         out.write_boolean ($result);
         break;
       }

       case 4:  // CosTimerEvent/TimerEventHandler/set_data
       {
         org.omg.CORBA.Any event_data = in.read_any ();
         this.set_data (event_data);
         // createReply runs only after the servant returns, so an exception from set_data leaves
         // _invoke instead of a normal reply being sent.
         out = $rh.createReply();
         break;
       }

       default:
         throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  }

  private static String[] __ids = {
    "IDL:omg.org/CosTimerEvent/TimerEventHandler:1.0"};

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    // A clone is returned so callers cannot change the shared id array.
    return __ids.clone ();
  }

}
