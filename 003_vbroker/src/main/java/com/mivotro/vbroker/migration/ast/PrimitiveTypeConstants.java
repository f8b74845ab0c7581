package com.mivotro.vbroker.migration.ast;

/**
 * The PrimitiveTypeConstants interface lists the primitive type kinds. They index
 * PrimitiveTypeNode._literals and NodeFactory._primitives; 9 to 11 are the shared Object, Class
 * and String types that follow the primitives in NodeFactory._primitives.
 */
public interface PrimitiveTypeConstants {

	int VOID        = 0;
	int BOOLEAN     = 1;
	int CHAR        = 2;
	int BYTE        = 3;
	int SHORT       = 4;
	int INT         = 5;
	int LONG        = 6;
	int FLOAT       = 7;
	int DOUBLE      = 8;
	int OBJECT_TYPE = 9;
	int CLASS_TYPE  = 10;
	int STRING_TYPE = 11;
}
