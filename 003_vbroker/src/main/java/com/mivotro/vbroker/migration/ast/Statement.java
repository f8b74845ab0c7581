package com.mivotro.vbroker.migration.ast;

/**
 * Statement node interface.
 * Base interface fo all statement nodes.
 *
 */
public interface Statement {
  // Adds label of labelled statement to this statement.
  public void addLabel(String label);
  // Returns kind of this statement.
  public int kind();
}
