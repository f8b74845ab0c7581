/*
 * Opens one table in a file-based data store and keeps it open for callers that read and write
 * naming graph rows. The constructor reads the login, password and store file name from the ORB's
 * property manager, opens the connection, and adds the five columns (parent context index, name
 * id, name kind, type, reference) only when the table does not yet exist. It then binds the table
 * to the store, opens it and commits. getTable hands out that single open table, and finalize
 * closes the table and then the connection.
 */
package com.mivotro.vbroker.naming;

import com.borland.datastore.DataStoreConnection;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;

/**
 * Each instance owns its own connection; the table it returns is valid only while that connection
 * stays open.
 */
public class DxGraphTable {
	private String login = null;
	private String passwd = null;
	private String dbName = null;
	private DataStoreConnection namingStoreConn = null;
	private TableDataSet graphTable = null;


	/**
	 * The orb must be a com.mivotro.vbroker.orb.ORB, or the cast throws ClassCastException. If the
	 * connection or the table cannot be opened, the constructor throws CannotProceed with an empty
	 * name.
	 */
	DxGraphTable(ORB orb, String tableName) throws CannotProceed {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("DxGraphTable.DxGraphTable(): DxGraphTable constructor");
		// read configuration properties
		PropertyManager propManager = ((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager();
		login = propManager.getString("vbroker.naming.loginName");
		passwd = propManager.getString("vbroker.naming.loginPwd");
		dbName = propManager.getString("vbroker.naming.url");

		namingStoreConn = new DataStoreConnection();
		graphTable = new TableDataSet();
      	try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxGraphTable.DxGraphTable(): open a connection to datastore");
			// The "url" property is used as the store's file name, not as a network address.
			namingStoreConn.setFileName(dbName);
			namingStoreConn.setUserName(login);
			namingStoreConn.setPassword(passwd);
			namingStoreConn.open();
		} catch (DataSetException e) { 
			System.err.println("Cannot open connection to datastore " + dbName);
			e.printStackTrace();			
			// CannotProceed carries a null context and an empty name, so callers learn only that
			// setup failed.
			throw new CannotProceed(null, new NameComponent[0]);
		}
		
		try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxGraphTable.DxGraphTable(): open graph table");

            // Columns must be defined before setStore and open so a new table is created with this
            // layout; an existing table keeps its stored layout.
            if (!namingStoreConn.tableExists(tableName)) createColumns(graphTable);
			graphTable.setStore(namingStoreConn);
			graphTable.setStoreName(tableName);
			graphTable.open();
			// Commits the table creation so a later rollback cannot undo it.
			namingStoreConn.commit();

			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxGraphTable.DxGraphTable(): leaving method");
		} catch (DataSetException e) { 
			System.err.println("Cannot open table " + tableName + "in datastore " + dbName);
			e.printStackTrace();			
			// Closes the already open connection before throwing so a failed constructor leaves no
			// open store behind.
			try {
				namingStoreConn.close();
			} catch (DataSetException ce) {
				System.err.println("Cannot close connection to datastore " + dbName);
				ce.printStackTrace();
			}
			throw new CannotProceed(null, new NameComponent[0]);
		} 

	}

	/**
	 * Closes the table before its connection; if closing the table throws, the connection close is
	 * skipped and only logged.
	 */
	public void finalize() {
		try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxGraphTable.finalize(): closing graph table and connection");

			graphTable.close();
			namingStoreConn.close();

			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxGraphTable.finalize(): leaving method");
		} catch (DataSetException e) {
			System.err.println("Cannot close connection to datastore " + dbName);
			e.printStackTrace();
		}
	}
	
	// create column for table
	private void createColumns(TableDataSet ct) throws CannotProceed {
		try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxGraphTable.createColumns(): create columns for graph table");

			ct.addColumn("PARENT_CTX_INDEX", Variant.INT);
			ct.addColumn("NAME_ID", Variant.STRING);
			ct.addColumn("NAME_KIND", Variant.STRING);
			ct.addColumn("TYPE", Variant.INT);
			ct.addColumn("REFERENCE", Variant.STRING);
			
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxGraphTable.createColumns(): leaving method");
		} catch (DataSetException e) {
			System.err.println("Cannot create column in the table");
			e.printStackTrace();
			throw new CannotProceed(null, new NameComponent[0]);
		}	
	}
		
	// returns the graph table
	public TableDataSet getTable() {
		// Returns the same shared instance on every call, so all callers share one cursor
		// position.
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("DxGraphTable.getTable(): return a TableDataSet table");

		return graphTable;
	}
}
