/*
 * Holds the bookkeeping for one naming context: an integer index, three boolean flags (visited,
 * root, cluster), a parent count and a Hashtable of children. The four-argument constructor sets
 * every field and creates an empty children table. The one-argument constructor sets only the
 * index, so the flags stay false and the parent count stays zero by Java defaults. Setters and the
 * parent-count changes are synchronized on the record, while the getters read the fields without
 * taking that lock. Each method checks that the logger exists and allows DEBUG before logging, so
 * no message string is built when debug logging is off.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Hashtable;

public 
class CtxRec {
    /**
     * Changed only by addOneParent and removeOneParent, one step at a time, starting from zero.
     */
    private int                 _noOfParents;
    private int                 _ctxIndex;
    private boolean             _isVisited;
    private boolean             _isNSRoot;
    private boolean             _isClusterCtx;
    /**
     * Created empty by the four-argument constructor and handed out by reference from
     * getChildrenList, so callers change this record's table directly.
     */
    private Hashtable           _childrenList;
    /**
     * Named flag values, so a call can read new CtxRec(i, NOT_VISITED, NOT_NS_ROOT,
     * NOT_CLUSTER_CTX) instead of passing three bare false values.
     */
    public static final boolean NOT_NS_ROOT = false;
    public static final boolean IS_NS_ROOT = true;
    public static final boolean IS_VISITED = true;
    public static final boolean NOT_VISITED = false;
    public static final boolean NOT_CLUSTER_CTX = false;
    public static final boolean IS_CLUSTER_CTX = true;
    public static final int     NS_ROOT_INDEX = 2;


  public
  CtxRec(int ctxIndex) {
    // only the index is set; the children list stays null
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.CtxRec(): construct a CtxRec with index " + ctxIndex);
    }


       
    // Since nothing else is assigned here, the three flags keep Java's default of false and the
    // parent count keeps 0.
    _ctxIndex = ctxIndex;
    
    
    
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("Ctx.Rec.CtxRec() leaving method");
    }



                 
  } // end of constructor with a single argument 

  /**
   * Fully initializes a record: the index and three flags come from the caller, the children table
   * starts empty and the parent count starts at 0.
   */
  public 
  CtxRec(int ctxIndex, boolean isVisited, boolean isNSRoot,
           boolean isClusterCtx) {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.CtxRec(): construct a CtxRec");
      LOG._logger.debug("CtxRec.CtxRec(): ctxIndex is " 
                                                                    + ctxIndex);
      LOG._logger.debug("CtxRec.CtxRec(): isVisited is "
                                                                    + isVisited);
      LOG._logger.debug("CtxRec.CtxRec(): isNSRoot is "
                                                                    + isNSRoot);
      LOG._logger.debug("CtxRec.CtxRec(): isClusterCtx is "
                                                                    + isClusterCtx);
    }

             
              
    
    _ctxIndex = ctxIndex;
    _isVisited = isVisited;
    _isNSRoot = isNSRoot;
    _isClusterCtx = isClusterCtx;
    
    // Each record built here gets its own empty table, so getChildrenList never returns null for
    // it.
    _childrenList = new Hashtable();
    // A new record has no parents until addOneParent is called.
    _noOfParents = 0;
    

                 
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.CtxRec(): leaving method");
    }
  }

  int
  getCtxIndex() {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.getCtxIndex(): the returned context index is "
                                                                   + _ctxIndex);
    }

                 
    return _ctxIndex;
  }

  /**
   * Synchronized on this record, the same lock used by the other setters and by the parent-count
   * methods.
   */
  synchronized
  void
  setCtxIndex(int ctxIndex) {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.setCtxIndex(): set the context index to "
                                                                     + ctxIndex);
    }

               
    _ctxIndex = ctxIndex;

                 
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.setCtxIndex(): leaving method");
    }
  }

  boolean
  isVisited() {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.isVisited(): return isVisited value as "
                                                                + _isVisited);
    }

                
    return _isVisited;
  }

  /**
   * Stores the given value as is, so true marks the record and false clears the mark; the same
   * method does both.
   */
  synchronized
  void
  markVisited(boolean visited) {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.markVisited(): mark visited to be "
                                                              + visited);
    }
              
    _isVisited = visited;

               
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.markVisited(): leaving method");
    }
  }

  boolean
  isNSRoot() {
     if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
       LOG._logger.debug("CtxRec.isNSRoot(): return isNSRoot value as "
                                                                 + _isNSRoot);
     }

                
    return _isNSRoot;
  }

  /**
   * As with markVisited, true sets the root flag and false clears it.
   */
  synchronized
  void
  setToNSRoot(boolean nsRoot) {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.setToNSRoot(): set isNSRoot to be "
                                                             + nsRoot);
    }
    
    _isNSRoot = nsRoot;
    

               
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.setToNSRoot(): leaving method");
    }
  }

  boolean
  isClusterCtx() {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.isClusterCtx(): return isClusterCtx to be "
                                                                     + _isClusterCtx);
    }     
    return _isClusterCtx;
  }

  /**
   * As with markVisited, true sets the cluster flag and false clears it.
   */
  synchronized
  void
  setToClusterCtx(boolean clusterCtx) {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.setToClusterCtx(): set isClusterCtx to "
                                                                     + clusterCtx);
    }
              
    _isClusterCtx = clusterCtx;
    

               
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.setToClusterCtx(): leaving method");
    }
  }

  /**
   * Returns the record's own table rather than a copy, so a caller's changes show up here; for a
   * record made with the one-argument constructor this returns null.
   */
  Hashtable
  getChildrenList() {
    if (LOG._logger != null
         && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.getChildrentList(): return children list for context "
                                                                    + _ctxIndex);
    }
    return _childrenList;
     
  }

  /**
   * Runs under the record's lock, so adds and removes from different threads on the same record
   * each take effect.
   */
  synchronized
  void
  addOneParent() {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.addOneParent(): one parent is added for context "
                                                                    + _ctxIndex);
    }

               
    _noOfParents = _noOfParents + 1;

                 
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.addOneParent(): leaving method");
    }
  }
  
  /**
   * Decrements by one under the same lock; no lower bound is checked, so a call when the count is
   * 0 leaves it at -1.
   */
  synchronized
  void
  removeOneParent() {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.removeOneParent(): one parent is removed for context "
                                                                       + _ctxIndex);
    }

               
    _noOfParents = _noOfParents - 1;

                 
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.removeOneParent(): leaving method");
    }
  }

  /**
   * Returns the running total; for example, two addOneParent calls followed by one removeOneParent
   * give 1.
   */
  int
  getNoOfParents() {
    if (LOG._logger != null
          && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("CtxRec.getNoOfParents(): the number of parents of context "
                                                        + _ctxIndex + "is " + _noOfParents);
    }

                
    return _noOfParents;
  }

}
