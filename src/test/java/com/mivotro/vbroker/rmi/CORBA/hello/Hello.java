package com.mivotro.vbroker.rmi.CORBA.hello;

/** The remote interface of the test; its tie and stub are written in the Java back end's RMI form. */
public interface Hello extends java.rmi.Remote {
    String greet(Greeting greeting) throws java.rmi.RemoteException;
}
