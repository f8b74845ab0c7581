/*
 * Reference type joining root_context with the inherited naming context factory operations.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface ExtendedNamingContextFactory extends ExtendedNamingContextFactoryOperations, NamingContextFactory,
        org.omg.CORBA.portable.IDLEntity {
}
