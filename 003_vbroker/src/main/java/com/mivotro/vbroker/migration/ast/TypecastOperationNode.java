/*
 * Prints a typecast as the target type in parentheses followed by its operand, using the type and
 * operand fields of the unary operation node.
 */
package com.mivotro.vbroker.migration.ast;

/**
 * The TypecastOperationNode class represents typecast operations.
 */
public class TypecastOperationNode 
extends UnaryOperationNode {

	/*-----------------------------------------------------------------------*\
	                                  Constructor
	\*-----------------------------------------------------------------------*/

	/**
	 * Creates new typecast operation node.
	 */
	public TypecastOperationNode() {
		// Operation kind 7 is TYPE_CAST; the first argument is passed on as the node kind.
		super(12, 7);
	}

	/*-----------------------------------------------------------------------*\
	                                  Public Methods   
	\*-----------------------------------------------------------------------*/

	// overridden
	public String toString() {
		// Type int and operand x print as (int)x, and the typecast literal is never printed.
		return new StringBuffer().
			append("(").append(_type).append(")").
			append(_operand).
			toString();
	}
}
