/*
 * Client stub for Goodbye, which has no operations; its ids carry only Goodbye's repository id.
 */
package com.mivotro.vbroker.rmi.CORBA.hello;

public class _Goodbye_Stub extends javax.rmi.CORBA.Stub implements com.mivotro.vbroker.rmi.CORBA.hello.Goodbye {
  final public static java.lang.String[] __ids = {
    "RMI:com.mivotro.vbroker.rmi.CORBA.hello.Goodbye:0000000000000000"
  };

  public java.lang.String[] _ids () {
    return __ids;
  }
}
