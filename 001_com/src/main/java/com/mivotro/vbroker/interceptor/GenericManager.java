package com.mivotro.vbroker.interceptor;

/**
 * What every interceptor manager offers: the installed interceptors can be counted, copied out
 * and removed.
 */
public interface GenericManager {

    int length();

    /** Copies the installed interceptors, in installation order, into the start of target. */
    void copy(Object[] target);

    void remove(Object interceptor);
}
