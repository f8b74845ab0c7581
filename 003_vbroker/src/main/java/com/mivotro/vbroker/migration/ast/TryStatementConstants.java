package com.mivotro.vbroker.migration.ast;

/**
 * The TryStatementConstants interface lists constants for try statements.
 */
public interface TryStatementConstants {

	/**
	 * Names given to catch and finally blocks. printSuffix tells a finally block apart by this
	 * name.
	 */
	String CATCH   = "catch";
	String FINALLY = "finally";
}
