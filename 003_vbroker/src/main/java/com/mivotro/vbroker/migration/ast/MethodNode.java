/*
 * Models a method declaration and prints it as source: modifiers, return type, name, parameter
 * list, throws clause, then the body. Declarations and lookups inside the method go to a
 * BlockStatementNode delegate with this node as container, and init links that delegate to this
 * node and its unit. toString builds the text through printPrefix, printBody and an empty
 * printSuffix.
 */
package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

public class MethodNode extends NamedNode implements AccessConstants, Block {
  public boolean _final;
  public boolean _abstract;
  public boolean _native;
  public int _access;
  public boolean _synchronized;
  public boolean _static;
  /**
   * Holds the method body and serves as its scope for define and lookup.
   */
  public BlockNode _delegate = new BlockStatementNode();
  public Type _type; // return type
  public Vector _params = new Vector();
  public Vector _exceptions = new Vector();

  public MethodNode() {
    super(NodeConstants.METHOD);
  }

  protected MethodNode(int kind) {
    super(kind);
  }

  final public void addException(NamedNode clazz) {
    _exceptions.addElement(clazz);
  }

  final public void addParam(InstanceNode param) {
    _params.addElement(param);
  }

  public Node define(int kind, String name) {
    return _delegate.define(kind, name, this);
  }

  public final void finish() {
    super.finish();
    _delegate.finish();
  }

  public void init() {
    // init delegate
    _delegate._container = this;
    _delegate._unit = _unit;
  }

  final public Node lookup(int kind, String name, boolean rec) {
    return _delegate.lookup(kind, name, this, rec);
  }

  /**
   * Modifiers print as access, static, final, abstract, native, synchronized; no space follows the
   * access literal when _access is DEFAULT.
   */
  final void printAttributes(StringBuffer buf) {
    buf.append(FieldNode.accessLiteral(_access));
    if (_access != AccessConstants.DEFAULT)
      buf.append(' ');

    if (_static)
      buf.append("static ");

    if (_final)
      buf.append("final ");

    if (_abstract)
      buf.append("abstract ");

    if (_native)
      buf.append("native ");

    if (_synchronized)
      buf.append("synchronized ");
  }

  protected void printBody(StringBuffer buf, String ln, String id) {
    // print body
    _delegate.printBody(buf, ln, id);
  }

  protected void printPrefix(StringBuffer buf, String ln, String id) {
    // print prefix
    buf.append(id);
    printAttributes(buf);
    // A null _type prints no return type.
    if (_type != null)
      buf.append(_type + " ");
    buf.append(_name);
    buf.append(" (");
    int limit = _params.size();
    for (int i = 0; i < limit; i++) {
      // The cast needs every parameter to be an InstanceNode or a subclass, which addParam's
      // signature ensures.
      Node node = (InstanceNode) _params.elementAt(i);
      // INSTANCE is a plain InstanceNode and prints as "[final ]type name". Other kinds print
      // through their own toString.
      switch (node._kind) {
        case NodeConstants.INSTANCE:
          InstanceNode param = (InstanceNode) node;
          buf.append((param._final ? "final " : "") + param._type + " " + param._name);
          break;
        default :
          buf.append(node);
      }

      // Example: parameters final int a and String b for method f give "f (final int a, String b)
      // "; no separator follows the last one.
      if (i < limit - 1)
        buf.append(", ");
    }
    buf.append(") ");
    if (_exceptions.size() > 0) {
      buf.append("throws ");
      printContents(_exceptions, buf, ", ", false);
      buf.append(' ');
    }
  }

  protected void printSuffix(StringBuffer buf, String ln, String id) {
  }

  final public void setType(Type type) {
    _type = type;
  }

  final public String toString() {
    String ln = ln();
    String id = ident();
    StringBuffer buf = new StringBuffer();
    printPrefix(buf, ln, id);
    printBody(buf, ln, id);
    printSuffix(buf, ln, id);
    return buf.toString();
  }
}
