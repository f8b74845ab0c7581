package com.mivotro.vbroker.Logging;

import com.mivotro.vbroker.util.VBLogLevel;

public final class LogUtil {

    private LogUtil() {
    }

    /** The name of a syslog severity (0..7), or the number itself when out of range. */
    public static String NumberToString(int severity) {
        VBLogLevel level = VBLogLevel.toLevel(severity, null);
        return level == null ? Integer.toString(severity) : level.toString();
    }
}
