package com.mivotro.vbroker.migration.ast;

/**
 * <code>BraceOperationNode</code> is a node in the Java parse tree which
 * represents a brace operation from the Java language.
 * <br>(expression BraceOperation)
 *
 * @see Expression
 * @see Instance
 * @see Node
 */
public class BraceOperationNode extends Node implements Instance {
  public Expression           _expression;
  public Instance             _rightAttr;

  public BraceOperationNode() {
    super(NodeConstants.BRACE);
  }

  protected BraceOperationNode(int kind) {
    super(kind);
  }

  public void finish() {
    super.finish();
    Node.finish(_expression);
    // The right attribute is optional, and a null one is skipped.
    if (_rightAttr != null)
      Node.finish(_rightAttr);
  }

  /**
   * Parentheses do not change the result or type of the inner expression.
   */
  public final Instance getResult() { return _expression.getResult(); }
  public final Type getType() { return _expression.getType(); }

  public final Instance rightAttribute() {
    return _rightAttr;
  }

  public final void rightAttribute(Instance i) {
    _rightAttr = i;
  }

  public void setExpression(Expression ex) {
    _expression = ex;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("(" + _expression + ")");
    // The right attribute is appended directly after ")", with no separator.
    if (_rightAttr != null)
      sb.append(_rightAttr);
      
    return sb.toString();
  }
}
