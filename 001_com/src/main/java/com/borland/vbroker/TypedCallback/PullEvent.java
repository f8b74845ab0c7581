/*
 * The client view of the PullEvent IDL interface: its operation plus CORBA object behaviour.
 */
package com.borland.vbroker.TypedCallback;

public interface PullEvent extends PullEventOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
