/*
 * Subclasses FixedNode and adds no fields or methods of its own.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.FixedNode;

public final class JFixedNode extends FixedNode
{
}
