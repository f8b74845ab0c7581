/*
 * Models a class or interface declaration and prints it back as source. Member declarations and
 * lookups go to a BlockStatementNode delegate with this node as container, so the body acts as a
 * scope. init must run after _unit is set and before setBaseClass: it reads _unit._factory and
 * creates the this, super and class fields, and setBaseClass then updates super. toString writes
 * the header through printPrefix, then the delegate's body.
 */
package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

public class ClassNode extends ObjectTypeNode implements AccessConstants, Block {
  /**
   * Implemented interfaces for a class, or extended interfaces for an interface; printPrefix
   * chooses the keyword from _class.
   */
  public Vector _baseInterfaces = new Vector();
  public BlockNode _delegate = new BlockStatementNode();
  public FieldNode _this;
  public FieldNode _super;
  public FieldNode _clazz;

  public boolean _static;
  public boolean _abstract;
  public boolean _final;
  public int _access;
  /**
   * True for a class, false for an interface; printAttributes and printPrefix choose their
   * keywords from it.
   */
  public boolean _class;
  public boolean _declaration;
  public ObjectTypeNode _baseClass;

  public ClassNode() {
    super(NodeConstants.CLASS);
  }

  protected ClassNode(int init) {
    super(init);
  }

  final public void setBaseClass(ObjectTypeNode clazz) {
    _baseClass = clazz;
    // A null base class still points super at ObjectTypeNode.Object, while _baseClass stays null
    // so printPrefix writes no extends clause.
    _super._type = (clazz != null) ? clazz : ObjectTypeNode.Object;
  }

  final public void addBaseInterface(ObjectTypeNode clazz) {
    _baseInterfaces.addElement(clazz);
  }

  final public int declCount() {
    return _delegate._statements.size();
  }

  public final Node define(int kind, String name) {
    return _delegate.define(kind, name, this);
  }

  public void finish() {
    super.finish();
    _delegate.finish();
  }

  final public void init() {
    // init delegate
    _delegate._container = this;
    _delegate._unit = _unit;
    // init this
    _this = (FieldNode) define(NodeConstants.FIELD, "this");
    _this._type = this;
    _this._finished = true;
    // init super
    _super = (FieldNode) define(NodeConstants.FIELD, "super");
    _super._type = _unit._factory.getPrimitive(PrimitiveTypeConstants.OBJECT_TYPE);
    _super._finished = true;
    // init class
    _clazz = (FieldNode) define(NodeConstants.FIELD, "class");
    _clazz._type = _unit._factory.getPrimitive(PrimitiveTypeConstants.CLASS_TYPE);
    _clazz._access = AccessConstants.PUBLIC;
    _clazz._static = true;
    _clazz._finished = true;
  }

  final public Node lookup(int kind, String name, boolean rec) {
    return _delegate.lookup(kind, name, this, rec);
  }

  /**
   * Example: PUBLIC access with _final and _class set gives "public final class "; with DEFAULT
   * access no space follows the access literal.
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

    if (_class)
      buf.append("class ");
    else
      buf.append("interface ");
  }

  final protected void printBody(StringBuffer buf, String ln, String id) {
    _delegate.printBody(buf, ln, id);
  }

  final protected void printPrefix(StringBuffer buf, String ln, String id) {
    buf.append(id);
    printAttributes(buf);
    buf.append(_name);

    if (_baseClass != null)
      buf.append(" extends " + _baseClass._name);

    // Example: class Foo with base Bar and interfaces A, B prints "Foo extends Bar implements A, B
    // ".
    if (_baseInterfaces.size() > 0) {
      if (_class) // implements
        buf.append(" implements ");
      else
        // extends
        buf.append(" extends ");
      printContents(_baseInterfaces, buf, ", ", false);
    }

    buf.append(' ');
  }

  final protected void printSuffix(StringBuffer buf, String ln, String id) {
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
