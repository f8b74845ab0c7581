/*
 * Narrows a CORBA object reference to BindInterceptorManager by a plain Java type check; a null or
 * non-matching object yields null, with no remote call.
 */
package com.mivotro.vbroker.interceptor.migration;

public class BindInterceptorManagerHelper{
    public static
        com.mivotro.vbroker.interceptor.migration.BindInterceptorManager narrow(org.omg.CORBA.Object obj){
        if (obj instanceof com.mivotro.vbroker.interceptor.migration.BindInterceptorManager){
            return (com.mivotro.vbroker.interceptor.migration.BindInterceptorManager) obj;
        }else{
            return null;
        }
    }
}
