/*
 * CORBA object type for a server manager container, without operations.
 */
package com.mivotro.vbroker.ServerManager;

public interface Container extends ContainerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
