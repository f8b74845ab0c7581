package com.mivotro.vbroker.migration.ast;

/**
 * The SynchronizedStatementNode class represents synchronized statements.
 */
public class SynchronizedStatementNode
extends BlockStatementNode {

	/*-----------------------------------------------------------------------*\
	                               Instance Variables 
	\*-----------------------------------------------------------------------*/

	/** Holds expression that synchronizes block */
	public Expression _synch;

	/*-----------------------------------------------------------------------*\
	                                  Constructors     
	\*-----------------------------------------------------------------------*/

	/**
	 * Creates new SynchronizedStatementNode. 
	 */
	public SynchronizedStatementNode() {
		super(NodeConstants.SYNCHRONIZED);
	}

	/**
	 * Creates new SynchronizedStatementNode. 
	 * @param  kind node kind
	 */
	protected SynchronizedStatementNode(int kind) {
		super(kind);
	}

	/*-----------------------------------------------------------------------*\
	                                  Public Methods   
	\*-----------------------------------------------------------------------*/

	// overridden
	public void finish() {
		// The inherited finish runs before the optional lock expression is finished.
		super.finish();
		if (_synch != null) {
			Node.finish(_synch);
		}
	}

	// overridden
	protected void printPrefix(StringBuffer buffer, String ln, String offset) {
		// The inherited prefix comes first, so the keyword follows it.
		super.printPrefix(buffer, ln, offset);
		buffer.append("synchronized");
		buffer.append(" ");
		// With no expression, only the keyword and a trailing space are printed.
		if (_synch != null) {
			buffer.append(new StringBuffer().
				append("(").
				append(_synch).
				append(") ").
				toString()
			);
		}
	}

	/**
	 * Sets expression that synchronizes block.
	 */
	public final void setSynchExpression(Expression synch) {
		_synch = synch;
	}
}
