/*
 * Opens one datastore table of cluster records, creating it if missing, at the location and with
 * the login given by ORB properties. The constructor reads vbroker.naming.loginName,
 * vbroker.naming.loginPwd and vbroker.naming.url and opens a DataStoreConnection to that store
 * file. It defines two columns if the named table does not exist yet, then binds and opens a
 * TableDataSet on it and commits. An open failure is printed and turned into CannotProceed.
 * finalize closes the table and then the connection, and callers reach the open data set through
 * getTable.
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

public class DxClusterTable
{

    private String login = null;
    private String passwd = null;
    private String dbName = null;
    private DataStoreConnection namingStoreConn = null;
    private TableDataSet clusterTable = null;    

    /**
     * The orb must be a com.mivotro.vbroker.orb.ORB, because it is cast to that class to reach the
     * property manager; another ORB class makes the cast throw ClassCastException.
     */
    DxClusterTable(ORB orb, String clusterTableName ) throws CannotProceed
    {
        if (LOG._logger != null
               && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("DxClusterTable: constructor invoked");
        }


         PropertyManager pm = ((com.mivotro.vbroker.orb.ORB) orb).getPropertyManager();
         
         // Read once here; the password is used only to open the connection, and the url also
         // appears in error messages.
         login = pm.getString("vbroker.naming.loginName");
         passwd = pm.getString("vbroker.naming.loginPwd"); 
         dbName = pm.getString("vbroker.naming.url");
        
         namingStoreConn = new DataStoreConnection();
         clusterTable = new TableDataSet();

//Open a connection to the datastore so that this server's table can be opened.        
         try {
             if (LOG._logger != null
                && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                 LOG._logger.debug("DxClusterTable.DxClusterTable(): open a connection to datastore");
             }
             // The url property is used as the store's file name; the connection is opened first
             // so the next block can ask the store whether the table exists.
             namingStoreConn.setFileName(dbName);
             namingStoreConn.setUserName(login);
             namingStoreConn.setPassword(passwd);
             namingStoreConn.open();
         }
         catch (com.borland.dx.dataset.DataSetException e)
         {
              System.err.println("Cannot open connection to datastore " + dbName);
              e.printStackTrace();
              // The CannotProceed carries no context and an empty rest of name, as no naming path
              // is involved in this failure.
              throw new CannotProceed(null, new NameComponent[]{}); 
         }  


//Open the table data set.
        try {
             if (LOG._logger != null
                && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                 LOG._logger.debug("DxClusterTable.DxClusterTable(): open cluster table");
             }
//If the required table isn't present, define its columns
             if ( ! namingStoreConn.tableExists(clusterTableName) ) {
                 // Columns are added only for a new table; for an existing table none are added
                 // here, so the layout already stored is used.
                 createColumns(clusterTable);
             }
             // The data set is bound to the connection and given the table name before open, so
             // open acts on that table in this store.
             clusterTable.setStore(namingStoreConn);
             clusterTable.setStoreName(clusterTableName);
             clusterTable.open();
             // Commits the work done by the open, including the creation of a new table.
             namingStoreConn.commit();
             if (LOG._logger != null
                  && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                 LOG._logger.debug("DxClusterTable.DxClusterTable(): leaving method");
             }
         }
         catch (com.borland.dx.dataset.DataSetException e)
         {
              System.err.println("Cannot open table " + clusterTableName + 
                                        "in datastore " + dbName);
              e.printStackTrace();
              // The connection is closed before throwing so a failed construction does not leave
              // it open; an error while closing is only printed.
              try {
                  namingStoreConn.close();
              }
              catch (DataSetException ce)
              {
                  ce.printStackTrace();
              }
              throw new CannotProceed(null, new NameComponent[]{}); 
         }  


    }
    
    /**
     * Runs when the garbage collector finalizes this object, closing the table first and then its
     * connection; a close error is printed and not rethrown, as finalize has no caller to receive
     * it.
     */
    public void finalize()
    {
       if (LOG._logger != null
            && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxClusterTable.finalize(): " +
                             "DxClusterTable finalize() is invoked");
       }
       
       try{
            if (LOG._logger != null 
                && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxClusterTable.finalize(): closing cluster table and connection");
            }
            clusterTable.close();
            namingStoreConn.close();
            if (LOG._logger != null 
                && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("DxClusterTable.finalize(): leaving method");
            }

        } 
        catch (DataSetException e)
        {
            System.err.println("Cannot close connection to datastore " + dbName);
            e.printStackTrace();
        }
    }

    /**
     * Adds the two columns to the data set before it is opened; a DataSetException here is printed
     * and rethrown as CannotProceed.
     */
    private void createColumns(TableDataSet table)throws org.omg.CosNaming.NamingContextPackage.CannotProceed
    {
        if (LOG._logger != null
             && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxClusterTable.createColumns(): create columns for cluster table");
        }
       
        try{
             if (LOG._logger != null
		     && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           	 LOG._logger.debug("DxClusterTable.createColumns(): create columns for cluster table");
        	}


        // These names and codes set the column layout of every newly created cluster table; both
        // columns use the same code 4.
        table.addColumn("CLUSTER_INDEX", 4);  
        table.addColumn("CRITERION_TYPE", 4);
        	if (LOG._logger != null
		     && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                   LOG._logger.debug("DxClusterTable.createColumns(): leaving method");
        	}
	}
	catch (DataSetException e)
	{
            System.err.println("Cannot create column in the cluster table");
            e.printStackTrace();
	    throw new CannotProceed(null, new NameComponent[]{}); 
	}


       
    }
    
    /**
     * Returns the same TableDataSet each time, not a copy, so all callers share one open data set.
     */
    public TableDataSet getTable()
    {
       if (LOG._logger != null 
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug( "DxClusterTable.getTable(): a table data set is returned");
       }
        return clusterTable;
    }
}
