/*
 * Narrows a CORBA object to ChainServerInterceptorFactory by instanceof alone, returning null for
 * null or for an object of another type.
 */
package com.mivotro.vbroker.interceptor.migration;

public class ChainServerInterceptorFactoryHelper{
    public static
        com.mivotro.vbroker.interceptor.migration.ChainServerInterceptorFactory narrow(org.omg.CORBA.Object obj){
        if (obj instanceof com.mivotro.vbroker.interceptor.migration.ChainServerInterceptorFactory){
            return (com.mivotro.vbroker.interceptor.migration.ChainServerInterceptorFactory) obj;
        }else{
            return null;
        }
    }
}
