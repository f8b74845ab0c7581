/*
 * Carries one RequestHeader as a Streamable, for instance inside an Any, passing reads, writes and
 * TypeCode lookups to RequestHeaderHelper.
 */
package com.mivotro.vbroker.GIOP;

public final class RequestHeaderHolder implements org.omg.CORBA.portable.Streamable
{

  public RequestHeader value;

  public RequestHeaderHolder()
  {
  }

  public RequestHeaderHolder(com.mivotro.vbroker.GIOP.RequestHeader initialValue)
  {
    value = initialValue;
  }

  public void _read(org.omg.CORBA.portable.InputStream istream)
  {
    value = com.mivotro.vbroker.GIOP.RequestHeaderHelper.read(istream);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return com.mivotro.vbroker.GIOP.RequestHeaderHelper.type();
  }

  /**
   * Writes whatever value holds, in the field order that RequestHeaderHelper.read expects.
   */
  public void _write(org.omg.CORBA.portable.OutputStream ostream)
  {
    com.mivotro.vbroker.GIOP.RequestHeaderHelper.write(ostream, value);
  }

}
