package com.mivotro.vbroker.interceptor;

/**
 * Resolves initial references for the names it was added under; null when it cannot.
 */
public interface ServiceResolverInterceptor {

    org.omg.CORBA.Object resolve(String name);
}
