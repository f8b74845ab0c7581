package com.mivotro.vbroker.migration.ast;

/**
 * Select operation node.
 * represents java select operation or right attribute.
 * like this "field.method" or "Class.field" operations.
 *
 */
public class SelectOperationNode
  extends PrimaryOperationNode
{
  public NamedNode _selector;        // selector class or instance.
  // Constructor.
  public SelectOperationNode() {
    super(NodeConstants.SELECT);  // select operation node kind
  }
  // Constructor.
  protected SelectOperationNode(int kind) {
    super(kind);
  }
  // Finishes the node. (semantic check).
  public void finish() {
    // The flag is set before the selector and the superclass part are finished.
    _finished = true;
    Node.finish(_selector);
    super.finish();
  }
  // Member type lookup; always returns null.
  public final Type lookupMemberType(Class[] params) {
    return null;
  }
  // Prints selector part of the node.
  public final void printBody(StringBuffer buf) {
    // Output is "." plus the selector's text, so a chained select appends as ".field". A null
    // selector prints ".null".
    buf.append("." + _selector);
  }
  /** Sets the selector instance. */
  public final void setSelector(InstanceNode selector) {
    // The parameter is narrower than the NamedNode field it fills.
    _selector = selector;
  }
}
