package com.mivotro.vbroker.compiler.ast;

/**
 * An anonymous array type; one node per element type and length (RepositoryNode.getArray).
 */
public class ArrayNode extends Node implements Type {
  public static final ArrayNode ERROR = new ArrayNode();

  public Type _type;
  public int _length;

  public ArrayNode() {
    super(ARRAY);
  }
}
