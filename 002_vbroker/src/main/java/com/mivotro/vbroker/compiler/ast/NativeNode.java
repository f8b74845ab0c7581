/*
 * Named AST node of kind NATIVE that also serves as a Type.
 */
package com.mivotro.vbroker.compiler.ast;

/**
 * An IDL native type.
 */
public class NativeNode extends ContainedNode implements Type {
  public static final NativeNode ERROR = new NativeNode();

  public NativeNode() {
    super(NATIVE);
  }
}
