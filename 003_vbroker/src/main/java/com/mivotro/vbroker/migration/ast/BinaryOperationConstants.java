package com.mivotro.vbroker.migration.ast;

/**
 * The BinaryOperationConstants interface lists the literals of binary operations. A binary
 * operation kind (BinaryOperationNode._okind, as the parser assigns it) is an index into
 * _binaryLiterals: the assignments first, then the operators from the lowest precedence up.
 */
public interface BinaryOperationConstants {

	static String[] _binaryLiterals = new String[] {
		/*  0 */ "=",
		/*  1 */ "*=",
		/*  2 */ "/=",
		/*  3 */ "%=",
		/*  4 */ "+=",
		/*  5 */ "-=",
		/*  6 */ "<<=",
		/*  7 */ ">>=",
		/*  8 */ ">>>=",
		/*  9 */ "&=",
		/* 10 */ "^=",
		/* 11 */ "|=",
		/* 12 */ "||",
		/* 13 */ "&&",
		/* 14 */ "|",
		/* 15 */ "^",
		/* 16 */ "&",
		/* 17 */ "==",
		/* 18 */ "!=",
		/* 19 */ "<",
		/* 20 */ ">",
		/* 21 */ "<=",
		/* 22 */ ">=",
		/* 23 */ "<<",
		/* 24 */ ">>",
		/* 25 */ ">>>",
		/* 26 */ "+",
		/* 27 */ "-",
		/* 28 */ "*",
		/* 29 */ "/",
		/* 30 */ "%"
	};
}
