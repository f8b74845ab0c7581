package com.mivotro.vbroker.migration.ast;

import java.util.Hashtable;

/**
 * The UnaryOperationNode class represents unary operations.
 */
public class UnaryOperationNode 
extends Node 
implements Expression, UnaryOperationConstants {

	/*-----------------------------------------------------------------------*\
	                                   Static Variables   
	\*-----------------------------------------------------------------------*/

	static Hashtable _reverseMap = new Hashtable();

	/*-----------------------------------------------------------------------*\
	                                     Instance Variables
	\*-----------------------------------------------------------------------*/

	/** Holds kind of this unary operation */
	public int _okind;

	/** Holds type of this operation */
	public Type _type;

	/** Holds operand of this operation */
	public Expression _operand;

	/** Whether this operation is postfix (opposed to prefix) */
	public boolean _postfix;

	static {
		// Built once at class load so that fromLiteral can map a literal back to its index, e.g.
		// "++" to INC (4).
		for (int i = 0; i < _unaryLiterals.length; i++) {
			_reverseMap.put(_unaryLiterals[i], new Integer(i));
		}
	}

	/*-----------------------------------------------------------------------*\
	                                  Constructor
	\*-----------------------------------------------------------------------*/

	/**
	 * Creates new unary operation node.
	 */
	public UnaryOperationNode() {
		super(NodeConstants.UNARY);
	}

	/**
	 * Creates new unary operation node.
	 * @param kind  node kind.
	 * @param okind operation kind.
	 */
	protected UnaryOperationNode(int kind, int okind) {
		super(kind);
		_okind = okind;
	}

	/*-----------------------------------------------------------------------*\
	                                  Public Methods   
	\*-----------------------------------------------------------------------*/

	// overridden
	public void finish() {
		super.finish();
		Node.finish(_operand);
		finishType();
	}

	private final void finishType() {
		if (_type == null) {
			_type = _operand.getType();
		}
	}

	/**
	 * Returns unary operation kind corresponding to the given literal.
	 * @param  literal unary operation literal.
	 * @see    UnaryOperationConstants
	 */
	public static final int fromLiteral(String literal) {

		Integer koper = (Integer)_reverseMap.get(literal);

		// An unknown literal throws rather than falling back to some kind.
		if (koper == null) {
			throw new IllegalArgumentException("Bad unary "+
				"operation literal["+literal+"]");
		}

		return koper.intValue();
	}

	// implementing Expression
	public Instance getResult() {
		// A unary operation never supplies a result instance.
		return null;
	}

	// implementing Expression
	public Type getType() {
		return _type;
	}

	/**
	 * Sets operand of this unary operation. 
	 */
	public final void setOperand(Expression operand) { 
		_operand = operand;
	}

	// implementing Expression
	public String toLiteral() {
		return toLiteral(_okind);
	}

	/**
	 * Returns operation literal corresponding to the given kind.
	 * @param  kind operation kind.
	 * @see    UnaryOperationConstants
	 */
	public static final String toLiteral(int kind) {

		// Accepts only 0 to 7, the indexes of _unaryLiterals.
		if (kind < 0 || kind >= _unaryLiterals.length) {
			throw new IllegalArgumentException("Bad unary "+
				"operation kind["+kind+"]");
		}

		return _unaryLiterals[kind];
	}

	// overridden
	public String toString() {

		String uliteral = toLiteral();

		// For INC on x, this prints "x++" when _postfix is set and "++x" otherwise.
		return _postfix ? new StringBuffer().append(_operand).
		append(uliteral).toString() : new StringBuffer().append(uliteral).
		append(_operand).toString();
	}
}
