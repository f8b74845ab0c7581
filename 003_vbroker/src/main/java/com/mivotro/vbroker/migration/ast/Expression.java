/*
 * Common view of expression nodes: their kind, resulting Instance and Type.
 */
package com.mivotro.vbroker.migration.ast;

public interface Expression {
  public abstract int kind();

  public abstract Instance getResult();

  public abstract Type getType();
}
