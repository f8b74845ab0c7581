/*
 * Stores a naming service's contexts and cluster records in relational tables over JDBC. It hands
 * out context indexes, turns stored references back into context delegates, and sweeps the tables
 * for stale bindings and for subgraphs the root cannot reach. The transactional methods take a
 * connection from the shared JDBCConnection, either by pool index or through getConn, and
 * synchronize on it. They run one transaction with auto-commit off and ask the connection whether
 * an SQLException means the link is broken before trying a rollback. Index allocation runs
 * getIndex and then storeContext inside one transaction, and the root context is kept at index 2.
 * list_all_roots uses the recursive _mark to flag reachable contexts and then rolls every flag
 * back.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.util.VBLogLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * Implements the naming-context factory delegate on top of JDBC. One instance owns one
 * JDBCConnection: the constructor opens it, and shutdown or finalize releases it.
 */
class JDBCFactory implements NamingContextFactoryDelegate {
    /**
     * Factory name given to the constructor; with the ORB's property manager it is used to look up
     * the factory OID.
     */
    private String _name;
    private BaseFactory _baseFactory = null;
    /**
     * Assigned last in the constructor, only after the database has been initialised.
     */
    ORB _orb;
    /**
     * Supplies pooled java.sql.Connection objects, their pool index, the URL and broken-connection
     * checks; every database method below goes through it.
     */
    JDBCConnection _conn = null;
	/**
	 * Static, so it is shared by all instances, and each constructor run overwrites it with the
	 * OID for its own name.
	 */
	public static String fac = null;
	private int retry = 0;
	/**
	 * Defaults to true. The constructor turns it off only when the ORB property
	 * vbroker.naming.resolveAutoCommit reads false.
	 */
	private boolean _resolveAutoCommit = true;



    JDBCFactory(String name, ORB orb) throws CannotProceed {
		if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("JDBCFactory.JDBCFactory: Entering Factory constructor");
		}     

		_name = name;
		if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {	 
			LOG._logger.debug("JDBCFactory.JDBCFactory: Set table names to " 	
				  + Schema.TABLE_GRAPH_NAME 
				  + " etc. ");
		}
		
		Accelerator.init(((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager().getString("vbroker.naming.jdbcDriver"));
		
		// Any exception from reading the property is swallowed, which leaves resolve auto-commit
		// at its default of true.
		try {
			if (!((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager().getBoolean("vbroker.naming.resolveAutoCommit")) {
				setResolveAutoCommit(false);
			}
		} catch (Exception e){
		}
		

 		// The order matters. The connection is opened first, then the factory OID is looked up,
 		// then its modifier and the driver's maximum table-name length set the Schema table names,
 		// all before initDB runs.
 		try {
			_conn = new JDBCConnection(orb, this);
			fac = ExtFactoryWrapper.getFactOID(_name, ((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager());
			Schema.setTableNames(_conn.getModifier(fac), _conn.getMaxTableNameLen());
			_conn.initDB(orb);
		}  catch (CannotProceed ex) {
			if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.ERR)) {	 
			    LOG._logger.err(null, "JDBCFactory.JDBCFactory: FATAL Error - Failed to setup connection");
				LOG._logger.err(null, "JDBCFactory.JDBCFactory: Shutting down Naming Service");
			}
			// A setup failure is logged at error level and rethrown, so no factory is built.
			throw ex;
		} 
		_orb = orb;

		if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("JDBCFactory.JDBCFactory: Exiting Factory constructor");
		}
    }
	
    public boolean getResolveAutoCommit() {
	    return _resolveAutoCommit;
    }

    public void setResolveAutoCommit(boolean flag) {
	    _resolveAutoCommit = flag;
    }
   

    /**
     * Releases the factory's JDBC connection through _conn.finalize(); finalize below ends in the
     * same call.
     */
    public void shutdown() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.shutdown: Entering");
		}
		_conn.finalize();
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.shutdown: Exiting");
		}
    }

    public void finalize() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.finalize: Entering");
		}
		_conn.finalize();
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.finalize: Entering");
		}
    }
 

	/**
 	 * Reads the stored context index, increments it, writes it back and returns it.
 	 * A new value of 1 is bumped to 3, since index 2 is the root context.
 	 */
	private String getIndex(int cdx) throws SQLException {

		int idx = 0;
		int dbIdx = 0;
		ResultSet RS = null;
		
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getIndex: Entering");
		}
		try {
			// Slot 8 of this connection's statement row reads the current counter into column 1.
			// The caller already holds the lock on connection cdx and has auto-commit off, so the
			// read and the write below belong to one transaction.
			RS = PreparedStatements.psArray[cdx][8].executeQuery();
			RS.next();
			int ctxInd = RS.getInt(1);
			int newCtxIndexValue = ctxInd+1;
			RS.close();
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			    LOG._logger.debug("JDBCFactory.getIndex: Got current index value"
		 		              + " and incremented it by 1 to give "
		 	                  + newCtxIndexValue);
		    }
			// Worked example: a stored 0 becomes 1, which is moved on to 3 so index 2 is never
			// handed out; a stored 6 simply becomes 7.
			if(newCtxIndexValue == 1) {
			    newCtxIndexValue = 2;
				newCtxIndexValue++;
			}
			idx = newCtxIndexValue;
		    // Slot 9 writes the new value back as its single int parameter. If it fails, the
		    // SQLException reaches the caller, which rolls back, so the counter never moves
		    // without the context row.
		    PreparedStatements.psArray[cdx][9].setInt(1, newCtxIndexValue);
		    PreparedStatements.psArray[cdx][9].executeUpdate();
		} catch (SQLException ex) {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.ERR)) {
			    LOG._logger.err(null, "JDBCFactory.getIndex: Error - Failed to get new ctx index");
			}
			throw ex;
		} 	
		
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getIndex: Exiting");
		}
		return Integer.toString(idx);
    }
    
	/**
 	 * Returns a new index and stores a context of the specified type under it.
 	 */	
    public String getIndexForType(int type) throws CannotProceed {
		String s = null;
		int newCtxIndexValue = 0;
		int cnt = 0;
		int cdx;

		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getIndexForType: Entering");
		}
		
		// getIdx picks the pooled connection, and the same cdx selects that connection's row of
		// prepared statements. getIdx can throw CannotProceed before any lock is taken.
		cdx = _conn.getIdx();
		Connection [] connArr = _conn.getConnectionPool();
        // Locking the Connection object keeps other threads off this pooled connection and its
        // shared statements. The counter bump and the context insert then commit together or not
        // at all.
        synchronized (connArr[cdx]) {
            try {
				connArr[cdx].setAutoCommit(false);
				connArr[cdx].setTransactionIsolation(Schema.ISOLATIONLEVEL);
		
		        s = getIndex(cdx); 
				// getIndex returns the index as a decimal string, so it is parsed back to an int
				// for storeContext and for the return value.
				newCtxIndexValue = Integer.parseInt(s);

				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("Adding index " + newCtxIndexValue + " to backing store");
				}
		        storeContext(cdx, newCtxIndexValue, type);        
                
                connArr[cdx].commit();
				connArr[cdx].setAutoCommit(true);
				
            } catch (SQLException ex) {
		        // A rollback is tried only while the connection still works. In every failure case
		        // the caller gets CannotProceed with an empty name.
		        if(!_conn.isBroken(connArr[cdx], ex)) {	
					try{
						JDBCContext.printSQLException(ex);
						connArr[cdx].rollback();
						connArr[cdx].setAutoCommit(true);	
					} catch(SQLException e) {
						e.printStackTrace();	
					}
				}
			    throw new CannotProceed(null, new NameComponent[0]);
			}    
		}
		
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getIndexForType: Exiting");
		}
		return new String(String.valueOf(newCtxIndexValue));    
	}


   /**
    *  @return the next available context index.
    */
    public String getIndexForCluster() throws CannotProceed {

		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getIndexForCluster: Entering");
		}
		// Type 3 marks a cluster; getClusters later finds clusters by this CTX_TYPE.
		String str = getIndexForType(3);
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getIndexForCluster: Exiting");
		}
		return str;
    }

   /**
    *  @return the next available context index.
    */
    public String getIndexForContext() throws CannotProceed {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getIndexForContext: Entering");
		}
		// Type 1 is an ordinary context, the type that remove_stale_contexts, _mark and
		// list_all_roots select on.
		String str = getIndexForType(1);
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getIndexForContext: Exiting");
		}
		return str;
    }

    /**
     * create the name space root context.
     */
    public NamingContextDelegate createNSRootContext() {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.createNSRootContext: Entering");
		}

		/* verify if the root context is already there, if not insert it. */
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.createNSRootContext: Checking if NS root context "
					   + "exists in backing store");
		}
		
		int cdx = 0;
		int newCtxIndexValue = 0;
		
		
		Connection[] connArr = _conn.getConnectionPool();
		
		// Failing to get a pool index yields null instead of an exception.
		try {
			cdx = _conn.getIdx();	
			connArr = _conn.getConnectionPool();			
        } catch (CannotProceed cp) {
			return null;	
		}	
        synchronized (connArr[cdx]) {
            try {
				connArr[cdx].setAutoCommit(false);
				connArr[cdx].setTransactionIsolation(Schema.ISOLATIONLEVEL);
		        
		        // Stores index 2 with type 2. storeContext inserts only when the index is absent,
		        // so on an existing store the root row is left unchanged and the delegate is still
		        // returned.
		        storeContext(cdx, 2, 2);        
                connArr[cdx].commit();
				connArr[cdx].setAutoCommit(true);				
            } catch (SQLException ex) {
		        // Any SQL or connection failure makes the method return null, so callers must be
		        // ready for a null delegate.
		        if(!_conn.isBroken(cdx, ex)) {	
					try{
						connArr[cdx].rollback();
						connArr[cdx].setAutoCommit(true);	
					} catch(SQLException e) {
						e.printStackTrace();	
					}
				}
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCFactory.createNSRootContext: Exiting");
				}
				return null;	
			} catch (CannotProceed cp) {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCFactory.createNSRootContext: Exiting");
				}
				return null;
			}    
		}

        /* create the context */
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.createNSRootContext: Creating and returning NS root context delegate");
			LOG._logger.debug("JDBCFactory.createNSRootContext: Exiting after the call");
		}
		
		return new  JDBCContext(2, this);
    }

    /**
     * get the name space root context.
     */
    public NamingContextDelegate getNSRootContext() {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getNSRootContext: Entering");
			LOG._logger.debug("JDBCFactory.getNSRootContext: Getting the NameSpace Root Context Delegate");
			LOG._logger.debug("JDBCFactory.getNSRootContext: Exiting after the call");
		}
        // Unlike createNSRootContext, nothing is read from the store. The delegate for index 2 is
        // returned even if the root row was never inserted.
        return new JDBCContext(2, this);
    }

    /**
     * get the entry object with object reference.
     */
    public NamingContextDelegate getEntry(byte [] ref) throws NotFound, CannotProceed {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.getEntry: Entering");
			// for the following statement to work, 
			// the new String(ref) should give the index of the entry to be returned.
		}
		// The reference bytes, decoded with the platform charset, must spell a decimal number; for
		// example, the bytes of "17" resolve to context 17. Non-numeric bytes make parseInt throw
		// NumberFormatException, which is not caught here.
		int idx = Integer.parseInt(new String(ref));
		int cdx = _conn.getIdx();

		Connection[] connArr = _conn.getConnectionPool();
        synchronized (connArr[cdx]) {
            try {

				connArr[cdx].setAutoCommit(false);

				// For an InterBase URL the isolation level is left as it is when the root index 2
				// is resolved; every other case sets Schema.ISOLATIONLEVEL.
				if (!_conn.getUrl().startsWith("jdbc:interbase") || idx != 2)
					connArr[cdx].setTransactionIsolation(Schema.ISOLATIONLEVEL);


		    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory.getEntry: Checking to see if CTX_INDEX is already in the table");
		    }
		    // Slot 11 looks up the index, and any returned row counts as found.
		    PreparedStatements.psArray[cdx][11].setInt(1, idx);
            ResultSet queryResultSet = PreparedStatements.psArray[cdx][11].executeQuery(); 

				if (queryResultSet.next()) {
					queryResultSet.close();
				connArr[cdx].commit();
		    		    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCFactory.getEntry: CTX_INDEX " + idx + 
						  " is the context table");
		    } 

				connArr[cdx].setAutoCommit(true);

		    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCFactory.getEntry: Exiting");
				}
				return new JDBCContext(idx, this);
				} else {
					// The missing case still commits and restores auto-commit before throwing
					// NotFound, so the connection goes back to auto-commit mode.
					queryResultSet.close();
					connArr[cdx].commit();
					connArr[cdx].setAutoCommit(true);
		    	throw new NotFound(NotFoundReason.missing_node, new NameComponent[0]);
				}
	    
			} catch (SQLException ex) {
				// On a working connection the SQL error is rolled back and reported as NotFound. A
				// broken connection gives CannotProceed without a rollback.
				if(!_conn.isBroken(cdx, ex)) {
					try {
						connArr[cdx].rollback();
						connArr[cdx].setAutoCommit(true);
					} catch(SQLException e) {
						e.printStackTrace();
					}
				    throw new NotFound(NotFoundReason.missing_node, new NameComponent[0]); 
				} 
			 	throw new CannotProceed(null, new NameComponent[0]);
			}    
		}
	  }	

	/**
	 * Deletes bindings that point at contexts no longer in the context table and returns the
	 * parent indexes of those bindings as Integer elements. The method is synchronized on the
	 * factory as well as on the connection, so two sweeps by one factory do not overlap. If no
	 * connection can be had, it returns an empty vector.
	 */
	public synchronized Vector remove_stale_contexts() {
		
		if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.remove_stale_contexts: Entering");
		}     
        Connection conn = null;		
		Vector staleListVector = new Vector();
		ResultSet contextResultSet_noUse = null;
		ResultSet graphResultSet_noUse = null;
		ResultSet ResultSet_noUse = null;
		String cursorName_noUse = null;
        String insertStmt;
		String querySt;
		
		try {
			conn = _conn.getConn();
		} catch (CannotProceed e) {
			return staleListVector;
		}

		PreparedStatement contextQueryStatement = null;
		PreparedStatement graphQueryStatement = null;
		PreparedStatement deleteStatement = null;
		
		ResultSet contextResultSet = null;
		ResultSet graphResultSet = null;
       
        ResultSet queryResultSet = null;
		int refpi;
        synchronized (conn) {
        try {
            conn.setAutoCommit(false);			
	    // For InterBase the current isolation level is read and set back unchanged; other drivers
	    // run the sweep as SERIALIZABLE.
	    if(_conn.getUrl().startsWith("jdbc:interbase"))
			conn.setTransactionIsolation(conn.getTransactionIsolation());
	    else
			conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            querySt = 
					"select " + "CTX_INDEX" +
					" from " + Schema.TABLE_CTX_NAME + 
					" where CTX_TYPE=" + 1 + 
					"for update";
            PreparedStatement allContextsStatement = conn.prepareStatement(querySt);
            {
	        String[] s = {"CTX_INDEX"};
            Accelerator.preDefineColType(allContextsStatement, Schema.TABLE_CTX_NAME, s);
            }
			ResultSet allContextsResultSet = allContextsStatement.executeQuery();
            String reference, nameid, namekind;
            String innerReference;
            int innerRefpi;
            String[] s = {"REFERENCE" , "PARENT_CTX_INDEX"};
			// Only graph rows with C_TYPE 3 are checked. Their REFERENCE column holds a context
			// index written as a decimal string.
			querySt = "select REFERENCE, PARENT_CTX_INDEX from " + Schema.TABLE_GRAPH_NAME + 
					" where C_TYPE = " + 3;
            PreparedStatement clusterRefStatement = conn.prepareStatement(querySt);
            Accelerator.preDefineColType(clusterRefStatement, Schema.TABLE_GRAPH_NAME, s);
			graphResultSet = clusterRefStatement.executeQuery();
			querySt = "";
			String[] ctxColumns = {"CTX_INDEX"};
			String[] graphColumns = {"REFERENCE", "PARENT_CTX_INDEX", "NAME_ID", "NAME_KIND"};
			while (graphResultSet.next()) {
			    reference = graphResultSet.getString(1);	
				refpi = graphResultSet.getInt(2);
				if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				    LOG._logger.debug("JDBCFactory.removeStaleContext:refStr and parentCtxIndex is" + reference + refpi);
				}
				querySt = "select CTX_INDEX from " + Schema.TABLE_CTX_NAME + 
					" " + " where CTX_INDEX = " + Integer.parseInt(reference);
				contextQueryStatement = conn.prepareStatement(querySt);	
				Accelerator.preDefineColType(contextQueryStatement, Schema.TABLE_CTX_NAME, ctxColumns);
				contextResultSet = contextQueryStatement.executeQuery();
				// No matching context row means the binding is dangling. Example: a row with
				// REFERENCE "17" under parent 5, with no context 17, causes every C_TYPE 3 binding
				// that refers to 17 to be deleted, and 5 is added to the result.
				if(!(contextResultSet.next())) {
					querySt = "select REFERENCE, PARENT_CTX_INDEX, NAME_ID, NAME_KIND from " + 
							Schema.TABLE_GRAPH_NAME + " " + "where C_TYPE = " + 3;
					graphQueryStatement = conn.prepareStatement(querySt);
					Accelerator.preDefineColType(graphQueryStatement, Schema.TABLE_GRAPH_NAME, graphColumns);
					ResultSet rs = graphQueryStatement.executeQuery();
					while(rs.next()) {
						innerReference = rs.getString(1);
	    				innerRefpi = rs.getInt(2);
						nameid = rs.getString(3);
						namekind = rs.getString(4);
						if(innerReference.equals(reference)) {
							if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
								LOG._logger.debug("deleting local ctx row with REF = " + innerReference);
							}
							if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
								LOG._logger.debug("JDBCFactory.removeStaleContext:refStr and parentCtxIndex is" + innerReference);
							}
							// name id and kind are bound as parameters
							querySt = "delete from " + Schema.TABLE_GRAPH_NAME + " where"  +
								" PARENT_CTX_INDEX = " + innerRefpi + " and NAME_ID = ?" +
								" and NAME_KIND = ?" + " and C_TYPE = " + 3;
							deleteStatement = conn.prepareStatement(querySt);	
							deleteStatement.setString(1, nameid);
							deleteStatement.setString(2, namekind);
        					int x = deleteStatement.executeUpdate();
							deleteStatement.close();
						}
					}
					rs.close();
					graphQueryStatement.close();
					// The outer row's parent is added once for each dangling outer row, so the
					// same parent index can appear more than once.
					staleListVector.addElement(new Integer(refpi));
				}
				contextResultSet.close();
				contextQueryStatement.close();
			}
			if(graphQueryStatement != null)
				graphQueryStatement.close();
			if(deleteStatement != null)
				deleteStatement.close();
			graphResultSet.close();
			clusterRefStatement.close();
			if(contextQueryStatement != null)
				contextQueryStatement.close();
			allContextsResultSet.close();
			allContextsStatement.close();
            // The deletes take effect only at this commit; an SQLException from any step rolls
            // them all back.
            conn.commit();	
			conn.setAutoCommit(true);			
        } catch (SQLException ex) {
			if(!_conn.isBroken(conn, ex)) {
				try {
					conn.rollback();
					conn.setAutoCommit(true);
				} catch(SQLException e) {
					e.printStackTrace();
				}
			}
        } catch (Exception ex) {
            ex.printStackTrace();
		} 
	  }
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory.remove_stale_contexts: Exiting");
			}
		  return staleListVector;
			
	}

	 /**
	  * Recursively sets CTX_TYPE to 0 on every type-1 context reachable from ctxIndex through
	  * C_TYPE 3 bindings. It runs on the caller's connection and inside the caller's transaction,
	  * and it neither commits nor rolls back. Only rows still at type 1 match, and a match flips
	  * them to 0, so each context is marked once and a cycle ends the recursion.
	  */
	 public void _mark(int ctxIndex, Connection conn) throws SQLException {
		
        if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JDBCFactory._mark: Entering");
			LOG._logger.debug("Subgraph rooted at " +ctxIndex);            
        }

		Vector vContainedContexts = new Vector();
		ResultSet contextResultSet_noUse = null;
		ResultSet graphResultSet_noUse = null;
		ResultSet ResultSet_noUse = null;
		String cursorName_noUse = null;
        String insertStmt;
		PreparedStatement contextQueryStatement = null;
		PreparedStatement graphQueryStatement = null;
		PreparedStatement updateConextTableStatement = null;
		
		ResultSet contextResultSet = null;
		ResultSet graphResultSet = null;

		String s;
        int result = 0;

		
        // The children of ctxIndex are the REFERENCE values of the C_TYPE 3 bindings whose parent
        // is ctxIndex.
        s = "select REFERENCE from " + Schema.TABLE_GRAPH_NAME + " " +
				"where PARENT_CTX_INDEX = " + ctxIndex + " " +
				"and C_TYPE =  " + 3;
		
		graphQueryStatement = conn.prepareStatement(s);
		{
	        String[] str = {"REFERENCE"};
            Accelerator.preDefineColType(graphQueryStatement, Schema.TABLE_GRAPH_NAME, str);
		}		
		graphResultSet = graphQueryStatement.executeQuery();
			
		while(graphResultSet.next()) {
			// REFERENCE is read as an int and held in type, which is then used as the child's
			// context index.
			int type = graphResultSet.getInt(1);
            if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory._mark: type = " + type);
			}
			s = "select CTX_INDEX from " + Schema.TABLE_CTX_NAME + "" +
					" where CTX_INDEX = " + type + " and CTX_TYPE = " +
					1;
			contextQueryStatement = conn.prepareStatement(s);
			{   	
				String[] str = {"CTX_INDEX"};
				Accelerator.preDefineColType(contextQueryStatement, Schema.TABLE_CTX_NAME, str);
			}
            contextResultSet = contextQueryStatement.executeQuery();
			
			// Each child still at type 1 is flipped to 0 at once and queued. A child already
			// flipped by another branch no longer matches, so a shared child is not visited twice.
			while (contextResultSet.next()) {
				s = "update " + Schema.TABLE_CTX_NAME + "" + " set CTX_TYPE = " +
						0 + " where CTX_INDEX = " + contextResultSet.getInt(1);
				updateConextTableStatement = conn.prepareStatement(s);
				int x = updateConextTableStatement.executeUpdate();
				updateConextTableStatement.close();
				if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCFactory._mark: Context " + contextResultSet.getInt(1) + " Marked");
				}
				
				vContainedContexts.addElement(new Integer(contextResultSet.getInt(1)));
			}
			contextResultSet.close();
			contextQueryStatement.close();
        }
		
		graphResultSet.close();
		
		if(contextQueryStatement != null)
		        contextQueryStatement.close();
		if(updateConextTableStatement != null)
				updateConextTableStatement.close();
		if(graphQueryStatement != null)
				graphQueryStatement.close();
		
		
		 // Recursion starts only after this level's result sets and statements are closed. Each
		 // level therefore holds none open while it descends, and the call depth grows with the
		 // nesting depth of the context graph.
		 Enumeration e1 = vContainedContexts.elements();
        while(e1.hasMoreElements()) {
            _mark(((Integer) e1.nextElement()).intValue(), conn);
			
        }
        
        if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("JDBCFactory._mark: Exiting");
		}

	}	
    

	/**
	 * Returns index strings for contexts from which every type-1 context can be marked. The root
	 * "2" comes first, then contexts no binding references, then one entry per remaining
	 * unreachable group, such as a cycle. The marks are scratch state that the final rollback
	 * undoes. Null is returned when no connection is available or an SQLException occurs.
	 */
	public String[] list_all_roots() {

        if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JDBCFactory.list_all_roots: Entering");
		}

		String[] rootArray = null;
		Vector vRootList = new Vector();
		ResultSet contextResultSet_noUse = null;
		ResultSet graphResultSet_noUse = null;
		ResultSet ResultSet_noUse = null;
		String cursorName_noUse = null;
        String insertStmt;
		PreparedStatement contextQueryStatement = null;
		PreparedStatement graphQueryStatement = null;
		PreparedStatement updateConextTableStatement = null;
		
		ResultSet contextResultSet = null;
		ResultSet graphResultSet = null;

		String s;
        int result = 0;
		int parentcount;
		int ctxIndex;
		s = null;
		Connection conn = null;
		try {	
			conn = _conn.getConn();
		} catch (CannotProceed cp) {
			return rootArray;
		}	
		synchronized (conn) {
        try {
			conn.setAutoCommit(false);
			if(_conn.getUrl().startsWith("jdbc:interbase"))
				conn.setTransactionIsolation(conn.getTransactionIsolation());
		    else
				conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			
			if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory.list_all_roots: Trying NameSpace Root");
	        }
			// Everything reachable from the root is marked first, so the later passes see only
			// contexts the root cannot reach. The root row has type 2, so the type-1 queries never
			// select it.
			_mark(2, conn);
			vRootList.addElement(Integer.toString(2));
			
			if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory.list_all_roots: Trying other contexts");
	        }
			
            s = "select " + "CTX_INDEX" + " from " + Schema.TABLE_CTX_NAME + " " +
				"where CTX_TYPE = " + 1;
			contextQueryStatement = conn.prepareStatement(s);
			String[] ctxCols = {"CTX_INDEX"};
			Accelerator.preDefineColType(contextQueryStatement, Schema.TABLE_CTX_NAME, ctxCols);
			contextResultSet = contextQueryStatement.executeQuery();
			
			String reference;
			
			String[] str = {"REFERENCE"};
			// First pass: a context that no C_TYPE 3 binding references has no parent. The scan
			// over all bindings stops at the first match, so parentcount is only ever 0 or 1.
			while (contextResultSet.next()) {
        		parentcount = 0;
			    ctxIndex = contextResultSet.getInt(1);
				String refStr = Integer.toString(ctxIndex);
				s = "select REFERENCE from " +
					Schema.TABLE_GRAPH_NAME + "" +
					" where C_TYPE = " + 3;
				graphQueryStatement = conn.prepareStatement(s);
				Accelerator.preDefineColType(graphQueryStatement, Schema.TABLE_GRAPH_NAME, str);
				graphResultSet = graphQueryStatement.executeQuery();
    			while(graphResultSet.next()) {
					reference = graphResultSet.getString(1);
	    			if(reference.equals(refStr)) {
				    	parentcount++;
						break;
					}
    			}
				graphResultSet.close();
				graphQueryStatement.close();
					
				if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				    LOG._logger.debug("JDBCFactory.list_all_roots: Context " + ctxIndex + 
				                             " Parents " + parentcount );            
				}
		        // An orphan becomes a root. Its subtree is marked and the orphan itself is set to
		        // 0, so the third pass skips it.
		        if (parentcount == 0) {
					_mark(ctxIndex, conn);		
					vRootList.addElement(Integer.toString(ctxIndex));
         			s = "update " + Schema.TABLE_CTX_NAME + "" + " set CTX_TYPE = " +
		                    0  + " where CTX_INDEX = " + ctxIndex;
							
					updateConextTableStatement = conn.prepareStatement(s);
					int x = updateConextTableStatement.executeUpdate();
		 			updateConextTableStatement.close();
				}	
			}
	    	contextResultSet.close();
			contextQueryStatement.close();
        	 
			// Third pass: contexts still at type 1 are referenced only from unmarked places.
			// Example: contexts 5 and 7 are each bound inside the other and cannot be reached from
			// 2, so both have a parent and the first pass skips them. Here, if 5 comes first, it
			// is added, _mark(5) flips 7 and then 5, and 7 is skipped, giving the list 2, 5.
			s = "select CTX_INDEX from " + Schema.TABLE_CTX_NAME + " " +
					 "where CTX_TYPE = " + 1;
        	contextQueryStatement = conn.prepareStatement(s);
			Accelerator.preDefineColType(contextQueryStatement, Schema.TABLE_CTX_NAME, ctxCols);
        	contextResultSet = contextQueryStatement.executeQuery();
			while (contextResultSet.next()) {
				int indx = contextResultSet.getInt(1);
			    // CTX_TYPE is read again for each row because _mark calls made earlier in this
			    // loop may already have flipped it.
			    s = "select CTX_TYPE from " + Schema.TABLE_CTX_NAME + " " +
						"where CTX_INDEX = " + indx; 
				graphQueryStatement = conn.prepareStatement(s);
				Accelerator.preDefineColType(graphQueryStatement, Schema.TABLE_CTX_NAME, ctxCols);
				graphResultSet = graphQueryStatement.executeQuery();
				if(graphResultSet.next()) {
					int type = graphResultSet.getInt(1);			
					if(type == 1) {
						_mark(indx, conn);
						vRootList.addElement(Integer.toString(indx));
					}
				}
						graphResultSet.close();
						graphQueryStatement.close();
        	}
			
			contextResultSet.close();
			contextQueryStatement.close();
		
			// Rolling back discards every CTX_TYPE change made by _mark and by the first pass, so
			// the store keeps its original types.
			conn.rollback();
			conn.setAutoCommit(true);

			if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory.list_all_roots: Collecting Roots");
	    	}
			Enumeration e = vRootList.elements();
			// The array is built only on the success path, after the rollback.
			rootArray = new String[vRootList.size()];
            for (int i=0; i<rootArray.length; i++) {
            	rootArray[i] = (String) e.nextElement();
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                	LOG._logger.debug("JDBCFactory.list_all_roots: Adding Context " 
					                         + rootArray[i] + " to list of roots ");
				}
        	}					

    	} catch (SQLException ex) {
			if(!_conn.isBroken(conn, ex)) {
				try {	
					conn.rollback();
					conn.setAutoCommit(true);
				} catch(SQLException e) {
					e.printStackTrace();
				}
			}
		}
		}
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.list_all_roots: Exiting");
		}
		return rootArray; 
	}        
		

	/**
	 * Builds a Cluster reference for each context of type 3. Each reference is created on root_poa
	 * with the decimal index as its object id and the Cluster repository id, without activating a
	 * servant. Null is returned if no connection is available or the query fails.
	 */
	public Cluster[] getClusters(POA root_poa) {

        if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JDBCFactory.getClusters: Entering");
		}

		Cluster[] clusterArray = null;
		Connection conn = null;
		
		try {
		    conn = _conn.getConn();	
		} catch (CannotProceed cp) {
			return clusterArray;
		}
		synchronized (conn) {
    	try {		
        	PreparedStatement clusterQueryStatement = null;
        	ResultSet clusterResultSet = null;
       		String s;
            s = "select " + "CTX_INDEX" + " from " + Schema.TABLE_CTX_NAME + " " +
					"where CTX_TYPE = " + 3;
            conn.setAutoCommit(false);
		    conn.setTransactionIsolation(Schema.ISOLATIONLEVEL);
			if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			    LOG._logger.debug("JDBCFactory.getClusters: Retrieving all clusters");
			}
            clusterQueryStatement = conn.prepareStatement(s);
			{
				String[] str = {"CTX_INDEX"};
		        Accelerator.preDefineColType(clusterQueryStatement, Schema.TABLE_CTX_NAME, str);
			}
            clusterResultSet = clusterQueryStatement.executeQuery();
			java.util.Vector hl = new java.util.Vector();
	    		while (clusterResultSet.next()) {
	        		String clusterIndex = Integer.toString(clusterResultSet.getInt(1));
					if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					    LOG._logger.debug("JDBCFactory.getClusters(): cluster index = " + clusterIndex);
					}
	        		try {
						// A row whose reference cannot be created is printed and left out, so the
						// array can be shorter than the number of cluster rows.
						hl.addElement(root_poa.create_reference_with_id(clusterIndex.getBytes(), "IDL:omg.org/CosNamingExt/Cluster:1.0"));
					}
	        		catch (Exception e) {
						e.printStackTrace();
					}
	    		}
            clusterResultSet.close();
				java.util.Enumeration e = hl.elements();
				org.omg.CORBA.Object oref = null;
				clusterArray = new Cluster[hl.size()];
				for (int i=0; e.hasMoreElements(); i++) {
		    		oref = (org.omg.CORBA.Object) e.nextElement();
		    		clusterArray[i] = ClusterHelper.narrow(oref);
				}
	    
    		if(clusterQueryStatement != null)
        		clusterQueryStatement.close();

    		conn.commit();
    		conn.setAutoCommit(true);
    		return clusterArray;
    	}  catch (SQLException ex) {
			if(!_conn.isBroken(conn, ex)) {
				try {
					conn.rollback();
					conn.setAutoCommit(true);
				} catch(SQLException e) {
					e.printStackTrace();
				}
			}
     	}
    	
		}
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
	    	LOG._logger.debug("JDBCFactory.getClusters: Exiting");
		}
		// Reached only after an SQLException, because the success path returns inside the block.
		return null;
	}

    /**
     * Installs a JDBCActivator built from this factory and target as poa's servant manager; the
     * activator's own reference comes from target's root POA. On failure poa gets no activator,
     * and the error is reported only when error logging is allowed.
     */
    public void registerActivator(POA poa, BaseFactory target) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.registerActivator: Entering");
			LOG._logger.debug("JDBCFactory.registerActivator: Creating JDBCActivator to register factory");
	    }

		//created a JDBC activator taking the factory as argument.
		try {
			JDBCActivator servantActivator = new JDBCActivator(this, target);
			poa.set_servant_manager(ServantActivatorHelper.narrow(target.rootPOA().servant_to_reference(servantActivator)));
		} catch (Exception e) {
		    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.ERR)) {
			    LOG._logger.err(null, "JDBCFactory.registerActivator: Error - Unable to install memory activator ");
				e.printStackTrace();
			}
		}
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.registerActivator: Exiting");
		}
    }	

    /**
     * Same as registerActivator, but installs a JDBCClusterActivator on the POA that activates
     * cluster names.
     */
    public void registerActivatorForCluster(POA activatingNamePoa, BaseFactory target) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		    LOG._logger.debug("JDBCFactory.registerActivatorForCluster: Entering");
			LOG._logger.debug("JDBCFactory.registerActivatorForCluster(..): Creating JDBCClusterActivator to register cluster factory");
	    }
	
	try {
	    JDBCClusterActivator servantActivator = new JDBCClusterActivator(this, target);
	    activatingNamePoa.set_servant_manager(ServantActivatorHelper.narrow(target.rootPOA().servant_to_reference(servantActivator)));
	} catch (Exception e) {
	    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.ERR)) {
			LOG._logger.err(null, "JDBCFactory.registerActivatorForCluster: Error - unable to install JDBC cluster activator ");
			e.printStackTrace();
		}
	}
	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		LOG._logger.debug("JDBCFactory.registerActivatorForCluster: Exiting");
	}
    }

   /**
    * Inserts the pair (newCtxIdx, ctxType) through slot 10 unless slot 0 already finds newCtxIdx;
    * in that case the existing row and its type are kept. It runs in the caller's transaction, and
    * its callers hold the lock on connection cdx because slots 0 and 10 are shared per connection.
    */
   private void storeContext (int cdx, int newCtxIdx, int ctxType) throws SQLException, CannotProceed{
   
   		if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("JDBCFactory.storeContext: Entering");		
	   	}

		try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory.storeContext(..): cdx is " + cdx); 
			}
			
			ResultSet rs = null;
			PreparedStatements.psArray[cdx][0].setInt(1, newCtxIdx);
			
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory.storeContext(..): cdx is " + cdx); 
			}
			
			rs = PreparedStatements.psArray[cdx][0].executeQuery();
							
			if(rs.next()) {
				// already there
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) { 
					LOG._logger.debug("JDBCFactory.storeContext(..): CTX_INDEX " + newCtxIdx + " is already assigned");
				}
			}
			else {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) { 
					LOG._logger.debug("JDBCFactory.storeContext(..): Inserting CTX_INDEX " 
					              + 	newCtxIdx);
				}
								
				PreparedStatements.psArray[cdx][10].setInt(1, newCtxIdx);
				PreparedStatements.psArray[cdx][10].setInt(2, ctxType);
				PreparedStatements.psArray[cdx][10].executeUpdate();
		    }
		    rs.close();
		} catch (SQLException ex) {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory.storeContext: Failed to store context " + newCtxIdx);
			}
			throw ex;
		}

		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("JDBCFactory.storeContext: Exiting");
		}
	}

    public void setBaseFactory(BaseFactory baseFactory) {
		_baseFactory = baseFactory;
    }

    public BaseFactory getBaseFactory() {
		return _baseFactory;
    }
	
	/**
	 * Records a criterion type for a cluster index unless the cluster already has a row, in which
	 * case the stored criterion is kept. clusterOID must be a decimal string, or parseInt throws
	 * NumberFormatException.
	 */
	public void storeCriterion (String clusterOID, int criterionType) throws CannotProceed {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("JDBCFactory.storeCriterion entering");
			LOG._logger.debug("JDBCFactory.storeCriterion: clusterOID = " + clusterOID + " criterionTyp = " + criterionType);
		}

		PreparedStatement cs;
		String sql;
		int idx = Integer.parseInt(clusterOID);
		// getConn can throw CannotProceed before any lock is taken.
		Connection c = _conn.getConn();

		synchronized (c) {
		try {    	
            ResultSet queryResultSet = null;
			c.setAutoCommit(false);
			c.setTransactionIsolation(Schema.ISOLATIONLEVEL);

			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("JDBCFactory.storeCriterion: Checking to see if cluster/criertion association is already in the table");
			}

			// The existence check also locks the row, using each dialect's own syntax: a table
			// hint for WebLogic URLs, holdlock for Sybase, and for update otherwise.
			if (_conn.getUrl().startsWith("jdbc:weblogic")) {
				sql = "select " + "CLUSTER_INDEX" + " from " + Schema.TABLE_CLUSTER_NAME + " " +
					"with (UPDLOCK ROWLOCK) where CLUSTER_INDEX = " + idx;
				cs = c.prepareStatement(sql);
			} else if (_conn.getUrl().startsWith("jdbc:sybase")) {
				sql = "select " + "CLUSTER_INDEX" + " from " + Schema.TABLE_CLUSTER_NAME + " " +
						"holdlock where CLUSTER_INDEX = " + idx;
				cs = c.prepareStatement(sql);
			} else {
				sql = "select " + "CLUSTER_INDEX" + " from " + Schema.TABLE_CLUSTER_NAME + " " +
						"where CLUSTER_INDEX = " + idx + "for update";
				cs = c.prepareStatement(sql);
			}

			String s[] = {"CLUSTER_INDEX"};
			Accelerator.preDefineColType(cs, Schema.TABLE_CLUSTER_NAME, s);
			queryResultSet = cs.executeQuery();
			
			if (queryResultSet.next()) {	
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCFactory.storeCriterion: cluster/criterion already in table");
				}
			}
		
			else {
    			// The locking statement is closed before cs is reused for the insert, so the close
    			// further down closes the insert statement.
    			cs.close();
    			sql = "insert into " + Schema.TABLE_CLUSTER_NAME + " " + 
					"values (" + idx + "," + criterionType + ")";
     			cs = c.prepareStatement(sql);			
				cs.executeUpdate();			
			}
			queryResultSet.close();
		
			if(cs != null)
				cs.close();
			
			c.commit();
			c.setAutoCommit(true);			 
        } catch (SQLException ex) {
			// A broken connection becomes CannotProceed with no rollback. Any other SQL error is
			// rolled back and the method returns normally, so the caller sees no error.
			if(_conn.isBroken(c, ex)) {
				throw new CannotProceed(null, new NameComponent[0]);
			}
			try {
				c.rollback();
				c.setAutoCommit(true);
			} catch(SQLException e) {
				e.printStackTrace();
			}
		} 
	  }	
	}
	
}
