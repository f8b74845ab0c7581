/*
 * Exposes one fixed integer constant, read as VISGatekeeperCSI.value.
 */
package com.mivotro.vbroker.IOP;

public interface VISGatekeeperCSI {
	/**
	 * Interface fields are implicitly public static final compile-time constants.
	 */
	int value = 0x56495308;
}
