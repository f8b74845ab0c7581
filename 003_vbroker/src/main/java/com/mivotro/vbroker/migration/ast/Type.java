package com.mivotro.vbroker.migration.ast;

/**
 * The Type interface represents primitive and object types in the program. 
 */
public interface Type {

	/**
	 * Returns kind of the type.
	 */
	int kind();

	/**
	 * Returns type of the arrays element.
	 */
	Type elementType();

	/**
	 * Returns name of the type. The format of the name depends on its kind:
	 * <ul>
	 * <br><li><strong>primitive type</strong> - <code>int, double, char</code></li>
	 * <br><li><strong>object type</strong> - <code>java.lang.String, java.util.Vector</code></li>
	 * </ul>
	 */
	String getName();

	/** 
	 * Returns the literal of the type.
	 */
	String toLiteral();

	/**
	 * Returns number of dimensions of an array. The method returns
	 * 0 if this is not an array.
	 */
	int getDimensions();
}
