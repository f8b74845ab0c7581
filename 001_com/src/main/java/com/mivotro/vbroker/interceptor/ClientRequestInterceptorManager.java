/*
 * Adds client request interceptors; GenericManager supplies counting, copying and removal.
 */
package com.mivotro.vbroker.interceptor;

/** The "ClientRequest" manager. */
public interface ClientRequestInterceptorManager extends GenericManager {

    void add(ClientRequestInterceptor interceptor);
}
