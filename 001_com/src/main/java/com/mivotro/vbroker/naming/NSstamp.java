/*
 * Exposes a constant stamp string through a static getter.
 */
package com.mivotro.vbroker.naming;

public class NSstamp
{
    private static final String _evalStampString = "";
    
    public static String getStampString(){ return _evalStampString; }
}
