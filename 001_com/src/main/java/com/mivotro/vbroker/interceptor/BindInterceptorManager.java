/*
 * Adds bind interceptors; GenericManager supplies counting, copying and removal.
 */
package com.mivotro.vbroker.interceptor;

/** The "Bind" manager. */
public interface BindInterceptorManager extends GenericManager {

    void add(BindInterceptor interceptor);
}
