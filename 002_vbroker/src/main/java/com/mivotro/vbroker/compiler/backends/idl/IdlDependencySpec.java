/*
 * Fixes the dependency flags for the IDL backend: all on except accurate global-target recording.
 */
package com.mivotro.vbroker.compiler.backends.idl;

import com.mivotro.vbroker.compiler.backends.depsolver.DependencySpec;

public final class IdlDependencySpec extends DependencySpec
{
  public IdlDependencySpec()
  {
    super(true, true, true, true, false);
  }
}
