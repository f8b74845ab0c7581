/*
 * Java backend module node that adds nothing to ModuleNode.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.ModuleNode;

public final class JModuleNode
extends ModuleNode {
}
