package jfetest;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A boolean isX property, an overload with an array parameter and a method named like its interface. */
public interface Echo extends Remote {
    boolean isOpen() throws RemoteException;

    int store(long[] ids) throws RemoteException;

    int store(int id) throws RemoteException;

    String echo(String s) throws RemoteException;
}
