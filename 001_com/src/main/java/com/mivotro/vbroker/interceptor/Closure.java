package com.mivotro.vbroker.interceptor;

/**
 * Per-call scratch slot an interceptor may fill in one call and read in a later one.
 */
public class Closure {

    public java.lang.Object object;
}
