/*
 * CORBA policy object type whose value attribute is a boolean.
 */
package com.mivotro.vbroker.PortableServerExt;

public interface EJBLocalPolicy extends EJBLocalPolicyOperations, org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
}
