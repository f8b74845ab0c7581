package jfetest;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A remote interface for the Java front-end tests. */
public interface Account extends Remote {
    int LIMIT = 100;

    float balance(String owner, int[] ids, Money m) throws RemoteException, NoFundsException;

    void deposit(int cents) throws RemoteException;
}
