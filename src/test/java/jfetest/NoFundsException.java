/*
 * Checked exception that carries a public missing count, declared by Account.balance.
 */
package jfetest;

public class NoFundsException extends Exception {
    public int missing;
}
