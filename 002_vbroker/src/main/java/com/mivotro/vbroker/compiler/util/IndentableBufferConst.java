/*
 * Shared constants for text output: the platform line separator, its first character, a comma
 * followed by that separator, a table of space strings and an indent width of two.
 */
package com.mivotro.vbroker.compiler.util;

public interface IndentableBufferConst {
    // constants
    public static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * Holds only the first character, so with a two-character separator such as \r\n this is \r.
     */
    public static final char LINE_SEP_CHAR = LINE_SEP.charAt(0);
    public static final String COMMA_LINE_SEP =
	    new StringBuffer().append(",").append(LINE_SEP).toString();

    public static final String[] SPACES = new String[] {
            " ",
            " ",
            " ",
            " ",
            " ",
            " ",
            " ",
            " ",
            " ",
        };
    public static final int NUM_SPACES_PER_INDENT = 2;
}
