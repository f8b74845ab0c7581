package com.mivotro.vbroker.URLNaming;

/**
 * Local IDL interface URLNaming::Resolver, the ORB's initial reference "URLNamingResolver".
 */
public interface Resolver extends ResolverOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
