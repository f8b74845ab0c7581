package com.mivotro.vbroker.util;

public final class JavaVM {

    private JavaVM() {
    }

    /** Whether this is a J2ME CDC virtual machine (its microedition.configuration is CDC-x). */
    public static boolean isJ2meCDC() {
        String configuration = System.getProperty("microedition.configuration");
        return configuration != null && configuration.startsWith("CDC");
    }
}
