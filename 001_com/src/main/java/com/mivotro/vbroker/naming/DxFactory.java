package com.mivotro.vbroker.naming;

import com.borland.datastore.DataStore;
import com.borland.datastore.DataStoreConnection;
import com.borland.datastore.TxManager;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.ServantActivatorHelper;

/**
 * Naming context factory that keeps the naming graph in a DataStore. A context is identified by an
 * integer index, passed around as decimal text. CTX_TYPE values used here: 0 visited, 1 new or
 * unvisited, 2 the root as first stored, 3 cluster.
 */
public class DxFactory implements NamingContextFactoryDelegate {

    private String _name = null;
    ORB _orb = null;
    /**
     * Index of the name space root. getIndex never hands out 1 or 2.
     */
    private final int INIT_CTX_INDEX = 2;
    private final String CTX_TYPE = "CTX_TYPE";

    // Datastore tables
    DxGraphTable _graphTable = null;
    DxCtxTable _ctxTable = null;
    DxIndexTable _indexTable = null;
    DxClusterTable _clusterTable = null;

    DataStore namingStore = null;
    BaseFactory _baseFactory = null;

    /**
     * Reads login name, password and file name from the ORB properties. Any DataSetException
     * becomes CannotProceed. _orb is set before the datastore setup.
     */
    DxFactory (String name, ORB orb) throws CannotProceed {

        if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		LOG._logger.debug("DxFactory.DxFactory(): Going to connect the datastore");
        }

        _name = name;
        _orb = orb;

        String userName = null;
        String password = null;
        String fileName = null;

        try {

            // retrieve the properties

            PropertyManager propManager = ((com.mivotro.vbroker.orb.ORB)orb)
                                       .getPropertyManager();
            userName = propManager.getString("vbroker.naming.loginName");
            password = propManager.getString("vbroker.naming.loginPwd");
            fileName = propManager.getString("vbroker.naming.url");
            DataStore store = new DataStore();
            TxManager txMgr = new TxManager();
            if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxGraphTable.DxGraphTable(): open datastore to set TxnManager");
            }
            store.setFileName(fileName);
            store.setUserName(userName);
            store.setPassword(password);
            store.setTxManager(txMgr);
            // Per the debug message above, this open and close only sets up the transaction
            // manager on the store file. The connection below is a separate object opened on the
            // same file.
            store.open();
            store.close();
            namingStore = store;

	    // reconnect with DataStoreConnection
            DataStoreConnection connection = new DataStoreConnection ();
            connection.setFileName(fileName);
            connection.setUserName(userName);
            connection.setPassword(password);
            connection.open();

            // check if this is a datastore creation
            boolean schemaExists;
            try {
                schemaExists = connection.tableExists("VBINS_INDEX_TBL");
            } catch (DataSetException ex) {
                connection.close();
                throw ex;
            }
            if (schemaExists) {
                // there is already a naming schema,
                // we may try to convert the schema, if necessary
                connection.close();
                // The existing schema branch closes the connection first, because convertSchema
                // opens its own JDBC connection to the same file. The four table wrappers are
                // created after either branch.
                convertSchema (fileName, userName, password);
            } else {
                connection.close();
            }
            // create all tables
            _graphTable = new DxGraphTable(orb, "VBINS_GRAPH_TBL");
            // Table names are fixed. The index counter lives in VBINS_META_TBL.
            _ctxTable = new DxCtxTable(orb, "VBINS_CTX_TBL");
            _indexTable = new DxIndexTable(orb, "VBINS_META_TBL");
            _clusterTable = new DxClusterTable(orb, "VBINS_CLUSTER_TBL");

        } catch (DataSetException ex) {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            {
                LOG._logger.debug("Cannot open datastore "+fileName);
                ex.printStackTrace();
            }
            // CannotProceed carries no context and an empty rest of name.
            throw new CannotProceed(null,  new NameComponent[0]);
        }
        catch (CannotProceed ex)
        {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            {
                LOG._logger.debug("Fatal Error: cannot initialize/connect to datastore");
                LOG._logger.debug("Shutting down naming service");
            }
            throw ex;
        }

        if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        {
            LOG._logger.debug("DxFactory.DxFactory(): leaving method");
        }
    }

    /**
     * Requires all four table wrappers to be non-null. The DataStore set up by the constructor is
     * shut down only after all four are finalized.
     */
    public void finalize() {
        if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.finalize(): going to destroy DxFactory");
        }
	_graphTable.finalize();
	_ctxTable.finalize();
	_indexTable.finalize();
	_clusterTable.finalize();

	try {
            namingStore.shutdown();
            if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.finalize(): leaving method");
            }
        } catch (DataSetException ex) {
            System.err.println("Cannot properly shutdown datastore");
	}
    }

    public void shutdown() {
         // Shutdown is the same work as finalize, called directly.
         finalize();
    }

    public NamingContextDelegate getNSRootContext() {
        // return the correct context
	if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.getNSRootContext(): return the name space root context");
        }

        // No datastore lookup is done here; the root context object is built from index 2 alone.
        return new DxContext(INIT_CTX_INDEX, this);
    }

    public NamingContextDelegate createNSRootContext() {
        if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.createNSRootContext(): going to create name space root");
        }
	try {
            // register the root context under its initial index
            if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.createNSRootContext(): store name space root into datastore");
            }
            // The root is stored with type 2 under index 2. Because storeContext keeps existing
            // rows, repeated calls are harmless.
            storeContext(INIT_CTX_INDEX, INIT_CTX_INDEX);
	} catch ( CannotProceed ex) {
            System.err.println("Cannot create name space root");
            // Failure is reported as null, not as an exception.
            return null;
	}

	if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.createNSRootContext(): leaving method");
        }

	return new DxContext(INIT_CTX_INDEX, this);
    }

    /**
	    Utility method to restore current position for given table
    */

    private synchronized void restoreRowPos(TableDataSet tbl, int pos) {
	// Errors are printed, not thrown, so a restore in a finally block never replaces the method's
	// own result or exception.
	try {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.restoreRowPos(): restore the row position to "+pos);
            }
            tbl.goToRow(pos);
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.restoreRowPos(): leaving method");
            }
        } catch (DataSetException ex) {
	    System.err.println("DataSet exception during restore row position " + ex);
	    ex.printStackTrace();
	}
    }

    /**
	    register Activator(ServantActivator) to be used by Persistent
	    Reference to activate a Servant by ID.
    */
    public void registerActivator(POA poa, BaseFactory baseFactory) {

        if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.registerActivator(..): Creating DxActivator to register factory");
        }
        try {
            // The activator is reached through a reference from the root POA. Any failure is
            // printed and swallowed, which leaves poa without this servant manager.
            DxActivator memActivator = new DxActivator(this, baseFactory);
            poa.set_servant_manager(ServantActivatorHelper.narrow(
                    baseFactory.rootPOA().servant_to_reference(memActivator)));
            if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.registerActivator(): leaving method");
            }

        } catch (Exception e) {
            System.err.println(" Error : unable to install memory activator ");
            e.printStackTrace();
        }
    }


    public synchronized NamingContextDelegate getEntry(byte[] id)
	throws NotFound {

	// Object ids are the decimal text of a context index, for example the bytes of "17" give 17.
	// Non-digit ids throw NumberFormatException rather than NotFound.
	int index = Integer.parseInt(new String(id));
        if ( LOG._logger !=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.getEntry(): getEntry for context (id "+index+")");
        }
	TableDataSet ctxTable = _ctxTable.getTable();

	// get row
	synchronized( ctxTable ) {
            try {
                // rowExists moves this table's cursor, and it is not restored here. The lock on
                // ctxTable keeps other callers that synchronize on it from moving the cursor
                // meanwhile.
                if ( !rowExists(ctxTable, "CTX_INDEX", index)) {
                    throw new NotFound(NotFoundReason.missing_node,
					new NameComponent[0]);
                }
                if ( LOG._logger !=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                   LOG._logger.debug("DxFactory.getEntry(): leaving method");
                }
                // create and return the naming context
                return new DxContext(index, this);
            } catch (DataSetException ex) {
                System.err.println("DataSet Exception during retrieve context from datastore " + ex);
                ex.printStackTrace();
                // A datastore error is reported to the caller the same way as an absent context.
                throw new NotFound(NotFoundReason.missing_node,
			    new NameComponent[0]);
            }
	}
    }

    /**
     * This method searches the naming graph for context bindings
     * (type 3) whose referenced context index no longer exists in
     * the context table, and deletes those bindings.
     *
     * @return Vector containing the parent context index of each
     * removed binding.
     */

    public synchronized Vector remove_stale_contexts() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.remove_stale_contexts(): remove stale context");
        }

        Vector vector = new Vector();

        int oldRowPos = 0, newRowPos = 0;
        TableDataSet namingGraph = _graphTable.getTable();
        TableDataSet namingCtx = _ctxTable.getTable();

        int parent_ctx_index;
        int type;
        String reference_index;

        String[] columnNames = new String[1];
        columnNames[0] = new String("CTX_INDEX");

        DataRow row = null;

        try {
            // Search key for CTX_INDEX lookups in the context table; it is refilled for each
            // binding.
            row = new DataRow(namingCtx, columnNames);
            oldRowPos = namingGraph.getRow();
            namingGraph.first();

            // After deleteRow the loop does not call next(). It relies on the cursor already
            // sitting on the row that followed the deleted one, so no row is skipped.
            while ( namingGraph.inBounds() ) {
		type = namingGraph.getInt("TYPE");
		parent_ctx_index = namingGraph.getInt("PARENT_CTX_INDEX");

		// for ctx node(type 3) only search in the namepsace context table for stale context index
		if ( type == 3 ) {
		    reference_index = namingGraph.getString("REFERENCE");
		    newRowPos = namingCtx.getRow();
		    namingCtx.first();
		    // REFERENCE holds a context index as decimal text. A non-numeric value throws
		    // NumberFormatException, which the DataSetException handler does not catch.
		    row.setInt("CTX_INDEX", Integer.parseInt(reference_index));
		    if (!namingCtx.locate(row, 32)) {  // did not find a ctx with that index
                        // The commit right after each deletion makes every removal durable on its
                        // own. The rollback in the catch can undo only work since the last commit.
                        namingGraph.deleteRow();
			// reorganize the naming schema: commit the changes
			namingGraph.getStore().commit();
			// Each stale binding adds its parent index, so a parent appears once for every stale
			// binding it held.
			vector.addElement(new Integer(parent_ctx_index));
		    } else {
			namingGraph.next();
		    }
                    // restore to the original position
                    restoreRowPos(namingCtx, newRowPos);
                } else {
		    namingGraph.next();
		}
            } // While loop

            if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.remove_stale_contexts(): leaving method");
            }
        } catch (DataSetException ex) {
            System.err.println("DataSet exception during remove_stale_contexts" + ex);
            ex.printStackTrace();
            try {
                namingGraph.getStore().rollback();
            } catch (DataSetException e) {
                System.err.println("DataSet exception during rollback" + e);
                e.printStackTrace();
            }
        } finally {
	    restoreRowPos(namingGraph, oldRowPos);
        }
	return vector;
    }

    public void recursive_destroy(byte[] index, String name) {
    }

    public org.omg.CORBA.Object[] search(byte[] index, NameComponent st, short num, String s) {
	return null;
    }

    /**
     * This method traverses the NamingGraph table and marks the
     * DxContexts that it traverses as visited in the NamingContext
     * table.
     *
     * @param parent_ctx_index is the node whose subtree has to be
     *       visited.
     */

    private void traverseSubTree(int parent_ctx_index) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.traverseSubTree(): traverseSubTree "+parent_ctx_index);
        }
	// objects and context at this level

	// old row position in the database
	int oldRowPos = 0;
	// Children of parent_ctx_index not yet visited, in graph-table order.
	Vector vector  = new Vector();

	DataRow row = null;
	TableDataSet namingGraph = _graphTable.getTable();

	try {

	    // CTX_INDEX to be located in naming graph table
	    String[] columnNames = new String[1];
	    columnNames[0] = new String("PARENT_CTX_INDEX");

	    row = new DataRow(namingGraph, columnNames);
	    row.setInt("PARENT_CTX_INDEX", parent_ctx_index);
	    oldRowPos = namingGraph.getRow();

	    namingGraph.first();

	    // locate the first entry with parent_ctx_index as
	    // PARENT_CTX_INDEX
	    if (namingGraph.locate(row, 32)) {
                // Only the first match is handled here; the loop below handles the rest.
                int type = namingGraph.getInt("TYPE");
                String index = null;
                if (type == 3) { // it is a context
                    index = namingGraph.getString("REFERENCE");
                    if ( !nodeVisited(Integer.parseInt(index))) {
                        vector.addElement(new Integer(Integer.parseInt(index)));
                    }
                }
            }
            while (namingGraph.locate(row, 2)) {
                if (namingGraph.getInt("TYPE") == 3) { // it is a context
                    int index = Integer.parseInt(namingGraph.getString("REFERENCE"));
                    // if the context has not been visited
                    if ( !nodeVisited(index)) {
                        vector.addElement(new Integer(index));
                    }
                }
            }
		// restore to the original position
            restoreRowPos(namingGraph, oldRowPos);

            // Children are gathered first and walked afterwards, so the locate loop above never
            // runs while a recursive call is moving the graph cursor. A child bound twice under
            // one parent is collected twice; its second walk finds its descendants already marked
            // and adds nothing.
            Enumeration en = vector.elements();
            while (en.hasMoreElements()) {
                Integer ctx_index = (Integer)en.nextElement();
                // mark the context visited
                markVisited(ctx_index.intValue());
                // Marking the child before descending is what stops cycles: a context reached
                // again through another binding is already type 0, so nodeVisited excludes it and
                // the recursion ends.
                traverseSubTree(ctx_index.intValue());
            }

            if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.traverseSubTree(): leaving method");
            }

        } catch (DataSetException ex) {
            System.err.println("DataSet exception during traverseSubTree");
            ex.printStackTrace();
        } finally {
            restoreRowPos(namingGraph, oldRowPos);
        }
    }

    /**
     * Utility function to determine if a naming context with the
     * passed index has any parents. This is used to determine
     * whether it is safe to traverse the naming graph starting from
     * a naming context with the passed context index.
     *
     * @param ctx_index
     * @return true if no naming graph entry is found for
     *        <param>ctx_index</param>.
     */

    private boolean hasNoParents(int ctx_index) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.hasNoParents(): check if it has parents "+ctx_index);
        }
	int oldRowPos = 0;
	DataRow row = null;
	TableDataSet namingGraph = null;

        try {

           namingGraph = _graphTable.getTable();
           oldRowPos = namingGraph.getRow();

           String[] columnNames = new String[1];
           columnNames[0] = new String("REFERENCE");

           row = new DataRow(namingGraph, columnNames);
           // The search value is ctx_index as decimal text and the searched column is REFERENCE.
           row.setString("REFERENCE", Integer.toString(ctx_index));

           namingGraph.first();

           if (namingGraph.locate(row, 32)) {
               if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                   LOG._logger.debug("DxFactory.hasNoParents(): leaving method return false");
               }
               return false;
           } else {
               if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                   LOG._logger.debug("DxFactory.hasNoParents(): leaving method return true");
               }
               return true;
           }

        } catch (DataSetException ex) {
            System.err.println("DataSet exception during hasNoParents()");
            ex.printStackTrace();
            // On error this reports the context as having parents, which keeps it out of the
            // parentless-root pass of list_all_roots.
            return false;
        } finally {
            restoreRowPos(namingGraph, oldRowPos);
        }
    }

    /**
     * Utility function to determine if a naming context with the
     * passed index has been visited. That is if the
     * <code>ctx_type</code> of the naming context with the
     * passed <code>ctx_index</code> is 0, 2 or 3.
     * A context that is not found counts as visited.
     */

    private boolean nodeVisited(int ctx_index) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.nodeVisited(): nodeVisited checking "+ctx_index);
        }
	int oldRowPos = 0;
	DataRow row = null;
	TableDataSet namingCtx = null;

        try {
          namingCtx = _ctxTable.getTable();
          oldRowPos = namingCtx.getRow();
          String[] columnNames = new String[1];
          columnNames[0] = new String("CTX_INDEX");
          row = new DataRow(namingCtx, columnNames);
          row.setInt("CTX_INDEX", ctx_index);

          namingCtx.first();

          if (namingCtx.locate(row, 32)) {
              int ctxType = namingCtx.getInt("CTX_TYPE");
              // Types 0 (marked), 2 (the root as stored by createNSRootContext) and 3 (clusters)
              // all count as visited. Such contexts are never collected as children or picked as
              // roots by the scan.
              if ((ctxType == 0) ||
                    (ctxType == 2) ||
                    (ctxType == 3)) {
                  if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                      LOG._logger.debug("DxFactory.nodeVisited(): leaving method return true");
                  }
                  return true;
              }
              if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                  LOG._logger.debug("DxFactory.nodeVisited(): leaving method return false");
              }
              return false;
          } else {
              if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                  LOG._logger.debug("DxFactory.nodeVisited(): the node with index "+
                      ctx_index+" is not found");
                  LOG._logger.debug("DxFactory.nodeVisited(): leaving method return false");
              }
              return true;
          }

        } catch (DataSetException ex) {
            System.err.println("DataSet exception during nodeVisited()");
            ex.printStackTrace();
            // On a lookup error the context counts as visited, so the traversal skips it instead
            // of descending into it.
            return true;
        } finally {
            restoreRowPos(namingCtx, oldRowPos);
        }
    }

    /**
     * Utility function to mark a table row as visited.
     */

    private void markVisited(int ctx_index) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.markVisited(): mark visited "+ctx_index);
        }
	int oldRowPos = 0;
	DataRow row = null;
	DataRow updateRow = null;
	TableDataSet namingCtx = null;

	try {

	    namingCtx = _ctxTable.getTable();
	    oldRowPos = namingCtx.getRow();

	    String[] columnNames = new String[1];
	    columnNames[0] = new String("CTX_INDEX");

	    row = new DataRow(namingCtx, columnNames);
	    row.setInt("CTX_INDEX", ctx_index);

	    namingCtx.first();

	    if (namingCtx.locate(row, 32)) { // change its type
		// The update carries only CTX_INDEX and CTX_TYPE. Any earlier type is replaced by 0,
		// including 2 for the root and 3 for a cluster once they are passed here.
		updateRow = new DataRow(namingCtx);
		updateRow.setInt("CTX_INDEX", ctx_index);
		updateRow.setInt(CTX_TYPE, 0);
		// Committed per context, so a later failure in the same traversal does not undo marks
		// already written.
		namingCtx.updateRow(updateRow);
		namingCtx.getStore().commit();
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.markVisited(): mark context "+
                            ctx_index+" as visited");
                    LOG._logger.debug("DxFactory.markVisited(): leaving method");
                }

            }
        } catch (DataSetException ex) {
            System.err.println("DataSet exception during markVisited()"+ex);
            ex.printStackTrace();
            // undo update
            try {
                namingCtx.getStore().rollback();
            } catch (DataSetException e) {
                System.err.println("DataSet exception during rollback"+e);
                e.printStackTrace();
            }
        } finally {
            restoreRowPos(namingCtx, oldRowPos);
        }
    }

    /**
     * At the beginning of doing the depth first search
     * all visited naming contexts (type 0) are reset
     * to unvisited (type 1). This method does that.
     */
    private void unmarkAllCtx() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.unmarkAllCtx(): unmark all contexts in the context table");
        }
        int oldRowPos = 0;
        DataRow updateRow = null;
        TableDataSet namingCtx = null;

        try {
            namingCtx = _ctxTable.getTable();
            oldRowPos = namingCtx.getRow();
            namingCtx.first();
            int ctx_type;
            int ctx_index;

            String[] columnNames = new String[2];
            columnNames[0] = new String("CTX_INDEX");
            columnNames[1] = new String("CTX_TYPE");

            while (namingCtx.inBounds()) {
                ctx_index = namingCtx.getInt("CTX_INDEX");
                ctx_type = namingCtx.getInt("CTX_TYPE");
                // Only type 0 is reset to 1. Types 2 and 3 are left unchanged by this method.
                if (ctx_type == 0) {
                    // change its type to be UNVISITED
                    updateRow = new DataRow(namingCtx);
                    updateRow.setInt("CTX_INDEX", ctx_index);
                    updateRow.setInt(CTX_TYPE, 1);
                    namingCtx.updateRow(updateRow);
                    namingCtx.getStore().commit();
                    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        LOG._logger.debug("DxFactory.unmarkAllCtx(): unmark context "+
                            ctx_index+" to non-visited");
                    }
                    }
                    // next() runs for every row, whether or not it was updated.
                    namingCtx.next();
                }
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.unmarkAllCtx(): leaving method");
            }
        } catch (DataSetException ex) {
            System.err.println("DataSet exception during markVisited()");
            try {
                namingCtx.getStore().rollback();
            } catch (DataSetException e) {
                System.err.println("DataSet exception during rollback"+e);
                e.printStackTrace();
            }

        } finally {
            restoreRowPos(namingCtx, oldRowPos);
        }
    }

    /**
    * This method does a depth first search on the context graph
    * of the Naming Service and returns the indices of the
    * <code>NamingContexts</code> that are roots of the graph.
    * <p>
    * To do this, all contexts in the NamingContext table are first
    * marked unvisited. The traversal starts with the Naming Root
    * context (index: 2), then continues with each unvisited context
    * that has no parents, and finally with every context still
    * left unvisited.
    * <p>
    *
    */

    public synchronized String[] list_all_roots() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.list_all_roots(): list all roots");
        }

	int i;
        int oldRowPos = 0;

        int ctx_index;
        int namespaceCtx;

	Vector vector = new Vector();
	TableDataSet namingCtx = _ctxTable.getTable();

        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.list_all_roots(): unmark all contexts");
        }
        // The reset commits row by row before the traversal starts. A traversal that fails later
        // leaves the marks it has already written.
        unmarkAllCtx();

        // depth first search

        try {

            namespaceCtx = INIT_CTX_INDEX;

            oldRowPos = namingCtx.getRow();
            namingCtx.first();

            do {
	    // NAMING ROOT is always a start point no matter whether it
	    // has parents or not
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.list_all_roots(): context "+namespaceCtx+
                    " is added into root list");
            }
            // The root index is always listed first, whether or not anything binds to it.
            vector.addElement(Integer.toString(namespaceCtx));
	    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.list_all_roots(): mark context "+namespaceCtx+
                        "to be visited");
                }
            markVisited(namespaceCtx);
	    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.list_all_roots(): traverse the subtree from context "+
                        namespaceCtx);
                }
            traverseSubTree(namespaceCtx);
            // 0 is the stop sentinel. The do-while repeats only if the scan below finds an
            // unvisited context with no parents, so a context whose index is 0 would also end the
            // loop.
            namespaceCtx = 0;  // stays 0 unless another root is found below

            // The scan does not restart from the first row on each pass. It resumes after the last
            // root found, because nodeVisited, hasNoParents, markVisited and traverseSubTree all
            // restore the context table cursor they move.
            while (namingCtx.inBounds()) {  // scan through naming context table
                // try to find the next context with no parents(in-degree == 0)

                ctx_index =  namingCtx.getInt("CTX_INDEX");
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.list_all_roots(): check if context "+ctx_index+
                        " has been visited or has any parents");
                }
		if ( !nodeVisited(ctx_index) && hasNoParents(ctx_index)) {
                    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        LOG._logger.debug("DxFactory.list_all_roots(): context "+ctx_index+
                            " has not been visited and has no parents");
                    }
		    namespaceCtx = ctx_index;
		    // Step past the new root before breaking, so the next pass continues with the
		    // following row instead of testing this one again.
		    namingCtx.next();
		    break;
                }
                namingCtx.next();
            }

        } while (namespaceCtx != 0);

        // find the roots which has a parent pointing to them
	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.list_all_roots(): get the list of root whose has parents");
        }
        // Second pass: whatever is still unvisited was not reached from any root found above. Each
        // context added here has its subtree marked at once, so later members of the same group
        // are not added as separate roots.
        namingCtx.first();
        while (namingCtx.inBounds()) {
	    ctx_index =  namingCtx.getInt("CTX_INDEX");
	    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.list_all_roots(): check if the context "+ctx_index+
                        " has been visited");
                }
	    if ( !nodeVisited(ctx_index) ) {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.list_all_roots(): add context "+ctx_index+
                        " into the root list");
                }
		vector.addElement(Integer.toString(ctx_index));
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.list_all_roots(): mark context "+ctx_index+
                        " as being visited");
                }
		markVisited(ctx_index);
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.list_all_roots(): traverse the subtree from context "+
                        ctx_index);
                }
		traverseSubTree(ctx_index);
	    }
            namingCtx.next();
        }
	// convert the vector of root to array of roots
        Enumeration en = vector.elements();

        // Copy to an array in the order the roots were found.
        int size = vector.size();
        String[] roots = new String[size];
        for (i=0; i<size; i++)
            roots[i] = (String)en.nextElement();
        if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.list_all_roots(): leaving method");
        }
        return roots;
        } catch (DataSetException ex) {
            System.err.println("DataSet exception during list_all_roots");
            ex.printStackTrace();
            // Null signals a datastore error; an empty graph still yields at least the root index.
            return null;
        } finally {
            restoreRowPos(namingCtx, oldRowPos);
        }
    }

    /**
     * This method is used to locate the next
     * index to be associated with a DxContext.
     *
     * @return an available index that should uniquely
     * identify this context.
     */

    private synchronized String getIndex() throws CannotProceed {

        TableDataSet indexTable = _indexTable.getTable();
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.getIndex(): retrieve index for context from index table");
            }

        // read column TYPE from the table with content: CTX_INDEX
        synchronized (indexTable) {
            try {
                indexTable.first();
                String name = new String("TYPE");
                DataRow row = new DataRow(indexTable, name);
                row.setString("TYPE", "CTX_INDEX");
                if (!indexTable.locate(row, 32)) {
                    System.err.println("There is not index in the index table");
                    throw new CannotProceed(null, new NameComponent[0]);
                } else {
                    // Worked numbers: a stored value of 0 yields 3, skipping 1 and the root index
                    // 2. A stored value of 5 yields 6. The stored value then becomes the returned
                    // index.
                    int index = indexTable.getInt("INDEX_VALUE" );
                    index++;
                    if ( index == 1 ) {
                        index = 3;
                    }
                    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        LOG._logger.debug("DxFactory.getIndex(): the index used for nex context is "+
                            index);
                    }
                    // store the updated value back to the table
                    DataRow updateRow = new DataRow (indexTable);
                    updateRow.setString("TYPE", "CTX_INDEX");
                    updateRow.setInt("INDEX_VALUE", index);
                    // The new counter value is committed before the index is returned. An index is
                    // therefore used up even if the caller then fails to store its context.
                    indexTable.updateRow(updateRow);
                    // reorganize the naming schema: commit the changes
                    indexTable.getStore().commit();
                    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        LOG._logger.debug("DxFactory.getIndex(): leaving method");
                    }
                    return Integer.toString(index);
                }
            } catch (DataSetException ex) {
                System.err.println("DataSet exception during retrieve index from index table "
                                       + ex);
                ex.printStackTrace();
                try {
                    indexTable.getStore().rollback();
                } catch (DataSetException e1) {
                    System.err.println("DataSet exception during rollback "+ ex);
                    e1.printStackTrace();
                    // Both the failed rollback and the normal path end in CannotProceed, so
                    // callers never get an index after a DataSetException.
                    throw new CannotProceed(null, new NameComponent[0]);
                }
                throw new CannotProceed(null, new NameComponent[0]);
           }
       }
    }

    /**
     * This method is used to identify a cluster context by string
     * representation.
     *
     */
    public String getIndexForCluster() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.getIndexForCluster(): retrieve index for cluster");
            }
        try {
            // Type 3 makes this index visible to getClusters and makes nodeVisited treat it as
            // visited. Null is returned on failure.
            int index = Integer.parseInt( getIndex());
            // the index is identifying a new cluster, which is empty yet
            // indicate this by storing it with type 3
            // into the naming context table.
            storeContext(index, 3);
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.getIndexForCluster(): leaving method");
            }
            return new String(String.valueOf(index));

        } catch (CannotProceed ex) {
            System.err.println("DataSet exception during get index for cluster");
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * This method is used to identify a naming context by string representation.
     *
     */
    public String getIndexForContext() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.getIndexForContext(): retrieve index for context");
            }
        try {
            // Type 1 marks a new, still empty context as unvisited. Null is returned on failure.
            int index = Integer.parseInt( getIndex());
            // the index is identifying a new context, which is empty yet
            // indicate this by storing it with type 1
            // into the naming context table.
            storeContext(index, 1);
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.getIndexForContext(): leaving method");
            }
            return new String(String.valueOf(index));

        } catch (CannotProceed ex) {
            System.err.println("DataSet exception during get index for context");
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * register Activator(ServantActivator) to be used by Persistent
     * Reference to activate a Servant by ID.
     * This ServantActivator is for Clustering.
     */
    public void registerActivatorForCluster(POA poa, BaseFactory baseFactory) {

        if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxFactory.registerActivatorForCluster(..): Creating DxClusterActivator to register cluster factory");
        }
        try {
            // Same registration as registerActivator, but with the cluster activator. Failures are
            // likewise printed and swallowed.
            DxClusterActivator memActivator = new DxClusterActivator(this, baseFactory);
            poa.set_servant_manager(ServantActivatorHelper.narrow(
                     baseFactory.rootPOA().servant_to_reference(memActivator)));
            if ( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.registerActivatorForCluster(): leaving method");
            }

        } catch (Exception e) {
            System.err.println(" Error : unable to install memory activator ");
            e.printStackTrace();
        }
    }

    /**
     * Returns references to all clusters (context type 3) stored
     * in the context table.
     *
     */
    public synchronized Cluster[] getClusters(POA rootPOA) {

        TableDataSet naming = _ctxTable.getTable();
        int oldRowPos = 0;
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.getCluster(): get all clusters");
        }
        // Locking the table keeps other users that synchronize on it from moving the cursor
        // between the locate calls.
        synchronized (naming) {
            try {
                Vector refs = new Vector();

                oldRowPos = naming.getRow();
                String name = new String(CTX_TYPE);
                DataRow row = new DataRow(naming, name);
                row.setInt(CTX_TYPE, 3);

                naming.first();

                org.omg.CORBA.Object ref = null;
                // there is an entry in the table
                if (naming.locate(row, 160)) {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.getCluster(): first entry exists");
            }
                    int key = naming.getInt("CTX_INDEX");
                    String ctx_idx = Integer.toString(key);

                // Activate the servant and add it to the servant list
                try {
                    // The object id is the decimal index as bytes, the same form getEntry parses
                    // back. A failed conversion is printed and skipped, so the returned array can
                    // be shorter than the number of type 3 rows.
                    ref = rootPOA.id_to_reference(ctx_idx.getBytes());
                    refs.addElement(ref);
                } catch (Exception e) {
                    System.err.println("Exception during convert id to reference "+e);
                    e.printStackTrace();
                }

                while (naming.locate(row, 130)) {
                    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        LOG._logger.debug("DxFactory.getCluster(): more than one entry exists");
                    }
                    key = naming.getInt("CTX_INDEX");
                    ctx_idx = Integer.toString(key);
                    try {
                        ref = rootPOA.id_to_reference(ctx_idx.getBytes());
                        refs.addElement(ref);
                    } catch (Exception e) {
                        System.err.println("Exception during covert id to reference "+e);
                        e.printStackTrace();
                    }
                }
            }
            Enumeration en = refs.elements();
            ref = null;
            Cluster[] clusters = new Cluster[refs.size()];
            int i = 0;

            while (en.hasMoreElements()) {
                ref = (org.omg.CORBA.Object) en.nextElement();
                // Each reference is narrowed to Cluster, and the array is filled in table order.
                Cluster clu = ClusterHelper.narrow(ref);
                clusters[i++] = clu;
            }

            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.getCluster(): leaving method");
            }
            return clusters;
        } catch (DataSetException ex) {
            System.err.println("DataSet exception during get clusters "+ex);
            ex.printStackTrace();

            return null;
        } finally {
            try {
                // The position is restored here directly rather than through restoreRowPos.
                naming.goToRow(oldRowPos);
            } catch (DataSetException e) {
                System.err.println("DataSet exception during restore row position "+e);
                e.printStackTrace();
            }
        }
      }
    }


    /**
     * Stores a context into the context table unless a row with the
     * same context index already exists.
     *
     * @param index index of the context.
     * @param type type stored in the CTX_TYPE column.
     */

    private synchronized void storeContext(int index, int type)
	throws CannotProceed {
	// The finally block always leaves the cursor on row 1, not on the position held before the
	// call.
	int nullRowPos = 1;

	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.storeContext(): store context into context table");
            }

        TableDataSet tbl = _ctxTable.getTable();

	// store the context index and context type into the context table
	synchronized (tbl) {
	    try {

		// An existing index is left as it is, and its type is not updated. Calling
		// createNSRootContext a second time therefore changes nothing.
		if (rowExists(tbl, "CTX_INDEX", index)) {
                    if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        LOG._logger.debug("DxFactory.storeContext(): the context index "+
                            index+" has existed in the datastore");
                    }
                } else {
                    DataRow row = new DataRow(tbl);
                    row.setInt(CTX_TYPE, type);
                    row.setInt("CTX_INDEX", index);
                    tbl.addRow(row);
                    // reorganize the naming schema: commit the changes
                    tbl.getStore().commit();
                }
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.storeContext(): leaving method");
                }
            } catch (DataSetException ex) {
                System.err.println("DataSet Exception: " + ex);
                ex.printStackTrace();
                try {
                    tbl.getStore().rollback();
                } catch (DataSetException e) {
                    System.err.println("DataSet exception during rolback "+e);
                    e.printStackTrace();
                }
                throw new CannotProceed(null, new NameComponent[0]);
            } finally {
                try {
                  // move to row 1
                  tbl.goToRow(nullRowPos);
                } catch (DataSetException e) {
                    System.err.println("DataSet exception during restore row position " + e);
                    e.printStackTrace();
                }
            }
         }
    }

    /**
     * Leaves the cursor on the matched row, or wherever locate stops. Errors are printed and then
     * rethrown.
     */
    private synchronized boolean rowExists(TableDataSet tbl, String colName, int index)
	throws DataSetException {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxFactory.rowExists(): check if row (id: "+index+") exists");
            }
	try {
	    tbl.first();

	    DataRow row = new DataRow(tbl, colName);
	    row.setInt(colName, index);

	    // locate this entry in the given table
	    return(tbl.locate(row, 32));
       } catch (DataSetException ex) {
            System.err.println("DataSet exception during table lookup " + ex);
            ex.printStackTrace();
	    throw(ex);
       }
    }

    public void setBaseFactory (BaseFactory factory)  {
        _baseFactory = factory;
    }

    public BaseFactory getBaseFactory() {
        return _baseFactory;
    }

    public void storeCriterion( String index, int type) {

        int nullRowPos = 1;
        // index must be decimal text. Otherwise NumberFormatException is thrown before any table
        // access.
        int key = Integer.parseInt(index);
	    TableDataSet ctxtbl = _clusterTable.getTable();

        // store the cluster index and criterion type into the cluster table
        synchronized (ctxtbl) {
            try {

                // There is at most one criterion per cluster index; a second call for the same
                // index keeps the first type. Errors are printed, rolled back and then raised
                // as PERSIST_STORE.
                if ( !rowExists(ctxtbl, "CLUSTER_INDEX", key) ) {
                    DataRow row = new DataRow(ctxtbl);
                    row.setInt("CRITERION_TYPE", type);
                    row.setInt("CLUSTER_INDEX", key);
                    ctxtbl.addRow(row);
                    ctxtbl.getStore().commit();
                }
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("DxFactory.storeCriterion(): leaving method");
                }
            } catch (DataSetException ex) {
                System.err.println("DataSet Exception: " + ex);
                ex.printStackTrace();
                try {
                    ctxtbl.getStore().rollback();
                } catch (DataSetException e) {
                    System.err.println("DataSet exception during rolback "+e);
                    e.printStackTrace();
                }
                throw new org.omg.CORBA.PERSIST_STORE(ex.toString());
            } finally {
                try {
                    // move to row 1
                    ctxtbl.goToRow(nullRowPos);
                } catch (DataSetException e) {
                    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        LOG._logger.debug("DataSet exception during restore row position " + e);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void convertSchema (String url, String userName, String password) throws CannotProceed {

        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        {
	    LOG._logger.debug("DxFactory.convertSchema: Entered.");
        }

	// open jdbc-connection
        String connectStr = "jdbc:borland:dslocal:"+url;
        // Loaded by name so that DriverManager can resolve the dslocal URL below. For a file named
        // ns.jds the URL is jdbc:borland:dslocal:ns.jds.
        String _classname = "com.borland.datastore.jdbc.DataStoreDriver";
	Connection dbConnection;

        try {
            // load the DataStore JDBC driver
            Class.forName(_classname);

            dbConnection = DriverManager.getConnection (connectStr, userName, password);

	    try {
	        // do the conversion work
	        SchemaUtil.convertSchema ((com.mivotro.vbroker.orb.ORB)_orb, dbConnection);
	    } finally {
	        // close connection
	        dbConnection.close ();
	    }

	} catch (CannotProceed ex) {
	    // this exception is already processed
	    throw ex;
	} catch (Exception ex) {

            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	    {
                LOG._logger.debug("Exception caught during JDBC driver loading ");
		ex.printStackTrace();
            }
	    // Any failure other than CannotProceed, from driver loading to the conversion, is reported
	    // as CannotProceed with an empty name.
	    throw new CannotProceed(null,  new NameComponent[0]);
	}
    }

}
