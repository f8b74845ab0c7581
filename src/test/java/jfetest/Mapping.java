/*
 * The methods cover overloaded put, a getter/setter pair, an is-property, a lone setter, count and
 * Count that differ only in case, and a two-dimensional array result.
 */
package jfetest;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Overloads, getter/setter pairs, names that differ in case, and arrays. */
public interface Mapping extends Remote {
    void put(int v) throws RemoteException;

    void put(String v) throws RemoteException;

    String getOwner() throws RemoteException;

    void setOwner(String o) throws RemoteException;

    boolean isOpen() throws RemoteException;

    void setLimit(int l) throws RemoteException;

    void count() throws RemoteException;

    void Count() throws RemoteException;

    long[][] history() throws RemoteException;
}
