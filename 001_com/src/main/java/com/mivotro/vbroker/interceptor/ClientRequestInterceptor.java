/*
 * Hooks on a client request: before and after marshalling, after the reply, and when an exception
 * occurs.
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHolder;

import org.omg.CORBA.Environment;

/**
 * Told about each request a client binding sends.
 */
public interface ClientRequestInterceptor {

    /**
     * The service context list comes in a holder, so the interceptor can replace the whole list
     * before the request is marshalled.
     */
    void preinvoke_premarshal(org.omg.CORBA.Object target, String operation,
                              ServiceContextListHolder serviceContexts, Closure closure);

    /**
     * Sees the marshalled request stream; the closure carries state over from the premarshal call.
     */
    void preinvoke_postmarshal(org.omg.CORBA.Object target, OutputStream request, Closure closure);

    /**
     * Reply service contexts come as an array rather than a holder, so the list itself cannot be
     * swapped.
     */
    void postinvoke(org.omg.CORBA.Object target, ServiceContext[] serviceContexts,
                    InputStream reply, Environment env, Closure closure);

    void exception_occurred(org.omg.CORBA.Object target, Environment env, Closure closure);
}
