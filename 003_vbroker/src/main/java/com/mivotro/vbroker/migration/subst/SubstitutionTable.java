/**
 *
 * WARNING! GENERATED CODE. DO NOT EDIT
 */
package com.mivotro.vbroker.migration.subst;

class SubstitutionTable extends java.util.Hashtable {
  public SubstitutionTable() {
    put("org.omg.CORBA.DynamicImplementation", new NameElement("org.omg.CORBA.DynamicImplementation", "com.mivotro.vbroker.CORBA.portable.DynamicImplementation"));
    put("com.mivotro.vbroker.interceptor.ClientInterceptor", new NameElement("com.mivotro.vbroker.interceptor.ClientInterceptor", "com.mivotro.vbroker.interceptor.migration.ClientInterceptorDelegate"));
    put("com.mivotro.vbroker.interceptor.ServerInterceptor", new NameElement("com.mivotro.vbroker.interceptor.ServerInterceptor", "com.mivotro.vbroker.interceptor.migration.ServerInterceptorDelegate"));
    put("com.mivotro.vbroker.interceptor.ChainClientInterceptorFactory", new NameElement("com.mivotro.vbroker.interceptor.ChainClientInterceptorFactory", "com.mivotro.vbroker.interceptor.migration.ChainClientInterceptorFactory"));
    put("com.mivotro.vbroker.interceptor.ClientInterceptorFactory", new NameElement("com.mivotro.vbroker.interceptor.ClientInterceptorFactory", "com.mivotro.vbroker.interceptor.migration.ClientInterceptorFactory"));
    put("com.mivotro.vbroker.interceptor.ChainServerInterceptorFactory", new NameElement("com.mivotro.vbroker.interceptor.ChainServerInterceptorFactory", "com.mivotro.vbroker.interceptor.migration.ChainServerInterceptorFactory"));
    put("com.mivotro.vbroker.interceptor.ChainClientInterceptorFactoryHelper", new NameElement("com.mivotro.vbroker.interceptor.ChainClientInterceptorFactoryHelper", "com.mivotro.vbroker.interceptor.migration.ChainClientInterceptorFactoryHelper"));
    put("com.mivotro.vbroker.interceptor.ServerInterceptorFactory", new NameElement("com.mivotro.vbroker.interceptor.ServerInterceptorFactory", "com.mivotro.vbroker.interceptor.migration.ServerInterceptorFactory"));
    put("com.mivotro.vbroker.interceptor.ChainServerInterceptorFactoryHelper", new NameElement("com.mivotro.vbroker.interceptor.ChainServerInterceptorFactoryHelper", "com.mivotro.vbroker.interceptor.migration.ChainServerInterceptorFactoryHelper"));
  }
}
