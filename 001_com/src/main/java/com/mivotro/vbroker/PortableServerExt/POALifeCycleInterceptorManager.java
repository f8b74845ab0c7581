/*
 * Registers POALifeCycleInterceptor objects with the ORB's POALifeCycle manager.
 */
package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.interceptor.GenericManager;

/** The "POALifeCycle" manager. */
public interface POALifeCycleInterceptorManager extends GenericManager {

    void add(POALifeCycleInterceptor interceptor);
}
