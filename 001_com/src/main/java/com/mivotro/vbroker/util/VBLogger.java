package com.mivotro.vbroker.util;

/**
 * The logger the ORB and its services write through. Callers check isLoggingAllowed before each
 * call; the log methods themselves do not filter.
 */
public interface VBLogger {

    boolean isLoggingAllowed(VBLogLevel level);

    void log(VBLogLevel level, String key, String msg, Object[] params, Throwable t);

    void log(int level, String key, String msg, Object[] params, Throwable t);

    /** A detail text in place of the exception; null adds nothing. */
    default void log(VBLogLevel level, String key, String msg, Object[] params, String detail) {
        log(level, key, detail == null ? msg : msg + " " + detail, params, (Throwable) null);
    }

    void info(String key, String msg, Object[] params, Throwable t);

    void info(String key, String msg, Object[] params);

    void info(String key, String msg);

    void notice(String key, String msg, Object[] params);

    void notice(String key, String msg);

    void err(String key, String msg, Object[] params, Throwable t);

    void err(String key, String msg, Object[] params);

    void err(String key, String msg);

    void warning(String key, String msg, Object[] params, Throwable t);

    void warning(String key, String msg, Object[] params);

    void warning(String key, String msg);

    void debug(String msg);

    void debug(String msg, Throwable t);

    void debug(String msg, byte[] buffer);

    void debug(String msg, Object[] params);
}
