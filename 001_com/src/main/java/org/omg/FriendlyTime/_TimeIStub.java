/*
 * Client-side proxy for TimeI. current_time sends a request with no arguments that expects a
 * reply, then reads back a String. Application exceptions are mapped to MARSHAL, and the call is
 * retried on remarshal.
 */
package org.omg.FriendlyTime;

public class _TimeIStub extends org.omg.CORBA.portable.ObjectImpl implements org.omg.FriendlyTime.TimeI
{

  public String current_time ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("current_time", true);
      $in = _invoke ($out);
      return $in.read_string ();
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // Kept for the finally block, which releases this reply stream.
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return current_time ();
    } finally {
      _releaseReply ($in);
    }
  }

  private static String[] __ids = {
    "IDL:omg.org/FriendlyTime/TimeI:1.0"};

  public String[] _ids ()
  {
    return __ids.clone ();
  }

}
