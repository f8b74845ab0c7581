package com.mivotro.vbroker.migration.ast;

/**
 * The WhileStatementNode class represents while statements.
 */
public class WhileStatementNode
extends BlockNode {

	/*-----------------------------------------------------------------------*\
	                                  Instance Variables 
	\*-----------------------------------------------------------------------*/

	/** Holds loop body statement */
	public Statement _body;

	/** Holds condition expression */
	public Expression _condition;

	/*-----------------------------------------------------------------------*\
	                                  Constructors     
	\*-----------------------------------------------------------------------*/

	/**
	 * Creates new WhileStatementNode.  
	 */
	public WhileStatementNode() {
		super(NodeConstants.WHILE);
	}

	/**
	 * Creates new WhileStatementNode.  
	 * @param  kind node kind
	 */
	protected WhileStatementNode(int kind) {
		super(kind);
	}

	/*-----------------------------------------------------------------------*\
	                                  Public Methods   
	\*-----------------------------------------------------------------------*/

	// overridden
	public final void finish() {

		// mark node as finished
		_finished = true;

		// finish expression
		if (_condition != null) {
			// The condition is optional when finishing, so a missing one is skipped here.
			Node.finish(_condition);
		}

		// finish superclass
		super.finish();
	}

	// overridden
	protected void printBody(StringBuffer buffer, String ln, String offset) {
		// Replaces the inherited body printing with the text of _body alone.
		buffer.append(_body);
	}

	// overridden
	protected void printPrefix(StringBuffer buffer, String ln, String offset) {
		buffer.append(new StringBuffer().
			append(offset).
			append("while (").
			append(_condition).
			append(") ").
			toString()
		);
	}

	/**
	 * Sets condition expression of this while statement. 
	 * The type of the expression should be a boolean.
	 */
	public final void setCondition(Expression condition) {
		// Stored as given. Neither the type nor null is checked.
		_condition = condition;
	}
}
