/*
 * Type-test expression; its type starts as boolean and it prints as "operand instanceof Type".
 */
package com.mivotro.vbroker.migration.ast;

public class InstanceOfOperationNode extends UnaryOperationNode {
  public Type _checkType;

  public InstanceOfOperationNode() {
    super(11, 6);
    _type = PrimitiveTypeNode.Boolean;
  }

  final public void setCheckType(Type type) {
    _checkType = type;
  }

  public String toString() {
    return _operand + " instanceof " + _checkType;
  }
}
