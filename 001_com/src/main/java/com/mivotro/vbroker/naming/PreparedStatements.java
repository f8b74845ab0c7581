package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Holds one set of prepared statements per connection. The first index is the connection's
 * position in the array given to prepare, and the second is one of the constants below.
 */
public final class PreparedStatements {
    static PreparedStatement[][] psArray;

    static final int        SEL_FOR_UPD = 0 ;  //holdlock/updlock on ctx table with the index given
    static final int        SEL_GPH_TBL = 1 ;  //check for an entry in gph table with index and relative name given
    static final int        INS_GPH_TBL = 2 ;  //insert a tuple to gph table
    static final int        TYP_GPH_TBL = 3 ;  //check the type of given enry from gph table
    static final int        DEL_GPH_TBL = 4 ;  //delete the tuple from gph table
    static final int        REF_GPH_TBL = 5 ;  //check the type and reference of the given gph entry
    static final int     SELUPD_GPH_TBL = 6 ;  //hold the locks for the given parent ctx in gph table 
    static final int        SEL_CLS_TBL = 7 ;  //select the criterion type for the given index
    static final int       SEL_META_TBL = 8 ;  //holdlock/updlock on metatbl to get ctx_index value
    static final int       UPD_META_TBL = 9 ;  //update the value of new ctx index
    static final int        INS_CTX_TBL = 10;  //create a new context with given type
    static final int SEL_FOR_NOTHING    = 11;  //plain select on ctx table with the index given
    static final int        SEL2_GPH_TBL = 12; //list the entries of the given parent ctx in gph table

    protected  static void prepare(Connection[] nonBatch) throws SQLException {
	// Thirteen slots, one per constant 0..12. A new statement constant needs a higher bound here
	// and a matching close call. The set is filled here and takes the place of the field's only
	// once every statement is prepared.
	PreparedStatement[][] psArray = new PreparedStatement[nonBatch.length][13];
	String    url = JDBCConnection.getUrl();

	if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) { LOG._logger.debug("JDBCFactory.PreparedStatements:url is  "+url + nonBatch.length);}

	try{
	    for(int i=0; i<nonBatch.length; i++) {
		// The locking syntax depends on the driver URL. SQL Server-style URLs get table hints,
		// Sybase gets holdlock, and every other database gets a standard "for update".
		if(url.startsWith("jdbc:weblogic") || url.startsWith("jdbc:sqlserver") || url.startsWith("jdbc:jtds:sqlserver")){
		    psArray[i][SEL_FOR_UPD] = nonBatch[i].prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME + 
									   " with (UPDLOCK ROWLOCK)"+
									   " where CTX_INDEX= ? ");
		    
		}else if(url.startsWith("jdbc:sybase"))
		    psArray[i][SEL_FOR_UPD] = nonBatch[i].prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME + 
									   " holdlock where CTX_INDEX= ? ");
		else
		    psArray[i][SEL_FOR_UPD] = nonBatch[i].prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME + 
									   " where CTX_INDEX= ? for update");
		    
		// The column names passed here must match the select list in the same order.
		String[] colA;
		colA = new String[1]; colA[0] = "CTX_INDEX"; 
		Accelerator.preDefineColType(psArray[i][SEL_FOR_UPD], Schema.TABLE_CTX_NAME, colA);
		    
		psArray[i][SEL_GPH_TBL] = nonBatch[i].prepareStatement("select PARENT_CTX_INDEX from "+Schema.TABLE_GRAPH_NAME + 
								       " where "+
								       "PARENT_CTX_INDEX =? and NAME_ID=? and NAME_KIND=? ");
		colA = new String[1]; colA[0] = "PARENT_CTX_INDEX"; 
		Accelerator.preDefineColType(psArray[i][SEL_GPH_TBL], Schema.TABLE_GRAPH_NAME, colA);
		    
		
		// Insert, update and delete statements return no result set, so no column types are
		// predefined for them.
		psArray[i][INS_GPH_TBL] = nonBatch[i].prepareStatement("insert into "+Schema.TABLE_GRAPH_NAME+
								       "(PARENT_CTX_INDEX, NAME_ID, NAME_KIND, C_TYPE, REFERENCE) "+
								       "values ( ? , ? , ? , ? , ?)");
		    
		psArray[i][TYP_GPH_TBL] = nonBatch[i].prepareStatement("select C_TYPE from "+Schema.TABLE_GRAPH_NAME+
								       " where PARENT_CTX_INDEX=? and "+
								       "NAME_ID=? and NAME_KIND=? ");
		colA = new String[1]; colA[0] = "C_TYPE"; 
		Accelerator.preDefineColType(psArray[i][TYP_GPH_TBL], Schema.TABLE_GRAPH_NAME, colA);
		
		psArray[i][DEL_GPH_TBL] = nonBatch[i].prepareStatement("delete from "+Schema.TABLE_GRAPH_NAME+
								       " where PARENT_CTX_INDEX=? and "+
								       "NAME_ID=? and NAME_KIND=? ");    
		psArray[i][REF_GPH_TBL] = nonBatch[i].prepareStatement("select C_TYPE,REFERENCE from "+Schema.TABLE_GRAPH_NAME+
								       " where "+
								       "PARENT_CTX_INDEX=? and NAME_ID=? and NAME_KIND=? ");    
		colA = new String[2]; colA[0] = "C_TYPE";colA[1]="REFERENCE"; 
		Accelerator.preDefineColType(psArray[i][REF_GPH_TBL], Schema.TABLE_GRAPH_NAME, colA);
		    
		if(url.startsWith("jdbc:weblogic") || url.startsWith("jdbc:sqlserver") || url.startsWith("jdbc:jtds:sqlserver")){
		    //only this statement holds the line for all graph records
		    psArray[i][SELUPD_GPH_TBL]  = nonBatch[i].prepareStatement("select C_TYPE, NAME_ID, NAME_KIND from "+ Schema.TABLE_GRAPH_NAME +
									       " with (UPDLOCK ROWLOCK) where PARENT_CTX_INDEX = ? ");
		}else if(url.startsWith("jdbc:sybase"))
		    psArray[i][SELUPD_GPH_TBL]  = nonBatch[i].prepareStatement("select C_TYPE, NAME_ID, NAME_KIND from "+ Schema.TABLE_GRAPH_NAME +
									       " holdlock where PARENT_CTX_INDEX = ? ");
		else
		    psArray[i][SELUPD_GPH_TBL]  = nonBatch[i].prepareStatement("select C_TYPE, NAME_ID, NAME_KIND from "+ Schema.TABLE_GRAPH_NAME +
									       " where PARENT_CTX_INDEX = ? for update ");
		    
		colA = new String[3]; colA[0] = "C_TYPE";colA[1]="NAME_ID";colA[2]="NAME_KIND"; 
		Accelerator.preDefineColType(psArray[i][SELUPD_GPH_TBL], Schema.TABLE_GRAPH_NAME, colA);

		psArray[i][SEL_CLS_TBL] = nonBatch[i].prepareStatement("select CRITERION_TYPE from "+Schema.TABLE_CLUSTER_NAME + 
								       " where CLUSTER_INDEX = ? ");
		colA = new String[1]; colA[0] = "CRITERION_TYPE"; 
		Accelerator.preDefineColType(psArray[i][SEL_CLS_TBL], Schema.TABLE_CLUSTER_NAME, colA);

		// The single meta row keyed by 'CTX_INDEX' is read under a lock and then written back
		// through UPD_META_TBL. Without the lock, two connections could read the same INDEX_VALUE
		// before either updates it.
		if(url.startsWith("jdbc:weblogic") || url.startsWith("jdbc:sqlserver") || url.startsWith("jdbc:jtds:sqlserver"))
		    psArray[i][SEL_META_TBL] = nonBatch[i].prepareStatement("select INDEX_VALUE from "+ Schema.TABLE_META_NAME +
									    " with (UPDLOCK ROWLOCK) where C_TYPE = 'CTX_INDEX' ");
		else if(url.startsWith("jdbc:sybase"))
		    psArray[i][SEL_META_TBL] = nonBatch[i].prepareStatement("select INDEX_VALUE from "+ Schema.TABLE_META_NAME +
									    " holdlock where C_TYPE = 'CTX_INDEX' ");
		else 
		    psArray[i][SEL_META_TBL] = nonBatch[i].prepareStatement("select INDEX_VALUE from "+ Schema.TABLE_META_NAME +
									    " where C_TYPE = 'CTX_INDEX' for update");
		colA = new String[1]; colA[0] = "INDEX_VALUE"; 
		Accelerator.preDefineColType(psArray[i][SEL_META_TBL], Schema.TABLE_META_NAME, colA);
		psArray[i][UPD_META_TBL] = nonBatch[i].prepareStatement("update "+Schema.TABLE_META_NAME+" set INDEX_VALUE= ? "+
									" where C_TYPE = 'CTX_INDEX'");
		
		psArray[i][INS_CTX_TBL] = nonBatch[i].prepareStatement("insert into "+Schema.TABLE_CTX_NAME+
								       "(CTX_INDEX, CTX_TYPE) "+
								       "values ( ? , ? )");
		    
		// This is the same query as SEL_FOR_UPD but without any lock, for plain existence checks.
		psArray[i][SEL_FOR_NOTHING] = nonBatch[i].prepareStatement("select CTX_INDEX from "+Schema.TABLE_CTX_NAME + 
									   " where CTX_INDEX= ?");
		
		colA = new String[1]; colA[0] = "CTX_INDEX"; 
		Accelerator.preDefineColType(psArray[i][SEL_FOR_NOTHING], Schema.TABLE_CTX_NAME, colA);
		    
		psArray[i][SEL2_GPH_TBL]  = nonBatch[i].prepareStatement("select C_TYPE, NAME_ID, NAME_KIND from "+ Schema.TABLE_GRAPH_NAME +
									 " where PARENT_CTX_INDEX = ?");
		colA = new String[3]; colA[0] = "C_TYPE";colA[1]="NAME_ID";colA[2]="NAME_KIND"; 
		Accelerator.preDefineColType(psArray[i][SEL2_GPH_TBL], Schema.TABLE_GRAPH_NAME, colA);
		    
	    }
	    PreparedStatements.psArray = psArray;
	}catch(SQLException e){
	    // The first SQLException stops preparation and goes to the caller; the statements
	    // prepared before stay in use.
	    e.printStackTrace();
	    throw e;
	}
    }
	
    /**
     * This must receive a connection array no longer than the one passed to prepare. An
     * SQLException on one statement is printed and closing continues with the rest.
     */
    public static void closePreparedStatements(Connection[] nonBatch) {
	    for(int i=0; i<nonBatch.length; i++) {
		closeStatement(psArray[i][SEL_FOR_UPD]);
		closeStatement(psArray[i][SEL_GPH_TBL]);
		closeStatement(psArray[i][INS_GPH_TBL]);
		closeStatement(psArray[i][TYP_GPH_TBL]);
		closeStatement(psArray[i][DEL_GPH_TBL]);
		closeStatement(psArray[i][REF_GPH_TBL]);
		closeStatement(psArray[i][SELUPD_GPH_TBL]);
		closeStatement(psArray[i][SEL_CLS_TBL]);
		closeStatement(psArray[i][SEL_META_TBL]);
		closeStatement(psArray[i][UPD_META_TBL]);
		closeStatement(psArray[i][INS_CTX_TBL]);
		closeStatement(psArray[i][SEL_FOR_NOTHING]);
		closeStatement(psArray[i][SEL2_GPH_TBL]);
	    }
    }

    private static void closeStatement(PreparedStatement ps) {
	if (ps == null) return;
	try{
	    ps.close();
	}catch(SQLException e){
	    e.printStackTrace();
	}
    }
   
}
