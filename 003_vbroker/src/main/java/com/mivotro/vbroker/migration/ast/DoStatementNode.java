/*
 * Prints a do-while loop by reusing WhileStatementNode: "do " and the body, then a new line, the
 * indent and "while (cond);".
 */
package com.mivotro.vbroker.migration.ast;

public class DoStatementNode extends WhileStatementNode {
  public DoStatementNode() {
    super(NodeConstants.DO);
  }

  protected DoStatementNode(int kind) {
    super(kind);
  }

  protected void printPrefix(StringBuffer buf, String ln, String id) {
    buf.append(id + "do ");
  }

  protected void printSuffix(StringBuffer buf, String ln, String id) {
    buf.append(ln + id + "while (" + _condition + ");");
  }
}
