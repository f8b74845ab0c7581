/*
 * Adds policy creation interceptors; GenericManager supplies counting, copying and removal.
 */
package com.mivotro.vbroker.interceptor;

/** The "PolicyCreation" manager. */
public interface PolicyCreationInterceptorManager extends GenericManager {

    void add(PolicyCreationInterceptor interceptor);
}
