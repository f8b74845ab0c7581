/*
 * Models a for loop whose init and update clauses are blocks of their own; _mode decides where
 * define places new declarations, and lookup falls back to the init block.
 */
package com.mivotro.vbroker.migration.ast;

public class ForStatementNode extends WhileStatementNode implements ForStatementConstants {
  public int _mode;
  public BlockNode _init;
  public BlockNode _update;

  public ForStatementNode() {
    super(NodeConstants.FOR);
  }

  protected ForStatementNode(int kind) {
    super(kind);
  }

  final public Node define(int kind, String name) {
    switch (_mode) {
      case DEFAULT :
        return super.define(kind, name);
      case INIT :
        return _init.define(kind, name);
      case UPDATE :
        return _update.define(kind, name);
      default :
        throw new IllegalArgumentException("Bad context mode in for statement[" + _mode + "]");
    }
  }

  final public void init() {
    // Both blocks are defined while _mode is still DEFAULT; under another mode define would use
    // the null _init or _update.
    _init = (BlockNode) define(NodeConstants.BLOCK, null);
    _update = (BlockNode) define(NodeConstants.BLOCK, null);
  }

  final public Node lookup(int kind, String name, boolean rec) {
    Node node = super.lookup(kind, name, rec);
    // Names declared in the init clause are found only on a recursive lookup, and the update block
    // is not searched.
    if (node == null && rec)
      node = _init.lookup(kind, name, rec);
    return node;
  }

  protected void printPrefix(StringBuffer buf, String ln, String id) {
    buf.append(id + "for (");
    printContents(_init._statements, buf, ", ", false);
    buf.append(';');
    if (_condition != null)
      buf.append(_condition);
    buf.append(';');
    printContents(_update._statements, buf, ", ", false);
    buf.append(") ");
  }
}
