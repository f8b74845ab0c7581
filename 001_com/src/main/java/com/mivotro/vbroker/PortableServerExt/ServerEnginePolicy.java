/*
 * CORBA policy object type whose value attribute is a list of strings.
 */
package com.mivotro.vbroker.PortableServerExt;

public interface ServerEnginePolicy extends ServerEnginePolicyOperations, org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
}
