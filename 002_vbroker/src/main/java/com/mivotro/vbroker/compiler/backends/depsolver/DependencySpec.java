/*
 * Holds five boolean flags that are set once in the constructor and read directly through public
 * final fields. A subclass fixes one combination by passing constants to super.
 */
package com.mivotro.vbroker.compiler.backends.depsolver;

public class DependencySpec
{
  public final boolean _modulesAreBreakable;
  public final boolean _inheritablesCanBeForwardDeclared;
  public final boolean _showMethods;
  public final boolean _inheritablesDefineFully;
  public final boolean _recordAccurateGlobalTargets;

  /**
   * Arguments map one to one onto the fields, in the same order; swapping two positional booleans
   * still compiles, so callers must keep that order.
   */
  public DependencySpec(boolean modulesAreBreakable,
                        boolean inheritablesCanBeForwardDeclared,
                        boolean showMethods,
                        boolean inheritablesDefineFully,
                        boolean recordAccurateGlobalTargets)
  {
    _modulesAreBreakable              = modulesAreBreakable;
    _inheritablesCanBeForwardDeclared = inheritablesCanBeForwardDeclared;
    _showMethods                      = showMethods;
    _inheritablesDefineFully          = inheritablesDefineFully;
    _recordAccurateGlobalTargets      = recordAccurateGlobalTargets;
  }
}
