/*
 * Describes an array type as a base type plus a dimension count, which addDimension raises.
 * getName and toLiteral render it either as a bracket-prefixed name or as source text.
 */
package com.mivotro.vbroker.migration.ast;

/**
 * <code>ArrayTypeNode</code> is a node in the <code>Type</code> hierarchy
 * tree which represents a Java array type.
 *
 * @see Type
 * @see Node
 */
public class ArrayTypeNode extends Node implements Type {
  public Type     _type;         // Base type
  public int      _dimensions;  // Number of dimensions

  public ArrayTypeNode() {
    super(NodeConstants.ARRAY);
  }

  protected ArrayTypeNode(int kind) {
    super(kind);
  }

  public final void addDimension() {
    _dimensions++;
  }

  /**
   * Asks the base type for its element type instead of returning the base itself.
   */
  public final Type elementType() { 
    return _type.elementType();
  }
  public final void elementType(Type t) { 
    _type = t;
  }

  public final int getDimensions() {
    return _dimensions;
  }

  /**
   * Writes one '[' per dimension and then the element type. A class or object element gives its
   * name followed by ';', and a primitive gives its short literal. For example, two dimensions
   * over a class whose name is N give "[[N;". Any other element kind throws.
   */
  public final String getName() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < _dimensions; i++)
      sb.append('[');

    switch (_type.elementType().kind()) {
    case NodeConstants.CLASS:
    case NodeConstants.OBJECT:
      sb.append(_type.elementType().getName() + ";");
      break;
    case NodeConstants.PRIMITIVE:
      sb.append(((PrimitiveTypeNode)_type.elementType()).toShortLiteral());
      break;
    default:
      throw new IllegalArgumentException("Not a valid array element type[" + _type.toLiteral() + "]");
    }
    return sb.toString();
  }

  /**
   * Appends one "[]" per dimension after the element type's literal, so three dimensions over a
   * type printing as T give "T[][][]". toString returns the same text.
   */
  public final String toLiteral() {
    StringBuffer sb = new StringBuffer(elementType().toLiteral());
    for (int i = 0; i < _dimensions; i++)
      sb.append("[]");

    return sb.toString();
  }

  public final String toString() {
    return toLiteral();
  }
}
