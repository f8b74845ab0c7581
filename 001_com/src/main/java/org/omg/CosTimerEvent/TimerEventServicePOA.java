/*
 * Serves as the base for timer event service servants. _invoke maps the operation name to an index
 * through _methods, reads the arguments, calls the subclass's implementation and writes any result
 * after creating the reply.
 */
package org.omg.CosTimerEvent;

public abstract class TimerEventServicePOA extends org.omg.PortableServer.Servant
 implements org.omg.CosTimerEvent.TimerEventServiceOperations, org.omg.CORBA.portable.InvokeHandler
{

  public org.omg.CosTimerEvent.TimerEventService _this ()
  {
    return org.omg.CosTimerEvent.TimerEventServiceHelper.narrow (super._this_object ());
  }

  public org.omg.CosTimerEvent.TimerEventService _this (org.omg.CORBA.ORB orb)
  {
    return org.omg.CosTimerEvent.TimerEventServiceHelper.narrow (super._this_object (orb));
  }

  private static java.util.Hashtable<String, Integer> _methods = new java.util.Hashtable<String, Integer> ();
  static
  {
    // These indices are used only by the switch in _invoke; adding an operation needs both a map
    // entry and a case.
    _methods.put ("register", 0);
    _methods.put ("unregister", 1);
    _methods.put ("event_time", 2);
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // A name missing from the map throws BAD_OPERATION with COMPLETED_MAYBE before any argument is
    // read.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
       case 0:  // CosTimerEvent/TimerEventService/register
       {
         // register's arguments are read in order: the push consumer reference first, then the Any
         // data.
         org.omg.CosEventComm.PushConsumer event_interface = org.omg.CosEventComm.PushConsumerHelper.read (in);
         org.omg.CORBA.Any data = in.read_any ();
         org.omg.CosTimerEvent.TimerEventHandler $result = this.register (event_interface, data);
         out = $rh.createReply();
         // The handler the servant returns is written as an object reference.
         org.omg.CosTimerEvent.TimerEventHandlerHelper.write (out, $result);
         break;
       }

       case 1:  // CosTimerEvent/TimerEventService/unregister
       {
         // The handler reference is decoded and narrowed through TimerEventHandlerHelper.read, and
         // the reply has no body.
         org.omg.CosTimerEvent.TimerEventHandler timer_event_handler = org.omg.CosTimerEvent.TimerEventHandlerHelper.read (in);
         this.unregister (timer_event_handler);
         out = $rh.createReply();
         break;
       }

       case 2:  // CosTimerEvent/TimerEventService/event_time
       {
         // event_time decodes a whole TimerEventT struct and answers with the UTO the servant
         // returns.
         org.omg.CosTimerEvent.TimerEventT timer_event = org.omg.CosTimerEvent.TimerEventTHelper.read (in);
         org.omg.CosTime.UTO $result = this.event_time (timer_event);
         out = $rh.createReply();
         org.omg.CosTime.UTOHelper.write (out, $result);
         break;
       }

       default:
         throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  }

  private static String[] __ids = {
    "IDL:omg.org/CosTimerEvent/TimerEventService:1.0"};

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    // A clone is returned so callers cannot change the shared id array.
    return __ids.clone ();
  }

}
