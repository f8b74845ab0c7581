/*
 * Stores one CosNaming context in a relational database and answers naming calls from its rows.
 * Each row holds a parent context index, a name id, a name kind, an integer bind type and a
 * reference string. Each write takes a pooled connection, synchronizes on it and turns off
 * autocommit. It then locks the context row through lockEntry and checks or changes rows through
 * the private helpers, which use per-connection prepared statements. It commits and turns
 * autocommit back on, and SQL failures go through processSQLException. resolveWithIndex reads
 * through SoftCache; rebind, rebind_context, unbind and flush remove cache entries. Bind types -1
 * and -2 hold clusters, which resolution activates and asks to select a member.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.Empty;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * One naming context, identified only by _ctxIndex; every row it reads or writes has that index as
 * its parent, except the child lookups that resolveWithIndex performs for an explicit parent
 * index.
 */
class JDBCContext extends NamingContextDelegate
{
	/**
	 * Supplies the connection pool (_conn), the ORB and the base factory with its POAs and
	 * criterion manager; set once by the constructor and used by every operation.
	 */
	private JDBCFactory _factory =null;
	/**
	 * Parent key for this context's rows and the source of getOID; never changes after
	 * construction.
	 */
	private int _ctxIndex =0;
	private int retry =0;

	// Entry type reported when no binding exists for a name.
	static final private int UNCERTAIN = 1000	; // outside the range of the bindType enumerated type.

	/**
	 * Only stores its arguments; whether the context row exists is checked later, by lockEntry on
	 * each write.
	 */
	JDBCContext(int ctxIndex,JDBCFactory factory)
	{
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.JDBCContext: Entering");
		_factory=factory;
		_ctxIndex=ctxIndex;
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("JDBCContext.JDBCContext: Exiting");
	}
	/**
	 * Decimal text of the context index, e.g. index 42 gives "42", the same form type-3 rows store
	 * as their reference and resolveWithIndex uses as the object id on the context POA.
	 */
	public String getOID()
	{
		return new String(_ctxIndex+"");
	}

	/**
	 * Follows the getNextException chain until it ends, printing message, SQL state and vendor
	 * code for each link to standard error; a null argument prints only the header.
	 */
	public static void printSQLException(SQLException ex)
	{
		System.err.println("\n---SQLException caught---\n");
		while (ex != null) {
			System.err.println("Message:   " + ex.getMessage());
			System.err.println("SQLState:  " + ex.getSQLState());
			System.err.println("ErrorCode: " + ex.getErrorCode());
			ex = ex.getNextException();
			System.err.println("");
		}
	}
	/**
	 * Adds a new object binding. It fails with AlreadyBound if the name exists, with NotFound if
	 * the context row is gone (from lockEntry), and with CannotProceed on SQL errors.
	 */
	public void bind(NameComponent n, org.omg.CORBA.Object obj)
	throws NotFound, CannotProceed, InvalidName, AlreadyBound
	{
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.bind: Entering");
		String id=n.id;
		String kind=n.kind;
		// Empty kinds are stored as the marker "VisiNamingNULL", which list and getObjectNames
		// turn back into an empty kind, so an empty kind never reaches the database.
		if(kind.length()==0)kind="VisiNamingNULL";
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.bind: Binding object "+obj+" to context "+_ctxIndex );
		// getIdx can throw CannotProceed, which here simply propagates; the lock on the pooled
		// connection keeps other threads from interleaving statements or autocommit changes on it.
		int connNo = _factory._conn.getIdx();
		Connection[] connPool = _factory._conn.getConnectionPool();
		synchronized(connPool[connNo]) {

			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("JDBCContext.bind: Connection index is "+connNo );
			ResultSet lockrs =null;
			try {
				// With autocommit off, the lock, the duplicate check and the insert commit
				// together, so every exit must commit or roll back and restore autocommit; the
				// AlreadyBound path does this itself, and SQL errors do it through
				// processSQLException.
				connPool[connNo].setAutoCommit(false);

				connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("JDBCContext.bind: Checking to see if link exists "
						+n.id+" "+kind);
				// Must come before isBound so no other writer can change this context between the
				// check and the insert; the returned result set stays open until the finally
				// block.
				lockrs = lockEntry(connNo,_ctxIndex);
				// A duplicate ends the transaction with nothing written, and autocommit is
				// restored before AlreadyBound leaves the method.
				if(isBound(connNo,_ctxIndex, id, kind)){
					connPool[connNo].commit();
					connPool[connNo].setAutoCommit(true);
					throw new AlreadyBound();
				}
				// Add link
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("JDBCContext.bind: Adding link with Name = "+n.id+"."+kind);

				int[] bindTypeHolder =new int[1];
				// When the result is -1 the holder gets a number, and the row stores it in decimal
				// instead of an IOR; resolveWithIndex later uses that text as the cluster object
				// id and as the criterion lookup key.
				int bindType = SchemaUtil.checkBindType(_factory.getBaseFactory(),obj,bindTypeHolder);

				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("After checkBindType: bindType is " + bindType);

				String stringRef = null;
				org.omg.CORBA.Object resolvedObj = null;
				if (bindType == -1) {
					stringRef = Integer.toString(bindTypeHolder[0]);
				}
				else {
					stringRef = _factory._orb.object_to_string(obj);
				}
				// insertEntry uses a stream for Informix and for long Oracle references; its own
				// SQL failures are rolled back there and arrive here as CannotProceed.
				insertEntry(connNo,_ctxIndex,id,kind,bindType,stringRef);
				connPool[connNo].commit();
				connPool[connNo].setAutoCommit(true);
			}
			catch(SQLException e){
				// The rollback and autocommit reset happen inside processSQLException; the caller
				// only sees CannotProceed with an empty rest-of-name.
				processSQLException("JDBCContext.bind: error occured!", e, null, connNo);
				throw new  CannotProceed(null,new NameComponent[0]);
			}
			finally {
				// Runs after the commit or rollback, so closing the lock result set cannot undo
				// the transaction; a close failure is only printed.
				if (lockrs != null) {
					try {
						lockrs.close();
					}
					catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.bind: Exiting");
	}
	/**
	 * Replaces or creates an object binding. An existing binding of a type not listed below makes
	 * it fail with NotFound(not_object) and leaves the row unchanged.
	 */
	public void rebind(NameComponent n,org.omg.CORBA.Object obj)
	throws NotFound, CannotProceed, InvalidName {

		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.rebind: Entering");
		String id=n.id;
		String kind=n.kind;
		if(kind.length()==0) kind="VisiNamingNULL";
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("JDBCContext.rebind: ReBinding object "+obj+" to context "+_ctxIndex);
		// We need to do an explicit flush for the cache for
		// this name component.
		SoftCache.removeResultFromCache(_ctxIndex, n.id, n.kind);

		int connNo = _factory._conn.getIdx();
		Connection[] connPool = _factory._conn.getConnectionPool();
		synchronized(connPool[connNo]) {
			ResultSet lockrs =null;
			try {
				connPool[connNo].setAutoCommit(false);
				// For Interbase URLs on context index 2, the connection keeps whatever isolation
				// level it already had; every other case uses Schema.ISOLATIONLEVEL as bind does.
				if (_factory._conn.getUrl().startsWith("jdbc:interbase") && _ctxIndex == 2) {
					// Isolation level is left unchanged here.
				}
				else {
					connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
				}
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("JDBCContext.rebind: Searching backing store to check type of obj");
				lockrs =lockEntry(connNo,_ctxIndex);
				// UNCERTAIN means no row exists, so the code skips straight to the insert and
				// rebind also works as a plain bind.
				int type = getEntryType(connNo,_ctxIndex,id,kind);
				if (type != UNCERTAIN) {
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						LOG._logger.debug("JDBCContext.rebind: Type "+type);
					// Types 0, -2 and -1 are deleted and re-inserted within the same transaction.
					// Any other stored type, such as 3 or 1, which list reports as contexts, is
					// refused after a commit that writes nothing.
					if (type == 0 || type == -2 || type == -1) {
						deleteEntry(connNo,_ctxIndex,id,kind);
					}
					else {
						connPool[connNo].commit();
						connPool[connNo].setAutoCommit(true);
						NameComponent[] nc_array =
							{n};
						throw new NotFound(NotFoundReason.not_object,nc_array);
					}
				}
				// Same reference encoding as bind: the numeric holder value for bind type -1, the
				// ORB string form otherwise.
				int[] bindTypeHolder =new int[1];
				int bindType = SchemaUtil.checkBindType(_factory.getBaseFactory(),obj,bindTypeHolder);
				String stringRef = null;
				org.omg.CORBA.Object resolvedObj = null;
				if (bindType == -1) {
					stringRef = Integer.toString(bindTypeHolder[0]);
				}
				else {
					stringRef = _factory._orb.object_to_string(obj);
				}
				insertEntry(connNo,_ctxIndex,id,kind,bindType,stringRef);
				connPool[connNo].commit();
				connPool[connNo].setAutoCommit(true);
			}
			catch(SQLException e){
				processSQLException("JDBCContext.rebind: error occured!", e, null, connNo);
				throw new  CannotProceed(null,new NameComponent[0]);
			}
			finally {
				if (lockrs != null) {
					try {
						lockrs.close();
					}
					catch (SQLException ee) {}
				}
                         }
		}
                 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.rebind: Exiting");
	}
	/**
	 * Adds a new context binding; the type and reference come from checkBindContextType, which
	 * runs before any connection is taken and so is outside the transaction.
	 */
	public void bind_context(NameComponent n, NamingContext ctx, int isVolatile)
	throws NotFound, CannotProceed, InvalidName, AlreadyBound {
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.bind_context: Entering");
		String id=n.id;
		String kind=n.kind;
		if(kind.length()==0) kind="VisiNamingNULL";
		int[] bindTypeHolder =new int[1];
		String stringRef = SchemaUtil.checkBindContextType(_factory._orb,_factory.getBaseFactory(),ctx,bindTypeHolder);
		int connNo = _factory._conn.getIdx();
		Connection[] connPool = _factory._conn.getConnectionPool();
		synchronized(connPool[connNo]) {
			ResultSet lockrs =null;
			try {
				connPool[connNo].setAutoCommit(false);
				connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                                        LOG._logger.debug("JDBCContext.bind_context: Checking to see if link exists");
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("JDBCContext.bind_context: ctxIndex is "+_ctxIndex);
				lockrs = lockEntry(connNo,_ctxIndex);
 				if(isBound(connNo,_ctxIndex,id,kind)){
					// Unlike bind, the duplicate path rolls back rather than commits; either way
					// nothing has been written yet.
					connPool[connNo].rollback();
					connPool[connNo].setAutoCommit(true);
					throw new AlreadyBound();
				}
				// Add link
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCContext.bind_context: Adding link with ");
					LOG._logger.debug("Name = "+n.id+"."+kind);
					LOG._logger.debug("bindType = " + bindTypeHolder[0] + " reference = " + stringRef);
				}

				// The bind type stored is the holder value filled by checkBindContextType, not a
				// return value as in bind.
				insertEntry(connNo,_ctxIndex, id, kind, bindTypeHolder[0], stringRef);
				connPool[connNo].commit();
				connPool[connNo].setAutoCommit(true);
			}
			catch(SQLException e){
				processSQLException("JDBCContext.bind_context: error occured!", e, null, connNo);
				throw new  CannotProceed(null,new NameComponent[0]);
			}
			finally {
				if (lockrs != null) {
					try {
						lockrs.close();
					}
					catch (SQLException ee) {}
				}
			}
		}
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.bind_context: Exiting");

	}
	/**
	 * Replaces or creates a context binding. An existing binding of type 3 or 1 is deleted first,
	 * and any other existing type fails with NotFound(not_context) after a rollback.
	 */
	public void rebind_context(NameComponent n, NamingContext ctx, int isVolatile)
	throws NotFound, CannotProceed, InvalidName {
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.rebind_context: Entering");

		String id=n.id;
		String kind=n.kind;
		if(kind.length()==0) kind="VisiNamingNULL";
	        // Cache entry removed with the raw kind before the database change, matching the key
	        // resolveWithIndex uses.
	        SoftCache.removeResultFromCache(_ctxIndex, n.id, n.kind);

		int connNo = _factory._conn.getIdx();
		Connection[] connPool = _factory._conn.getConnectionPool();
		synchronized(connPool[connNo]) {
			ResultSet lockrs=null;
			try {
				connPool[connNo].setAutoCommit(false);
				connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
				lockrs = lockEntry(connNo,_ctxIndex);
				// Is entry present
				int type = getEntryType(connNo,_ctxIndex,id,kind);
				if (type != UNCERTAIN) {
					if (type == 3 || type == 1) {
						if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
							LOG._logger.debug("JDBCContext.rebind_context:Doing unbind...");
						deleteEntry(connNo,_ctxIndex,id,kind);
					}
					else {
						connPool[connNo].rollback();
						connPool[connNo].setAutoCommit(true);
						NameComponent[] nc_array =
							{n};
						throw new NotFound(NotFoundReason.not_context,nc_array);
					}
				}
				int[] bindTypeHolder =new int[1];
				// Here the context type check runs inside the transaction, after the lock, unlike
				// bind_context.
				String stringRef = SchemaUtil.checkBindContextType(_factory._orb,
								_factory.getBaseFactory(),ctx,bindTypeHolder);

				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("JDBCContext.rebind_context:Doing bind...");
				insertEntry(connNo,_ctxIndex, id, kind, bindTypeHolder[0], stringRef);
				connPool[connNo].commit();
				connPool[connNo].setAutoCommit(true);
			}
			catch(SQLException e){
				processSQLException("JDBCContext.rebind_context: error occured!", e, null, connNo);
				throw new  CannotProceed(null,new NameComponent[0]);
			}
			finally {
                                if (lockrs != null) {
					try {
						lockrs.close();
					}
					catch (SQLException ee) {}
				}
			}
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("JDBCContext.rebind_context: Exiting");
	}
	/**
	 * Resolves a single name under this context; see resolveWithIndex for the cache, database and
	 * bind-type handling.
	 */
	public org.omg.CORBA.Object resolve(NameComponent n, int bindTypeArray[],
						int[] ctxIndexArray)
						throws NotFound, CannotProceed, InvalidName {

		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.resolve: Entering");
		return resolveWithIndex(_ctxIndex,n,bindTypeArray,ctxIndexArray);
	}

	/**
	 * Resolves one name under parent_ctx_index. It tries SoftCache first, then the database, then
	 * builds the result from the bind type and caches it. bindTypeArray needs at least one slot
	 * and receives the bind type. ctxIndexArray may be null and is set only for local contexts
	 * (type 3).
	 */
	public org.omg.CORBA.Object resolveWithIndex(int parent_ctx_index,
						    NameComponent n,
						    int bindTypeArray[],
						    int[] ctxIndexArray)
						throws NotFound, CannotProceed, InvalidName {

		String stringRef = null;
		int bindType = UNCERTAIN;
		org.omg.CORBA.Object nsAccess = null;
		boolean missCache = false;

		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.resolveWithIndex: Entering");

		String id=n.id;
		String kind=n.kind;
		if(kind.length()==0) kind="VisiNamingNULL";

		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("Parent Index="+parent_ctx_index+" Name.id = "+n.id+" Name.kind = "+kind);

		// First attempt to get result from cache.
		nsAccess = SoftCache.getFromCache(parent_ctx_index, n, bindTypeArray, ctxIndexArray);
		 // A cache hit is returned at once unless bindTypeArray[0], read after the cache lookup,
		 // is -1; local clusters must still select a member on every call.
		 if (nsAccess != null) {
			 if (bindTypeArray[0] != -1) {
				 return nsAccess;
			 } else {
			  // A cached local cluster reference still goes through the
			  // resolution below, which sets up its criterion and selects
			  // an object from it.
			  missCache = true;
			}
		 }

	    // Set only in the -1 branch to the base factory's factOID, which names the cluster POA.
	    String actual_cluster_name;

		// Unless a local cluster reference came from the cache,
		// query the database to get the result.

		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("Querying JDBC for Parent Index="+parent_ctx_index+
					   " Name.id = "+n.id+" Name.kind = "+kind);
		org.omg.CORBA.Object obj = null;
		ResultSet result=null;

		Connection[] connPool = _factory._conn.getConnectionPool();
		// Skipped on a -1 cache hit, so stringRef stays null there and nsAccess holds the cached
		// cluster reference.
		if (!missCache) {
			int connNo = _factory._conn.getIdx();
			synchronized(connPool[connNo]) {
				try {

					DatabaseMetaData dbmd = connPool[connNo].getMetaData();

					// In autocommit mode each read commits on its own at READ_COMMITTED when
					// supported. Otherwise an explicit transaction at Schema.ISOLATIONLEVEL is
					// opened, and every path below commits it when this flag is false.
					if (_factory.getResolveAutoCommit()) {

						boolean dbSupport = dbmd.supportsTransactionIsolationLevel
									(Connection.TRANSACTION_READ_COMMITTED);

						connPool[connNo].setAutoCommit(true);
						if (dbSupport) {
						connPool[connNo].setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

						/*
						       If the database doesn't support transaction isolation levels,
						       default transaction isolation is set to that used by the
						       database used.
						*/
						} else {
							 // Sets the level the connection already reports, so the isolation
							 // level stays unchanged.
							 int isoLevel=connPool[connNo].getTransactionIsolation();
							 connPool[connNo].setTransactionIsolation(isoLevel);
						}
					} else {

						connPool[connNo].setAutoCommit(false);
						connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
					}

					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						LOG._logger.debug("JDBCContext.resolveWithIndex: " +
								  "Searching backing store for reference that matches: " +
								  "NAME_ID = " + n.id +
								   " NMAE_KIND = " + kind +
								  " PARENT_CTX_INDEX = " + parent_ctx_index);
					// Column 1 of the returned row is the bind type and column 2 the reference
					// text; the result set is open and must be closed on every path.
					result = getEntry(connNo,parent_ctx_index,id,kind);
					// No row means the name is not bound, so the transaction is ended before
					// NotFound(missing_node) carries the name.
					if (!result.next()){
						result.close();
						result=null;
						if (!_factory.getResolveAutoCommit()) {
							connPool[connNo].commit();
							connPool[connNo].setAutoCommit(true);
						}
						NameComponent[] nc_array =
							{n};
						throw new NotFound(NotFoundReason.missing_node,nc_array);
					}
					bindType = result.getInt(1);
					bindTypeArray[0]=bindType;
					// Informix returns the reference as a binary stream read in 4096-byte chunks,
					// each decoded with the platform charset and appended; a null stream leaves
					// stringRef null.
					if (_factory._conn.getUrl().startsWith("jdbc:informix")) {
						InputStream objString = result.getBinaryStream(2);
						if (objString != null) {
							StringBuffer sbuf = new StringBuffer();
                                                	byte[] bytes = new byte[4096];
                                                	int n_read = 0;
							try {
                                                	while ((n_read = objString.read(bytes)) > 0) {
                                                        	sbuf.append(new String(bytes, 0, n_read));
                                                	}
							stringRef=sbuf.toString();
							} catch (IOException e) {
							if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						LOG._logger.debug("Corrupted reference from Informix");
							result.close();
							result=null;
							if (!_factory.getResolveAutoCommit()) {
								connPool[connNo].commit();
								connPool[connNo].setAutoCommit(true);
							}
							throw new CannotProceed(null,new NameComponent[0]);
							}
						}
					} else {
						stringRef=result.getString(2);
					}
					// allow other connections to have access to the db
					// while we convert the string-ified ref
					result.close();
					result=null;
					if (!_factory.getResolveAutoCommit()) {
						connPool[connNo].commit();
						connPool[connNo].setAutoCommit(true);
					}
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
						LOG._logger.debug("JDBCContext.resolveWithIndex: got stringref = "+stringRef);
						LOG._logger.debug("JDBCContext.resolveWithIndex: got bindType = "+bindType);
					}
				}
				catch(SQLException e){
					// SQL errors here become NotFound(missing_node) rather than CannotProceed;
					// processSQLException closes the result set and rolls back.
					processSQLException("JDBCContext.resolveWithIndex: error occured!", e, result, connNo);
					NameComponent[] nc_array =
						{n};
					throw new NotFound(NotFoundReason.missing_node,nc_array);
				}
			}
		}
		switch(bindTypeArray[0]){
		// The selected member is only used to prove the remote cluster is not empty; the caller
		// receives the cluster reference itself. Empty becomes NotFound, and any other failure
		// becomes CannotProceed.
		case -2:
			// Remote cluster: activate it and make sure it is not empty.
			try {
				Cluster remoteCluster = ClusterHelper.narrow(_factory._orb.string_to_object(stringRef));
				try {
					// Resolving an empty name activates the cluster; the InvalidName it raises is
					// expected and only logged.
					remoteCluster.resolve(new NameComponent("",""));
				} catch (InvalidName ex) {
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						LOG._logger.debug( "JDBCContext.resolveWithIndex: " +
								  "cluster activated." );
				}
				remoteCluster.select();
			}
			catch(Empty e2){
				NameComponent[] nc_array =
					{n};
				throw new NotFound(NotFoundReason.missing_node,nc_array);
			}
			catch(Exception e){
				throw new  CannotProceed(null,new NameComponent[0]);
			}
			obj =  _factory._orb.string_to_object(stringRef);
			break;
		case 0:
		case 1:
			// Types 0 and 1 store a plain stringified reference, so conversion back through the
			// ORB is all that is needed.
			obj =  _factory._orb.string_to_object(stringRef);
			break;
		// Local cluster: stringRef is the cluster number, used as the object id on a per-factory
		// cluster POA. The criterion is loaded once per servant, and the member chosen by select
		// is what the caller receives.
		case -1:

	    		POA rootPOA = null;
			 try{

				actual_cluster_name = _factory.getBaseFactory().factOID;
			        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                        		LOG._logger.debug("JDBCContext.resolveWithIndex: actual_cluster_name is "+ actual_cluster_name);

			     rootPOA=_factory.getBaseFactory().rootPOA();

				// Passing true asks the root POA to activate the named child POA if it does not
				// yet exist.
				POA poa = rootPOA.find_POA("CLUSTER_POA"+actual_cluster_name,true); // create if missing

			     if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("resolving local cluster w/ OID = " + stringRef);

			     // On a cache hit nsAccess already holds the cluster reference, so no new
			     // reference is built from stringRef.
			     if (!missCache) {
					 // query jdbc result found
					 nsAccess = poa.create_reference_with_id(stringRef.getBytes(), "IDL:omg.org/CosNamingExt/Cluster:1.0");
			     }

				Cluster orblet = ClusterHelper.narrow(nsAccess);
				// nsAccess now holds the cluster reference, not the selected member; that is what
				// gets cached below, so the next hit selects again.
				nsAccess = orblet;
				try {
					orblet.resolve(new NameComponent("",""));
				} catch (InvalidName ex) {
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						LOG._logger.debug( "JDBCContext.resolveWithIndex: " +
								  "cluster activated." );
				}

				// The cast to ClusterImpl fails if the POA holds another servant type; the
				// resulting exception becomes CannotProceed in the outer catch.
				Servant servant = poa.reference_to_servant(orblet);

					ClusterImpl clImpl = (ClusterImpl)servant;
					Criterion crit = clImpl.getCriterion();
					// Criterion loading: the type comes from statement slot 7 keyed by the cluster
					// number, defaulting to 0 when no row exists. For example, stringRef "7" with
					// no row gives CRITERION_NAME_MAP[0], whose factory then wraps the cluster
					// reference.
					if (crit == null) {
					int connNo = _factory._conn.getIdx();
					synchronized(connPool[connNo]) {
						try {
							DatabaseMetaData dbmd = connPool[connNo].getMetaData();
							boolean dbSupport = dbmd.supportsTransactionIsolationLevel
											(Connection.TRANSACTION_READ_COMMITTED);

							// This lookup always uses autocommit at READ_COMMITTED when supported,
							// whatever getResolveAutoCommit says.
							connPool[connNo].setAutoCommit(true);
							if (dbSupport) {
							connPool[connNo].setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

							/*
							If the database doesn't support transaction isolation levels,
							default transaction isolation is set to that used by the
							database used.
							*/
							} else {
								  int isoLevel=connPool[connNo].getTransactionIsolation();
								  connPool[connNo].setTransactionIsolation(isoLevel);
							}

							int criterionType = getCriterionType(connNo,Integer.parseInt(stringRef),0);
							String critName = Schema.CRITERION_NAME_MAP[criterionType];

							if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
								LOG._logger.debug("resolveWithIndex: critType = " + criterionType +
										  " critName = " + critName +
										  " clusterOID = " + stringRef);
							if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
								if (_factory.getBaseFactory().criterionManager() != null)
									LOG._logger.debug("resolveWithIndex: got criterion manager");
								if (_factory.getBaseFactory().criterionManager().get_criterion(critName) != null)
									LOG._logger.debug("resolveWithIndex: got criterion factory");
							}
							crit =  	  _factory.getBaseFactory().criterionManager().get_criterion(critName).create(orblet);
							clImpl.setCriterion(crit);

						}
						catch(SQLException e){
							e.printStackTrace();
							printSQLException(e);
							// NotFound passes through the outer catch unchanged, so a criterion
							// lookup failure reaches the caller as missing_node with a null
							// rest-of-name.
							throw new  NotFound(NotFoundReason.missing_node,null);
						}
					 }
					}
					if (orblet != null) {
						try{
							 // select returns one member chosen by the cluster's criterion; an
							 // empty cluster becomes NotFound(missing_node) for this name.
							 obj = orblet.select();
						}
						catch(Empty e2){
						NameComponent[] nc_array =
							{n};
						throw new NotFound(NotFoundReason.missing_node,nc_array);
						}
				}
			}
		catch(Exception e){
			// NotFound keeps its reason; every other failure in the local-cluster path, including
			// POA and cast errors, becomes CannotProceed.
			if(e instanceof NotFound)throw (NotFound)e;
			throw new  CannotProceed(null,new NameComponent[0]);
		}
 			break;
		// Local context: stringRef is the child context index in decimal. It is reported through
		// ctxIndexArray and used as the object id on the context POA, with the NamingContextExt
		// repository id.
		case 3:
			try {
	     		         if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		                 LOG._logger.debug("JDBCContext.ResolveWithIndex: creating obj ref "+
						  " for local context with idx = "+ stringRef);

				if (ctxIndexArray != null) ctxIndexArray[0] = Integer.parseInt(stringRef);
				POA ctxPoa = _factory.getBaseFactory().contextPOA();
				obj = ctxPoa.create_reference_with_id(stringRef.getBytes(),
								"IDL:omg.org/CosNaming/NamingContextExt:1.0");

		     		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("JDBCContext.ResolveWithIndex: obj is "+ obj);

			} catch (Exception ex) {
		     		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					ex.printStackTrace();
			}
			break;
		// Any other bind type leaves obj null, and since no cache case matches, nothing is cached.
		default:
			break;
		}
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.resolveWithIndex: Exiting");

		String oid=null;
		org.omg.CORBA.Object cache_obj = null;

		// Cache policy: -1 stores the cluster number and reference, 0 and 1 store the fixed oid
		// "X", 3 stores the index. Type -2 is never cached, so each remote cluster resolve
		// re-reads the row and re-checks emptiness.
		switch(bindTypeArray[0]){
		case -1:
			oid=stringRef;
			cache_obj = nsAccess;
			break;

		case 0:
		case 1:
			oid="X";
			cache_obj = obj;
			break;

		case 3:
			oid=stringRef;
			cache_obj = obj;
			break;

		default:
			break;
		}

		// On a -1 cache hit stringRef is null, so oid is null and the existing entry is not placed
		// again.
		if ((oid != null) && (cache_obj != null)) {
		SoftCache.placeResultIntoCache(parent_ctx_index,
					         n.id,
					         n.kind,
					         bindTypeArray[0],
					         oid,
					         cache_obj);
	        }

		return obj;
	}

	/**
	 * Looks up a name that must be bound to a cluster and returns the cluster reference itself,
	 * not a member. Types other than -2 and -1 raise ClusterNotFound(not_cluster_context), and
	 * results are never cached.
	 */
	public org.omg.CORBA.Object resolveCluster(NameComponent n)
		throws ClusterNotFound, CannotProceed, InvalidName {
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.resolveCluster: Entering");

		String id=n.id;
		String kind=n.kind;

		if(kind.length()==0) kind="VisiNamingNULL";


		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("Name.id = "+n.id+" Name.kind = "+kind);
		org.omg.CORBA.Object obj = null;
		ResultSet result=null;
		int bindType = UNCERTAIN;

                int connNo = _factory._conn.getIdx();
		Connection[] connPool = _factory._conn.getConnectionPool();
		synchronized(connPool[connNo]) {
			try {
				 connPool[connNo].setAutoCommit(false);
				 connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
				 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("JDBCContext.resolveCluster: Searching backing store for reference that matches: NAME_ID = "+n.id+" NMAE_KIND = "+kind+" PARENT_CTX_INDEX = "+_ctxIndex);

				result = getEntry(connNo,_ctxIndex,id,kind);
				int ctxIndex=0;
				String resolvedref= null;
				// A missing row ends the transaction before ClusterNotFound(missing_node) carries
				// the name.
				if (!result.next()){
					result.close();
					connPool[connNo].commit();
					connPool[connNo].setAutoCommit(true);
					NameComponent[] nc_array =
						{n};
					throw new ClusterNotFound(ClusterNotFoundReason.missing_node,nc_array);
				}
				bindType = result.getInt(1);
				// Same Informix stream reading as resolveWithIndex, but an IOException here is
				// caught by the general handler below and becomes CannotProceed.
				if (_factory._conn.getUrl().startsWith("jdbc:informix")) {
                                                InputStream objString = result.getBinaryStream(2);
                                                 if (objString != null) {
                                                StringBuffer sbuf = new StringBuffer();
                                                byte[] bytes = new byte[4096];
                                                int n_read = 0;
                                                while ((n_read = objString.read(bytes)) > 0) {
                                                        sbuf.append(new String(bytes, 0, n_read));
                                                }
						resolvedref=sbuf.toString();
                                                }
                                        } else {
					resolvedref=result.getString(2);
					}

				// Committed before any ORB or POA work, so the later criterion lookup runs with
				// autocommit on.
				result.close();
				connPool[connNo].commit();
				connPool[connNo].setAutoCommit(true);
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCContext.resolveCluster: got stringref = "+resolvedref);
					LOG._logger.debug("JDBCContext.resolveCluster: got bindType = "+bindType);
				}
				boolean isError = false;

				if (bindType == -2) {
					obj =  _factory._orb.string_to_object(resolvedref);

				}
				else if (bindType == -1) {
					// Unlike resolveWithIndex, which finds the POA by the factOID-based name, this
					// uses the base factory's clusterPOA.
					POA poa =  _factory.getBaseFactory().clusterPOA();

	                        	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("resolving local cluster w/ OID = " + resolvedref);
	                        	obj = poa.create_reference_with_id(resolvedref.getBytes(), "IDL:omg.org/CosNamingExt/Cluster:1.0");
					Cluster orblet = ClusterHelper.narrow(obj);
					try {
					orblet.resolve(new NameComponent("",""));
					} catch (OBJECT_NOT_EXIST e) {
						String reason = e.getMessage();
						if (reason.equals("ClusterNotFound")) {
							NameComponent X[] = new NameComponent[0];
							throw new ClusterNotFound(ClusterNotFoundReason.missing_node,X);
						}
						else {
							throw e;
						}
					} catch (InvalidName ex) {
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug( "JDBCContext.resolveWithIndex: " +
							  "cluster activated." );
					}

					 Servant servant = poa.reference_to_servant(orblet);

					ClusterImpl clImpl = (ClusterImpl)servant;
					Criterion crit = clImpl.getCriterion();
				  // Same lazy criterion loading as resolveWithIndex, keyed by the numeric cluster
				  // reference and stored on the servant so later lookups skip it.
				  if (crit == null) {
					int criterionType = getCriterionType(connNo,Integer.parseInt(resolvedref),0);
					String critName = Schema.CRITERION_NAME_MAP[criterionType];

					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("resolveWithIndex: critType = " + criterionType +
							  " critName = " + critName +
							  " clusterOID = " + resolvedref);
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
						if (servant != null)
							LOG._logger.debug("resolveWithIndex: converted cluster to servant");
						if (_factory.getBaseFactory().criterionManager() != null)
							LOG._logger.debug("resolveWithIndex: got criterion manager");
						if (_factory.getBaseFactory().criterionManager().get_criterion(critName) != null)
							LOG._logger.debug("resolveWithIndex: got criterion factory");
					}
					crit =  	  _factory.getBaseFactory().criterionManager().get_criterion(critName).create(orblet);
				        clImpl.setCriterion(crit);

					}
					}

				else {
					isError = true;
				}
				if (isError) {
					NameComponent[] nc_array =
							{n};
					throw new ClusterNotFound(ClusterNotFoundReason.not_cluster_context,nc_array);
				}

			}
			catch(SQLException e){
				// processSQLException rolls back, which is harmless if the commit has already
				// happened.
				processSQLException("JDBCContext.resolveCluster: error occured", e , null, connNo);
				throw new  CannotProceed(null,new NameComponent[0]);
			}
			catch(Exception e){
				// The checked results of this method pass through unchanged; anything else is
				// printed and reported as CannotProceed.
				if(e instanceof ClusterNotFound)throw (ClusterNotFound)e;
				if(e instanceof CannotProceed)throw (CannotProceed)e;
				 e.printStackTrace(); throw new  CannotProceed(null,new NameComponent[0]);
			}
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.Cluster: Exiting");

		return obj;
	}
	/**
	 * Deletes every binding whose parent is this context, provided the context row exists. If no
	 * connection index is available it returns silently, and SQL errors are rolled back without
	 * being reported to the caller.
	 */
	public void flush() {
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("JDBCContext.flush: Entering");

	        // Removes only the cache entry under this marker id with empty kind; cached entries
	        // for the deleted bindings themselves are not removed here.
	        SoftCache.removeResultFromCache(_ctxIndex, "VISI_CLUSTER_DES_MARKER", "");

		int connNo = 0;
		try {
			connNo = _factory._conn.getIdx();
		}
		catch (CannotProceed ex) {
			return;
		}
		Connection[] connPool = _factory._conn.getConnectionPool();
		synchronized(connPool[connNo]) {
			PreparedStatement pstmt = null;
			ResultSet lockrs =null;
			try {
				/*
				 * Lock the context row, then remove all bindings
				 * under this context.
				*/
				connPool[connNo].setAutoCommit(false);
				connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
				// Slot 0 is the same context-row lock statement lockEntry uses; it is called
				// directly here so a missing context returns quietly instead of throwing NotFound.
				PreparedStatements.psArray[connNo][0].setInt(1, _ctxIndex);
				lockrs = PreparedStatements.psArray[connNo][0].executeQuery();
				if (!lockrs.next()) {
					connPool[connNo].commit();
					connPool[connNo].setAutoCommit(true);
					// Returning here still runs the finally block, which closes the lock result
					// set.
					return;
				}
				// The index is an int, so the concatenated text is a plain number; all bindings
				// under this context go in one statement.
				String deleteStr=
				"delete from " + Schema.TABLE_GRAPH_NAME + " " +
				"where PARENT_CTX_INDEX = " +
				_ctxIndex;

				pstmt = connPool[connNo].prepareStatement(deleteStr);
				pstmt.executeUpdate();
				connPool[connNo].commit();
				connPool[connNo].setAutoCommit(true);
			}
			catch (SQLException e) {
				processSQLException("JDBCContext.flush: error occured!", e, null, connNo);
			}
			 finally {
	                         try {
				        if (lockrs != null)
						 lockrs.close();
					if (pstmt != null)
						 pstmt.close();
				 } catch (SQLException err) { }
			}
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("JDBCContext.flush: Exiting");
	}
	/**
	 * Removes one binding of any type; a missing name gives NotFound(missing_node), and SQL errors
	 * also surface as NotFound instead of CannotProceed.
	 */
	public void unbind(NameComponent n)
	throws NotFound, CannotProceed, InvalidName {

		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.unbind: Entering");
		String id=n.id;
		String kind=n.kind;
		if(kind.length()==0) kind="VisiNamingNULL";

		// Cache entry removed first with the raw kind, matching the key resolveWithIndex uses.
		SoftCache.removeResultFromCache(_ctxIndex, n.id, n.kind);

		int connNo = _factory._conn.getIdx();
		Connection[] connPool = _factory._conn.getConnectionPool();
		synchronized(connPool[connNo]) {
			ResultSet lockrs =null;
			try {
				connPool[connNo].setAutoCommit(false);
				connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
				lockrs = lockEntry(connNo,_ctxIndex);
				//Is the name present
				int bindType = getEntryType(connNo,_ctxIndex,id,kind);
				// The transaction is committed with nothing changed before NotFound is thrown, so
				// the lock is released.
				if ( bindType == UNCERTAIN) {
					connPool[connNo].commit();
					connPool[connNo].setAutoCommit(true);
					NameComponent[] nc_array =
						{n};
					throw new NotFound(NotFoundReason.missing_node,nc_array);
				}
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)){
					LOG._logger.debug("removing binding: Name = "+n.id+"."+kind);
					LOG._logger.debug("binding type = "+bindType);
				}
				deleteEntry(connNo,_ctxIndex,id,kind);
				connPool[connNo].commit();
				connPool[connNo].setAutoCommit(true);
			}
			catch(SQLException e){
				processSQLException("JDBCContext.unbind: error occured!", e, null, connNo);
				NameComponent[] nc_array =
					{n};
				throw new NotFound(NotFoundReason.missing_node,nc_array);
			}
			finally {
				if (lockrs != null) {
					try {
						lockrs.close();
					}
					catch (SQLException ee) {}
				}
			}
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.unbind: Exiting");
	}

	/**
	 * Removes this context's own row and the cluster row with the same index, but only when no
	 * binding has this context as parent. A non-empty context or any SQL error gives NotEmpty, and
	 * other failures are swallowed.
	 */
	public void destroy() throws NotEmpty {
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("JDBCContext.destroy: Entering");
			LOG._logger.debug("JDBCContext.destroy: Trying to destroy context "+_ctxIndex );
		}

		int connNo = 0;
		try {
			connNo= _factory._conn.getIdx();
		}
		catch (CannotProceed ex) {
			// Without a connection index the method returns as if it succeeded, and nothing is
			// deleted.
			return;
		}

		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;

		Connection[] connPool = _factory._conn.getConnectionPool();
		synchronized(connPool[connNo]) {
			ResultSet lockrs =null;
			ResultSet result =null;
			try {
				connPool[connNo].setAutoCommit(false);
				connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
				// A NotFound from lockEntry is caught by the general Exception handler below and
				// swallowed, so destroying a missing context returns normally.
				lockrs = lockEntry(connNo,_ctxIndex);
				/*
				 * Check to see the context is not empty AND
				 * PARENT_CTX_INDEX = <ID of this context>
				*/
				String queryString =
				"select count(PARENT_CTX_INDEX) from " + Schema.TABLE_GRAPH_NAME + " " +
				"where PARENT_CTX_INDEX = " + _ctxIndex;

				pstmt1 = connPool[connNo].prepareStatement(queryString);

				// Tells the Accelerator helper that the single result column is an INTEGER before
				// the count query runs.
				Accelerator.preDefineColType(pstmt1, new int[] {Types.INTEGER});
				result = pstmt1.executeQuery();

				if(result.next()){
					int val=result.getInt(1);
					// Any child binding, e.g. a count of 1, keeps the context; the transaction is
					// committed unchanged before NotEmpty.
					if(val!=0){
						result.close();
						connPool[connNo].commit();
						connPool[connNo].setAutoCommit(true);
						throw new NotEmpty();
					}
				}
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("JDBCContext.destroy: Destroying context...");

				/*
				/ Delete the context's row from the context table
				/ and from the cluster table.
				*/
				 queryString =
					"DELETE FROM " + Schema.TABLE_CTX_NAME + " " +
					"WHERE CTX_INDEX = " + _ctxIndex;

				 // Both deletes use this context's index and commit together at the end, so either
				 // both rows go or, after a rollback, neither does.
				 pstmt2 = connPool[connNo].prepareStatement(queryString);
				 pstmt2.executeUpdate();

				 queryString =
					"DELETE FROM " + Schema.TABLE_CLUSTER_NAME + " " +
					"WHERE CLUSTER_INDEX = " + _ctxIndex;

				 pstmt3 = connPool[connNo].prepareStatement(queryString);
				 pstmt3.executeUpdate();

				connPool[connNo].commit();
				connPool[connNo].setAutoCommit(true);
			}
			catch (SQLException e) {
				processSQLException("JDBCContext.destory: error occured!", e, result, connNo);
				// A SQL failure is reported as NotEmpty after processSQLException rolls back, so
				// callers cannot tell it from a real non-empty context.
				throw new NotEmpty();
			}
			catch (Exception e) {
				if (e instanceof NotEmpty) {
					throw ((NotEmpty)e);
				}
				else {
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						e.printStackTrace();
				}
			}
			finally {
				try {
					if (result != null)
						result.close();
					if (pstmt3 != null)
						pstmt3.close();
					if (pstmt2 != null)
						pstmt2.close();
					if (pstmt1 != null)
						pstmt1.close();
					if (lockrs != null)
						lockrs.close();
				}
				catch (SQLException sqlErr) { }
			}
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("JDBCContext.destroy: Exiting");
	}

	/**
	 * Puts the first how_many bindings in bl and the rest in bi. For example, five rows with
	 * how_many 2 give two in bl and three in bi; how_many 0 puts all of them in bi. bi.value is
	 * only set when something is left over.
	 */
	public void list(int how_many,
					BindingListHolder bl,
					BindingListHolder bi)
					{
		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			 LOG._logger.debug("JDBCContext.list: Entering");
			 LOG._logger.debug("JDBCContext.list: Listing contents of Context " +_ctxIndex );
		 }


		int connNo = 0;
		try {
			connNo= _factory._conn.getIdx();
		}
		catch (CannotProceed x) {
			// Returns before bl.value is initialized, so both holders keep whatever the caller put
			// in them.
			return;
		}

		Connection[] connPool = _factory._conn.getConnectionPool();
		synchronized(connPool[connNo]) {
			ResultSet result = null;
			// bl starts empty and is only replaced once all rows are read, so a SQL error partway
			// leaves it empty.
			bl.value = new Binding[0];
			try {
				connPool[connNo].setAutoCommit(false);
				connPool[connNo].setTransactionIsolation(Schema.ISOLATIONLEVEL);
				ArrayList bindingList=new ArrayList();
				ArrayList bindingListIter=new ArrayList();
				// Slot 12 lists this context's rows; column 1 is the bind type, column 2 the id
				// and column 3 the kind.
				PreparedStatements.psArray[connNo][12].setInt(1, _ctxIndex);
				result = PreparedStatements.psArray[connNo][12].executeQuery();
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCContext.list: Adding to list" );
				}
				while (true) {
					boolean hasMore = false;
					try {
						hasMore = result.next();
					}
					catch (SQLException sqlErr) {
						sqlErr.printStackTrace();
						printSQLException(sqlErr);
						// Rethrown so the outer handler rolls back and restores autocommit.
						throw sqlErr;
					}
					if ( hasMore ){
						String name_id   = result.getString(2);
						String name_kind = result.getString(3);
						// Turns the stored marker back into the empty kind that bind originally
						// received.
						if (name_kind.equals("VisiNamingNULL")) {
							name_kind = new String("");
						}
						NameComponent[] nc = new NameComponent[1] ;
						nc[0] = new NameComponent(name_id,name_kind);
						BindingType bindingType = null;
						int binding = result.getInt(1);
						bindingType = BindingType.nobject;
						// Types 3 and 1 are reported as contexts; every other stored type,
						// clusters included, is reported as an object.
						if(binding == 3 ||
							binding == 1) {
							bindingType = BindingType.ncontext;
						}
						if (bindingList.size()<how_many) {
							bindingList.add(new Binding(nc,bindingType));
						}
						else {
							bindingListIter.add(new Binding(nc,bindingType));
						}
					}
					else {
						int count = bindingList.size();
						if (count >0) {
							bl.value = new Binding[count];
							bindingList.toArray(bl.value);
						}
						int countRest = bindingListIter.size();
						if (countRest >0) {
							bi.value = new Binding[countRest];
							bindingListIter.toArray(bi.value);
						}
						break;
					}
				}
				result.close();
				result=null;
				connPool[connNo].commit();
				connPool[connNo].setAutoCommit(true);
			}
			catch (SQLException e) {
					processSQLException("JDBCContext.list: error occured!", e, result, connNo);
			}
			catch (Exception ex) {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					ex.printStackTrace();
			}
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.list: Exiting");
	}

	/**
	 * Returns every name under this context whose stored reference converts to an object
	 * equivalent to obj. Each name is "id.kind", or just "id" when the kind is the empty-kind
	 * marker. No match gives NotFound, and any failure gives CannotProceed.
	 */
	public String[] getObjectNames(org.omg.CORBA.Object obj)
	throws NotFound, CannotProceed
	{

		 if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			 LOG._logger.debug("JDBCContext.getObjectNames: Entering");
		ArrayList nameList = new ArrayList();
		StringBuffer nameBuff = new StringBuffer(40);
		String kind;

		int connNo = _factory._conn.getIdx();
		Connection[] connPool = _factory._conn.getConnectionPool();
		ResultSet rs = null;
		Statement stmt = null;
		synchronized(connPool[connNo]) {
			try {
				// Uses a plain statement in the connection's current autocommit state, without
				// setting isolation or starting a transaction.
				stmt = connPool[connNo].createStatement();

				rs = stmt.executeQuery("SELECT REFERENCE, NAME_ID, NAME_KIND FROM " +
								Schema.TABLE_GRAPH_NAME +
								" WHERE PARENT_CTX_INDEX = " +
								_ctxIndex );

				while (rs.next())
				{
					String stringRef = rs.getString(1);

					org.omg.CORBA.Object new_obj = _factory._orb.string_to_object(stringRef);

					// _is_equivalent compares references through the ORB, so two different strings
					// for the same object can still match.
					if (new_obj._is_equivalent(obj))
					{
						// StringBuffer.delete clamps the end index to the current length, so
						// passing the capacity clears the buffer for the next name.
						nameBuff.delete(0,nameBuff.capacity());
						nameBuff.append(rs.getString(2));

						kind = rs.getString(3);

						if (!(kind.equals("VisiNamingNULL"))) {
							nameBuff.append(".");
							nameBuff.append(kind);
						}
						nameList.add(nameBuff.toString());
					}
				}
			}
			catch (SQLException e) {
				processSQLException("getObjectNames: error occured!", e, null, connNo);
				throw new  CannotProceed();
			}
			catch (Exception e) {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					e.printStackTrace();
				throw new  CannotProceed();
			}
			finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				}
				catch (Exception e) {}
			}
		}
		int arrSize = nameList.size();

		if (arrSize == 0)
			throw new NotFound();

		String[] arr_of_names = new String[arrSize];
		nameList.toArray(arr_of_names);
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("JDBCContext.getObjectNames: Leaving");
		return arr_of_names;
	}

	/**
	 * Common SQL failure handler that leaves the connection usable. If isBroken reports the
	 * connection as broken it does nothing more. Otherwise it prints the exception chain, closes
	 * rs, rolls back and restores autocommit, ignoring any errors while doing so.
	 */
	private void processSQLException(String msg, SQLException e, ResultSet rs, int connIdx) {

		if (_factory._conn.isBroken(connIdx, e)) return;

		Connection[] conn = _factory._conn.getConnectionPool();

		printSQLException(e);

		try {
			if (rs != null) {
				rs.close();
			}
			conn[connIdx].rollback();
			conn[connIdx].setAutoCommit(true);
		}
		 catch (Exception ee) {}
	}

	/*
	 * Locks the row of the given context; throws NotFound
	 * if the context does not exist.
	*/

	private ResultSet lockEntry(int connIdx, int ctxIndex)
	throws NotFound, CannotProceed {

		// Uses statement slot 0 with the context index; a missing row ends the transaction and
		// throws NotFound(missing_node) with an empty rest-of-name. On success the caller owns the
		// returned open result set and must close it.
		Connection[] connPool = _factory._conn.getConnectionPool();
		ResultSet lockrs = null;
		PreparedStatement pstmt = PreparedStatements.psArray[connIdx][0];
		try {
			pstmt.setInt(1, ctxIndex);
			lockrs = pstmt.executeQuery();
			if (!lockrs.next()) {
				lockrs.close();
				connPool[connIdx].commit();
				connPool[connIdx].setAutoCommit(true);
				throw new NotFound(NotFoundReason.missing_node,new NameComponent[0]);
			}
			return lockrs;
		}
		catch(SQLException e){
			processSQLException("lockEntry: error occured!", e, lockrs, connIdx);
			throw new CannotProceed(null,new NameComponent[0]);
		}
	}

	private boolean isBound(int connIdx, int ctxIndex, String id, String kind)
	throws CannotProceed {

		ResultSet result = null;
		// Slot 1 takes the parent index, id and kind; any returned row means the name is bound.
		// The finally close is harmless after processSQLException has already closed the set,
		// since JDBC treats a second close as a no-op.
		PreparedStatement pstmt = PreparedStatements.psArray[connIdx][1];
		try {
			pstmt.setInt(1, ctxIndex);
			pstmt.setString(2, id);
			pstmt.setString(3, kind);
			result = pstmt.executeQuery();
			if(result.next()){
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
					LOG._logger.debug("JDBCContext.bind: Link exists");
				}
				return true;
			}
			return false;
		}
		catch(SQLException e){
			processSQLException("isBound: error occured!", e, result, connIdx);
			throw new CannotProceed(null,new NameComponent[0]);
		}
		finally {
			 try {
				 if (result != null)
					 result.close();
			 }
			 catch (SQLException err) {}
		}
	}

	private void insertEntry(int connIdx,int ctxIndex, String id, String kind,
					int bindType, String ref)
	throws CannotProceed {

		// Slot 2 parameters are, in order, parent index, id, kind, bind type and reference.
		PreparedStatement pstmt = PreparedStatements.psArray[connIdx][2];
		try {
			JDBCConnection conn = _factory._conn;
			pstmt.setInt(1, ctxIndex);
			pstmt.setString(2, id);
			pstmt.setString(3,kind);

			// References longer than 1K on Oracle, and all references
			// on Informix, are written as an ASCII stream.

			boolean doSetAscii = false;
			// For example, a 1500-character reference on an Oracle URL is written as a 1500-byte
			// ASCII stream, while a 900-character one uses setString.
			if ((ref.length() > 1024) && (_factory._conn.getUrl().startsWith("jdbc:oracle")))
			doSetAscii = true;

			if (_factory._conn.getUrl().startsWith("jdbc:informix") || doSetAscii) {
				pstmt.setInt(4, bindType);
				// The stream length passed is the byte count of the encoded reference, which is
				// what setAsciiStream expects.
				byte[] refBytes = ref.getBytes();
				pstmt.setAsciiStream(5, new ByteArrayInputStream(refBytes), refBytes.length);
			} else {
				pstmt.setInt(4, bindType);
				pstmt.setString(5,ref);
			}
				pstmt.executeUpdate();
		}
		catch(SQLException e){
			processSQLException("insertEntry: error occured!", e, null, connIdx);
			throw new  CannotProceed(null,new NameComponent[0]);
		}
	}
	private int getEntryType(int connIdx, int ctxIndex, String id, String kind)
	throws CannotProceed {

		ResultSet result = null;
		// Slot 3 takes the parent index, id and kind; it returns the bind type from column 1, or
		// UNCERTAIN when there is no row.
		PreparedStatement pstmt = PreparedStatements.psArray[connIdx][3];
		try {
			pstmt.setInt(1, ctxIndex);
			pstmt.setString(2, id);
			pstmt.setString(3, kind);
			result = pstmt.executeQuery();
			if (!result.next()){
				return UNCERTAIN;
			}
			int type = result.getInt(1);
                        result.close();
			return type;
		}
		catch(SQLException e){
			processSQLException("getEntryType: error occured!", e, result, connIdx);
			throw new  CannotProceed(null,new NameComponent[0]);
		}
	}

	/**
	 * A SQL failure here is rolled back by processSQLException and reported to the caller as
	 * CannotProceed.
	 */
	private void deleteEntry(int connIdx,int ctxIndex, String id, String kind)
	throws CannotProceed {

		// Slot 4 deletes by parent index, id and kind; deleting zero rows is not treated as an
		// error.
		PreparedStatement pstmt = PreparedStatements.psArray[connIdx][4];
		try {
			pstmt.setInt(1, ctxIndex);
			pstmt.setString(2, id);
			pstmt.setString(3, kind);
			pstmt.executeUpdate();
		}
		catch(SQLException e){
			processSQLException("deleteEntry: error occured!", e, null, connIdx);
			throw new  CannotProceed(null,new NameComponent[0]);
		}
	}

	private ResultSet getEntry(int connIdx,int ctxIndex, String id, String kind)
	throws CannotProceed {
		ResultSet result = null;
		// Slot 5 returns an open result set positioned before the first row; the caller must call
		// next, read columns 1 and 2, and close it.
		PreparedStatement pstmt = PreparedStatements.psArray[connIdx][5];
		try {
			pstmt.setInt(1, ctxIndex);
			pstmt.setString(2, id);
			pstmt.setString(3, kind);
			result = pstmt.executeQuery();
			return result;
		}
		catch(SQLException e){
			processSQLException("getEntry: error occured!", e, result, connIdx);
			throw new  CannotProceed(null,new NameComponent[0]);
		}
	}

	/**
	 * Slot 7 looks up the criterion type for a cluster number; the type argument is returned
	 * unchanged when no row exists, and callers pass 0.
	 */
	private int getCriterionType(int connIdx, int criterionRefId, int type)
	throws CannotProceed {

		ResultSet result = null;
		PreparedStatement pstmt = PreparedStatements.psArray[connIdx][7];
		try {
			pstmt.setInt(1, criterionRefId);
			result = pstmt.executeQuery();
			if (!result.next()){
				return type;
			}
			int critType = result.getInt(1);
			result.close();
			return critType;
		}
		catch(SQLException e){
			processSQLException("getCriterionType: error occured!", e, result, connIdx);
			throw new  CannotProceed(null,new NameComponent[0]);
		}
	}
}
