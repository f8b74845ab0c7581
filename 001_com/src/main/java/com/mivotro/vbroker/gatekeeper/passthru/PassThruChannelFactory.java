/*
 * The channel factory's CORBA reference type: its create operation plus CORBA object behaviour.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

public interface PassThruChannelFactory
        extends PassThruChannelFactoryOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
