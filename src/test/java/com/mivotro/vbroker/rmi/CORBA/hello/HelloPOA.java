/*
 * Server skeleton for Hello: _all_interfaces reports Hello's RMI repository id, and _invoke
 * decodes each request and dispatches it to greet.
 */
package com.mivotro.vbroker.rmi.CORBA.hello;

public abstract class HelloPOA extends org.omg.PortableServer.Servant implements
    org.omg.CORBA.portable.InvokeHandler, Hello {

  final public static java.lang.String[] __ids = {
    "RMI:com.mivotro.vbroker.rmi.CORBA.hello.Hello:0000000000000000"
  };

  public java.lang.String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId) {
    return __ids;
  }

  public org.omg.CORBA.portable.OutputStream _invoke (java.lang.String opName,
                                                      org.omg.CORBA.portable.InputStream _input,
                                                      org.omg.CORBA.portable.ResponseHandler handler) {
    // greet is the only operation served, and any other name raises BAD_OPERATION.
    if (!opName.equals("greet")) {
      throw new org.omg.CORBA.BAD_OPERATION(opName);
    }
    try {
      // The argument is read as a value type, matching the stub's write_value, so Greeting arrives
      // as a copy.
      Greeting greeting = (Greeting) ((org.omg.CORBA_2_3.portable.InputStream) _input).read_value(Greeting.class);
      java.lang.String _result = this.greet(greeting);
      org.omg.CORBA.portable.OutputStream _output = handler.createReply();
      ((org.omg.CORBA_2_3.portable.OutputStream) _output).write_value(_result, java.lang.String.class);
      return _output;
    } catch (java.rmi.RemoteException ex) {
      // A RemoteException from greet cannot be written as a reply, so it is wrapped in
      // UnknownException.
      throw new org.omg.CORBA.portable.UnknownException(ex);
    }
  }
}
