/*
 * Declares adding and removing ServerInterceptorFactory entries in a chain of factories.
 */
package com.mivotro.vbroker.interceptor.migration;

public interface ChainServerInterceptorFactory
    extends org.omg.CORBA.portable.IDLEntity {
    void add(ServerInterceptorFactory impl);

    void remove(ServerInterceptorFactory impl);

}
