/*
 * A state member of a value type, holding its member type and whether it is public.
 */
package com.mivotro.vbroker.compiler.ast;

public class ValueMemberNode extends ContainedNode 
{
  public Type _type;
  public boolean _public;
  public static final ValueMemberNode ERROR = new ValueMemberNode();

  /*-----------------------------------------------------------------------
  | constructor
  *----------------------------------------------------------------------*/

  public ValueMemberNode()
  {
    super(VALUEMEMBER);
  } // ValueMemberNode

}
