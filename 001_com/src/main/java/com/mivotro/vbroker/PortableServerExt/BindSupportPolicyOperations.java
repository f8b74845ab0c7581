package com.mivotro.vbroker.PortableServerExt;

/** IDL: interface BindSupportPolicy : CORBA::Policy { readonly attribute BindSupportPolicyValue value; }. */
public interface BindSupportPolicyOperations extends org.omg.CORBA.PolicyOperations {
    BindSupportPolicyValue value();
}
