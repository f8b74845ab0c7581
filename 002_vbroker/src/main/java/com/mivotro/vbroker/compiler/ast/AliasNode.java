package com.mivotro.vbroker.compiler.ast;

/**
 * An IDL typedef.
 */
public class AliasNode extends ContainedNode implements Type {
  public static final AliasNode ERROR = new AliasNode();

  public Type _type;
  public boolean _fromJava;

  public AliasNode() {
    super(ALIAS);
  }

  /**
   * The type the alias finally stands for, through any chain of typedefs.
   */
  public Type trueType() {
    return _type == null ? this : _type.trueType();
  }

  public String toLiteral(Object value) {
    return ((Node) trueType()).toLiteral(value);
  }
}
