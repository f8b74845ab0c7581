/*
 * A boxed value type: trueType() and toLiteral() both go through the boxed type's true type, so a
 * box is seen through to its contents. _idlEntity starts as true.
 */
package com.mivotro.vbroker.compiler.ast;

public class ValueBoxNode extends ContainedNode 
                          implements Type
{
  public Type _type;
  public static final ValueBoxNode ERROR = new ValueBoxNode();
  public boolean _idlEntity; 

  /*-----------------------------------------------------------------------
  | constructor
  *----------------------------------------------------------------------*/

  public ValueBoxNode()
  {
    super(VALUEBOX);
    _idlEntity = true;
  } // ValueBoxNode

  public String toLiteral(Object s) {
    return ((Node)trueType()).toLiteral(s);
  }

  public Type trueType() {
    return _type.trueType();
  }
}
