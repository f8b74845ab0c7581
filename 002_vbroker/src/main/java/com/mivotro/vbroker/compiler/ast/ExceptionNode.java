package com.mivotro.vbroker.compiler.ast;

/**
 * An IDL exception: a container with members like a struct.
 */
public class ExceptionNode extends FieldNode implements Type {
  public static final ExceptionNode ERROR = new ExceptionNode();

  public boolean _idlEntity = true;
  /**
   * The name given by #pragma original_name, or null.
   */
  public String _originalName;

  public ExceptionNode() {
    super(EXCEPTION);
  }
}
