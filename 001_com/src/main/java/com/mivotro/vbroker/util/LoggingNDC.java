package com.mivotro.vbroker.util;

/**
 * The nested diagnostic context of the current thread, which the log4j back end's layouts print
 * (%x).
 */
public final class LoggingNDC {

    private LoggingNDC() {
    }

    public static void push(String context) {
        org.apache.log4j.NDC.push(context);
    }

    /** Drops the current thread's whole context. */
    public static void remove() {
        org.apache.log4j.NDC.remove();
    }
}
