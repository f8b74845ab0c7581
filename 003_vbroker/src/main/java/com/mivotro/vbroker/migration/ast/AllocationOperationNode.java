/*
 * Models a "new" expression, and the kind of the allocated type decides how it prints. A class
 * allocation prints the class name, the constructor arguments and any body. An array allocation
 * prints its sized dimensions and then its unsized ones. Any other type prints only its element
 * type. init sets both names to "new", which toString writes first.
 */
package com.mivotro.vbroker.migration.ast;

public class AllocationOperationNode extends InstanceNode {

  public AllocationOperationNode() {
    super(NodeConstants.ALLOCATION);
  }

  protected AllocationOperationNode(int kind) {
    super(kind);
  }

  /**
   * Valid only when the allocated type is a CLASS node. Any other type throws.
   */
  public final ClassNode getClassBody() {
    if (((Node)_type)._kind == NodeConstants.CLASS)
      return (ClassNode)_type;
    throw new IllegalArgumentException("Bad type to get ClassBody[" + _type + "]");
  }

  public final void init() {
    _fullName = "new";
    _name = "new";
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append(_name + " ");
    switch (_type.kind()) {
    case NodeConstants.CLASS:
      {
        ClassNode cn = (ClassNode)_type;
        sb.append(cn._name);
        sb.append('(');
        Node.printContents(_initializers, sb, ", ", false);
        sb.append(')');
        if (cn.declCount() > 0)
          cn.printBody(sb, ln(), ident());
      }
      break;
    case NodeConstants.ARRAY:
      {
        ArrayTypeNode atn = (ArrayTypeNode)_type;

        sb.append(atn.elementType());
        sb.append('[');
        Node.printContents(_initializers, sb, "][", false);
        sb.append(']');
        // dimensions without a size expression
        for (int i = _initializers.size(), l = atn._dimensions; i < l; i++) {
          sb.append("[]");
        }
      }
      break;
    default:
      sb.append(_type.elementType());
      break;
    }
     
    return sb.toString();
  }
}
