/*
 * Named value node with a type, a final flag, initializer expressions and a chained right
 * attribute; finish and toString both walk into the right attribute.
 */
package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

public class InstanceNode extends NamedNode implements Instance {
  public Type _type;
  public boolean _final;
  public Vector _initializers = new Vector();
  public Instance _rightAttr;

  public InstanceNode() {
    super(NodeConstants.INSTANCE);
  }

  protected InstanceNode(int kind) {
    super(kind);
  }

  final public void addExpression(Expression expr) {
    _initializers.addElement(expr);
  }

  public void finish() {
    super.finish();
    finish(_initializers);
    if (_rightAttr != null)
      finish(_rightAttr);
  }

  /**
   * Each instance is its own result.
   */
  public Instance getResult() {
    return this;
  }

  public Type getType() {
    return _type;
  }

  void printAttributes(StringBuffer buf) {
    if (_final)
      buf.append("final ");
  }

  final public Instance rightAttribute() {
    return _rightAttr;
  }

  final public void rightAttribute(Instance right) {
    _rightAttr = right;
  }

  final public void setType(Type type) {
    _type = type;
  }

  /**
   * The right attribute's text follows this node's name with no separator, so a chain prints as
   * the concatenation of its parts.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(super.toString());
    if (_rightAttr != null)
      buf.append(_rightAttr);
    return buf.toString();
  }
}
