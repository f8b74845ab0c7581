package com.mivotro.vbroker.IIOP;

/**
 * An IIOP address: host name and port (an IDL unsigned short, so ports above 32767 are negative).
 */
public final class ListenPoint implements org.omg.CORBA.portable.IDLEntity
{
  public String host = null;
  public short port = (short)0;

  public ListenPoint ()
  {
  }

  public ListenPoint (String _host, short _port)
  {
    host = _host;
    port = _port;
  }

}
