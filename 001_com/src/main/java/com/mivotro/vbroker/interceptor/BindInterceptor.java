/*
 * Hooks run as an object reference is bound, sharing per-bind state through the Closure each
 * method receives.
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.IOP.IORValue;

import org.omg.CORBA.Environment;

/**
 * Told about the binds of object references.
 */
public interface BindInterceptor {

    IORValue bind(IORValue ior, org.omg.CORBA.Object target, boolean rebind, Closure closure);

    /**
     * Gets the same kind of closure as bind, so state stored there during bind can be read back
     * here.
     */
    IORValue bind_failed(IORValue ior, org.omg.CORBA.Object target, Closure closure);

    /**
     * Success also brings profileIndex and a control that gives managers by name through
     * get_manager.
     */
    void bind_succeeded(IORValue ior, org.omg.CORBA.Object target, int profileIndex,
                        InterceptorManagerControl control, Closure closure);

    void exception_occurred(IORValue ior, org.omg.CORBA.Object target, Environment env, Closure closure);
}
