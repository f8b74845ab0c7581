/*
 * Models the ternary ?: expression, holding the condition and both branches, and prints it as
 * "c?a:b" with no spaces or parentheses.
 */
package com.mivotro.vbroker.migration.ast;

public class ConditionalOperationNode extends Node implements Expression {
  public Expression _condition;
  public Expression _trueExpr;
  public Expression _falseExpr;
  public Type _type;

  public ConditionalOperationNode() {
    super(NodeConstants.CONDITIONAL);
  }

  protected ConditionalOperationNode(int kind) {
    super(kind);
  }

  public void finish() {
    super.finish();
    finish(_condition);
    finish(_trueExpr);
    finish(_falseExpr);
    finishType();
  }

  /**
   * A preset _type wins; otherwise the type comes from the true branch alone, so _trueExpr must be
   * non-null by then.
   */
  final private void finishType() {
    if (_type == null)
      _type = _trueExpr.getType();
  }

  /**
   * This node yields no Instance, only null.
   */
  final public Instance getResult() {
    return null;
  }

  final public Type getType() {
    return _type;
  }

  final public void setCondition(Expression condition) {
    _condition = condition;
  }

  final public void setFalse(Expression expression) {
    _falseExpr = expression;
  }

  final public void setTrue(Expression expression) {
    _trueExpr = expression;
  }

  public String toString() {
    return _condition + "?" + _trueExpr + ":" + _falseExpr;
  }
}
