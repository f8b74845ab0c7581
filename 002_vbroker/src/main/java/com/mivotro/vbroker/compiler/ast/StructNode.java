/*
 * Defines the struct type node, with ERROR as a shared placeholder instance.
 */
package com.mivotro.vbroker.compiler.ast;

public class StructNode extends FieldNode implements Type {

  public StructNode() {
    super(STRUCT);
  }

  public static final StructNode ERROR = new StructNode();
} // class StructNode
