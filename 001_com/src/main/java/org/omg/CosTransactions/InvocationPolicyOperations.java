package org.omg.CosTransactions;

/**
 * IDL: interface InvocationPolicy : CORBA::Policy { readonly attribute InvocationPolicyValue ipv; }.
 * The attribute is named ipv here, where the host ORB's copy of this interface calls it value.
 */
public interface InvocationPolicyOperations extends org.omg.CORBA.PolicyOperations {
    short ipv();
}
