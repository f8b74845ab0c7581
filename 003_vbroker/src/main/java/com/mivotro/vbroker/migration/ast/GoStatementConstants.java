/*
 * Kinds of jump statement; each value is the index of its keyword in _goLiterals, so the two
 * orders must match.
 */
package com.mivotro.vbroker.migration.ast;

public interface GoStatementConstants {
  public static final int BREAK = 0;
  public static final int CONTINUE = 1;
  public static final int RETURN = 2;
  public static final int THROW = 3;
  public static final String _goLiterals[] = new String[] { "break", "continue", "return", "throw"};
}
