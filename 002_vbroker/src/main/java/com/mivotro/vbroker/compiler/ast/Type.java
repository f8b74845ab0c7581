/*
 * Defines the contract every IDL type node meets: kind() drives TypeMapper dispatch, and
 * trueType() sees through aliases.
 */
package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.compiler.util.ErrorReporter;

public interface Type {
  public int kind(); 
 
  public boolean isRepository();
  public boolean isContainer();
  public boolean isContained(); 
  public boolean isInheritable();
  public Type trueType();
  public String toLiteral(Object value);

  ErrorReporter ER();
} // interface Type
