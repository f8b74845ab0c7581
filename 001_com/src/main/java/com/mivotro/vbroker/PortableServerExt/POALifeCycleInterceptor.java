/*
 * Callbacks around a POA's life: create may replace the policy list and IOR template through their
 * holders and register per-POA interceptors through control.
 */
package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;

import org.omg.CORBA.PolicyListHolder;
import org.omg.PortableServer.POA;

/**
 * Told when POAs are created and destroyed.
 */
public interface POALifeCycleInterceptor {

    void create(POA poa, PolicyListHolder policies, IORValueHolder iorTemplate, InterceptorManagerControl control)
            throws org.omg.PortableServer.POAPackage.InvalidPolicy;

    /**
     * Gets the POA being destroyed.
     */
    void destroy(POA poa);
}
