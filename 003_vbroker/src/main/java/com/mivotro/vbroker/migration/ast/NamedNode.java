/*
 * Base for named nodes; finish copies _name and _fullName into _beName and _beFullName, and
 * toString prints _beName, which is null by default until finish.
 */
package com.mivotro.vbroker.migration.ast;

public class NamedNode extends Node {
  public String _name;
  public String _fullName;

  public String _beName;
  public String _beFullName;

  public Instance _selectee;

  public NamedNode() {
    super(NodeConstants.NAMED);
  }

  protected NamedNode(int kind) {
    super(kind);
  }

  public void finish() {
    super.finish();
    _beName = _name;
    _beFullName = _fullName;
  }

  public String toString() {
    return _beName;
  }
}
