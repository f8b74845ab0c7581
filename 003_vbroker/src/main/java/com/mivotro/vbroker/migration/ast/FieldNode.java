/*
 * Field node whose modifiers print as access, static, transient, volatile, final; its
 * accessLiteral also serves the class and method nodes.
 */
package com.mivotro.vbroker.migration.ast;

public class FieldNode extends InstanceNode implements AccessConstants {
  public int _access;
  public boolean _static;
  public boolean _transient;
  public boolean _volatile;

  public FieldNode() {
    super(NodeConstants.FIELD);
  }

  final static public String accessLiteral(int kind) {
    // Kinds outside _accessLiterals raise IllegalArgumentException naming the value, rather than
    // an array index error.
    if (kind < 0 || kind >= _accessLiterals.length)
      throw new IllegalArgumentException("Bad access kind[" + kind + "]");
    return _accessLiterals[kind];
  }

  void printAttributes(StringBuffer buf) {
    buf.append(accessLiteral(_access));
    if (_access != AccessConstants.DEFAULT)
      buf.append(' ');

    if (_static)
      buf.append("static ");

    if (_transient)
      buf.append("transient ");

    if (_volatile)
      buf.append("volatile ");

    if (_final)
      buf.append("final ");
  }
}
