/*
 * Prints break, continue, return and throw statements, taking labels, indent and the trailing
 * semicolon from EmptyStatementNode.
 */
package com.mivotro.vbroker.migration.ast;

public class GoStatementNode extends EmptyStatementNode implements GoStatementConstants {
  public int _gkind;
  public String _label;
  public Expression _result;

  public GoStatementNode() {
    super(NodeConstants.GO);
  }

  protected GoStatementNode(int kind) {
    super(kind);
  }

  public void finish() {
    super.finish();
    if (_result != null)
      finish(_result);
  }

  protected void printBody(StringBuffer buf, String ln, String id) {
    buf.append(toLiteral());

    // Only break and continue print a label, and only return and throw print a result; RETURN with
    // result x gives "return x". An unknown _gkind has already thrown in toLiteral.
    switch (_gkind) {
      case BREAK :
      case CONTINUE :
        if (_label != null)
          buf.append(" " + _label);
        break;
      case THROW :
      case RETURN :
        if (_result != null)
          buf.append(" " + _result);
    }
  }

  final public String toLiteral() {
    return toLiteral(_gkind);
  }

  final public String toLiteral(int kind) {
    if (kind < 0 || kind >= _goLiterals.length)
      throw new IllegalArgumentException("Bad go kind[" + kind + "]");
    return _goLiterals[kind];
  }
}
