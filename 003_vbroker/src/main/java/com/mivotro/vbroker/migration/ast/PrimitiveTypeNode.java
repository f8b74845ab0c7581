package com.mivotro.vbroker.migration.ast;

import java.util.Hashtable;

/**
 * Primitive type nodes.
 * Represents an primitive node.
 *
 */
public class PrimitiveTypeNode
  extends Node
  implements Type, PrimitiveTypeConstants
{
  final static Hashtable _reverseMap;
  /**
   * The array index is the primitive kind, from void at 0 to double at 8. It also gives the slot
   * of each primitive in NodeFactory._primitives and the values in _reverseMap.
   */
  final static String[] _literals = {
    "void",    "boolean", "char", "byte", "short", "int", "long", "float", "double",
  };
  final static String[] _shortLiterals;
  public int _pkind; // one of the predefined primitive kinds.
  // common primitive objects
  public final static PrimitiveTypeNode Void    = new PrimitiveTypeNode(0);
  public final static PrimitiveTypeNode Boolean = new PrimitiveTypeNode(1);
  public final static PrimitiveTypeNode Char    = new PrimitiveTypeNode(2);
  public final static PrimitiveTypeNode Byte    = new PrimitiveTypeNode(3);
  public final static PrimitiveTypeNode Short   = new PrimitiveTypeNode(4);
  public final static PrimitiveTypeNode Int     = new PrimitiveTypeNode(5);
  public final static PrimitiveTypeNode Long    = new PrimitiveTypeNode(6);
  public final static PrimitiveTypeNode Float   = new PrimitiveTypeNode(7);
  public final static PrimitiveTypeNode Double  = new PrimitiveTypeNode(8);
  // Constructor.
  public PrimitiveTypeNode() {
    super(NodeConstants.PRIMITIVE);  // primitive type node kind
  }
  // Constructor.
  protected PrimitiveTypeNode(int kind) {
    // Here the argument is the primitive kind, not a node kind. The node kind is always 5.
    super(NodeConstants.PRIMITIVE);  // primitive type node kind
    _pkind = kind;
  }
  // Constructor.
  protected PrimitiveTypeNode(int kind, int pkind) {
    super(kind);
    _pkind = pkind;
  }
  /** Returns the element type, which is the type itself */
  public final Type elementType() {
    return this;
  }
  /** Converts literal to int kind. */
  public final static int fromLiteral(String literal) {
    // A null literal makes Hashtable.get throw NullPointerException before the check below.
    // Example: "long" maps to 6.
    Integer index = (Integer)_reverseMap.get(literal);
    if (index == null) {
      throw new IllegalArgumentException("Not a valid primitive literal["+literal+"]");
    }
    return index.intValue();
  }
  /** Returns dimension of the type */
  public final int getDimensions() {
    return 0;
  }
  /** Returns name of the type */
  public final String getName() {
    return toLiteral();
  }
  /** Returns literal for primitive type. */
  public final String toLiteral() {
    return toLiteral(_pkind);
  }
  /** Converts int kind to literal. */
  public final static String toLiteral(int kind) {
    // Accepts 0 to 8. Anything else throws instead of returning null.
    if (kind < 0 || kind >= _literals.length) {
      throw new IllegalArgumentException("Not a valid primitive kind["+kind+"]");
    }
    return _literals[kind];
  }
  /** Returns short literal for primitive type. */
  public final String toShortLiteral() {
    return toShortLiteral(_pkind);
  }
  /** Converts int kind to short literal. */
  public final static String toShortLiteral(int kind) {
    // Void (0) is rejected because it has no descriptor letter. Kinds 1 to 8 map to JVM descriptor
    // letters, for example long gives "J".
    if (kind < 1 || kind >= _literals.length) {
      throw new IllegalArgumentException("Not a valid primitive kind["+kind+"]");
    }
    return _shortLiterals[kind];
  }
  // Prints the primitive type literal.
  public final String toString() {
    return toLiteral();
  }

  static {
    int i;
    // literal to kind mapping
    _reverseMap = new Hashtable();
    for (i = 0; i < _literals.length; i++) {
      _reverseMap.put(_literals[i], new Integer(i));
    }
    // type descriptor letters, void has none
    _shortLiterals = new String[_literals.length];
    _shortLiterals[0] = null;
    _shortLiterals[1] = "Z";
    _shortLiterals[2] = "C";
    _shortLiterals[3] = "B";
    _shortLiterals[4] = "S";
    _shortLiterals[5] = "I";
    _shortLiterals[6] = "J";
    _shortLiterals[7] = "F";
    _shortLiterals[8] = "D";
  }
}
