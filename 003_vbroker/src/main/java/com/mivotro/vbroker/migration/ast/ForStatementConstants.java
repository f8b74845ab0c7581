/*
 * Modes telling ForStatementNode.define which part of a for statement receives declarations.
 */
package com.mivotro.vbroker.migration.ast;

public interface ForStatementConstants {
  public static final int DEFAULT = 0;
  public static final int INIT = 1;
  public static final int UPDATE = 2;
}
