/*
 * Block statement whose printed prefix is the indent, followed by "static " when _static is set.
 */
package com.mivotro.vbroker.migration.ast;

public class BlockStatementNode extends BlockNode {
  public boolean _static;

   
  public BlockStatementNode() {
    super(NodeConstants.BLOCK);
  }

  protected BlockStatementNode(int kind) {
    super(kind);
  }

  protected void printPrefix(StringBuffer s, String start, String idnt) {
    s.append(idnt);
    if (_static)
      s.append("static ");
  }
}
