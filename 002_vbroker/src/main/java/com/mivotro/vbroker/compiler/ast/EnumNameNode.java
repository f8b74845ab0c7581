/*
 * ENUMNAME node for one enumerator; toString gives its bare name, and ERROR is a shared sentinel.
 */
package com.mivotro.vbroker.compiler.ast;

public class EnumNameNode extends ContainedNode
{
  public static final EnumNameNode ERROR = new EnumNameNode();

  public EnumNode _definingEnum;

  public EnumNameNode()
  {
    super(ENUMNAME);
  }

  public String toString()
  {
    return this._name;
  }
}
