/*
 * Six distinct int constants, numbered one to six, that any implementing class inherits as shared
 * codes.
 */
package com.mivotro.vbroker.compiler.backends.depsolver;

public interface DepSolverDefs
{
  public static final int DECLARE = 1;
  public static final int BEGIN   = 2;
  public static final int END     = 3;
  public static final int OPEN    = 4;
  public static final int CLOSE   = 5;
  public static final int DEFINE  = 6;
}
