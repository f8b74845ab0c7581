package com.mivotro.vbroker.Logging.impl.java;

import com.mivotro.vbroker.util.VBLogLevel;

import java.util.logging.Level;

/**
 * The VBLogLevel levels as java.util.logging levels: DEBUG is FINE, INFO INFO, WARN WARNING, ERR
 * SEVERE; NOTICE lies between INFO and WARNING, CRIT, ALERT and EMERG above SEVERE.
 */
public class VBJavaLevel extends Level {

    public static final VBJavaLevel EMERG  = new VBJavaLevel("EMERG", 1300);
    public static final VBJavaLevel ALERT  = new VBJavaLevel("ALERT", 1200);
    public static final VBJavaLevel CRIT   = new VBJavaLevel("CRIT", 1100);
    public static final VBJavaLevel ERR    = new VBJavaLevel("ERR", Level.SEVERE.intValue());
    public static final VBJavaLevel WARN   = new VBJavaLevel("WARN", Level.WARNING.intValue());
    public static final VBJavaLevel NOTICE = new VBJavaLevel("NOTICE", 850);
    public static final VBJavaLevel INFO   = new VBJavaLevel("INFO", Level.INFO.intValue());
    public static final VBJavaLevel DEBUG  = new VBJavaLevel("DEBUG", Level.FINE.intValue());

    private static final VBJavaLevel[] BY_SEVERITY = { EMERG, ALERT, CRIT, ERR, WARN, NOTICE, INFO, DEBUG };

    protected VBJavaLevel(String name, int value) {
        super(name, value);
    }

    public static VBJavaLevel toLevel(VBLogLevel level) {
        return BY_SEVERITY[level.intValue()];
    }

    /** By syslog severity 0..7; any other number gives DEBUG. */
    public static Level toLevel(int severity) {
        return BY_SEVERITY[VBLogLevel.toLevel(severity, VBLogLevel.DEBUG).intValue()];
    }
}
