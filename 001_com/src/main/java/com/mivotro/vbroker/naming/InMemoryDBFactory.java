package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.ServantActivatorHelper;

/**
 * The InMemoryDBFactory is an in-memory-based Database factory for NamingContext implementation.
 */
public class InMemoryDBFactory implements NamingContextFactoryDelegate {
    /**
     * The index counter is seeded with 2, the index reserved for the namespace root. Allocation
     * increments before use, so allocated indexes never reuse the root's.
     */
    public InMemoryDBFactory(String name) {
        _name = name;
        // The maps containing the datastructures for contexts
        _ctx_table = new java.util.Hashtable();
        _graph_table = new java.util.Hashtable();
        _cluster_table = new java.util.Hashtable();
        // Counter used to allocate context and cluster indexes
        _index_record = new IndexRecord("Context",2);
    }
    public void shutdown() {
        // Noop for this implementation
    }
    /**
     * Allocating the index and storing its record happen under the factory lock, so two callers
     * never get the same context index.
     */
    public synchronized NamingContextDelegate create_context() {
        return new InMemoryDBNamingContext(getIndexForContext(), this);
    }
    public void registerActivator(POA poa, BaseFactory base) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.registerActivator: Entering ");
        // install activator
        try {
            InMemoryDBActivator activator = new InMemoryDBActivator(this,base);
            // The activator is activated through the base factory's root POA, not the POA it
            // manages. The reference is then narrowed before being installed as that POA's servant
            // manager.
            poa.set_servant_manager(ServantActivatorHelper.narrow(base.rootPOA().servant_to_reference(activator)));
        }
        catch (Exception e) {
            // Failure is only printed, not rethrown. The caller continues with no servant manager
            // installed.
            System.err.println(" Error : unable to install in memory activator ");
            e.printStackTrace();
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.registerActivator: Leaving ");
     }

    public NamingContextDelegate getEntry(byte[] key) throws NotFound {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.getEntry: Entering ");
        NamingContextDelegate ctx = null;
        // Keys are the decimal context index as text; oid "7" looks up record "7". Each call
        // builds a new delegate that shares the stored CtxRecord.
        CtxRecord ctxRec = (CtxRecord)_ctx_table.get(new String(key));
        if (ctxRec != null) {
            ctx = new InMemoryDBNamingContext(Integer.toString(ctxRec.ctxIndex()), this);
            ((InMemoryDBNamingContext)ctx).ctxRecord(ctxRec);
        }
        else
            throw new NotFound(NotFoundReason.missing_node, new NameComponent[0]);
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.getEntry: Leaving ");
        return ctx;
    }

    public NamingContextDelegate getNSRootContext() {
        // Creates no record. A delegate for index 2 is returned even if createNSRootContext has
        // not run.
        String id = Integer.toString(2);
        return new InMemoryDBNamingContext(id, this);
    }

    public synchronized NamingContextDelegate createNSRootContext() {
        // check if root association already exists or not
        String id = Integer.toString(2);
        // Idempotent: the root record is stored only once. It is flagged as root and namespace
        // root, and not as a cluster.
        if (_ctx_table.get(id) == null) {
            // set up the record and save it
            store(2, 1, 1, 0);
        }
        return new InMemoryDBNamingContext(id, this);
    }

    /*
     *  Crude implementation; deletes all elements in graph table whose
     * type is not in ctx table
     *
     */
    public synchronized java.util.Vector remove_stale_contexts() {
        // Deletes graph edges whose target context index is no longer in the context table. It
        // returns each deleted edge's parent index, once per deleted edge, so duplicates are
        // possible.
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.remove_stale_contexts: Entering ");
        java.util.Vector allOids = new java.util.Vector();
        GraphRecord grRec = null;
        // Entries are removed while this Enumeration is walked. That relies on Hashtable
        // enumerations not being fail-fast; a collection iterator would throw
        // ConcurrentModificationException.
        Enumeration enumeration = _graph_table.elements();
        while (enumeration.hasMoreElements()) {
            grRec = (GraphRecord)enumeration.nextElement();
            // Types 2 and below are never treated as stale, so edges to the namespace root
            // survive.
            if (grRec.type() > 2 &&
                !_ctx_table.containsKey((new Integer(grRec.type())).toString())) {
                // type not in ctx table; we can delete this graph record
                // construct the key
                String key = grRec.parentCtxIndex() + "," + InMemoryDBNamingContext.keyPart(grRec.nameId()) +
                    "," + InMemoryDBNamingContext.keyPart(grRec.nameKind());
                // The key is rebuilt as "parent,nameId,nameKind", e.g. "3,foo,bar". It must match
                // the format the graph table is indexed by.
                _graph_table.remove(key);
                // record the parent context of the removed graph record
                allOids.addElement(new Integer(grRec.parentCtxIndex()));
            }
        } // loop ends
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.remove_stale_contexts: Leaving ");
        return allOids;
    }

    public void recursive_destroy(byte[] key) {}

    public org.omg.CORBA.Object[] search(byte[] base_ctx_id, NameComponent part, short depth, String kind) {
        return null;
    }

    /**
     * Recomputes the isRoot and hasNoParent flags on every call, then returns the index of each
     * context still marked as root.
     */
    public synchronized String[] list_all_roots() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.list_all_roots: Entering ");
        Enumeration enumeration = null;
        CtxRecord rec = null;
        Vector rootIds = null;
        // Basis of algo:  traverse all ctx records and determine
        //                 isRoot flag;  (use isClusterCtx flag)
        // initialize
        _initForList();
        // mark the contexts that have a parent
        _markParents();
        enumeration = _ctx_table.elements();
        while(enumeration.hasMoreElements()) {
            rec = (CtxRecord) enumeration.nextElement();
            // is a birth node; determined from the _markParents call above
            if (rec.hasNoParent() == 1 && rec.isRoot() == 1) {
                // traverse down to mark children not root
                _traverse(rec, rec);
            }
        }

        // second pass for contexts that have a parent but are still marked as root
        enumeration = _ctx_table.elements();
        // The second pass catches cycles with no outside parent. For edges 3->4 and 4->3, both
        // have a parent, so the first pass reaches neither. Here 3 marks 4 as not root and stays
        // root itself.
        while(enumeration.hasMoreElements()) {
            rec = (CtxRecord) enumeration.nextElement();
            if (rec.hasNoParent() == 0 && rec.isRoot() == 1) {
                // traverse down to mark children not root
                _traverse(rec, rec);
            }
        }
        // Step 2: collect all the roots
        enumeration = _ctx_table.elements(); rootIds = new Vector();
        while(enumeration.hasMoreElements()) {
            rec = (CtxRecord) enumeration.nextElement();
            // _initForList does not reset cluster records, so they keep the root flag they were
            // stored with. That flag is 0 from getIndexForCluster.
            if (rec.isRoot() == 1)
                rootIds.addElement(new Integer(rec.ctxIndex()).toString());
        }
        // convert to string and return array
        String [] roots = new String[rootIds.size()];
        int i = 0;
        enumeration = rootIds.elements();
        while(enumeration.hasMoreElements()) {
            roots[i++] = (String)enumeration.nextElement();
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.list_all_roots: Leaving ");
        return roots;
    }
    /**
     * Resets both flags to 1 on every non-cluster record before the parent and child marking.
     */
    private void _initForList() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory._initForList: Entering ");
        Enumeration enumeration;
        CtxRecord rec = null;
        // Set isRoot to true and hasNoParent to true for all located ctxs except those for cluster;
        enumeration = _ctx_table.elements();
        while(enumeration.hasMoreElements()) {
            // we dont do for cluster origin records
            rec = (CtxRecord) enumeration.nextElement();
            if (rec.isClusterCtx() != 1) {
                rec.isRoot(1);
                rec.hasNoParent(1);
            }
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory._initForList: Leaving ");
    }
    /**
     * Any edge whose type is 2 or more and names a stored context marks that context as having a
     * parent. This includes the root, index 2.
     */
    private void _markParents() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory._markParents: Entering ");
        Enumeration enumeration = _graph_table.elements();
        GraphRecord grec = null;
        CtxRecord rec = null;
        while(enumeration.hasMoreElements()) {
            grec = (GraphRecord)enumeration.nextElement();
            if (grec.type() >= 2) {
                rec = (CtxRecord)_ctx_table.get(new Integer(grec.type()).toString());
                if (rec != null) {
                    rec.hasNoParent(0);
                }
            }
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory._markParents: Leaving ");
    }
    /**
     * Depth-first marking from mrec. The walk never descends into namespace roots, into mrec
     * itself, or into records already marked not root. These stops end cycles and keep mrec a
     * root.
     */
    private void _traverse(CtxRecord mrec, CtxRecord rec) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory._traverse: Entering ");
        // recursive traversal down to mark isRoot false
        Enumeration enumeration = _getCtxs(rec.ctxIndex());
        GraphRecord grec = null;
        CtxRecord crec = null;
        while(enumeration.hasMoreElements()) {
            grec = (GraphRecord) enumeration.nextElement();
            crec = (CtxRecord)_ctx_table.get(new Integer(grec.type()).toString());
            // mark isRoot = false if not marked as false and not namespace root and not mine
            if (crec != null) {
                if (!(crec.isNamespaceRoot() == 1) &&
                    !(crec.ctxIndex() == mrec.ctxIndex()) && crec.isRoot() == 1) {
                    crec.isRoot(0);
                    _traverse(mrec, crec);
                }
            }
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory._traverse: Leaving ");
    }
    // Fetches the graph records whose key starts with ctxIndex
    private Enumeration _getCtxs(int ctxIndex) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory._getCtxs: Entering ");
        Enumeration keys = _graph_table.keys();
        String key = null;
        GraphRecord rec = null;
        Vector ctxs = new Vector();
        while(keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            if (key.startsWith(new Integer(ctxIndex).toString() + ",")) {
                rec = (GraphRecord)_graph_table.get(key);
                // Note : we exclude contexts of values less than or equal to 2
                if (rec.type() > 2)
                    ctxs.addElement(rec);
            }
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory._getCtxs: Leaving ");
        // A snapshot Vector is returned, so callers walk a fixed list of edges.
        return ctxs.elements();
    }

    /**
     * Contexts and clusters draw from one counter, so their indexes never collide. A counter at 5
     * stores record 6 (root 1, namespace 0, cluster 0) and returns "6".
     */
    public synchronized String getIndexForContext() {
        _index_record.value(_index_record.value() + 1);
        store(_index_record.value(), 1,0, 0);
        return Integer.toString(_index_record.value());
    }
    /**
     * Same counter as contexts. The record is stored with root 0 and cluster 1, which
     * list_all_roots and getClusters depend on.
     */
    public synchronized String getIndexForCluster() {
        _index_record.value(_index_record.value() + 1);
        store(_index_record.value(), 0,0,1);
        return Integer.toString(_index_record.value());
    }
    public synchronized Cluster[] getClusters(POA adapter) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.getClusters: Entering");
        Enumeration enumeration = _ctx_table.elements();
        CtxRecord ctx = null;
        org.omg.CORBA.Object obj = null;
        String clusterId;
        Vector clusterVector = new Vector();
        Cluster [] listOfClusters = null;
        while(enumeration.hasMoreElements()) {
            ctx = (CtxRecord)enumeration.nextElement();
            if (ctx.isClusterCtx() == 1) {
                // The oid is the decimal index in platform-charset bytes. The cluster activator
                // decodes it back with new String(oid).
                clusterId = new String(ctx.ctxIndex() + "");
                try {
                    obj = adapter.id_to_reference(clusterId.getBytes());
                    clusterVector.addElement(obj);
                }
                catch (Exception e) {
                    // A failing cluster is printed and skipped. The result holds only the
                    // references that resolved, and is an empty array when there are none.
                    System.err.println("Failure: in InMemoryDB getClusters operation! ");
                    e.printStackTrace();
                }
            }
        }
        enumeration = clusterVector.elements();
        org.omg.CORBA.Object objRef = null;
        listOfClusters = new Cluster[clusterVector.size()];
        int i=0;
        while(enumeration.hasMoreElements()) {
            objRef = (org.omg.CORBA.Object)enumeration.nextElement();
            Cluster cluster = com.mivotro.vbroker.CosNamingExt.ClusterHelper.narrow(objRef);
            listOfClusters[i++] = cluster;
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.getClusters: Leaving");
        return listOfClusters;
    }
    public void registerActivatorForCluster(POA poa, BaseFactory base) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.registerActivatorForCluster: Entering");
        // install cluster activator
        try {
            InMemoryDBClusterActivator clusterAct = new InMemoryDBClusterActivator(this, base);
            // The cluster activator is activated through the root POA, then installed on the given
            // POA. Failure is printed and not rethrown.
            poa.set_servant_manager(ServantActivatorHelper.narrow(base.rootPOA().servant_to_reference(clusterAct)));
        }
        catch (Exception e) {
            System.err.println("Error : Unable to install Cluster InMemoryDB activator ");
            e.printStackTrace();
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBFactory.registerActivatorForCluster: Leaving");
    }
    //================================================
    // INTERNAL INTERFACE
    // ================================================
    private synchronized void store(int index, int root, int namespace, int cluster) {
        // populate the ctx table
        CtxRecord rec = new CtxRecord(index, root, namespace, cluster);
        // Storing the same index again replaces the earlier record.
        _ctx_table.put(Integer.toString(index), rec);
    }
    public void storeCriterion(String criterionName, int criterionValue) {
        System.out.println("InMemoryDBFactory.storeCriterion: not implemented");
    }
    //API to store the base factory instance for future reference
    public void setBaseFactory(BaseFactory base) {
        _baseFactory = base;
    }
    // ================================================
    // instance variables
    // ================================================
    // store of the DB contexts:
    // ctx table is indexed by the ctx oid
    public java.util.Hashtable _ctx_table;
    // edges between nodes (ctx) and names are stored in this structure
    // the entries are indexed by <parent ctx oid, name-component-id, name-component-kind>
    public java.util.Hashtable _graph_table;
    // cluster table
    public java.util.Hashtable _cluster_table;
    // index record used to allocate context and cluster indexes
    public IndexRecord _index_record;

    private String _name; // name of this factory
    private BaseFactory _baseFactory = null; //reference to the base factory
}
