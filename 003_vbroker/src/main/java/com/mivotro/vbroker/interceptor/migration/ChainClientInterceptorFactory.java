/*
 * Declares adding and removing ClientInterceptorFactory entries in a chain of factories.
 */
package com.mivotro.vbroker.interceptor.migration;

public interface ChainClientInterceptorFactory
    extends org.omg.CORBA.portable.IDLEntity {
    void add(ClientInterceptorFactory o);

    void remove(ClientInterceptorFactory o);

}
