/*
 * Runs as a watchdog thread that, every period, scans the threads registered with it and acts on
 * each one whose timeout has elapsed since its start time: the first time it interrupts the
 * thread, and on a later pass, if still registered and overdue, it closes its output stream.
 */
package com.mivotro.vbroker.IIOP;

import java.util.Enumeration;
import java.util.Hashtable;

public class SocketTimeoutMonitor extends Thread {

  /**
   * Keyed by thread, so re-adding a thread replaces its entry; Hashtable locks itself, so add and
   * remove wait while a scan holds the table.
   */
  Hashtable _infoTable = new Hashtable();
  int _period;

  public SocketTimeoutMonitor(int period) {
    _period = period;
  }

  public void add(Thread thread, SocketTimeoutMonitorInfo info) {
    _infoTable.put(thread, info);
  }

  public void remove(Thread thread) {
    _infoTable.remove(thread);
  }

  public int size() {
    return _infoTable.size();
  }

  public void run() {
    SocketTimeoutMonitorInfo info;
    Enumeration enumeration;
    long currentTimeMillis;
    
    while (true) {
      try {
        synchronized (_infoTable) {
          // One clock reading serves the whole pass; e.g. a timeout of 5000 with start 1000
          // triggers at any time above 6000.
          for (enumeration = _infoTable.elements(), 
                 currentTimeMillis = System.currentTimeMillis();
               enumeration.hasMoreElements(); ) {
            info = (SocketTimeoutMonitorInfo)enumeration.nextElement();
            if (currentTimeMillis - info.startTime > info.timeout) {
              // First timeout interrupts the thread; if it is still pending, close its stream
              if (info.interrupted && info.outputStream != null) {
                info.outputStream.close();
                // Closing ends this pass, so later entries wait for the next one.
                break;
              }
              else {
                info.thread.interrupt();
                info.interrupted = true;
              }
            }
          }
        }
        // Any Throwable, including one from close, is swallowed and scanning continues.
        Thread.sleep(_period);
      }
      catch (Throwable _e) {}
    }

  }

}
