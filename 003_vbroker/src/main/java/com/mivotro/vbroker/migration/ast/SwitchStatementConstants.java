package com.mivotro.vbroker.migration.ast;

/**
 * The SwitchStatementConstants interface lists constants for switch statements.
 */
public interface SwitchStatementConstants {

	/**
	 * Keywords printed before each case label and before the default label.
	 */
	String CASE    = "case";
	String DEFAULT = "default";
}
