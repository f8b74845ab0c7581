/*
 * Array index operation holding one or more index expressions, printed as bracketed groups.
 */
package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

public class IndexOperationNode extends PrimaryOperationNode {
  public Vector _indecies = new Vector();

  public IndexOperationNode() {
    super(NodeConstants.INDEX);
  }

  protected IndexOperationNode(int kind) {
    super(kind);
  }

  final public void addIndex(Expression idx) {
    _indecies.addElement(idx);
  }

  public void finish() {
    _finished = true;
    finish(_indecies);
    super.finish();
  }

  final public void printBody(StringBuffer buf) {
    buf.append('[');
    // Joining with "][" inside the outer brackets turns indices i, j into "[i][j]".
    printContents(_indecies, buf, "][", false);
    buf.append(']');
  }
}
