package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.backends.depsolver.DependencySpec;

/**
	PascalDependencySpec specifies the dependencies for generated Pascal files.
 */
final public class PascalDependencySpec extends DependencySpec
{
	/**
	 * Turns on all five DependencySpec flags.
	 */
	public PascalDependencySpec()
	{
		super(true, true, true, true, true);
	}
}
