/*
 * Models an if statement with an optional else branch, printed as "if (cond) " and the if
 * statement, with "else" on a new line at the current indent.
 */
package com.mivotro.vbroker.migration.ast;

public class IfStatementNode extends BlockNode {
  public Expression _condition;
  public Statement _if;
  public Statement _else;

  public IfStatementNode() {
    super(NodeConstants.IF);
  }

  protected IfStatementNode(int kind) {
    super(kind);
  }

  public void finish() {
    // The node is marked finished first, then the condition, then the inherited block.
    _finished = true;
    finish(_condition);
    super.finish();
  }

  protected void printBody(StringBuffer buf, String ln, String id) {
    buf.append(_if);
    if (_else != null)
      buf.append(ln + id + "else " + _else);
  }

  protected void printPrefix(StringBuffer buf, String ln, String id) {
    buf.append(id + "if (" + _condition + ") ");
  }

  final public void setCondition(Expression expr) {
    _condition = expr;
  }
}
