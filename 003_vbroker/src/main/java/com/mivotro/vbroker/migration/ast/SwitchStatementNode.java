package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

/**
 * The SwitchStatementNode class represents switch statements.
 */
public class SwitchStatementNode
extends BlockNode
implements SwitchStatementConstants {

	/*-----------------------------------------------------------------------*\
	                             Instance Variables  
	\*-----------------------------------------------------------------------*/

	/**
	 * Holds vectors of branch conditions. Examples:
	 *  <pre>{[1], [-1, 5], ['a', 'b', 'c']}</pre>
	 */
	public Vector _caseLabels;

	/**
	 * Holds blocks of branches. Each element of the vector here 
	 * corresponds to the element with the same index in the 
	 * {@link #_caseLabels _caseLabels} vector.
	 */
	public Vector _caseBlocks;

	/** Holds index of the branch with the default label */
	public int _defaultIndex;

	/** Holds condition expression */
	public Expression _condition;

	/*-----------------------------------------------------------------------*\
	                                  Constructors     
	\*-----------------------------------------------------------------------*/

	/**
	 * Creates new SwitchStatementNode. 
	 */
	public SwitchStatementNode() {

		super(NodeConstants.SWITCH);

		// -1 means there is no default branch, because no branch index is ever -1.
		_defaultIndex = -1;
		_caseLabels   = new Vector();
		_caseBlocks   = new Vector();
	}

	/**
	 * Creates new SwitchStatementNode node. 
	 * @param  kind node kind.
	 */
	protected SwitchStatementNode(int kind) {

		super(kind);

		_defaultIndex = -1;
		_caseLabels   = new Vector();
		_caseBlocks   = new Vector();
	}

	/*-----------------------------------------------------------------------*\
	                                   Public Methods      
	\*-----------------------------------------------------------------------*/

	/**
	 * Adds case label to the last branch of this switch statement.
	 * switch(a)
	 * {
	 *   case 'a': <-- label
	 *   case 'b': <-- label 
	 *   ...
	 * }
	 */
	public final void addCaseLabel(Expression label) {

		// Labels always go into the newest branch, so createBranch must run first.
		if (_caseLabels.isEmpty()) {
			throw new IllegalArgumentException("Case branch has not "+
				"been created yet");
		}

		((Vector)_caseLabels.lastElement()).addElement(label);
	}

	/**
	 * Adds default label to this switch statement.
	 * switch(a)
	 * {
	 *   case 'a': <-- label
	 *   case 'b': <-- label 
	 *   default:  <-- default
	 *   ...
	 * }
	 */
	public final void addDefaultLabel() {
		// Marks the newest branch as the default. Called before any createBranch, this gives 0 - 1
		// = -1, so no default label is printed.
		_defaultIndex = _caseBlocks.size() - 1;
	}

	/**
	 * Creates new branch in this switch statement.
	 */
	public final void createBranch() {
		// Both vectors grow together, so one index selects a branch's labels and its block.
		_caseLabels.addElement(new Vector());
		// Calls the inherited define, not the override, so the new branch block belongs to the
		// switch node itself rather than to the previous branch.
		_caseBlocks.addElement(super.define(NodeConstants.BLOCK, null));
	}

	// overridden
	public Node define(int kind, String name) {
		// Once a branch exists, new definitions go into the latest branch block. Before that, they
		// go into the switch node.
		return _caseBlocks.isEmpty() ? super.define(kind, name) : 
		((Block)_caseBlocks.lastElement()).define(kind, name);
	}

	/**
	 * Finishes switch statement by doing the following tasks:
	 * <ul>
	 * <li>finishing the condition expression</li>
	 * <li>finishing the case labels</li>
	 * <li>calling <code>super.finish()</code></li>
	 * </ul>
	 */
	public void finish() {

		// mark node as finished
		_finished = true;

		// finish switch condition
		Node.finish(_condition);

		// finish case labels
		finishLabels();

		// finish superclass
		super.finish();
	}

	/**
	 * Each branch holds a vector of labels, and every label in it is finished.
	 */
	final void finishLabels() {

		int numCases = _caseLabels.size();

		// finish the labels of all branches
		for (int i = 0; i < numCases; i++) {
			Node.finish((Vector)_caseLabels.elementAt(i));
		}
	}

	// overridden
	protected void printBody(StringBuffer buffer, String ln, String offset) {

		buffer.append(new StringBuffer().append('{').append(ln).toString());
		int numCases = _caseLabels.size();

		// add to buffer all branches of this switch statement
		for (int i = 0; i < numCases; i++) {

			Vector vLabels = (Vector)_caseLabels.elementAt(i);
			int numLabels = vLabels.size();

			// add to buffer all labels of the current branch
			for (int j = 0; j < numLabels; j++) {

				Expression nlabel = (Expression)vLabels.elementAt(j);

				buffer.append(new StringBuffer().
					append(offset).
					append(CASE).
					append(" ").
					append(nlabel).
					append(':').
					append(ln).
					toString()
				);
			}

			// Default is printed after the case labels of its branch, whatever order they were
			// added in.
			if (_defaultIndex == i) {

				// add default label to buffer
				buffer.append(new StringBuffer().
					append(offset).
					append(DEFAULT).
					append(':').
					append(ln).
					toString()
				);
			}

			BlockNode block = (BlockNode)_caseBlocks.elementAt(i);
			printContents(block._statements, buffer, ln, true);
		}

		buffer.append(new StringBuffer().
			append(offset).
			append('}').
			toString()
		);
	}

	// overridden
	protected void printPrefix(StringBuffer buffer, String ln, String offset) {
		buffer.append(new StringBuffer().
			append(offset).
			append("switch (").
			append(_condition).
			append(") ").
			toString()
		);
	}

	/**
	 * Sets condition expression. For Java switch statements this 
	 * condition should be either char, byte, short, or int.
	 */
	public final void setCondition(Expression condition) {
		_condition = condition;
	}
}
