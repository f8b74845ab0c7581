/*
 * Opens one datastore table of naming-context records, creating it if missing, using a login,
 * password and store file read from ORB properties. The constructor first opens a
 * DataStoreConnection. If the named table is absent, it defines two columns on a fresh
 * TableDataSet, then binds the data set to the connection, opens it and commits. If any step after
 * the connection is open fails, closeConnQuietly closes the connection before CannotProceed leaves
 * the constructor. finalize closes the table and the connection, and getTable hands out the open
 * data set.
 */
package com.mivotro.vbroker.naming;

import com.borland.datastore.DataStoreConnection;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;

public class DxCtxTable
{

    private String login = null;
    private String passwd = null;
    private String dbName = null;
    private DataStoreConnection namingStoreConn = null;
    private TableDataSet ctxTable = null;

    /**
     * The orb must be a com.mivotro.vbroker.orb.ORB, because it is cast to that class to read the
     * naming properties.
     */
    DxCtxTable(ORB orb, String dxNCTable) throws CannotProceed
    {
        if (LOG._logger != null
               && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxCtxTable.DxTable(): DxTable constructor invoked");
        }
        
         PropertyManager pm = ((com.mivotro.vbroker.orb.ORB) orb).getPropertyManager();
         
         login = pm.getString("vbroker.naming.loginName");
         passwd = pm.getString("vbroker.naming.loginPwd"); 
         dbName = pm.getString("vbroker.naming.url");
        
         namingStoreConn = new DataStoreConnection();
         ctxTable = new TableDataSet();

//Open a connection to the datastore so that this server's table can be opened.        
         try {
             if (LOG._logger != null
                && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                 LOG._logger.debug("DxCtxTable.DxCtxTable(): open a connection to datastore");
             }
             // The url property names the store file; the connection is opened here so the next
             // block can ask whether the table exists.
             namingStoreConn.setFileName(dbName);
             namingStoreConn.setUserName(login);
             namingStoreConn.setPassword(passwd);
             namingStoreConn.open();
         }
         catch (com.borland.dx.dataset.DataSetException e)
         {
              System.err.println("Cannot open connection to datastore " + dbName);
              e.printStackTrace();
              // The open itself failed, so the constructor does not close the connection before
              // throwing.
              throw new CannotProceed(null, new NameComponent[]{}); 
         }  


//Open the table data set.
        try {
             if (LOG._logger != null
                && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                 LOG._logger.debug("DxCtxTable.DxCtxTable(): open graph table");
             }
//If the required table isn't present, define its columns
             if ( ! namingStoreConn.tableExists(dxNCTable) ) {
                 // Columns are added only when the table is new; an existing table keeps its
                 // stored layout.
                 createColumns(ctxTable);
             }
             // Binding and naming the data set come before open, so open acts on this table in
             // this store.
             ctxTable.setStore(namingStoreConn);
             ctxTable.setStoreName(dxNCTable);
             ctxTable.open();
             // Commits the work done by the open, including the creation of a new table.
             namingStoreConn.commit();
             if (LOG._logger != null
                  && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                 LOG._logger.debug("DxCtxTable.DxCtxTable(): leaving method");
             }
         }
         catch (com.borland.dx.dataset.DataSetException e)
         {
              System.err.println("Cannot open table " + dxNCTable + 
                                        "in datastore " + dbName);
              e.printStackTrace();
              // Closes the connection before throwing so a failed constructor does not keep the
              // store open.
              closeConnQuietly();
              throw new CannotProceed(null, new NameComponent[]{}); 
         }  
         catch (CannotProceed e)
         {
              closeConnQuietly();
              throw e;
         }


    }
    
    /**
     * Called by the garbage collector; the nested finally closes the connection even when closing
     * the table throws, and that table error still reaches the outer catch and is printed.
     */
    public void finalize()
    {
       if (LOG._logger != null
            && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxCtxTable.finalize(): " +
                             "DxCtxTable finalize() is invoked");
       }
       
       try{
            if (LOG._logger != null 
                && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxCtxTable.finalize(): closing graph table and connection");
            }
            try {
                ctxTable.close();
            } finally {
                namingStoreConn.close();
            }
            if (LOG._logger != null 
                && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxCtxTable.finalize(): leaving method");
            }

        } 
        catch (DataSetException e)
        {
            System.err.println("Cannot close connection to datastore " + dbName);
            e.printStackTrace();
        }
    }

    /**
     * Closes the connection and only prints a failure, so a close error on the way out of the
     * constructor cannot replace the exception that caused the exit.
     */
    private void closeConnQuietly()
    {
        try {
            namingStoreConn.close();
        }
        catch (DataSetException e)
        {
            System.err.println("Cannot close connection to datastore " + dbName);
            e.printStackTrace();
        }
    }

    /**
     * Defines the two columns on the data set before it is opened; a DataSetException becomes
     * CannotProceed, which the constructor catches so it can close the connection.
     */
    private void createColumns(TableDataSet table)throws org.omg.CosNaming.NamingContextPackage.CannotProceed
    {
        if (LOG._logger != null
             && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxCtxTable.createColumns(): create columns for context table");
        }
       
        try{
             if (LOG._logger != null
		     && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           	 LOG._logger.debug("DxCtxTable.createColumns(): create columns for graph table");
        	}


        // These names and codes set the column layout of every newly created context table; both
        // columns use the same code 4.
        table.addColumn("CTX_INDEX", 4);  
        table.addColumn("CTX_TYPE", 4);
        	if (LOG._logger != null
		     && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                   LOG._logger.debug("DxCtxTable.createColumns(): leaving method");
        	}
	}
	catch (DataSetException e)
	{
            System.err.println("Cannot create column in the table");
            e.printStackTrace();
	    throw new CannotProceed(null, new NameComponent[]{}); 
	}


       
    }
        
    /**
     * Returns this instance's own TableDataSet, not a copy, so every caller shares the same open
     * data set.
     */
    public TableDataSet getTable()
    {
       if (LOG._logger != null 
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug( "DxCtxTable.getTable(): a table data set is returned");
       }
       return ctxTable;
    }
}
