package com.mivotro.vbroker.IIOP;

/**
 * One thread's pending socket write as SocketTimeoutMonitor watches it: begun at startTime, due
 * within timeout milliseconds; past that the thread is interrupted, then its stream closed.
 */
public class SocketTimeoutMonitorInfo {
    public Thread thread;
    public java.io.OutputStream outputStream;
    public long startTime;
    public long timeout;
    public boolean interrupted;
}
