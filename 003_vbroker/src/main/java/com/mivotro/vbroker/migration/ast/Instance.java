/*
 * Expression that is a value, with a settable link to a right attribute instance.
 */
package com.mivotro.vbroker.migration.ast;

public interface Instance extends Expression {
  public abstract Instance rightAttribute();
    
  public abstract void rightAttribute(Instance right);
}
