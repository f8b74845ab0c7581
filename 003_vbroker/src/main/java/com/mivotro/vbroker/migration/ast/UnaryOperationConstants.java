/*
 * Numbers the unary operators and keeps their literals in the same order.
 */
package com.mivotro.vbroker.migration.ast;

/**
 * The UnaryOperationConstants interface lists constants of unary operations.
 */
public interface UnaryOperationConstants {

	/* +  */ int PLUS        = 0;
	/* -  */ int MINUS       = 1;
	/* !  */ int NOT         = 2;
	/* ~  */ int INVERSE     = 3;
	/* ++ */ int INC         = 4;
	/* -- */ int DEC         = 5;
	/*    */ int INSTANCE_OF = 6;
	/*    */ int TYPE_CAST   = 7;

	/**
	 * Index i holds the literal of kind i, so INC = 4 gives ++.
	 */
	static String[] _unaryLiterals = new String[] {
		"+",
		"-",
		"!",
		"~",
		"++",
		"--",
		"instanceof",
		"typecast"
	};
}
