package com.mivotro.vbroker.rmi.CORBA.hello;

/** A remote interface the exported object does not implement. */
public interface Goodbye extends java.rmi.Remote {
}
