/*
 * Creates a ClientInterceptorDelegate for a given CORBA object reference.
 */
package com.mivotro.vbroker.interceptor.migration;

public interface ClientInterceptorFactory
    extends org.omg.CORBA.portable.IDLEntity {
    ClientInterceptorDelegate create(org.omg.CORBA.Object o);

}
