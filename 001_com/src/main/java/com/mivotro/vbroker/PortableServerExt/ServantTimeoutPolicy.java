/*
 * CORBA policy object type whose value attribute is a signed 32-bit integer.
 */
package com.mivotro.vbroker.PortableServerExt;

public interface ServantTimeoutPolicy extends ServantTimeoutPolicyOperations, org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
}
