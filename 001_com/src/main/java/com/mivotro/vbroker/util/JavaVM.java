package com.mivotro.vbroker.util;

/** Facts about the Java platform the program runs on. */
public class JavaVM {
    /** Whether this is a J2ME CDC platform, which names its configuration in microedition.configuration. */
    public static boolean isJ2meCDC() {
        return "CDC".equals(System.getProperty("microedition.configuration"));
    }
}
