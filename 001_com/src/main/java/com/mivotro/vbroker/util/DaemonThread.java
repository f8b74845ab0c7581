package com.mivotro.vbroker.util;

/**
 * A thread that does not keep the JVM alive.
 */
public class DaemonThread extends Thread {

    public DaemonThread() {
        super();
        setDaemon(true);
    }
}
