/*
 * Server-side skeleton for the FriendlyTime TimeService. Its _invoke answers the time operation
 * itself and passes every other operation to the CosTime skeleton's dispatcher.
 */
package org.omg.FriendlyTime;

/**
 * The CosTime operations are dispatched by the CosTime skeleton this one extends.
 */
public abstract class TimeServicePOA extends org.omg.CosTime.TimeServicePOA
 implements org.omg.FriendlyTime.TimeServiceOperations
{

  public org.omg.FriendlyTime.TimeService _this ()
  {
    return org.omg.FriendlyTime.TimeServiceHelper.narrow (super._this_object ());
  }

  public org.omg.FriendlyTime.TimeService _this (org.omg.CORBA.ORB orb)
  {
    return org.omg.FriendlyTime.TimeServiceHelper.narrow (super._this_object (orb));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    if (!"time".equals ($method))
      return super._invoke ($method, in, $rh);
    // The subclass supplies the TimeI reference, which is then written into the reply as an object
    // reference.
    org.omg.FriendlyTime.TimeI $result = this.time ();
    org.omg.CORBA.portable.OutputStream out = $rh.createReply();
    org.omg.FriendlyTime.TimeIHelper.write (out, $result);
    return out;
  }

  /**
   * The most-derived id comes first, followed by the inherited CosTime one, so the servant reports
   * both interfaces.
   */
  private static String[] __ids = {
    "IDL:omg.org/FriendlyTime/TimeService:1.0",
    "IDL:omg.org/CosTime/TimeService:1.0"};

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return __ids.clone ();
  }

}
