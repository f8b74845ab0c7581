package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.util.DaemonThread;
import com.mivotro.vbroker.util.LoggingNDC;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.INITIALIZE;

/**
 * <code>GarbageCollector</code> periodically calls <code>collect()</code>
 * on registered ORB items so that they can release resources.
 */

public class GarbageCollector extends DaemonThread {

  /**
   * Objects registered here have their <code>collect()</code> method called
   * periodically within the GarbageCollector thread, once per gcTimeout
   * or whenever a new item is added.
   *
   * @see  com.mivotro.vbroker.orb.GarbageCollector
   */
  public interface Collectable {
    /**
     * now is the same millisecond timestamp for every item in one pass.
     */
    void collect ( long now );
  }

  private ORB _orb;
  private Vector _collectables = new Vector();
  private long _gcTimeout;
  
  GarbageCollector( ORB orb ) {
    super();
    _orb = orb;
    try {
	setName("GarbageCollector");
    } catch(SecurityException ex) {
    }
      
    orb.getPropertyManager().registerOwner ( this,
        "vbroker.orb.gcTimeout",     (short) 0 );
    
    // The thread starts here. Until a timeout is set, _gcTimeout is 0, wait(0) blocks until
    // notified, and passes run only when addCollectable wakes the thread.
    start();
  }

  public int getGcTimeout()
  {
    // Held in milliseconds, exposed in seconds; e.g. 30000 ms reads as 30.
    return (int)(_gcTimeout/1000);
  }

  public void setGcTimeout(int newt)
  {
     if(newt<0)
        throw new INITIALIZE("Invalid negative gcTimeout value for GarbageCollector");
     // 1000L keeps the product in long arithmetic, so large second counts do not overflow int.
     _gcTimeout = newt*1000L;
  }
  
  
  public synchronized void addCollectable ( Collectable item ) {
    _collectables.addElement ( item );
    // Wakes the thread so the new item is collected at once; notify requires the monitor, hence
    // synchronized.
    notify();
  }

  
  public void removeCollectable ( Collectable item ) {
    _collectables .removeElement ( item );
  }

  
  public void run() {

    LoggingNDC.push("orb.GarbageCollector");

    // Runs until the ORB is shut down; an exception from one pass is logged and the loop
    // continues.
    while ( ! _orb._shutDownCalled ) {
      
      try {
	
        // wait for the timeout or for somebody to notify us
	synchronized ( this ) {
	  try {
	    wait ( _gcTimeout );
	  }
	  catch ( InterruptedException ignoreMe ) {
	  }
	}

	if ( ! _orb._shutDownCalled )
            gc();
        else {
            LoggingNDC.remove();
            return;
        }
      }
      catch ( Exception ex ) {
	if ( _orb._logger != null &&
	     _orb._logger.isLoggingAllowed ( VBLogLevel.DEBUG ) ) 
	    _orb._logger.debug ( "GarbageCollector caught an exception: ", ex );
      }
    }

    LoggingNDC.remove();
  }

  public void gc() {

      //try to clean up the ThreadLocal table for dead threads

       _orb.cleanThreadLocalTable();
       long now = System.currentTimeMillis();
       Enumeration e = _collectables.elements();
       while ( e.hasMoreElements() ) {
     	  Collectable c = ( Collectable ) e.nextElement();
	  c.collect ( now );
      }
  }
}
