/*
 * Pairs a source file name with a line number.
 */
package com.mivotro.vbroker.compiler.frontends.idl;

final class Location {
    String		_fileName;
    long		_lineNumber;

    Location(String fileName, long lineNumber) {
	_fileName = fileName;
	_lineNumber = lineNumber;
    }
}
