package com.mivotro.vbroker.compiler.preprocessor;

/**
 * This class records, for a #if/#elif/#ifdef/#ifndef/#else, etc.,
 * its directive type, line number, and output status.
 * <pre>
 * *status*          *meaning*
 * OutputOffNoHits   output is off, no branch has been taken yet
 * OutputOffHit      output is off, a branch has already been taken
 * OutputOnHit       output is on, this branch is taken
 * </pre>
 */
public final class ConditionalInfo {
    String Type;            // if/else/endif/etc.
    long LineNumber;        // line number of this
    byte Status;               // the status

    static final byte OutputOffNoHits = 0,  // only relevant for #if/#else & neighbors
            OutputOffHit = 1,   // " "
            OutputOnHit = 2;    // " "

    /**
     * Constructs a ConditionalInfo object with the
     * specified attributes.
     *
     * @param type            the type of directive (#if, #elif, #else, #endif, etc.)
     * @param lineNumber the line in the input file
     * @param status          the output status of the conditional
     */
    public ConditionalInfo(String type, long lineNumber, byte status) {
        Type = type;
        LineNumber = lineNumber;
        Status = status;
    }
}
