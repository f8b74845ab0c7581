package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

/**
 * The VariableDeclarationNode class represents lists of variable declarations.
 */
public class VariableDeclarationNode
extends EmptyStatementNode {

	/*-----------------------------------------------------------------------*\
	                                Instance Variables
	\*-----------------------------------------------------------------------*/

	/** When true, the declaration is printed without its prefix and suffix */
	public boolean _inlist;

	/** Holds type of all variables defined in this declaration */
	public Type _type;

	/** Holds vector of instances */
	public Vector _variables;

	/** Indicates if variables of this declaration are final */
	public boolean _final;

	/*-----------------------------------------------------------------------*\
	                                     Constructors 
	\*-----------------------------------------------------------------------*/

	/**
	 * Creates new variable declaration block.
	 */
	public VariableDeclarationNode() {
		super(NodeConstants.VARDECL);
		_variables = new Vector();
	}

	/**
	 * Creates new variable declaration block.
	 * @param  kind node kind
	 */
	protected VariableDeclarationNode(int kind) {
		super(kind);
		_variables = new Vector();
	}

	/*-----------------------------------------------------------------------*\
	                                             Public Methods   
	\*-----------------------------------------------------------------------*/

	/**
	 * Adds instance to this declaration block. The instance 
	 * should have the same declaration type as this declaration node. 
	 */
	public void addInstance(InstanceNode instance) {

		// _type must be set before any instance is added. Types are compared by element type
		// literal, so variables differing only in array dimensions can share one declaration.
		if (_type == null || !instance._type.elementType().toLiteral().equals(
			_type.elementType().toLiteral())) {

			throw new IllegalArgumentException("Wrong variable "+
				"type '"+instance._type+"' in declaration");
		}

		_variables.addElement(instance);
	}

	// overridden
	public void finish() {

		super.finish();
		Node.finish(_variables);
	}

	void printAttributes(StringBuffer buffer) {

		// "final" goes before the type.
		if (_final) {
			buffer.append("final");
			buffer.append(" ");
		}
	}

	// overridden
	protected void printBody(StringBuffer buffer, String ln, String offset) {

		printAttributes(buffer);

		buffer.append(new StringBuffer().
			append(_type).
			append(" ").
			toString()
		);

		int numInstances = _variables.size();

		for (int i = 0; i < numInstances; i++) {

			InstanceNode var = (InstanceNode)_variables.elementAt(i);

			buffer.append(var._name);

			// append array brackets (delta between real ending
			// dimensions and base ending dimensions)

			int dimDelta = var._type.getDimensions() - _type.getDimensions();

			// Example: declaration type int[] (1 dimension) and variable int[][][] (3) give 3 - 1
			// = 2, so "x[][]" is printed.
			for (int k = 0; k < dimDelta; k++) {
				buffer.append("[");
				buffer.append("]");
			}

			// Only the first initializer is printed.
			if (!var._initializers.isEmpty()) {
				buffer.append(new StringBuffer().
					append(" ").
					append("=").
					append(" ").
					append(var._initializers.firstElement()).
					toString()
				);
			}

			// A separator goes between variables, with none after the last.
			if (i < numInstances - 1) {
				buffer.append(",");
				buffer.append(" ");
			}
		}
	}

	// overridden
	protected void printPrefix(StringBuffer buffer, String ln, String offset) {
		// With _inlist set, only the body is printed, without the inherited prefix and suffix.
		if (!_inlist) {
			super.printPrefix(buffer, ln, offset);
		}
	}

	// overridden
	protected void printSuffix(StringBuffer buffer, String ln, String offset) {
		if (!_inlist) {
			super.printSuffix(buffer, ln, offset);
		}
	}
}
