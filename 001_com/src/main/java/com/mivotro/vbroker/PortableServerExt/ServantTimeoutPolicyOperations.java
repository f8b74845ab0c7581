package com.mivotro.vbroker.PortableServerExt;

/** IDL: interface ServantTimeoutPolicy : CORBA::Policy { readonly attribute long value; }. */
public interface ServantTimeoutPolicyOperations extends org.omg.CORBA.PolicyOperations {
    int value();
}
