/*
 * Wraps one ReplyHeader so it can be passed as a Streamable, such as through an Any, handing
 * reads, writes and its TypeCode to ReplyHeaderHelper.
 */
package com.mivotro.vbroker.GIOP;

public final class ReplyHeaderHolder implements org.omg.CORBA.portable.Streamable
{

  public ReplyHeader value;

  public ReplyHeaderHolder()
  {
  }

  public ReplyHeaderHolder(com.mivotro.vbroker.GIOP.ReplyHeader initialValue)
  {
    value = initialValue;
  }

  /**
   * Replaces value with a newly read header rather than filling in the old one.
   */
  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = com.mivotro.vbroker.GIOP.ReplyHeaderHelper.read(istream);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return com.mivotro.vbroker.GIOP.ReplyHeaderHelper.type();
  }

  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    com.mivotro.vbroker.GIOP.ReplyHeaderHelper.write(ostream, value);
  }

}
