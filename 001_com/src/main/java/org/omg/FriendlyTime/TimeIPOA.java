/*
 * Server-side skeleton for TimeI. The ORB hands each incoming request to _invoke, which runs the
 * subclass's current_time and writes the returned String into a reply.
 */
package org.omg.FriendlyTime;

public abstract class TimeIPOA extends org.omg.PortableServer.Servant
 implements org.omg.FriendlyTime.TimeIOperations, org.omg.CORBA.portable.InvokeHandler
{

  public org.omg.FriendlyTime.TimeI _this ()
  {
    return org.omg.FriendlyTime.TimeIHelper.narrow (super._this_object ());
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    // Only current_time is known, and any other operation name fails with BAD_OPERATION,
    // completion maybe. The request has no arguments, so in is never read.
    if (!"current_time".equals ($method))
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    String $result = this.current_time ();
    org.omg.CORBA.portable.OutputStream out = $rh.createReply();
    out.write_string ($result);
    return out;
  }

  private static String[] __ids = {
    "IDL:omg.org/FriendlyTime/TimeI:1.0"};

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return __ids.clone ();
  }

}
