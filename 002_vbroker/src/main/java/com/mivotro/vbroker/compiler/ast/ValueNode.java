/*
 * Models an IDL value type. Every base it records (abstract bases, abstract interfaces, the
 * concrete base and the supported interface) is also passed to addBase. Initializers are built in
 * two steps: beginInit opens a name entry plus fresh parameter-name and parameter-type vectors,
 * then each addParam appends to the last of them. So beginInit must come first, or lastElement
 * throws on an empty Vector. finish fills _beTruncatableBaseIds once with this type's repository
 * id followed by the ids along its truncatable concrete-base chain.
 */
package com.mivotro.vbroker.compiler.ast;

import java.util.Vector;

public class ValueNode extends InheritableNode {
  /**
   * Guarded against duplicates by addAbstractBase; setConcreteBase has no such check.
   */
  public Vector _abstractBases = new Vector();
  public boolean _custom;
  public ValueNode _concreteBase;
  public InterfaceNode _supportedInterface;
  public boolean _truncatable;
  public Vector _initNames = new Vector();
  public static final ValueNode ERROR = new ValueNode();

  public String[] _beTruncatableBaseIds;

  // one vector of parameter names / types per initializer
  public Vector _initParamNames = new Vector();
  public Vector _initParamTypes = new Vector();

  public Vector _abstractInterfaces = new Vector();

  /*-----------------------------------------------------------------------
  | constructor
  *----------------------------------------------------------------------*/

  public ValueNode() {
    super(VALUE);
  } // ValueNode

  /*-----------------------------------------------------------------------
  | access methods
  *----------------------------------------------------------------------*/

  public void addAbstractBase(ValueNode baseNode) {
    if (_abstractBases.contains(baseNode)) {
      error("Comp.AST.duplicateAbstractBase", baseNode._name);
    } else {
      _abstractBases.addElement(baseNode);
      addBase(baseNode);
    }
  } // addAbstractBase

  public void addAbstractInterface(InterfaceNode ifaceNode) {
    if (_abstractInterfaces.contains(ifaceNode)) {
      error("Comp.AST.duplicateAbstractInterface", ifaceNode._name);
    } else {
      _abstractInterfaces.addElement(ifaceNode);
      addBase(ifaceNode);
    }
  } // addAbstractInterface

  public void setConcreteBase(ValueNode baseNode) {
    _concreteBase = baseNode;
    addBase(baseNode);
  } // setConcreteBase

  public void setSupportedInterface(InterfaceNode ifaceNode) {
    _supportedInterface = ifaceNode;
    addBase(ifaceNode);
  } // setSupportedInterface

  /*-----------------------------------------------------------------------
  | context methods
  *----------------------------------------------------------------------*/

  public void addParam(Type t, String id) {
    ((Vector)_initParamTypes.lastElement()).addElement(t);
    ((Vector)_initParamNames.lastElement()).addElement(id);
  } // addParam

  public void beginInit(String name) {
    // A duplicate name is reported, but the initializer is still added below.
    if (_initNames.contains(name)) {
      error("Comp.AST.duplicateInitializer", new Object[] { name, _fullName });
    }
    String nameLC = name.toLowerCase();
    // Looks the lower-cased name up in _bindings, so an initializer that differs from a member
    // only in case still collides with it.
    ContainedNode _bind = (ContainedNode)_bindings.get(nameLC); 
    // 7: operation, 2: attribute, 22: value member
    if (_bind != null && (_bind._kind == Node.OPERATION || _bind._kind == Node.ATTRIBUTE || _bind._kind == Node.VALUEMEMBER)) {
      error(
        _bind._kind == Node.OPERATION ? "Comp.AST.collisionWithInheritedOperation" :
        (_bind._kind == Node.ATTRIBUTE ? "Comp.AST.collisionWithInheritedAttribute" : "Comp.AST.collisionWithInheritedValueMember"),
        new Object[] {
          name, 
          "initializer", 
          _repository._ER.getFileName(_bind._fileNumber),
          new Long(_bind._lineNumber)
        });
    }
    // All three Vectors grow together, keeping index k aligned across names, parameter names and
    // parameter types.
    _initNames.addElement(name);
    _initParamNames.addElement(new Vector(4));
    _initParamTypes.addElement(new Vector(4));
  } // beginInit

  /*-----------------------------------------------------------------------
  | multi-pass methods
  *----------------------------------------------------------------------*/

  public boolean finish(int state) {
    boolean proceed = super.finish(state);

    // Computed only on the first finish call, so later passes keep the same array.
    if (_beTruncatableBaseIds == null) {
      if (_concreteBase != null) {
        // Example: a truncatable V whose concrete base B is not truncatable gives count 1 and ids
        // [V, B]. If B were truncatable with base C, the ids would be [V, B, C]. A non-truncatable
        // V with a concrete base gives just [V].
        int count = 0;
        ValueNode cur = this;
        while (cur != null && cur._truncatable) {
          count++;
          cur = cur._concreteBase;
        }
        _beTruncatableBaseIds = new String[count + 1];
        cur = this;
        _beTruncatableBaseIds[0] = _repId;
        int ix = 0;
        while (cur != null && cur._truncatable) {
          _beTruncatableBaseIds[++ix] = cur._concreteBase._repId;
          cur = cur._concreteBase;    
        }
      } else {
        _beTruncatableBaseIds = new String[1];
        _beTruncatableBaseIds[0] = _repId;
      }
    }

    return proceed;
  } // finish
} // class ValueNode
