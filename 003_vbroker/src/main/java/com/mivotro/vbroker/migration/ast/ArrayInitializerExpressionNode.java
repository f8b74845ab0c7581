/*
 * Holds the element expressions of a braced array initializer, finishes each of them in finish,
 * and prints them between braces with a fixed number per indented line.
 */
package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

public class ArrayInitializerExpressionNode extends Node implements Expression {
  public Vector _initializers = new Vector();
  public Type _type;
  static final int MAX_IN_LINE = 4;

  public ArrayInitializerExpressionNode() {
    super(NodeConstants.ARRAYINIT);
  }

  protected ArrayInitializerExpressionNode(int kind) {
    super(kind);
  }

  public final void addExpression(Expression expr) {
    _initializers.addElement(expr);
  }

  public void finish() {
    super.finish();
    Node.finish(_initializers);
  }

  private final void finishType() {
    if (_type != null)
      return;

    ArrayTypeNode a = (ArrayTypeNode)_container.define(NodeConstants.ARRAY, null);
    if (!_initializers.isEmpty()) {
      Expression e = (Expression)_initializers.firstElement();
      _type = e.getType();
      a._type = _type;
      a._dimensions++;
    }
    else {
      a._type = PrimitiveTypeNode.Void;
    }
      
    _type = a;
    Node.finish(a);
  }

  public final Instance getResult() { return null; }
  public final Type getType() { return _type; }

  public String toString() {
    String s = ln(), z = ident(), n = z + "  ";
    StringBuffer sb = new StringBuffer();
    sb.append('{');
    int len = _initializers.size();
    for (int i = 0; i < len; i++) {
      Node initializer = (Node)_initializers.elementAt(i);
      
      // Every MAX_IN_LINE-th element starts a new, further-indented line. With four per line, nine
      // elements take three lines: indexes 0-3, 4-7 and 8. Every element, the last included, is
      // followed by ", ".
      if (i % MAX_IN_LINE == 0) {
        sb.append(s + n);
      }
      sb.append(initializer + ", ");
    }
    sb.append(s + z + "}");
    return sb.toString();
  }

}
