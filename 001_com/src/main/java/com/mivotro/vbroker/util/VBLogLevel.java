/*
 * Defines eight fixed log levels, each pairing a syslog severity with its name, and maps
 * configuration text or numbers onto them. The string form of toLevel tries the exact names, then
 * four long aliases, then a severity number, and falls back to the caller's default.
 */
package com.mivotro.vbroker.util;

/**
 * Log levels with syslog severities: EMERG 0 is the most severe, DEBUG 7 the least.
 */
public final class VBLogLevel {

    public static final VBLogLevel EMERG  = new VBLogLevel(0, "EMERG");
    public static final VBLogLevel ALERT  = new VBLogLevel(1, "ALERT");
    public static final VBLogLevel CRIT   = new VBLogLevel(2, "CRIT");
    public static final VBLogLevel ERR    = new VBLogLevel(3, "ERR");
    public static final VBLogLevel WARN   = new VBLogLevel(4, "WARN");
    public static final VBLogLevel NOTICE = new VBLogLevel(5, "NOTICE");
    public static final VBLogLevel INFO   = new VBLogLevel(6, "INFO");
    public static final VBLogLevel DEBUG  = new VBLogLevel(7, "DEBUG");

    /**
     * Ordered so that each level's index equals its severity, which lets toLevel(int) index the
     * array directly.
     */
    private static final VBLogLevel[] LEVELS = { EMERG, ALERT, CRIT, ERR, WARN, NOTICE, INFO, DEBUG };

    private final int _value;
    private final String _name;

    private VBLogLevel(int value, String name) {
        _value = value;
        _name = name;
    }

    public int intValue() {
        return _value;
    }

    public String toString() {
        return _name;
    }

    /**
     * Accepts the level names (any case; also "warning", "error", "emergency" and "critical") or a
     * severity number 0..7. Anything else, null included, gives defaultLevel.
     */
    public static VBLogLevel toLevel(String name, VBLogLevel defaultLevel) {
        if (name == null) {
            return defaultLevel;
        }
        // Trimmed and upper-cased, so " debug " and "Debug" both match DEBUG.
        String s = name.trim().toUpperCase();
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i]._name.equals(s)) {
                return LEVELS[i];
            }
        }
        if (s.equals("WARNING")) return WARN;
        if (s.equals("ERROR")) return ERR;
        if (s.equals("EMERGENCY")) return EMERG;
        if (s.equals("CRITICAL")) return CRIT;
        try {
            // A numeric string goes through the int form: "4" gives WARN, and "9" gives
            // defaultLevel.
            return toLevel(Integer.parseInt(s), defaultLevel);
        } catch (NumberFormatException e) {
            return defaultLevel;
        }
    }

    /**
     * A severity outside 0..7 gives defaultLevel.
     */
    public static VBLogLevel toLevel(int value, VBLogLevel defaultLevel) {
        // Keeps the array index in range; -1 and 8 both return defaultLevel.
        if (value < 0 || value >= LEVELS.length) {
            return defaultLevel;
        }
        return LEVELS[value];
    }
}
