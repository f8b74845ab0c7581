package com.mivotro.vbroker.util;

/** A background thread of the ORB, which does not keep the JVM alive. */
public class DaemonThread extends Thread {
    public DaemonThread() {
        setDaemon(true);
    }
}
