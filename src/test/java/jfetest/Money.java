/*
 * Serializable value type with a public cents field and a package-private currency.
 */
package jfetest;

public class Money implements java.io.Serializable {
    public int cents;
    String currency;
}
