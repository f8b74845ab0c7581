package com.mivotro.vbroker.compiler.ast;

/**
 * An anonymous fixed-point type fixed&lt;digits,scale&gt;; one node per pair
 * (RepositoryNode.getFixed). FIXED_TYPE, with no digits, is the type of a "const fixed".
 */
public class FixedNode extends Node implements Type {
  public static final FixedNode ERROR = new FixedNode();
  public static final FixedNode FIXED_TYPE = new FixedNode();

  public short _digits;
  public short _scale;

  public FixedNode() {
    super(FIXED);
  }

  public String toLiteral(Object value) {
    return value.toString() + "d";
  }
}
