/*
 * Joins the BindSupportPolicy value operation with CORBA Policy as an IDL entity.
 */
package com.mivotro.vbroker.PortableServerExt;

public interface BindSupportPolicy extends BindSupportPolicyOperations, org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
}
