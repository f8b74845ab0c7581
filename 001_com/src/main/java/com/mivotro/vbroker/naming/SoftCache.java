/*
 * Keeps a process-wide cache of naming lookups. Each key joins context, id and kind with DELIM,
 * and each entry holds a reference type, a reference string and the CORBA object. All state is
 * static: constructing an instance reads ORB properties, picks an LRUHashtable or a plain
 * Hashtable and sets the shared on/off flag, so each new instance replaces the previous map. Every
 * lookup, insert and removal returns at once while the flag is off. Local removals are also
 * published through the event adapter when one exists, removals by key act only locally, and a key
 * ending in CLUSTER_SUFFIX clears every entry of its cluster.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.orb.GarbageCollector;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.LRUHashtable;
import com.mivotro.vbroker.util.LoggingNDC;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.omg.CosNaming.NameComponent;

public class SoftCache 
{
  // This string is used to concatenate two string to create a unique hashtable key
  // It's done this way so that for future changes all the code will be affected
  // from one source
  public static String DELIM = (new String(new byte[] { 6 }));

  /**
   * Shared by every instance and all static methods; stays null until a constructor runs with the
   * cache enabled, which is why clearCache checks it for null before clearing.
   */
  static private Map hCache = null;
  /**
   * Switch read first by every lookup, insert and removal; volatile so a change made by stopCache
   * or startCache on one thread is seen by the others without locking.
   */
  static private volatile boolean cacheInUse = false;
  /**
   * Set only when slave mode is on and a connect string is given; removeResultFromCache publishes
   * each removed key through it whenever it is non-null.
   */
  static public EventSAdapter _msgService = null; 

  // Suffixes are the marker wrapped in DELIM on both sides.
  public static final String CLUSTER_MARKER = "VISI_CLUSTER_DES_MARKER";
  /**
   * A key counts as a cluster key by an endsWith test against this value: a kind of CLUSTER_MARKER
   * + DELIM gives a key ending in DELIM, CLUSTER_MARKER, DELIM.
   */
  public static final String CLUSTER_SUFFIX = (DELIM) + (CLUSTER_MARKER) + (DELIM) + "";

  public static final String CRITERION_MARKER = "VISI_CRITERION_DES_MARKER";
  public static final String CRITERION_SUFFIX = (DELIM) + (CRITERION_MARKER) + (DELIM) + "";

  public SoftCache (ORB orb)
  {
    PropertyManager mgr = orb.getPropertyManager();

    int enableCache = mgr.getInt("vbroker.naming.cacheOn");
    int enableSlave = mgr.getInt("vbroker.naming.enableSlave");
    int debugCache = mgr.getInt("vbroker.naming.cachedebug", 0);

    cacheInUse = (enableCache != 0);

    // With the cache off no map is built, and neither the debug thread nor the event adapter is
    // started.
    if (!cacheInUse) return;

    String connect_string = orb.getPropertyManager().getString("vbroker.naming.cache.connectString", "");

    int cacheSize = mgr.getInt("vbroker.naming.cache.size");
    int ageOut_seconds = mgr.getInt("vbroker.naming.cache.timeout");

    // The LRU map is used when the property is absent; it gets the size and the timeout in seconds
    // and is handed to the ORB garbage collector, which the cast requires it to support. The plain
    // Hashtable has no size limit or age-out.
    if (mgr.getBoolean("vbroker.naming.cache.LRUHashtable", true)) {
	    hCache = new LRUHashtable( cacheSize, ageOut_seconds );
        orb.garbageCollector().addCollectable((GarbageCollector.Collectable)hCache);
	}
	else {
	    hCache = new Hashtable();
    }

	// The listing thread starts only for a positive interval, and the daemon flag lets the JVM
	// exit while this endless thread sleeps.
	if ( debugCache > 0 )
    {
      // setup a background thread that lists the cache contents
	  // every debugCache seconds
      Thread thread = new Thread (new CacheDebug (debugCache));
      thread.setDaemon (true);

      thread.start ();
    }

    // No reason to do all the work and setup if it's not enabled BUT ONLY if
	// not enabled. Thus if enabled do this below.
    if (enableSlave != 0)
    {
      // Make sure we disable the cache first and then enable it later only if
      // no errors are encountered.
      stopCache ();

      // With slave mode on and no connect string, the cache stays off unless startCache is called
      // later.
      if (connect_string.equals (""))
      {
        if ( LOG._logger != null ) {
    		 if ( LOG._logger.isLoggingAllowed(VBLogLevel.ERR) ) {
	  	    	LOG._logger.err(null,"connectString not set");

	  	    	LOG._logger.err(null,"Naming Service Distributed Cache has been disabled");
	   		}
	 	}
      }
	  else
      {
        _msgService = new EventSAdapter(orb, connect_string);

        // Now that it's all setup let's make sure it actually seems to be working
		if ( softCacheInUse() ) {
    		 if ( LOG._logger != null ) {
     			 if ( LOG._logger.isLoggingAllowed(VBLogLevel.INFO) ) {
                   LOG._logger.info(null,"Naming Service Distributed Caching started");
     			 }
    		 }
		} 
		else {
			 if ( LOG._logger != null ) {
    			 if ( LOG._logger.isLoggingAllowed(VBLogLevel.ERR) ) {
    		       LOG._logger.err(null,"Naming Service Distributed Caching failed to start");
    			 }
			 }
		}
      }

    }

  }

  /**
   * Reads the same volatile flag as inUse, with no lock.
   */
  public static boolean softCacheInUse ()
  {
    return cacheInUse;
  }

  public static boolean inUse ()
  {
    return cacheInUse;
  }

  /**
   * Key layout is context, DELIM, id, DELIM, kind: context 7, id "a", kind "b" gives "7" DELIM "a"
   * DELIM "b". Returns null when the cache is off, when id or kind is null, or on a miss.
   */
  public static Results getResultFromCache (int context, String id, String kind)
  {
    if (!cacheInUse) return null;

    if ((id == null) || (kind == null))
    {
      return null;
    }

    Results r = null;

    String theKey = Integer.toString (context) + (DELIM) + id + (DELIM) + kind;
    r = (Results) hCache.get (theKey);

    if ( LOG._logger != null ) {
 		 if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
	      if (r == null)
	        LOG._logger.debug (new StringBuffer("SoftCache: Not found in cache ").append(theKey).toString());
	      else
	        LOG._logger.debug (new StringBuffer("SoftCache: Returning from cache for ").append(theKey).toString());
 		 }
	 }

    return r;
  }

  /**
   * Uses the same key layout as getResultFromCache and replaces any earlier entry. A null id, kind
   * or ref stores nothing; a null object is stored, but getFromCache then treats it as a miss. Any
   * Throwable from the map is logged, not thrown.
   */
  public static void placeResultIntoCache (int context, String id, String kind, int type, String ref, org.omg.CORBA.Object o)
  {
    if (!cacheInUse) return;

    try
    {
      if ((id == null) || (kind == null) || (ref == null))
      {
        return;
      }

      String theKey = Integer.toString (context) + (DELIM) + id + (DELIM) + kind;

  	  if ( LOG._logger != null ) {
   		 if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
          LOG._logger.debug (new StringBuffer("SoftCache: Placing into cache ").append(theKey).toString());
   		 }
	  }

      hCache.put (theKey, new Results (type, ref, o));
    }
    catch (Throwable t)
    {
  	  if ( LOG._logger != null ) {
   		 if ( LOG._logger.isLoggingAllowed(VBLogLevel.ERR) ) {
          LOG._logger.err (null, (new StringBuffer("SoftCache: Error in PUT. ").append(t.getMessage()).toString()));
   		 }
	  }
    }
  }

  /**
   * Removes by a key that is already built and, unlike removeResultFromCache, does not publish it,
   * so a key handled here is not sent out again. A null key returns after the first debug message.
   */
  public static void removeResultFromCacheByKey (String theKey)
  {
    if (!cacheInUse) return;

    try
    {

  	  if ( LOG._logger != null ) {
		 if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
       	  LOG._logger.debug( new StringBuffer("SoftCache: [ASYNC] message arrived for ").append(theKey).toString());
		 }
  	  }
      if ( theKey == null ) return;

      // Remove the hit that was invalidated.

	  if ( LOG._logger != null ) {
		 if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
       	  LOG._logger.debug(new StringBuffer("SoftCache: [ASYNC] Removing from cache (if found) ").append(theKey).toString());
		 }
	  }

      // A cluster key drops every entry that shares its leading context number; the criterion is
      // unregistered only when that number parses.
      if (theKey.endsWith (SoftCache.CLUSTER_SUFFIX))
      {
        int clusterId = removeChildKeys (theKey);

        if (clusterId >= 0)
        {
          ClusterCache.instance ().unregisterClusterCriterion (clusterId);
        }
      }
      else
      {
        hCache.remove (theKey);
      }

    }
    catch (Throwable t)
    {
  	  if ( LOG._logger != null ) {
        if ( LOG._logger.isLoggingAllowed(VBLogLevel.ERR) ) {
          LOG._logger.err (null, new StringBuffer("SoftCache: Error in REMOVE [ASYNC]. ").append(t.getMessage()).toString());
        }
	  }
    }
  }

  /**
   * Removes locally first, then publishes the same key through _msgService when it is set, even if
   * nothing was cached under it. Errors from either step are logged and swallowed.
   */
  public static void removeResultFromCache (int context, String id, String kind)
  {
    if (!cacheInUse) return;

    try
    {
      if ((id == null) || (kind == null))
      {
        return;
      }

      // Remove the hit that was invalidated.
      String theKey = "";

      theKey = Integer.toString (context) + (DELIM) + id + (DELIM) + kind;

  	  if ( LOG._logger != null ) {
       if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
         LOG._logger.debug (new StringBuffer("SoftCache: Removing from cache (if found) ").append(theKey).toString());
       }
	  }

      if (theKey.endsWith (SoftCache.CLUSTER_SUFFIX))
      {
        int clusterId = removeChildKeys (theKey);

        if (clusterId >= 0)
        {
          ClusterCache.instance ().unregisterClusterCriterion (clusterId);
        }
      }
      else
      {
          hCache.remove (theKey);
      }

      if (_msgService != null)
      {
        _msgService.publish (theKey);
      }

    }
    catch (Throwable t)
    {
  	  if ( LOG._logger != null ) {
        if ( LOG._logger.isLoggingAllowed(VBLogLevel.ERR) ) {
          LOG._logger.err (null, new StringBuffer("SoftCache: Error in REMOVE. ").append(t.getMessage()).toString());
        }
	  }

    }
  }

  /**
   * A hit needs an entry with both a reference string and an object; type must have at least one
   * slot and is written only on a hit. A null nc or a too-short array is caught and logged, and
   * null is returned.
   */
  public static org.omg.CORBA.Object getFromCache (int context, NameComponent nc,
                                                   int[] type, int[] registrationIndex)
  {
    if (!cacheInUse) return null;

    org.omg.CORBA.Object o = null;

    try
    {
      Results r = getResultFromCache (context, nc.id, nc.kind);

      if ((r != null) && (r._ref != null) && (r._obj != null))
      {
        type[0] = r._refType;

        // For types -1 and 3 the reference string holds the registration index, so a ref of "4"
        // writes 4; other types write -1. A ref that is not an integer throws after type[0] is
        // written, and null is returned.
        switch (type[0])
        {
          case -1:
          case 3:
            if (registrationIndex != null)
            {
              registrationIndex[0] = Integer.parseInt (r._ref);
            }
            break;

          default:
            if (registrationIndex != null)
            {
              registrationIndex[0] = -1;
            }
            break;
        }

        o = r._obj;
      }
    }
    catch (Throwable t)
    {
  	  if ( LOG._logger != null ) {
        if ( LOG._logger.isLoggingAllowed(VBLogLevel.ERR) ) {
          LOG._logger.err (null, new StringBuffer("SoftCache: Error in GET. ").append(t.getMessage()).toString());
        }
	  }

    }

    return o;
  }

  /**
   * Runs only from the debug thread, prints only when DEBUG logging is on, and holds the map's
   * monitor for the whole listing; errors are dropped silently.
   */
  private static void listCache()
  {
	  if ( LOG._logger != null ) {
		 if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
          synchronized (hCache) {
         	try {
            	Iterator e = hCache.keySet().iterator();
              	LOG._logger.debug("SoftCache\tENUM STARTED");

           	  	while (e.hasNext()) 
           			LOG._logger.debug("SoftCache\t\t>" + (String)e.next());

              	LOG._logger.debug("SoftCache\tENUM DONE");
              }
              catch (Throwable t) {
              }

            }
		 }
	  }
   }

  /**
   * Works whether or not the cache is enabled; errors are logged only while it is on.
   */
  public static void clearCache ()
  {
    try
    {
      if ( hCache != null ) hCache.clear();
    }
    catch (Throwable t)
    {
      if ( cacheInUse ) {
       	if ( LOG._logger != null ) {
        	if ( LOG._logger.isLoggingAllowed(VBLogLevel.ERR) ) {
          		LOG._logger.err (null, new StringBuffer("SoftCache: Error in CLEAR. ").append(t.getMessage()).toString());
       		}
     	}
	  }
    }
  }

  /**
   * Reads the cluster id from the text before the first DELIM; both callers pass only keys ending
   * in CLUSTER_SUFFIX, so a DELIM is present. Integer.decode also accepts forms such as 0x1F or
   * #1F. If parsing fails, -1 is returned and nothing is removed.
   */
  private static int removeChildKeys (String deregisteredCriterionKey)
  {
    int clusterId = -1;

    //get the clusterId

    String tempStr = deregisteredCriterionKey.substring (0,
                                                         deregisteredCriterionKey.indexOf (SoftCache.DELIM));

    try
    {
      clusterId = (Integer.decode(tempStr)).intValue ();
    }
    catch (NumberFormatException e)
    {
  	  	if ( LOG._logger != null ) {
        	if ( LOG._logger.isLoggingAllowed(VBLogLevel.ERR) ) {
          		LOG._logger.err (null, new StringBuffer("SoftCache: Error parsing key for Cluster id ")
										.append(deregisteredCriterionKey).toString());
			}
        }

      return clusterId;
    }

    // remove all entries in the hashtable with a key starting with <clusterId>DELIM

    synchronized (hCache)
    {
		// For a key starting "12" DELIM the prefix is "12" DELIM, so every entry for context 12 is
		// removed, the cluster key included; "120" entries do not match because DELIM must follow
		// directly.
		String searchKey = new StringBuffer(tempStr).append(DELIM).toString();

		// Removing through the iterator changes the key set without a
		// ConcurrentModificationException, and the monitor held above keeps out other code that
		// locks the map, which for a Hashtable includes its own get and put.
		Iterator iterator = hCache.keySet().iterator();

		while (iterator.hasNext()) {
  			String key = (String)iterator.next();

  			if (key.startsWith(searchKey)) {
    			iterator.remove();
  			}
		}
	}

    return clusterId;
  }


  /**
   * Sets the flag only; entries emptied by stopCache are not restored.
   */
  public static void startCache() {
        cacheInUse = true;
  }

  /**
   * The flag goes off before the map is cleared, so callers arriving during the clear return
   * early.
   */
  public static void stopCache() {
        cacheInUse = false;
        clearCache();
  }


  /**
   * Non-static inner class, so it is created from an instance, as the constructor does.
   */
  class CacheDebug implements Runnable
  {
    int _interval;

    CacheDebug (int interval)
    {
      // Seconds to milliseconds: 30 becomes 30000.
      _interval = interval * 1000;
    }

    public void run ()
    {
      try {
          LoggingNDC.push("SoftCache$CacheDebug");

          // Loops until the JVM exits; an interrupt only cuts the current sleep short. The finally
          // pairs with the push above so the logging context is removed if anything escapes the
          // loop.
          while (true)
        	  {
        		SoftCache.listCache ();

        		try {
            		Thread.sleep (_interval);
        		}
        		catch (InterruptedException e) {
          		// ignore
        		}
          
            }
      } finally {
          LoggingNDC.remove();
      }
    }
  }

}
