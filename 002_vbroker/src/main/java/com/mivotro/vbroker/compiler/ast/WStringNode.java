/*
 * A wide string type with an optional _bound. Literals are rendered by PrimitiveNode.asWideString
 * with its flag false, and ERROR is a shared placeholder instance.
 */
package com.mivotro.vbroker.compiler.ast;

public class WStringNode extends Node implements Type
{
  public int _bound;

  /*-----------------------------------------------------------------------
  | constructor
  *----------------------------------------------------------------------*/

  public WStringNode()
  {
    super(WSTRING);
  } // WStringNode

  public String toLiteral(Object s) {
    return PrimitiveNode.asWideString((String)s, false);
  }

  public static final WStringNode ERROR = new WStringNode();
}
