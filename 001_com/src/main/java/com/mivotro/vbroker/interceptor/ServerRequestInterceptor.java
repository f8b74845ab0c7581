/*
 * Hooks on a server request: on arrival, around marshalling of the reply, and when an exception
 * occurs.
 */
package com.mivotro.vbroker.interceptor;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHolder;

import org.omg.CORBA.Environment;

/**
 * Told about each request a POA's objects receive.
 */
public interface ServerRequestInterceptor {

    /**
     * May throw ForwardRequestException, which carries the reference the client is sent to instead
     * of target.
     */
    void preinvoke(org.omg.CORBA.Object target, String operation, ServiceContext[] serviceContexts,
                   InputStream request, Closure closure) throws ForwardRequestException;

    /**
     * Reply service contexts come in a holder, so the interceptor can replace the list before the
     * reply is marshalled.
     */
    void postinvoke_premarshal(org.omg.CORBA.Object target, ServiceContextListHolder serviceContexts,
                               Environment env, Closure closure);

    /**
     * Sees the marshalled reply stream; the closure carries state set in the earlier calls for
     * this request.
     */
    void postinvoke_postmarshal(org.omg.CORBA.Object target, OutputStream reply, Closure closure);

    void exception_occurred(org.omg.CORBA.Object target, Environment env, Closure closure);
}
