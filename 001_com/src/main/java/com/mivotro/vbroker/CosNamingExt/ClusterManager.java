/*
 * Remote reference type combining the ClusterManager operations with CORBA Object.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface ClusterManager extends ClusterManagerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
