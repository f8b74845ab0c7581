package com.mivotro.vbroker.util;

/**
 * The nested diagnostic context of the logging: the name of the work this thread does, shown by
 * log layouts that print it (log4j's %x).
 */
public class LoggingNDC {
    public static void push(String context) {
        org.apache.log4j.NDC.push(context);
    }

    public static void remove() {
        org.apache.log4j.NDC.remove();
    }
}
