/*
 * Reference type adding cluster-aware operations to the standard extended naming context.
 */
package com.mivotro.vbroker.CosNamingExt;

public interface NamingContextExtExtended extends NamingContextExtExtendedOperations, org.omg.CosNaming.NamingContextExt,
        org.omg.CORBA.portable.IDLEntity {
}
