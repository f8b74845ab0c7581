/*
 * Base statement node that prints its labels, the indent, a body supplied by subclasses and a
 * closing semicolon, in that order; on its own it prints only the labels and ";".
 */
package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

public class EmptyStatementNode extends Node implements Statement {
  public Vector _labels = new Vector();

  public EmptyStatementNode() {
    super(NodeConstants.EMPTY);
  }

  protected EmptyStatementNode(int kind) {
    super(kind);
  }

  final public void addLabel(String label) {
    _labels.addElement(label);
  }

  protected void printBody(StringBuffer str, String ln, String id) {
  }

  /**
   * Each label goes on its own line at the current indent; labels ["outer"] give "outer:" followed
   * by the ln() string.
   */
  final protected void printLabels(StringBuffer str, String ln, String id) {
    int limit = _labels.size();
    for (int i = 0; i < limit; i++) {
      str.append(id + _labels.elementAt(i) + ':');
      str.append(ln);
    }
  }

  protected void printPrefix(StringBuffer str, String ln, String id) {
    str.append(id);
  }

  protected void printSuffix(StringBuffer str, String ln, String id) {
    str.append(';');
  }

  public String toString() {
    String ln = ln();
    String id = ident();
    StringBuffer str = new StringBuffer();
    printLabels(str, ln, id);
    printPrefix(str, ln, id);
    printBody(str, ln, id);
    printSuffix(str, ln, id);
    return str.toString();
  }
}
