/*
 * Wraps a PublishDesc byte array as a CORBA out or inout parameter, delegating marshalling and its
 * TypeCode to PublishDescHelper; value remains null until assigned or read.
 */
package com.mivotro.vbroker.PortableServerExt;

public final class PublishDescHolder implements org.omg.CORBA.portable.Streamable
{
  public byte[] value = null;

  public PublishDescHolder ()
  {
  }

  public PublishDescHolder (byte[] initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = PublishDescHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    PublishDescHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return PublishDescHelper.type ();
  }

}
