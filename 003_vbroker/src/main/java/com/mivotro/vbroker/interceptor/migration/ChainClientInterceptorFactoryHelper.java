/*
 * Narrows a CORBA object to ChainClientInterceptorFactory with an instanceof check only; null or
 * an object of any other type yields null.
 */
package com.mivotro.vbroker.interceptor.migration;

public class ChainClientInterceptorFactoryHelper{
    public static
        com.mivotro.vbroker.interceptor.migration.ChainClientInterceptorFactory narrow(org.omg.CORBA.Object obj){
        if (obj instanceof com.mivotro.vbroker.interceptor.migration.ChainClientInterceptorFactory){
            return (com.mivotro.vbroker.interceptor.migration.ChainClientInterceptorFactory) obj;
        }else{
            return null;
        }
    }
}
