package com.mivotro.vbroker.compiler.ast;

/**
 * An IDL constant; _value holds the computed value (Long, Boolean, Character, String, Double,
 * EnumNameNode or a fixed value).
 */
public class ConstantNode extends ContainedNode {
  public static final ConstantNode ERROR = new ConstantNode();

  public Type _type;
  public Object _value;

  public ConstantNode() {
    super(CONSTANT);
  }
}
