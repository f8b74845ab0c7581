/*
 * A string type node whose toLiteral delegates formatting of string values to
 * PrimitiveNode.asString.
 */
package com.mivotro.vbroker.compiler.ast;

public class StringNode extends Node implements Type {

	public int _bound;
	public static final StringNode	ERROR		= new StringNode();

	public StringNode () {
		super(STRING);
	}

	public String toLiteral(Object val) {
		// val must be a String, or the cast throws ClassCastException.
		return PrimitiveNode.asString((String)val, false);
	}

}
