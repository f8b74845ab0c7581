package com.mivotro.vbroker.naming;

/** Thrown by FactoryBuilder when the naming service cannot start inside a hosting process. */
public class CannotStartException extends Exception {
    public CannotStartException() {
        super("The naming service cannot start");
    }
}
