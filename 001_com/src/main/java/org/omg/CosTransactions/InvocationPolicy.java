/*
 * Transaction invocation policy reference type, joining its operations with CORBA Policy.
 */
package org.omg.CosTransactions;

public interface InvocationPolicy extends InvocationPolicyOperations, org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
}
