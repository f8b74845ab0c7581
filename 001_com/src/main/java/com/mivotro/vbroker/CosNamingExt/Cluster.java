/*
 * Remote reference type combining the cluster operations with CORBA Object.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface Cluster extends ClusterOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
