/*
 * Keeps a small counter table of TYPE/INDEX_VALUE pairs in the same data store as the graph table.
 * The constructor reads the connection settings from the ORB's property manager, opens the
 * connection and the table, and when the table did not exist before, defines its two columns and
 * seeds two rows: CTX_INDEX with 0 and SCHEMA_VERSION with 1. Any failure after the connection
 * opens closes both the table and the connection and throws CannotProceed. getTable gives callers
 * the open table to read and update the counters, and finalize closes it.
 */
package com.mivotro.vbroker.naming;

import com.borland.datastore.DataStoreConnection;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;

public class DxIndexTable {
	private String login = null;
	private String passwd = null;
	private String dbName = null;
	private DataStoreConnection namingStoreConn = null;
	private TableDataSet indexTable = null;
	/**
	 * Whether the table existed when the constructor ran; it decides both column creation and
	 * seeding, so seeding happens only for a newly created table.
	 */
	private boolean ctxTableExists;


	DxIndexTable(ORB orb, String tableName) throws CannotProceed {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("DxIndexTable.DxIndexTable(): DxIndexTable constructor");
		// read configuration properties
		PropertyManager propManager = ((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager();
		login = propManager.getString("vbroker.naming.loginName");
		passwd = propManager.getString("vbroker.naming.loginPwd");
		dbName = propManager.getString("vbroker.naming.url");

		namingStoreConn = new DataStoreConnection();
		indexTable = new TableDataSet();
      	try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxIndexTable.DxIndexTable(): open a connection to datastore");
			namingStoreConn.setFileName(dbName);
			namingStoreConn.setUserName(login);
			namingStoreConn.setPassword(passwd);
			namingStoreConn.open();
		} catch (DataSetException e) { 
			System.err.println("Cannot open connection to datastore " + dbName);
			e.printStackTrace();			
			throw new CannotProceed(null, new NameComponent[0]);
		}
		
		// Stays false unless every step below finishes, so the finally block can tell a failed
		// setup from a good one.
		boolean opened = false;
		try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxIndexTable.DxIndexTable(): open graph table");

			// The assignment inside the condition records whether the table existed before
			// createColumns can make it exist.
			if (!(ctxTableExists = namingStoreConn.tableExists(tableName))) createColumns(indexTable);
			indexTable.setStore(namingStoreConn);
			indexTable.setStoreName(tableName);
			indexTable.open();
			namingStoreConn.commit();

			if (!ctxTableExists) {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("DxIndexTable.DxIndexTable(): initialize the context value to 0");
				// Seeding waits until after open and commit because rows can only be added to an
				// open table bound to the store.
				presetValue(indexTable); // set initial value "0" to table
			}

			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxIndexTable.DxIndexTable(): leaving method");
			opened = true;
		} catch (DataSetException e) { 
			System.err.println("Cannot open table " + tableName + "in datastore " + dbName);
			e.printStackTrace();			
			throw new CannotProceed(null, new NameComponent[0]);
		} finally {
			// This also covers CannotProceed thrown by createColumns or presetValue, which the
			// DataSetException catch does not see.
			if (!opened) {
				try {
					// Each close has its own try so a failed table close still lets the connection
					// close.
					indexTable.close();
				} catch (DataSetException e) {
					System.err.println("Cannot close table " + tableName);
				}
				try {
					namingStoreConn.close();
				} catch (DataSetException e) {
					System.err.println("Cannot close connection to datastore " + dbName);
				}
			}
		}

	}

	/**
	 * Same order as the constructor's cleanup: table first, then connection; a failure closing the
	 * table skips the connection close.
	 */
	public void finalize() {
		try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxIndexTable.finalize(): closing graph table and connection");

			indexTable.close();
			namingStoreConn.close();

			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxIndexTable.finalize(): leaving method");
		} catch (DataSetException e) {
			System.err.println("Cannot close connection to datastore " + dbName);
			e.printStackTrace();
		}
	}
	
	// create column for table
	private void createColumns(TableDataSet ct) throws CannotProceed {
		try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxIndexTable.createColumns(): create columns for graph table");

			ct.addColumn("TYPE", Variant.STRING);
			ct.addColumn("INDEX_VALUE", Variant.INT);
			
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxIndexTable.createColumns(): leaving method");
		} catch (DataSetException e) {
			System.err.println("Cannot create column in the table");
			e.printStackTrace();
			throw new CannotProceed(null, new NameComponent[0]);
		}	
	}
	
	// set default value for context index "0"
	private void presetValue(TableDataSet ct) throws CannotProceed {
		// save current row in table 
		int savedRow = 0;
		// On a new table the saved cursor position is read before moving to the first row.
		try {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("DxIndexTable.presetValue(): preset Index value to zero");

			// One DataRow shaped like the table is filled and added twice, once per counter.
			DataRow row = new DataRow(ct);
			savedRow = ct.getRow();
			ct.first();
			row.setString("TYPE", "CTX_INDEX");
			row.setInt("INDEX_VALUE", 0);
			ct.addRow(row);
			row.setString("TYPE", "SCHEMA_VERSION");
			row.setInt("INDEX_VALUE", 1);
			ct.addRow(row);
			// Both seed rows are committed together, so a failure before this point rolls back
			// both.
			ct.getStore().commit();

			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("DxIndexTable.presetValue(): initialize the context index table value to 0");
				LOG._logger.debug("DxIndexTable.presetValue(): leaving method");
			}
		} catch (DataSetException e) {
			System.err.println("Cannot preset index_value in the table");
			e.printStackTrace();
			try {
				// Undoes a half-written seed so a later start does not find only one of the two
				// counters.
				ct.getStore().rollback();
			} catch (DataSetException e1) {
				System.err.println("Cannot rollback transaction");
			}			
			throw new CannotProceed(null, new NameComponent[0]);
		} finally {
			try {
				// Runs on success and failure alike, putting the cursor back where it was before
				// seeding.
				ct.goToRow(savedRow);
			} catch (DataSetException e) {
				System.err.println("Cannot restore row position");
			}
		}
	}
		
	// returns the index table
	public TableDataSet getTable() {
		// Returns the one shared instance, so callers updating counters share its cursor and
		// connection.
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("DxIndexTable.getTable(): return a TableDataSet table");

		return indexTable;
	}
}
