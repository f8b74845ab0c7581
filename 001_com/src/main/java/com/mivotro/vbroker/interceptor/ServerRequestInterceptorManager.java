/*
 * Adds server request interceptors; GenericManager supplies counting, copying and removal.
 */
package com.mivotro.vbroker.interceptor;

/** The "ServerRequest" manager. */
public interface ServerRequestInterceptorManager extends GenericManager {

    void add(ServerRequestInterceptor interceptor);
}
