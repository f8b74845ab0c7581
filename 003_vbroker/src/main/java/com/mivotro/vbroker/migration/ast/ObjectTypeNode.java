package com.mivotro.vbroker.migration.ast;

/**
 * Object type node.
 * Represents an object or resolved (typed) instance.
 *
 */
public class ObjectTypeNode
  extends NamedNode
  implements Type, PrimitiveTypeConstants
{
  /**
   * Left unset by the name constructor, so the shared Object, Class and String nodes start with a
   * null _class.
   */
  public Class _class;      // Java class representing the type.
  // common type objects
  public final static ObjectTypeNode Object = new ObjectTypeNode("java.lang.Object");
  public final static ObjectTypeNode Class  = new ObjectTypeNode("java.lang.Class");
  public final static ObjectTypeNode String = new ObjectTypeNode("java.lang.String");
  // Constructor.
  public ObjectTypeNode() {
    // OBJECT must equal the ObjectTypeNode slot in NodeFactory._nodes.
    super(NodeConstants.OBJECT);  // object type node kind
  }
  // Constructor.
  protected ObjectTypeNode(int kind) {
    super(kind);
  }
  // Constructor.
  protected ObjectTypeNode(String name) {
    super(NodeConstants.OBJECT);  // object type node kind
    _fullName = name;
  }
  /** Returns the element type, which is the type itself */
  public final Type elementType() {
    return this;
  }
  /** Returns a dimension of the object type */
  public final int getDimensions() {
    return 0;
  }
  /** Returns name of the type */
  public final String getName() {
    return _fullName;
  }
  // prints only fully qualified name.
  public final String toLiteral() {
    return _fullName;
  }
}
