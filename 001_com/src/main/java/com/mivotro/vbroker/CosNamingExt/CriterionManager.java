/*
 * Reference type combining the criterion registry operations with CORBA Object.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface CriterionManager extends CriterionManagerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
