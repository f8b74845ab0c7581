/*
 * AST container node of kind MODULE, adding nothing to ContainedContainerNode.
 */
package com.mivotro.vbroker.compiler.ast;

/**
 * An IDL module.
 */
public class ModuleNode extends ContainedContainerNode {
  public static final ModuleNode ERROR = new ModuleNode();

  public ModuleNode() {
    super(MODULE);
  }
}
