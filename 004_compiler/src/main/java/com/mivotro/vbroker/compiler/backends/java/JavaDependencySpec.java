/*
 * Supplies the Java backend's dependency rules: constructed, nested, super and dependent
 * definitions are required, global ones are not.
 */
package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.backends.depsolver.DependencySpec;

public final class JavaDependencySpec extends DependencySpec
{
    public JavaDependencySpec ()
    {
        super(  true, // constructedTypeIsRequired

                true, // nestedIsRequired
                false,  // globalIsRequired
                true,   // superIsRequired
                true    // dependentIsRequired
                );
    }
}
