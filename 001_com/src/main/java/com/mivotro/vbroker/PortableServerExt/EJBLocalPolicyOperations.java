package com.mivotro.vbroker.PortableServerExt;

/** IDL: interface EJBLocalPolicy : CORBA::Policy { readonly attribute boolean value; }. */
public interface EJBLocalPolicyOperations extends org.omg.CORBA.PolicyOperations {
    boolean value();
}
