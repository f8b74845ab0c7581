/*
 * Client-side proxy for the FriendlyTime TimeService. It adds the time operation, which returns a
 * TimeI reference read through its Helper.
 */
package org.omg.FriendlyTime;

/**
 * The CosTime operations come from the CosTime stub this one extends.
 */
public class _TimeServiceStub extends org.omg.CosTime._TimeServiceStub implements org.omg.FriendlyTime.TimeService
{

  public org.omg.FriendlyTime.TimeI time ()
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("time", true);
      $in = _invoke ($out);
      // The reference is read with _TimeIStub as its stub class and then narrowed to TimeI.
      return org.omg.FriendlyTime.TimeIHelper.read ($in);
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      throw new org.omg.CORBA.MARSHAL ($ex.getId ());
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // A remarshal request reissues the whole call recursively.
      return time ();
    } finally {
      _releaseReply ($in);
    }
  }

  private static String[] __ids = {
    "IDL:omg.org/FriendlyTime/TimeService:1.0",
    "IDL:omg.org/CosTime/TimeService:1.0"};

  public String[] _ids ()
  {
    return __ids.clone ();
  }

}
