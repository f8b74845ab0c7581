/*
 * Instance node of kind LITERAL; all its behavior is inherited from InstanceNode.
 */
package com.mivotro.vbroker.migration.ast;

public class LiteralNode extends InstanceNode {
  public LiteralNode() {
    super(NodeConstants.LITERAL);
  }

  protected LiteralNode(int kind) {
    super(kind);
  }
}
