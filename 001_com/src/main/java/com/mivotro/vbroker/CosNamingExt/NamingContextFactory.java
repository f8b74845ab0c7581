/*
 * The remote naming-context factory type: its operations together with plain CORBA object
 * behaviour.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface NamingContextFactory extends NamingContextFactoryOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
}
