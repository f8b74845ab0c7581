package com.mivotro.vbroker.migration.ast;

/**
 * Base node for primary operations.
 * Held the result of invocation and right linked attribute or operation.
 *
 */
public abstract class PrimaryOperationNode
  extends Node
  implements Instance
{
  public Instance _rightAttr; // tail route of selects e.g. a.b.c. This is "c" part.
  public Instance _instance;  // generated java instance for the operation.
  public Type _type;          // type of the node

  // Constructor.
  protected PrimaryOperationNode(int kind) {
    super(kind);
  }
  // Finishes the node. (semantic check).
  public void finish() {
    super.finish();
    finishType();
    // The tail of a select chain is optional and is finished after this node.
    if (_rightAttr != null) Node.finish(_rightAttr);
  }
  private final void finishType() {
    if (_type == null) {
      _type = _instance.getType();
    }
  }
  /** Returns an instance generated for the operation. */
  public Instance getResult() {
    return _instance;
  }
  /** Returns java type of the node. */
  public final Type getType() {
    return _type;
  }
  // Prints the body of the operation.
  public abstract void printBody(StringBuffer buf);
  /** Returns a right linked attribute (tail operation). */
  public final Instance rightAttribute() {
    return _rightAttr;
  }
  /** Sets a right linked attribute (tail operation). */
  public final void rightAttribute(Instance attr) {
    _rightAttr = attr;
  }
  /** Sets an associated instance (e.g. generated or resolved). */
  public final void setInstance(Instance inst) {
    _instance = inst;
  }
  // Return this node as a string
  public String toString() {
	  StringBuffer buf = new StringBuffer();
	  printBody(buf);
	  // The tail prints straight after the body, so a chain such as a.b.c prints as one string
	  // built from each link's toString.
	  if (_rightAttr != null) buf.append(_rightAttr);
	  return buf.toString();
  }
}
