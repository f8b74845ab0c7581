package com.mivotro.vbroker.compiler.preprocessor;

/**
 * Holds the version stamp string of the IDL preprocessor.
 */
public class PPstamp {

    private static final String _evalStampString  = "";
    public static String getStampString() {
        return _evalStampString;
    }

}
