package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.ServantActivatorHelper;

/**
 *
 *This class represents a factory for in-memory database. It implements
 *NamingContextFactoryDelegate
 */

public class InMemoryFactory implements NamingContextFactoryDelegate
{
    // To separate each fields in a graph record
    private final String _sep = ",";

    private String _name = null;
    private IndexRec _indexRec = null;
    /**
     * Keys are the decimal string of a context index, and values are CtxRec.
     */
    private Hashtable _ctxTable = null;
    private ORB _orb = null;
    private String _adminPasswd = null;
    private BaseFactory _baseFactory = null;
    /**
     *
     * Constructs an instance of the class. Initializes steps for name service
     * based on in-memory database
     * @param String<code>name</code>,name of the object of this class
     */

    InMemoryFactory(String name, ORB orb)
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.InMemoryFactory(): constructor");
        _orb = orb;
        _name = name;
        // Index 2 is the root context; later indexes are allocated after it
        _indexRec = new IndexRec("Context", 2);
        // Create the context table
        _ctxTable = new Hashtable();
    }
    /**
     *
     * Retrieves the index record used to allocate context indexes
     * @param
     * <code>none</code>
     * @return
     * IndexRec - an instance of the object of the IndexRec class
     */

    public IndexRec getIndexRec()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getIndexRec(): return index record");
        return _indexRec;
    }
    /**
     *
     * Retrieves Hashtable - thestoring info. about all the contexts created
     * @param
     * <code>none</code>
     * @return
     * Hashtable - the table containing all the contexts  created
     */

    public Hashtable getCtxTable()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getCtxTable(): return the context table");
        return _ctxTable;
    }
    /**
     *
     * Stores a context and its corresponding index in the context table
     * @param
     * <code>int index</code>,index for a context
     * @param
     * <code>CtxRec record</code>,an instance of the CtxRecobject
     */

    private void storeContext(int index, CtxRec record)
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.storeContext(): store context record with index "+
                    index+" into context table");
        // put replaces any record already stored under the same index.
        _ctxTable.put(Integer.toString(index), record);
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.storeContext(): leaving method");
    }
    /**
     *Does nothing for the in-memory name service
     *@param
     *<code>none</code>
     */

    public void shutdown()
    {
    }
    /**
     *
     * Gets a InMemoryContext object - a Name Service root context, built on
     * the stored root context record, or a new one if none is stored.
     * @param
     * <code>non</code>
     * @return
     * InMemoryContext - an instance of the object of the InMemoryContext class
     */

    public NamingContextDelegate getNSRootContext()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemory.getNSRootContext(): get name space root context");

        // The stored root record is used when present; otherwise a new, unstored record is built.
        CtxRec rootRec = (CtxRec)_ctxTable.get(Integer.toString(2));
        if (rootRec == null)
            rootRec = new CtxRec(2,
                    false,
                    true,
                    false);
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getNSRootContext(): leaving method");
        return new InMemoryContext(Integer.toString(2), this, rootRec);
    }
    /**
     *
     *Creates a new name space context. It also saves this new root context
     *into in-memory database if none is stored yet
     *@param
     *<code>none</code>
     *@return
     *InMemoryContext - an instance of the object of the InMemoryContext class
     */

    public NamingContextDelegate createNSRootContext()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.createNSRootContext(): create name space root");

        // Use the stored root context record, or create one
        CtxRec rootRec = (CtxRec)_ctxTable.get(Integer.toString(2));
        if (rootRec == null)
            rootRec = new CtxRec(2,
                    false,
                    true,
                    false);
        // The returned context wraps the stored root record when one exists, so a repeated call
        // never replaces the existing root's children.
        InMemoryContext rootCtx = new InMemoryContext(Integer.toString(2), this, rootRec);

        // store the root context into the context table
        if (_ctxTable.get(Integer.toString(2)) == null)
            this.storeContext(2, rootRec);
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.createNSRootContext(): leaving method");

        return rootCtx;
    }
    /**
     *
     * Registers an activator for in-memory name service contexts
     * with underlying POA
     * @param
     * <code>POA poa</code>,poa to be used in this thread and activator
     */

    public void registerActivator(POA poa, BaseFactory baseFactory)
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.registerActivator(): register activator for context");
        // Any failure is printed and swallowed, and the caller receives no exception. In that case
        // the POA is left without this servant manager.
        try
        {
            InMemoryActivator activator = new InMemoryActivator(this, baseFactory);
            poa.set_servant_manager(ServantActivatorHelper.narrow(baseFactory.rootPOA().servant_to_reference(activator)));
        }
        catch (Exception e)
        {
            System.err.println("Failure: unable to install InMemory activator");
            e.printStackTrace();
        }
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.registerActivator(): leaving method");
    }
    /**
     *
     * Register an activator for in-memory clusters with underlying POA
     * @param
     * <code>POA poa</code>,poa to be used in this thread
     */

    public void registerActivatorForCluster(POA poa, BaseFactory baseFactory)
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.registerActivatorForCluster(): register activator for cluster");
        // Failures are handled the same way as in registerActivator: printed, with no exception
        // reaching the caller.
        try
        {
            InMemoryClusterActivator activator = new InMemoryClusterActivator(this, baseFactory);
            poa.set_servant_manager(ServantActivatorHelper.narrow(baseFactory.rootPOA().servant_to_reference(activator)));
        }
        catch (Exception e)
        {
            System.err.println("Failure: unable to install cluster InMemory activator");
            e.printStackTrace();
        }
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.registerActivatorForCluster(): leaving method");
    }
    /**
     *
     * Find out if an entry exists in context table
     * @param
     * <code>byte[] entry</code>,given entry
     * @return
     * NamingContextDelegate - contains a reference to a InMemoryContext object
     */

    public NamingContextDelegate getEntry(byte entry[])
            throws NotFound
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getEntry(): get an entry from context table");

        // Object ids are the decimal index as bytes, and getClusters produces them with getBytes.
        // Both conversions use the default charset, and the ids are ASCII digits.
        CtxRec record = (CtxRec)_ctxTable.get(new String(entry));
        InMemoryContext context = null;

        if (record != null) {
            if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("InMemoryContext.getEntry(): a InMemoryContext object is created");

            context = new InMemoryContext(Integer.toString(record.getCtxIndex()), this, record);
        } else {
            // An unknown index is reported as missing_node with an empty rest of name.
            throw new NotFound(NotFoundReason.missing_node, new NameComponent[0]);
        }
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryContext.getEntry(): leaving method");
        return context;
    }
    /**
     *
     *This method gets a index for a cluster
     *@param
     *<code>none</code>
     *@return
     *String - the index for a cluster
     */

    public String getIndexForCluster()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getIndexForCluster(): get index for cluster");
        // The counter starts at 2 and is pre-incremented, so the first index handed out is 3, then
        // 4, and so on. Contexts and clusters draw from the same sequence, and an index is never
        // reused within one factory.
        int index = _indexRec.getIndex();
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getIndexForCluster(): the index for cluster is "+index);

        // This differs from getIndexForContext only in the last constructor argument. getClusters
        // and list_all_roots use isClusterCtx to pick these records out.
        this.storeContext(index, new CtxRec(index, false, false, true));
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getIndexForCluster(): leaving method");
        return Integer.toString(index);
    }
    /**
     *
     * This method gets a index for a context
     * @param
     * <code>none</code>
     * @return
     * String - the index for a context
     */

    public String getIndexForContext()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
         LOG._logger.debug("InMemoryFactory.getIndexForContext(): get index for context");
        int index = _indexRec.getIndex();
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getIndexForContext(): the index for context is "+index);

        // The record is stored before the index is returned, so getEntry can resolve the new id at
        // once.
        this.storeContext(index, new CtxRec(index, false, false, false));
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getIndexForContext(): leaving method");
        return Integer.toString(index);
    }
    /**
     *
     * Gets all the clusters registered with the context .
     * @param
     * <code>POA poa</code> - the poa to be used by this thread for retrieving
     * clusters.
     * @return
     * Cluster[] - an array of references to cluster objects
     */

    public Cluster[] getClusters(POA poa)
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.getClusters(): get clusters");

        Vector list = new Vector();

        // Search all the cluster contexts
        Enumeration enumeration = _ctxTable.elements();
        CtxRec record = null;

        while (enumeration.hasMoreElements()) {
            record = (CtxRec)enumeration.nextElement();
            // If a cluster context is found
            if (record.isClusterCtx()) {
                // The decimal index doubles as the POA object id, matching the key that getEntry
                // looks up.
                String index = Integer.toString(record.getCtxIndex());
                try {
                    if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                        LOG._logger.debug("InMemoryFactory.getClusters(): a cluster is found "+index);
                    // Save it to a list
                    list.addElement(poa.id_to_reference(index.getBytes()));
                }
                catch (Exception e) {
                    // A cluster whose reference cannot be built is reported and left out, and the
                    // remaining clusters are still returned.
                    System.err.println("Failure: exception during InMemoryFactory.getCluster()"+e); e.printStackTrace();
                }
            }
        }

        // The array is sized after any failures, so it holds no null slots. Its order follows
        // Hashtable enumeration, which is not defined.
        Cluster clusters[] = new Cluster [list.size()];
        org.omg.CORBA.Object object = null;
        int index = 0;
        // Retrieve each cluster reference from the list
        enumeration = list.elements();
        while (enumeration.hasMoreElements()) {
            Cluster c = ClusterHelper.narrow((org.omg.CORBA.Object)enumeration.nextElement());
            // Save it to an array
            clusters[index++] = c;
        }
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryContext.getClusters(): leaving method");
        return clusters;
    }
    /**
     *
     *This method removes stale references for the context having being
     *removed
     *@param
     *<code>none</code>
     *@return
     * Vector - store contexts which have been removed
     */

    public synchronized Vector remove_stale_contexts()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.remove_stale_contexts(): remove all stale references");

        Vector contextsRemoved = new Vector();

        GraphRec record = null;
        org.omg.CORBA.Object object = null;
        CtxRec contextRec = null;

        Enumeration enumeration = _ctxTable.elements();
        while (enumeration.hasMoreElements()) {
            contextRec = (CtxRec)enumeration.nextElement();
            Hashtable children = contextRec.getChildrenList();
            int type = 0;
            int key = 0;
            // Hashtable's Enumeration is not fail-fast, so removing entries from children during
            // this walk raises no ConcurrentModificationException.
            Enumeration e2 = children.elements();
            while (e2.hasMoreElements()) {
                record = (GraphRec)e2.nextElement();
                type = record.getType();
                key = record.getObjectIdx();
                // Check for stale references: context children (type 3) no longer in the table
                if (type == 3 &&
                            _ctxTable.containsKey(Integer.toString(key)) == false) {
                    if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                        LOG._logger.debug(
                            "InMemoryFactory.remove_stale_contexts(): context "+
                            type +" is removed from children"
                        );
                    // Children are keyed by name id and kind joined with the comma separator, so
                    // this key must be built the same way it was when the child was added.
                    children.remove(record.getNameID()+_sep+record.getNameKind());
                    // The parent's index is added once per stale child, so a parent that lost
                    // several children appears several times.
                    contextsRemoved.addElement(new Integer(contextRec.getCtxIndex()));
                }
            }
        }
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryContext.remove_stale_contexts(): leaving method");
        return contextsRemoved;
    }
    /**
     *
     * This method recurses over sub tree of given context
     * @param
     * <code>CtxRec contextRec</code>,a given context
     */

    private void traverseSubTree(CtxRec contextRec)
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.traverseSubTree(): traverse the sub tree from context "+
                contextRec.getCtxIndex());

        Enumeration e = contextRec.getChildrenList().elements();
        GraphRec record = null;
        CtxRec childRec = null;
        int type = 0;
        int key = 0;
        while (e.hasMoreElements()) {
            record = (GraphRec)e.nextElement();
            type = record.getType();
            key = record.getObjectIdx();
            if (type == 3) {
                // Every type 3 child must have its index present in the table.
                // remove_stale_contexts drops the children whose index is missing.
                childRec = (CtxRec)_ctxTable.get(Integer.toString(key));

                if (childRec.isVisited() == false) {
                    if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    {
                        LOG._logger.debug("InMemoryFactory.traverseSubTree(): child context "+
                           childRec.getCtxIndex()+" is not visited");
                        LOG._logger.debug("InMemoryFactory.traverseSubTree(): mark child context "+
                           childRec.getCtxIndex()+" as visited");
                    }
                    // The child is marked before recursing so that a cycle of contexts ends the
                    // recursion instead of looping forever. Recursion depth grows with the longest
                    // chain of unvisited contexts.
                    childRec.markVisited(true);
					if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("InMemoryFactory.traverseSubTree(): traverse sub tree from child context "+
                        childRec.getCtxIndex()+" (recursive)");
                    traverseSubTree(childRec);
                }
            }
        }
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.traverseSubTree(): leaving method");
    }
    /**
     *
     * This method unmarks all the contexts in the context table
     * @param
     *<code>none</code>
     */

    private void unmarkAllCtx()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.traverseSubTree(): unmark all contexts");

        CtxRec contextRec = null;
        Enumeration enumeration = _ctxTable.elements();
        while (enumeration.hasMoreElements()) {
            contextRec = (CtxRec)enumeration.nextElement();
            if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("InMemoryFactory.unmarkAllCtx(): mark context "+
                contextRec.getCtxIndex()+" as not visited");
            // Every record, clusters included, is reset so that list_all_roots starts from a clean
            // state.
            contextRec.markVisited(false);
        }
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.unmarkAllCtx(): leaving method");
    }
    /**
     *
     * Lists all the root contexts in the context table
     * @param
     * <code>none</code>
     * @return
     * String[] - contains all the root contexts
     */

    public synchronized String[] list_all_roots()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.list_all_roots(): list all roots");

        // Visited flags left over from an earlier call would hide contexts from both phases, so
        // they are cleared first. Holding this object's lock keeps two concurrent calls from
        // resetting each other's flags.
        unmarkAllCtx();

        CtxRec startRec = null;
        CtxRec contextRec = null;
        Enumeration enumeration = null;
        Vector rootList = new Vector();

        // The root record under key "2" must already be in the table, which createNSRootContext
        // ensures. The root is always the first entry in the returned array.
        startRec = (CtxRec)_ctxTable.get(Integer.toString(2));
        // Check all the contexts found in graph
        enumeration = _ctxTable.elements();

        // Each pass adds one start context as a root and marks everything reachable from it.
        // Searching then continues for an unvisited context with no parents that is not a cluster,
        // and the loop ends when none is left.
        do {
            if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("InMemoryFactory.list_all_roots(): a root is added into root list "+
                    startRec.getCtxIndex());
            rootList.addElement(Integer.toString(startRec.getCtxIndex()));
            if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("InMemoryFactory.list_all_roots(): mark context "+
                    startRec.getCtxIndex()+" as visited");
            startRec.markVisited(true);
            if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("InMemoryFactory.list_all_roots(): traverse sub tree from context "+startRec.getCtxIndex());
            traverseSubTree(startRec);

            startRec = null;
            // The enumeration created before the loop is shared by every pass of the do-while, so
            // it resumes where the previous search stopped and the table is scanned once in all. A
            // record skipped earlier is never needed later: it was skipped because it was already
            // visited, had a parent, or is a cluster, and it only changes by becoming visited.
            while (enumeration.hasMoreElements()) {
                contextRec = (CtxRec)enumeration.nextElement();
                if (contextRec.isVisited() == false &&
                    contextRec.getNoOfParents() == 0 && contextRec.isClusterCtx() == false) {
                    if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                        LOG._logger.debug("InMemoryFactory.list_all_roots(): context "+
                           contextRec.getCtxIndex()+" is not visited and has no parents");
                    startRec = contextRec;
                    break;
                }
            }
        } while (startRec != null);

        // Check for discovering cyclic islands which may be completely
        // disconnected from the root or have a vertex entering from other islands
        // Basically check for contexts which has not been  visited and has parents
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.list_all_roots(): check contexts which has not been "+
                " visited and has parents");
        // When this loop starts, every unvisited non-cluster context has at least one parent, so
        // it lies on a cycle or hangs below one that no parentless context reaches. The first such
        // context met becomes the island's root, and marking its subtree keeps the rest of that
        // island out of the list. Example: with 2→3, a parentless 4 and a detached cycle 5↔6, the
        // result is "2", "4", then whichever of "5" or "6" the table enumerates first.
        enumeration = _ctxTable.elements();
        while (enumeration.hasMoreElements()) {
            contextRec = (CtxRec)enumeration.nextElement();
            if (contextRec.isVisited() == false &&
                contextRec.isClusterCtx() == false) {
                if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("InMemoryFactory.list_all_roots(): a root is added into root list "+
                     " (cycluar island) "+contextRec.getCtxIndex());
                rootList.addElement(Integer.toString(contextRec.getCtxIndex()));
                if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("InMemoryFactory.list_all_roots(): mark context "+
                        contextRec.getCtxIndex()+" as visited");
                contextRec.markVisited(true);
                if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("InMemoryFactory.list_all_roots(): traverse sub tree from context "+
                       contextRec.getCtxIndex());
                traverseSubTree(contextRec);
            }
        }

        // Set up the array which to be returned to caller
        Enumeration e = rootList.elements();
        // The roots keep the order in which they were found: the root context, then parentless
        // contexts, then one entry per cyclic island.
        String roots[] = new String[rootList.size()];
        for (int inx=0; inx<rootList.size(); inx++)
            roots[inx] = (String)e.nextElement();

        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.list_all_roots(): leaving method");
        return roots;
    }

    public void setBaseFactory(BaseFactory baseFactory) {
      _baseFactory = baseFactory;
    }

    protected BaseFactory getBaseFactory() {
      return _baseFactory;
    }

    public void storeCriterion(String criterion, int type)
    {
        // Criteria are not kept by the in-memory store. The call only logs.
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryFactory.storeCriterion: not implemented");
    }
}
