package com.mivotro.vbroker.migration.ast;

public class FieldDeclarationNode extends VariableDeclarationNode implements AccessConstants {
  public int _access;
  public boolean _static;
  public boolean _transient;
  public boolean _volatile;

  public FieldDeclarationNode() {
    super(NodeConstants.FIELDDECL);
  }

  /**
   * Modifiers print in the order access, static, transient, volatile, final. No space is added
   * when _access is DEFAULT.
   */
  void printAttributes(StringBuffer buf) {
    buf.append(FieldNode.accessLiteral(_access));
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
