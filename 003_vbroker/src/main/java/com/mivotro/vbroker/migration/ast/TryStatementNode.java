package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

/**
 * The TryStatementNode class represents try statements.
 */
public class TryStatementNode
extends BlockStatementNode
implements TryStatementConstants {

	/*-----------------------------------------------------------------------*\
	                                  Instance Variables 
	\*-----------------------------------------------------------------------*/

	/** Holds catch and finally blocks */
	public Vector _methods;

	/*-----------------------------------------------------------------------*\
	                                  Constructors     
	\*-----------------------------------------------------------------------*/

	/**
	 * Creates new TryStatementNode.  
	 */
	public TryStatementNode() {

		super(NodeConstants.TRY);

		_methods = new Vector();
	}

	/**
	 * Creates new TryStatementNode.  
	 * @param  kind node kind
	 */
	protected TryStatementNode(int kind) {

		super(kind);

		_methods = new Vector();
	}

	/*-----------------------------------------------------------------------*\
	                                  Public Methods   
	\*-----------------------------------------------------------------------*/

	/**
	 * Creates new catch block of this try statement.
	 */
	public final MethodNode createCatch() {
		return createMethod(CATCH);
	}

	/**
	 * Creates new finally block of this try statement.
	 */
	public final MethodNode createFinally() {
		return createMethod(FINALLY);
	}

	protected final MethodNode createMethod(String name) {
		// Every catch and finally block is defined with this node as container into _methods, so
		// they print in the order they were created.
		return (MethodNode)Node.define(NodeConstants.METHOD, name, this, _methods);
	}

	// overridden
	public void finish() {
		super.finish();
		Node.finish(_methods);
	}

	// overridden
	protected void printPrefix(StringBuffer buffer, String ln, String offset) {
		buffer.append(new StringBuffer().
			append(offset).
			append("try").
			append(" ").
			toString()
		);
	}

	// overridden
	protected void printSuffix(StringBuffer buffer, String ln, String offset) {

		int numMethods = _methods.size();

		// Each catch or finally block starts on a new line after the try body.
		for (int i = 0; i < numMethods; i++) {

			MethodNode method = (MethodNode)_methods.elementAt(i);

			buffer.append(ln);
			// A catch block prints its own prefix. A finally block prints only its name and a
			// space.
			if (!method._name.equals(FINALLY)) {
				method.printPrefix(buffer, ln, offset);
			}
			else {
				buffer.append(new StringBuffer().
					append(offset).
					append(method._name).
					append(" ").
					toString()
				);
			}
			method.printBody(buffer, ln, offset);
			method.printSuffix(buffer, ln, offset);
		}
	}
}
