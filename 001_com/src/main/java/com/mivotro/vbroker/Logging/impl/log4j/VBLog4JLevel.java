/*
 * Defines the eight syslog severities as log4j levels, each carrying its syslog number as the
 * third argument, and maps a VBLogLevel or a severity number onto them through a table kept in
 * severity order.
 */
package com.mivotro.vbroker.Logging.impl.log4j;

import com.mivotro.vbroker.util.VBLogLevel;

import org.apache.log4j.Level;

/**
 * The VBLogLevel levels as log4j levels: NOTICE lies between INFO and WARN, CRIT, ALERT and EMERG
 * above ERROR.
 */
public class VBLog4JLevel extends Level {

    /**
     * The first argument orders levels for log4j: 55000, 50000 and 45000 sit above ERROR (40000),
     * and NOTICE's 25000 sits between INFO (20000) and WARN (30000).
     */
    public static final VBLog4JLevel EMERG  = new VBLog4JLevel(55000, "EMERG", 0);
    public static final VBLog4JLevel ALERT  = new VBLog4JLevel(50000, "ALERT", 1);
    public static final VBLog4JLevel CRIT   = new VBLog4JLevel(45000, "CRIT", 2);
    public static final VBLog4JLevel ERR    = new VBLog4JLevel(Level.ERROR_INT, "ERR", 3);
    public static final VBLog4JLevel WARN   = new VBLog4JLevel(Level.WARN_INT, "WARN", 4);
    public static final VBLog4JLevel NOTICE = new VBLog4JLevel(25000, "NOTICE", 5);
    public static final VBLog4JLevel INFO   = new VBLog4JLevel(Level.INFO_INT, "INFO", 6);
    public static final VBLog4JLevel DEBUG  = new VBLog4JLevel(Level.DEBUG_INT, "DEBUG", 7);

    /**
     * Position equals syslog severity: index 0 is EMERG and index 7 is DEBUG, matching each
     * level's third constructor argument.
     */
    private static final VBLog4JLevel[] BY_SEVERITY = { EMERG, ALERT, CRIT, ERR, WARN, NOTICE, INFO, DEBUG };

    protected VBLog4JLevel(int level, String name, int syslogEquivalent) {
        super(level, name, syslogEquivalent);
    }

    public static VBLog4JLevel toLevel(VBLogLevel level) {
        // Uses level.intValue() as the index, so 4 gives WARN; a value outside 0..7 would throw
        // ArrayIndexOutOfBoundsException.
        return BY_SEVERITY[level.intValue()];
    }

    /** By syslog severity 0..7; any other number gives DEBUG. */
    public static Level toLevel(int severity) {
        // Passing VBLogLevel.DEBUG as the fallback lets VBLogLevel handle out-of-range numbers, so
        // the index stays within the table.
        return BY_SEVERITY[VBLogLevel.toLevel(severity, VBLogLevel.DEBUG).intValue()];
    }
}
