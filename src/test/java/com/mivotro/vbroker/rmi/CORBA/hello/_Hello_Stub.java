/*
 * Client stub for Hello. greet writes the Greeting as a value, sends "greet" through the stub's
 * delegate, and reads back the String reply.
 */
package com.mivotro.vbroker.rmi.CORBA.hello;

public class _Hello_Stub extends javax.rmi.CORBA.Stub implements com.mivotro.vbroker.rmi.CORBA.hello.Hello {
  final public static java.lang.String[] __ids = {
    "RMI:com.mivotro.vbroker.rmi.CORBA.hello.Hello:0000000000000000"
  };

  public java.lang.String[] _ids () {
    return __ids;
  }

  public java.lang.String greet (com.mivotro.vbroker.rmi.CORBA.hello.Greeting greeting) throws java.rmi.RemoteException {
    while (true) {
      org.omg.CORBA_2_3.portable.InputStream _input = null;
      try {
        org.omg.CORBA_2_3.portable.OutputStream _output = (org.omg.CORBA_2_3.portable.OutputStream) this._request("greet", true);
        _output.write_value(greeting, com.mivotro.vbroker.rmi.CORBA.hello.Greeting.class);
        _input = (org.omg.CORBA_2_3.portable.InputStream) this._invoke(_output);
        return (java.lang.String) _input.read_value(java.lang.String.class);
      } catch (org.omg.CORBA.portable.RemarshalException _exception) {
        // A RemarshalException asks for the request to be sent again, so the loop builds a fresh
        // request.
        continue;
      } catch (org.omg.CORBA.portable.ApplicationException _exception) {
        throw new java.rmi.UnexpectedException(_exception.getId());
      } catch (org.omg.CORBA.SystemException ex) {
        // System exceptions become RMI exceptions, for example OBJECT_NOT_EXIST becomes
        // NoSuchObjectException.
        throw javax.rmi.CORBA.Util.mapSystemException(ex);
      } finally {
        // The reply stream is released on every exit, including before a retry.
        this._releaseReply(_input);
      }
    }
  }
}
