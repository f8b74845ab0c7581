package com.mivotro.vbroker.migration.ast;

/**
 * Statement expression (list) node.
 * represents java assignment,call or increment statement.
 *
 */
public class StatementExpressionNode
  extends EmptyStatementNode
{
  public Expression _expression;          // statement expression.
  public boolean _inlist;                 // true suppresses the statement prefix and suffix.
  // Constructor.
  public StatementExpressionNode() {
    // EXPRESSION must equal the StatementExpressionNode slot in NodeFactory._nodes.
    super(NodeConstants.EXPRESSION);  // statement expression node kind
  }
  // Constructor.
  public StatementExpressionNode(int kind) {
    super(kind);
  }
  /** Finishes this expression. */
  public void finish() {
    super.finish();
    // The statement part is finished before the wrapped expression.
    Node.finish(_expression);
  }
  /** Prints body of the this expression */
  protected void printBody(StringBuffer buf, String tab, String eol) {
    buf.append(_expression);
  }
  /** Prints prefix of this expression */
  protected void printPrefix(StringBuffer buf, String tab, String eol) {
    // When _inlist is true, prefix and suffix are both skipped, so only the bare expression text
    // is printed.
    if (!_inlist) super.printPrefix(buf, tab, eol);
  }
  /** Prints suffix of this expression */
  protected void printSuffix(StringBuffer buf, String tab, String eol) {
    if (!_inlist) super.printSuffix(buf, tab, eol);
  }
  /** Sets statement expression. */
  public final void setExpression(Expression exp) {
    _expression = exp;
  }
}
