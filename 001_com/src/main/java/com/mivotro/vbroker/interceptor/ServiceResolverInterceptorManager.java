package com.mivotro.vbroker.interceptor;

/**
 * The "ServiceResolver" manager: resolve_initial_references asks the interceptors added under a
 * name before the ORB's own initial references.
 */
public interface ServiceResolverInterceptorManager extends GenericManager {

    void add(String name, ServiceResolverInterceptor interceptor);
}
