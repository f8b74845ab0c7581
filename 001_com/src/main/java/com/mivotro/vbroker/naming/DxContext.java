/*
 * Implements one naming context whose bindings are rows in a graph table shared with other
 * contexts, keyed by parent context index, name id and name kind, with TYPE and REFERENCE columns
 * describing the bound target. Table operations lock the shared table, save its cursor, search
 * with a DataRow holding the key columns, and restore the cursor in finally blocks through
 * restoreRowPos. Writes are committed to the table's store and rolled back on DataSetException.
 * resolve builds on resolveWithIndex, turning the stored reference into an object or POA reference
 * and, for cluster rows, activating the cluster and returning one selected member. rebind and
 * rebind_context check the existing binding's type, then call unbind followed by bind or
 * bind_context.
 */
package com.mivotro.vbroker.naming;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason;
import com.mivotro.vbroker.CosNamingExt.Empty;
import com.mivotro.vbroker.util.VBLogLevel;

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

/* default context*/
public class DxContext extends NamingContextDelegate {
	/**
	 * Source of the graph, context and cluster tables, the ORB and the base factory that every
	 * method here reads from.
	 */
	private DxFactory _factory = null;
	/**
	 * Identifies this context in storage: bindings made in it carry this value in
	 * PARENT_CTX_INDEX, and its own entry in the context table has it as CTX_INDEX.
	 */
	private int _ctxIndex = 0;	

	private final int OBJ_TYPE = 0;		
	private final int NOR_CTX_TYPE = 0; 
	private final int ROOT_CTX_TYPE = 1; 

	//----------------------------------------------------------------------------------------------
	// DxContext
	// constructor
	//----------------------------------------------------------------------------------------------
	DxContext(int ctxIndex, DxFactory factory)
	{
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.DxContext(): construct a context with index " + ctxIndex);
		}
		
		// Only records the index and factory; no table is read, so a context object can exist
		// before or without any rows under its index.
		this._factory = factory;
		this._ctxIndex = ctxIndex;

		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.DxContext(): leaving method");
		}
	}

	//----------------------------------------------------------------------------------------------
	// restoreRowPos
	// restore the graph table/context table's cursor position
	//----------------------------------------------------------------------------------------------
	private synchronized void restoreRowPos(TableDataSet tab, int rowIndex)
	{
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.restoreRowPos(): restore row position to row " + rowIndex);
		}
		// Called from finally blocks, so DataSetException is printed rather than rethrown;
		// throwing here would replace the exception already propagating from the try block.
		try {
			tab.goToRow(rowIndex);
		} catch (DataSetException e) {
			System.err.println("DataSet exception during restore row position " + e);
			e.printStackTrace();
		}

		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.restoreRowPos(): leaving method");
		}
	}	
	
	//----------------------------------------------------------------------------------------------
	// bind
	//----------------------------------------------------------------------------------------------
	public synchronized void bind(	NameComponent n,
								org.omg.CORBA.Object obj)
						throws NotFound, CannotProceed, InvalidName, AlreadyBound
	{
		// Adds one binding for n under this context, refusing when the same parent index, id and
		// kind already exist; the stored TYPE comes from SchemaUtil.checkBindType and decides how
		// resolveWithIndex later rebuilds the reference.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.bind(): Binding object " + obj + " to context " + this._ctxIndex);
		}		

		// check if this is a cluster
		int[] cluIndex = new int[1];
		// checkBindType writes the local cluster index into cluIndex[0]; that value is only used
		// below when the returned type is -1.
		int bindType = SchemaUtil.checkBindType(_factory.getBaseFactory(), obj, cluIndex);

		// store a reference in case we need to restore later
		int currentRowIndex = 0;
				
		// The table comes from the factory and is shared by all contexts, so the method-level lock
		// on this instance is not enough; locking the table serialises cursor moves across every
		// DxContext using it.
		TableDataSet graphTab = _factory._graphTable.getTable();
		synchronized(graphTab) {
			try {
				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
					LOG._logger.debug("DxContext.bind(): check if the name has been bound " + n.id + "(id) " + n.kind + "(kind)");
				}		

				// check if the current name has been bound in the current context				
				// store the current row index in order to restore later only need to backup the current table
				currentRowIndex = graphTab.getRow();
				// move to the first row
				graphTab.first();
				// The three key columns together identify a binding; the same name id and kind may
				// exist under other parent contexts without conflict.
				String[] fieldStrings = new String[3];
				fieldStrings[0]		= new String("PARENT_CTX_INDEX");
				fieldStrings[1]		= new String("NAME_ID");
				fieldStrings[2]		= new String("NAME_KIND");							
				DataRow prime = new DataRow(graphTab, fieldStrings);
				prime.setInt("PARENT_CTX_INDEX", this._ctxIndex);
				prime.setString("NAME_ID", n.id);
				prime.setString("NAME_KIND", n.kind);
				// make sure we are at the first row
				graphTab.first();
				// A match means the key is taken in this context; AlreadyBound is not a
				// DataSetException, so it passes straight through the catch and only the finally
				// block runs.
				if (graphTab.locate(prime, 32)) {
					if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
						LOG._logger.debug("DxContext.bind(): the name has been bound " + n.id + "(id) " + n.kind + "(kind)");
					throw new AlreadyBound();
				}
				
				// the current name has not been bound in this context yet
				
				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
					LOG._logger.debug("DxContext.bind() bind the name");

				//-----------------------------
				// insert into the graph table
				//-----------------------------
				DataRow row = new DataRow(graphTab);
										
				// New row shape: key columns plus TYPE and REFERENCE; resolveWithIndex reads
				// exactly these two columns back.
				row.setInt("PARENT_CTX_INDEX", this._ctxIndex);
				row.setString("NAME_ID", n.id);
				row.setString("NAME_KIND", n.kind);
				row.setInt("TYPE", bindType);

				String iorStr = null;
				// For a local cluster the REFERENCE is the cluster index as text, e.g. cluIndex[0]
				// = 4 stores "4" with TYPE -1; any other type stores the ORB's stringified IOR of
				// obj.
				if (bindType == -1) {
					// if this is a local Cluster, set the REFERENCE column to the index used to
					// find the appropriate local cluster
					iorStr = Integer.toString(cluIndex[0]);					
				}
				else {
					// converts reference of object to CORBA string
					iorStr = _factory._orb.object_to_string(obj);
				}
	
				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
					LOG._logger.debug("DxContext.bind() the object IOR is " + iorStr);
						
				row.setString("REFERENCE", iorStr);
				// The row is added and then committed so the binding is persisted; if either step
				// raises DataSetException the store is rolled back in the catch below.
				graphTab.addRow(row);
								
				// commit the transaction. 
				graphTab.getStore().commit();
			} catch (DataSetException e) {
				System.err.println("DataSet exception during bind " + e);
				try {
					// A failing rollback is only printed, so the exception thrown afterwards still
					// reaches the caller.
					graphTab.getStore().rollback();
				} catch (DataSetException e1) {
					System.err.println("DataSet exception during rollback " + e1);
					e1.printStackTrace();
			}
			throw new AlreadyBound();
			} finally {
				// restore back the table row pos				
				restoreRowPos(graphTab, currentRowIndex);
			}
		}
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.bind(): leaving method");
		}			
	}
	
	//----------------------------------------------------------------------------------------------
	// rebind
	//----------------------------------------------------------------------------------------------	
	public synchronized void rebind(NameComponent n, 
							 org.omg.CORBA.Object obj)
				   throws NotFound, CannotProceed, InvalidName
	{
		// Replaces the object binding for n, or creates it when the name is not bound; an existing
		// binding of a context type is refused with NotFound not_object instead of being
		// overwritten.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.rebind(): rebind an object");
		}		
		
		int currentRow = 0;
		TableDataSet graphTable = _factory._graphTable.getTable();
		DataRow prime = null;
		// unbind and bind below are synchronized on this instance and lock graphTable again; Java
		// monitors are reentrant, so holding both locks here does not block those nested calls.
		synchronized(graphTable) {
			try {
				// save current row index
				currentRow = graphTable.getRow();

				String[] fieldStrings = new String[3];
				fieldStrings[0]		= new String("NAME_ID");
				fieldStrings[1]		= new String("NAME_KIND");
				fieldStrings[2]		= new String("PARENT_CTX_INDEX");	

				prime = new DataRow(graphTable, fieldStrings);							
				prime.setString("NAME_ID", n.id);
				prime.setString("NAME_KIND", n.kind);
				prime.setInt("PARENT_CTX_INDEX", this._ctxIndex);

				graphTable.first();
				if (graphTable.locate(prime, 32)) {
					/* there is an existed NamineComponent, check its type */
					int nodeType = graphTable.getInt("TYPE");
					
					// rebind can only operate on objects or objref, Cluster
					if ( (nodeType != 0) && (nodeType != -2) && (nodeType != -1)) {
						// Reached only for types other than 0, -1 and -2, i.e. the context types 1
						// and 3; the name is handed back as the NotFound rest of name.
						NameComponent[] reason = new NameComponent[1];
						reason[0] = n;
						throw new NotFound(org.omg.CosNaming.NamingContextPackage.NotFoundReason.not_object, reason);
					}
				}
			} catch (DataSetException e) {
				System.err.println("DataSet exception during rebind " + e);
				e.printStackTrace();
				throw new CannotProceed(null, new NameComponent[0]);				
			} finally {
				// The cursor is restored before unbind and bind run, since each of them saves and
				// restores the position on its own.
				restoreRowPos(graphTable, currentRow);
			}
			
			// NotFound here means there was nothing to remove, which is the normal path when
			// rebind creates a new binding.
			try {	
				unbind(n);
			} catch (NotFound e) {
				// ignore
			}
			
			try {
				// The old row is already gone at this point, so AlreadyBound from bind is reported
				// as CannotProceed rather than as a name clash.
				bind(n, obj);
			} catch (AlreadyBound e) {
				throw new CannotProceed(null, new NameComponent[0]);
			}
		}

		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.rebind(): leaving method()");
		}		
	}

	/**
	 * bind_context bind a context to the name supplied within this
	 * context
	**/
	
	//----------------------------------------------------------------------------------------------
	// bind_context
	//----------------------------------------------------------------------------------------------
	public synchronized void bind_context(	NameComponent n, 
									NamingContext nc,
									int ctxType)
						 throws NotFound, CannotProceed, InvalidName, AlreadyBound
	{
		// Binds a naming context under n in two locked steps: first checks that the key is free,
		// then inserts a row whose TYPE and REFERENCE come from SchemaUtil.checkBindContextType.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.bind_context(): bind context");
		}		

		// get the table
		TableDataSet graphTab = _factory._graphTable.getTable();
		_factory._ctxTable.getTable();
		
		int currentRowGraphTab = 0;		
		// Only this first block saves and restores the cursor; the insert block further down does
		// not move to another row before adding.
		synchronized(graphTab) {
			try {
				currentRowGraphTab = graphTab.getRow();

				String[] fieldStrings = new String[3];
				fieldStrings[0]		= new String("PARENT_CTX_INDEX");
				fieldStrings[1]		= new String("NAME_ID");
				fieldStrings[2]		= new String("NAME_KIND");							
				DataRow prime = new DataRow(graphTab, fieldStrings);
				prime.setInt("PARENT_CTX_INDEX", this._ctxIndex);
				prime.setString("NAME_ID", n.id);
				prime.setString("NAME_KIND", n.kind);
				graphTab.first();
				// Same three-column key as bind, so names are unique across objects and contexts
				// alike within one parent.
				if (graphTab.locate(prime, 32)) {
					if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
						LOG._logger.debug("DxContext.bind_context(): the name had been bound " + n.id + "(id) " + n.kind + "(kind)");
					
					throw new AlreadyBound();
				}
			} catch (DataSetException e) {
				System.err.println("DataSet exception during bind context");
				e.printStackTrace();
				throw new AlreadyBound();
			} finally {
				// restore the table and in case we need to catch work with dataset within this thread
				restoreRowPos(graphTab, currentRowGraphTab);
			}
		}
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
			LOG._logger.debug("DxContext.bind_context(): insert in graph table");

		// insert in graph table
		int[] typeOut = new int[1];
		// checkBindContextType returns the REFERENCE text and writes the TYPE into typeOut[0];
		// resolveWithIndex treats TYPE 3 as a context index string and TYPE 1 as an IOR string.
		String ctxRef = SchemaUtil.checkBindContextType(_factory._orb, _factory.getBaseFactory(), nc, typeOut);

		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
			LOG._logger.debug("DxContext bind_context() the ctx reference is " + ctxRef);		

		// The table lock is released while the reference is computed and taken again for the
		// insert.
		synchronized(graphTab) {
			try {													
				// insert into the graph table								
				DataRow additional = new DataRow(graphTab);
				additional.setInt("PARENT_CTX_INDEX", this._ctxIndex);
				additional.setString("NAME_ID", n.id);
				additional.setString("NAME_KIND", n.kind);
				additional.setInt("TYPE", typeOut[0]);
				additional.setString("REFERENCE", ctxRef);
				// Insert and commit mirror bind; on DataSetException the store is rolled back and
				// AlreadyBound is thrown.
				graphTab.addRow(additional);
						
				// commit
				graphTab.getStore().commit();
			} catch (DataSetException e) {
				System.err.println("DataSet exception during update graph table");
				e.printStackTrace();
				try {
					graphTab.getStore().rollback();
				} catch (DataSetException e1) {
					System.err.println("DataSet exception during rollback");
					e1.printStackTrace();
				}
				throw new AlreadyBound();
			} 
		}
		
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
			LOG._logger.debug("DxContext.bind_context(): leaving method");
	} 		

	/**
	 * rebind_context rebind a context to this name supplied within
	 * this context
	**/
	
	//----------------------------------------------------------------------------------------------
	// rebind_context
	//----------------------------------------------------------------------------------------------		
	public synchronized void rebind_context(NameComponent n, 
									 NamingContext nc,
									 int ctxType)
							throws NotFound, CannotProceed, InvalidName
	{
		// Counterpart of rebind for contexts: an existing binding must be of type 3 or 1,
		// otherwise NotFound not_context is thrown and nothing is removed.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.rebind(): rebind a context");
		}		
		
		int currentRow = 0;
		TableDataSet graphTable = _factory._graphTable.getTable();
		DataRow prime = null;
		synchronized(graphTable) {
			try {
				// save current row index					
				currentRow = graphTable.getRow();

				String[] fieldStrings = new String[3];
				fieldStrings[0]		= new String("NAME_ID");
				fieldStrings[1]		= new String("NAME_KIND");
				fieldStrings[2]		= new String("PARENT_CTX_INDEX");	

				prime = new DataRow(graphTable, fieldStrings);							
				prime.setString("NAME_ID", n.id);
				prime.setString("NAME_KIND", n.kind);
				prime.setInt("PARENT_CTX_INDEX", this._ctxIndex);

				graphTable.first();
				if (graphTable.locate(prime, 32)) {
					/* there is an existed NamineComponent, check its type */
					int nodeType = graphTable.getInt("TYPE");

					// Types 3 and 1 are the two values _getBindingType also reports as ncontext,
					// so rebind_context and list agree on what counts as a context.
					if ( (nodeType != 3) && (nodeType != 1) ) {
						NameComponent[] reason = new NameComponent[1];
						reason[0] = n;
						throw new NotFound(org.omg.CosNaming.NamingContextPackage.NotFoundReason.not_context, reason);
					}
				}
			} catch (DataSetException e) {
				System.err.println("DataSet exception during rebind_context " + e);
				e.printStackTrace();
				throw new CannotProceed(null, new NameComponent[0]);				
			} finally {
				restoreRowPos(graphTable, currentRow);
			}

			try
			{
				// As in rebind, a missing binding is not an error; the call just falls through to
				// bind_context.
				unbind(n);			
			}catch(NotFound e)
			{
				// ignore
			}

			try
			{
				// ctxType is passed through unchanged; the stored TYPE is still chosen by
				// checkBindContextType inside bind_context.
				bind_context(n, nc, ctxType);
			} catch (AlreadyBound e)
			{
				// we have already unbinded it
				throw new CannotProceed(null, new NameComponent[0]);
			}
		}

		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.rebind_context(): leaving method");
		}		
	} 

	//----------------------------------------------------------------------------------------------
	// _activateCluster
	//----------------------------------------------------------------------------------------------		
	private void _activateCluster(Cluster cluObj) throws CannotProceed {
		// Forces a cluster to become active by resolving an empty name on it; the result is
		// discarded and only failures matter.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext._activateCluster: Entered.");
		}
		
		try {
			// A normal return and InvalidName are both taken as success; InvalidName is the case
			// the catch below expects for the empty name.
			cluObj.resolve((new NameComponent("","")));
		} catch (InvalidName e) {
			// expect to get invalid name exception. which means dummy name is not found, i.e., need to active cluster
			if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
				LOG._logger.debug("DxContext._activateCluster: cluster activated");
		} catch (Exception e) {
			// Any other failure, including communication errors from the remote call, becomes
			// CannotProceed with an empty rest of name.
			throw new CannotProceed(null, new NameComponent[0]);
  		}

 		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
 			LOG._logger.debug("DxContext._activateCluster: Leaving...");
		}	
	}

	//----------------------------------------------------------------------------------------------
	// _setClusterCriterion
	//----------------------------------------------------------------------------------------------			
	private void _setClusterCriterion(Cluster cluObj, int cluIndex) throws CannotProceed {
		// Gives a local cluster servant its selection criterion once, reading CRITERION_TYPE for
		// cluIndex from the cluster table and building the criterion through the criterion
		// manager.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
			LOG._logger.debug("DxContext._setClusterCriterion: Entered.");
	
		ClusterImpl clu;
		try {
			// Maps the reference to its servant in the cluster POA; a reference that is not served
			// there or is not a ClusterImpl ends in CannotProceed.
			clu = (ClusterImpl)_factory.getBaseFactory().clusterPOA().reference_to_servant(cluObj);
			
			/* criterion already set, nothing to do */ 
			if (clu.getCriterion() != null)
				return;
		} catch (Exception e) {
			if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
				LOG._logger.debug("DxContext._setClusterCriterion:" + e.toString());
			}
			throw new CannotProceed(null, new NameComponent[0]);
		}
	
		int currentRowIndex = 0;
		TableDataSet cluTbl = null;
		DataRow prime = null;

		// Stays 0 when no cluster row matches or the lookup throws, so the criterion at index 0 of
		// Schema.CRITERION_NAME_MAP is used.
		int criterionType = 0;	/* default criterion type */
		cluTbl = _factory._clusterTable.getTable();
		synchronized(cluTbl) {
			// Checked again under the cluster table lock so that two threads that both saw a null
			// criterion above do not both create one.
			if (clu.getCriterion() != null)
				return;
	
			try {
				currentRowIndex = cluTbl.getRow();
				String[] fieldStrings = new String[1];
				fieldStrings[0] = new String("CLUSTER_INDEX");
				prime = new DataRow(cluTbl, fieldStrings);
				prime.setInt("CLUSTER_INDEX", cluIndex);
				
				// Example: cluIndex 5 with a row CLUSTER_INDEX 5 and CRITERION_TYPE 2 sets
				// criterionType to 2, which then selects CRITERION_NAME_MAP[2].
				if (cluTbl.locate(prime, 32))
					criterionType = cluTbl.getInt("CRITERION_TYPE");
			} catch (Exception e) {
				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
					LOG._logger.debug("DxContext._setClusterCriterion: " + e.toString());
					LOG._logger.debug("DxContext._setClusterCriterion: dflt crit used.");
				}
			} finally {
				// restore back the table row pos
				restoreRowPos(cluTbl, currentRowIndex);
			}

			try	{
				// An index outside the map, an unknown criterion name or a failed create all end
				// in CannotProceed with the criterion left unset.
				String critStr = Schema.CRITERION_NAME_MAP[criterionType];
				clu.setCriterion(_factory.getBaseFactory().criterionManager().get_criterion(critStr).create(cluObj));
			} catch (Exception e) {
				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
					LOG._logger.debug("DxContext._setClusterCriterion:" + e.toString());
				throw new CannotProceed(null, new NameComponent[0]);
			} 
		}
			
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext._setClusterCriterion: Leaving...");
		}
	}

	//----------------------------------------------------------------------------------------------
	// _trySelectFromCluster
	//----------------------------------------------------------------------------------------------				
	private org.omg.CORBA.Object _trySelectFromCluster(	int[] bindType,
														org.omg.CORBA.Object nodeObj, 
														String cluIndex)
		throws CannotProceed, Empty
	{
		// Narrows nodeObj to a Cluster, activates it, sets the criterion for local clusters and
		// asks the cluster to pick one member; cluIndex is parsed only when bindType[0] is -1, so
		// remote clusters may pass null.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
			LOG._logger.debug("DxContext._trySelectFromCluster: Entered.");
	
		org.omg.CORBA.Object selectedObj = null;
		Cluster cluObj = null;
	
		try	{
			// Narrowing fails when the reference is not a Cluster, which is reported as
			// CannotProceed.
			cluObj = ClusterHelper.narrow(nodeObj);
		} catch (Exception e) {
			throw new CannotProceed(null, new NameComponent[0]);
  		}

 		// Activation must come first so that criterion lookup and select run against an active
 		// cluster.
 		_activateCluster(cluObj);
		// local clusters need their criterion set before selecting
		if (bindType[0] == -1)
			_setClusterCriterion(cluObj, Integer.parseInt(cluIndex));
  	

		try	{
			// Empty is rethrown unchanged so resolve can map it to NotFound; every other failure
			// becomes CannotProceed.
			selectedObj = cluObj.select();
		}catch (Empty e) {
			throw e;
		}catch (Exception ex) {	
			if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
				LOG._logger.debug("DxContext._trySelectFromCluster: got exception:");
				LOG._logger.debug("DxContext._trySelectFromCluster: " + ex.toString());
			}
			throw new CannotProceed(null, new NameComponent[0]);
		} 

		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
			LOG._logger.debug("DxContext._trySelectFromCluster: Leaving ....");
		return selectedObj;
	}   

	/**
	 * resolve the name into an IOR (or a context, cluster IOR, etc) 
	**/
	
	//----------------------------------------------------------------------------------------------
	// resolve
	//----------------------------------------------------------------------------------------------	
	public synchronized org.omg.CORBA.Object resolve(NameComponent n, int[] bindTypeOut, int[] cluIndexOut)
						throws NotFound, CannotProceed, InvalidName
	{
		// Resolves n in this context; when the binding is a cluster (TYPE -1 or -2) it returns a
		// member chosen by the cluster instead of the cluster itself and reports bindTypeOut[0] as
		// 0, so callers see a plain object.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.resolve(): " + n.id + "(id) " + n.kind + "(kind)");
		}

		org.omg.CORBA.Object obj = null;
		// resolveWithIndex fills bindTypeOut[0] and cluIndexOut[0]; for a local cluster
		// cluIndexOut[0] holds the parsed REFERENCE, e.g. "5" gives 5.
		obj = resolveWithIndex(this._ctxIndex, n, bindTypeOut, cluIndexOut);
	
		// A copy of the type is passed to _trySelectFromCluster so the branch taken is fixed
		// before bindTypeOut is overwritten with 0.
		int[] bindTypeHolder = new int[1];
		bindTypeHolder[0] = bindTypeOut[0];
					
		try {
			if (bindTypeHolder[0] == -2) {
				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
					LOG._logger.debug("DxContext.resolve: selecting obj from remote clu");
	
				// Remote cluster: no local index is needed, so null is passed.
				obj = _trySelectFromCluster(bindTypeHolder, obj, null);
				if (bindTypeOut != null)
					bindTypeOut[0] = 0;
			} else if (bindTypeHolder[0] == -1) {
				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
					LOG._logger.debug("DxContext.resolve: selecting obj from local cluster" +
							 			" with local cluster idx = " + cluIndexOut[0]);
	
				// The local index goes back to text here and _setClusterCriterion parses it again,
				// e.g. 5 becomes "5" and then 5.
				obj = _trySelectFromCluster(bindTypeHolder, obj, Integer.toString(cluIndexOut[0]));
				if (bindTypeOut != null)
					bindTypeOut[0] = 0;
			}
		} catch (Empty e) {
			// An empty cluster is reported to the caller as a missing node for n.
			NameComponent[] reason = new NameComponent[1];
			reason[0] = n;
			throw new NotFound(org.omg.CosNaming.NamingContextPackage.NotFoundReason.missing_node, reason);
		} 
		
		// resolve
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.resolve(): Leaving ... ");
		}
		return obj;
	}

	/**
	 * resolveWithIndex resolve a name with the supplied context index
	 * under which is to be resolved.
	**/
	
	//----------------------------------------------------------------------------------------------
	// resolveWithIndex
	//----------------------------------------------------------------------------------------------	
	public synchronized org.omg.CORBA.Object resolveWithIndex(int parentCtxIndex, 
												NameComponent n, 
												int[] bindTypeOut,
												int[] cluIndexOut)
										throws NotFound, CannotProceed, InvalidName
	{			

		// Looks up n under parentCtxIndex, which need not be this context, and turns the row's
		// REFERENCE into an object according to TYPE; both output arrays may be null and are then
		// skipped.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.resolve()WithIndex: Entered with: " + n.id + "(id) " + n.kind + "(kind)");
		}		

		int currentRow = 0;		
		org.omg.CORBA.Object obj = null;
		TableDataSet graphTable = _factory._graphTable.getTable();
		DataRow prime = null;
		// Shared table lock, as in bind; the cursor is restored in the finally block whatever the
		// outcome.
		synchronized(graphTable) {
			try {
				currentRow = graphTable.getRow();

				String[] fieldStrings = new String[3];
				fieldStrings[0]		= new String("NAME_ID");
				fieldStrings[1]		= new String("NAME_KIND");
				fieldStrings[2]		= new String("PARENT_CTX_INDEX");		
				prime = new DataRow(graphTable, fieldStrings);
				prime.setString("NAME_ID", n.id);
				prime.setString("NAME_KIND", n.kind);
				prime.setInt("PARENT_CTX_INDEX", parentCtxIndex);
				// No match under the given parent means NotFound missing_node with n as the rest
				// of name.
				if (!graphTable.locate(prime, 32))
				{
					if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
						LOG._logger.debug("DxContext.resolve(): the name " + n.id + "(id) " + n.kind + "(kind) is not found");	
					
					NameComponent[] reason = new NameComponent[1];
					reason[0] = n;
					throw new NotFound(org.omg.CosNaming.NamingContextPackage.NotFoundReason.missing_node, reason);
				}
				else
				{
					// The cursor sits on the matched row after locate, so these reads come from
					// that binding.
					int bindType = graphTable.getInt("TYPE");
					String IorStr = graphTable.getString("REFERENCE");

					if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {				
						LOG._logger.debug("DxContext.resolveWithIndex() the name " + n.id + "(id) " + n.kind + "(kind) is found");
						LOG._logger.debug("DxContext.resolveWithIndex(): the resolved REFERENCE is " + IorStr);							
						LOG._logger.debug("DxContext.resolveWithIndex(): bindType = " + bindType);
					}
					
					// convert the IOR str to a CORBA Object
					switch (bindType) {
						// Types -2, 0 and 1 all store an IOR string, so the ORB rebuilds the
						// object directly; cluIndexOut[0] is set to -1 because no local cluster
						// index applies.
						case -2:
						case 0:
						case 1:
							if (bindTypeOut != null)
								bindTypeOut[0] = bindType;
								
							if (cluIndexOut != null)
								cluIndexOut[0] = -1;
								
							// an object or remote cluster reachable through its IOR
							obj = _factory._orb.string_to_object(IorStr);
							break;
						case -1:
							/*
							 * set bindType to CLUSTER so that higher level 
							 * knows it must do a select
							 */
							if (bindTypeOut != null)
								bindTypeOut[0] = bindType;
		
							// REFERENCE holds the local cluster index as decimal text; the same
							// text, as bytes, becomes the object id of a new reference in the
							// cluster POA.
							if (cluIndexOut != null)
								cluIndexOut[0] = Integer.parseInt(IorStr);
		
							/* This must be an existing local cluster, recreate it */
							byte[] stringifiedId = IorStr.getBytes();
							// The reference is created from the id alone; whether a servant exists
							// for it is only found out when the reference is used.
							obj = _factory.getBaseFactory().clusterPOA().create_reference_with_id(stringifiedId, "IDL:omg.org/CosNamingExt/Cluster:1.0");
							break;
						// TYPE 3 is a context stored by index: REFERENCE is the context index
						// text, its bytes become the object id in the context POA, and
						// cluIndexOut[0] receives the parsed index.
						case 3:
							if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
								LOG._logger.debug("DxContext.resolveWithIndex: creating ctx ref");
								
 							if (bindTypeOut != null)
							{
								bindTypeOut[0] =  bindType;
							}
		
							if (cluIndexOut != null)
								cluIndexOut[0] = Integer.parseInt(IorStr);									
								
							// normal context
							/* create a reference and pass ctx index to create a desired ctx */
							byte[] ctxByte = IorStr.getBytes();
							obj = _factory.getBaseFactory().contextPOA().create_reference_with_id(ctxByte, "IDL:omg.org/CosNaming/NamingContextExt:1.0");
							break;
						// A TYPE outside -2, -1, 0, 1 and 3 cannot be turned into a reference.
						default:
							throw new CannotProceed(null, new NameComponent[0]);
					}
				} 
			} catch (DataSetException e) {
			// A storage failure is reported as NotFound missing_node with an empty rest of name.
			System.err.println("Dataset exception during resolve");
				e.printStackTrace();
				throw new NotFound(org.omg.CosNaming.NamingContextPackage.NotFoundReason.missing_node, new NameComponent[0]);
			} catch (Exception e) {
				// NotFound from the lookup is passed on as it is; every other exception, including
				// the CannotProceed thrown by the default case, becomes a new CannotProceed.
				if (e instanceof NotFound)
					throw (NotFound)e;
				else
					throw new CannotProceed(null, new NameComponent[0]);
			} finally { 
				// restore back the current row
				restoreRowPos(graphTable, currentRow);
			}
		}

		// resolveWithIndex
		if ((LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.resolveWithIndex(): Leaving ...");
		}		
		return obj;
	}

	/**
	 * resolveCluster resolve a name as a remote or local cluster
	**/
	
	//----------------------------------------------------------------------------------------------
	// resolveCluster
	//----------------------------------------------------------------------------------------------	
	public synchronized org.omg.CORBA.Object resolveCluster(NameComponent n) 
					throws ClusterNotFound, CannotProceed, InvalidName
	{
		// Returns the cluster reference itself for a name bound as a local or remote cluster,
		// after activating it and, for local clusters, setting the criterion; unlike resolve, no
		// member is selected.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.resolveCluster(): Entered");
		}
		
  
	    org.omg.CORBA.Object obj = null;
	    int[] bindType = new int[1];
	    int[] cluIndex = new int[1];
   		try {
			// resolveWithIndex's NotFound is caught below and turned into ClusterNotFound, so this
			// method never throws NotFound.
			obj = resolveWithIndex(this._ctxIndex, n, bindType, cluIndex);
			// Only -1 and -2 are cluster types; an object or context binding under n is refused
			// with not_cluster_context.
			if ( (bindType[0] == -1) || (bindType[0] == -2) ) {
				Cluster cluRef = ClusterHelper.narrow(obj);
				_activateCluster(cluRef);
				// set the criterion
				if (bindType[0] == -1)
					_setClusterCriterion(cluRef, cluIndex[0]);
			} else {
			    NameComponent[] reason = new NameComponent[1];
			    reason[0] = n;
		 	    throw new ClusterNotFound(ClusterNotFoundReason.not_cluster_context, reason);
	  		}
		} catch (NotFound e) {
	  		// Covers both a missing name and a storage error inside resolveWithIndex, since both
	  		// surface as NotFound.
	  		NameComponent[] reason = new NameComponent[1];
			reason[0] = n;
			throw new ClusterNotFound(ClusterNotFoundReason.missing_node, reason);
		}

		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.resolveCluster(): Leaving ... ");
		}
		return obj;
	}

	
	//----------------------------------------------------------------------------------------------
	// unbind
	//----------------------------------------------------------------------------------------------					
	public synchronized void unbind(NameComponent n) throws NotFound, CannotProceed, InvalidName
	{
		// Deletes the binding for n in this context whatever its TYPE, committing at once; a name
		// that is not bound raises NotFound missing_node.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.unbind(): unbind the name " + n.id + "(id) " + n.kind + "(kind)");
		}		
		
		// get tables
		// Only the graph table row is deleted; the context table is not touched here.
		TableDataSet graphTab = _factory._graphTable.getTable();

		// store current row index/row index
        int currentRowIndex = 0;	
        int rowIndexToDel = 0;
        DataRow prime;
        
        synchronized(graphTab) 
        {
        	try {
				// get current row position
				currentRowIndex = graphTab.getRow();

				graphTab.first();
				
				String[] fieldStrings = new String[3];
				fieldStrings[0]		= new String("PARENT_CTX_INDEX");
				fieldStrings[1]		= new String("NAME_ID");
				fieldStrings[2]		= new String("NAME_KIND");									
				prime = new DataRow(graphTab, fieldStrings);
				prime.setInt("PARENT_CTX_INDEX", this._ctxIndex);
				prime.setString("NAME_ID", n.id);
				prime.setString("NAME_KIND", n.kind);							
								
				// check for the type of the binding
				if (graphTab.locate(prime, 32))
				{
					// TYPE is read only for the debug log; it does not decide whether the row is
					// removed.
					int typeOut = graphTab.getInt("TYPE");
										
					// get current row position
					rowIndexToDel = graphTab.getRow();
					
					if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))	
						LOG._logger.debug("DxContext.unbind(): a name with type " + typeOut + " is found");
					
					if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
						LOG._logger.debug("DxContext.unbind(): remove the binding now");

					// remove from graph table
					graphTab.goToRow(rowIndexToDel);
					// deleteRow removes the row at the cursor, which locate just placed on the
					// match.
					graphTab.deleteRow();					
														
					// commit the update	
					graphTab.getStore().commit();
					
					if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
						LOG._logger.debug("DxContext.unbind(): leaving method");
					// Returning inside try still runs finally, so the cursor is restored.
					return;
				} 
				else
				{
					// This NotFound is not a DataSetException, so it leaves the method directly
					// after the finally block restores the cursor.
					NameComponent[] reason = new NameComponent[1];
					reason[0] = n;
					throw new NotFound(org.omg.CosNaming.NamingContextPackage.NotFoundReason.missing_node, reason);
				}
			} catch (DataSetException e) {
				System.err.println("DataSet exception during check graph table " + e);
				e.printStackTrace();
				// Rolls back uncommitted changes before the failure is reported as NotFound for n.
				try {
					graphTab.getStore().rollback();
				} catch (DataSetException e1) {
					System.err.println("DataSet exception during rollback");
					e1.printStackTrace();
				}
				
				NameComponent[] reason = new NameComponent[1];
				reason[0] = n;
				throw new NotFound(org.omg.CosNaming.NamingContextPackage.NotFoundReason.missing_node, reason);
			} finally {
				// restore back the pos of graph table
				restoreRowPos(graphTab, currentRowIndex);				
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// destroy
	//----------------------------------------------------------------------------------------------							
	public synchronized void destroy() throws NotEmpty
	{
		// Removes this context's entry from the context table, but only when no binding in the
		// graph table has this context as parent; otherwise NotEmpty is thrown.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.destroy(): destroy a context");
		}		

		// table
		TableDataSet graphTab = _factory._graphTable.getTable();
		TableDataSet ctxTab = _factory._ctxTable.getTable();
		
		int currentRowIndexGraphTab = 0;
		int currentRowIndexCtxTab = 0;		
		// Locks are taken in this order: graph table first, then the context table inside.
		synchronized(graphTab) {
			try {
				currentRowIndexGraphTab = graphTab.getRow();
				currentRowIndexCtxTab = ctxTab.getRow();
				
				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
					LOG._logger.debug("DxContext.destroy(): check if the context is empty");
				
				// check if the context is empty
				int rowNum = 0;

				// any binding under this context means it is not empty
				String[] fieldStrings = new String[1];
				fieldStrings[0]	= new String("PARENT_CTX_INDEX");
				DataRow prime = new DataRow(graphTab, fieldStrings);
				prime.setInt("PARENT_CTX_INDEX", this._ctxIndex);
				
				graphTab.first();
				
				// Only the presence of one child matters, so rowNum ends as 0 or 1 rather than a
				// full count.
				if ((graphTab.locate(prime, 32)))
					rowNum++;
					
				synchronized(ctxTab) {
					
					// The emptiness test runs under both locks, so the later deletion acts on the
					// state just checked.
					if (rowNum != 0)
					{						
						if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
							LOG._logger.debug("DxContext.destroy(): the context is not empty");
						throw new NotEmpty();
					}
					else
					{
						if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
							LOG._logger.debug("DxContext.destroy(): the context is empty");
					
						// remove from the context table							
						fieldStrings = new String[1];
						fieldStrings[0]	= new String("CTX_INDEX");
						
						DataRow primeCtx = new DataRow(ctxTab, fieldStrings);
						primeCtx.setInt("CTX_INDEX", this._ctxIndex);
						
						ctxTab.first();
						// The entry is found by CTX_INDEX equal to this context's index; when no
						// such entry exists NotEmpty is thrown as well.
						if (ctxTab.locate(primeCtx, 32))
						{
							ctxTab.deleteRow();
							// commit
							ctxTab.getStore().commit();
						}
						else
							throw new NotEmpty();
					}
				}
			
				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) 
				{
					LOG._logger.debug("DxContext.destroy(): leaving method");
				}
			}
			catch (DataSetException e) {
				// Storage errors roll back both stores and are reported as PERSIST_STORE.
				System.err.println("DataSet exception during destroy a context");
				e.printStackTrace();
				try {
					graphTab.getStore().rollback();
					ctxTab.getStore().rollback();
				} catch (DataSetException e1) {
					System.err.println("DataSet exception during rollback");
					e1.printStackTrace();
				}				
				// PERSIST_STORE is a CORBA system exception, so it propagates although destroy
				// declares only NotEmpty.
				throw new org.omg.CORBA.PERSIST_STORE();
			} finally {
				// restore back and in case we need to catch work with dataset within this thread
				restoreRowPos(graphTab, currentRowIndexGraphTab);
				// Both cursors are restored, each to its own saved position.
				restoreRowPos(ctxTab, currentRowIndexCtxTab);
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	// flush
	//----------------------------------------------------------------------------------------------									
	public synchronized void flush()
	{
		// Deletes every binding whose parent is this context and commits after each deletion;
		// errors are printed and not thrown, so the caller cannot tell if the flush was complete.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.flush(): flush all bindings under context " + this._ctxIndex);
		}		

		// table
		TableDataSet graphTab = _factory._graphTable.getTable();
		_factory._ctxTable.getTable();
		
        // store current row index							
        int currentRowIndex = 0;

		synchronized(graphTab) {
			try {
				currentRowIndex = graphTab.getRow();
				graphTab.first();			
				
				// find out if there is anything to be removed
				String[] fieldStrings = new String[1];
				fieldStrings[0]	= new String("PARENT_CTX_INDEX");
				// Only the parent index is matched, so one prime row finds all bindings of this
				// context regardless of name.
				DataRow prime = new DataRow(graphTab, fieldStrings);
				prime.setInt("PARENT_CTX_INDEX", this._ctxIndex);

				// remove if found
				while (graphTab.locate(prime, 32))
				{
					// The loop locates again after each delete, so it stops only when no row with
					// this parent remains; deletions already committed stay in place if a later
					// step fails and the rollback runs.
					if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
						LOG._logger.debug("DxContext.flush(): remove the binding now");
		
					// remove from graph table
					graphTab.deleteRow();					

					// commit the update	
					graphTab.getStore().commit();
				}

				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
					LOG._logger.debug("DxContext.flush(): leaving method");
			} catch (DataSetException e) {
				System.err.println("DataSet exception during check graph table " + e);
				e.printStackTrace();
				try {
					graphTab.getStore().rollback();
				} catch (DataSetException e1) {
					System.err.println("DataSet exception during rollback");
					e1.printStackTrace();
				}
			} finally { 
				// restore back the current row in case someone need to catch work with the dataset
				restoreRowPos(graphTab, currentRowIndex);
			}
		}	
	 }
	
	//----------------------------------------------------------------------------------------------
	// getOID
	//----------------------------------------------------------------------------------------------	
	public String getOID()
	{
		// The OID is the context index in decimal, e.g. index 7 gives "7", the same text that TYPE
		// 3 rows store as REFERENCE.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.getOID(): return context ID " + this._ctxIndex);
		}		
		
		return new String(this._ctxIndex+"");
	}

	// private methods
	private BindingType _getBindingType(TableDataSet graphTab) {
		// Reads TYPE at the current cursor: 3 and 1 are reported as ncontext, every other value,
		// and any read failure, as nobject.
		BindingType bindType = BindingType.nobject;
		
		try {
			int refType = graphTab.getInt("TYPE");
			if (refType == 3 || refType == 1 ) 
				bindType = BindingType.ncontext;
		} catch (Exception e) {
			if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
				LOG._logger.debug("DxContext._getBindType: failed to get type. assume nobject type. " + e.toString());
		}
		return bindType;
	}

	/**
	 * list	List existing bindings 
	**/
	
	//----------------------------------------------------------------------------------------------
	// list
	//----------------------------------------------------------------------------------------------
	public synchronized void list(	int how_many, 
							BindingListHolder bl,
							BindingListHolder rest)
	{
		// Splits the bindings of this context into bl, at most how_many entries, and rest, the
		// remainder, or null when nothing is left over.
		if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("DxContext.list(): list out all bindings");
		}		
		int currentRow = 0;
		TableDataSet graphTable = _factory._graphTable.getTable();
		Binding[] bl_value;
		Binding[] rest_value;
		DataRow prime = null;

		// Three passes move the cursor over the table; all run under the lock and the cursor is
		// restored at the end.
		synchronized(graphTable) {
			try {
				// save current row index					
				currentRow = graphTable.getRow();

				String[] fieldStrings = new String[1];
				fieldStrings[0]		= new String("PARENT_CTX_INDEX");
				prime = new DataRow(graphTable, fieldStrings);
				prime.setInt("PARENT_CTX_INDEX", this._ctxIndex);

				// Count number of bindings in this context
				int total = 0;
				int i = 0;
				boolean firstTime = true;

				graphTable.first();			
	
				// The first match uses option 32 and later matches option 2; the count taken here
				// decides how many entries the later passes fill.
				if ( graphTable.locate(prime, 32) )
					total++;
	
				while ( graphTable.locate(prime, 2) )
					total++;

				// how many should be deposited in bl
				i = (total < how_many) ? total : how_many;		

				
				// bl is always set, possibly to an empty array, e.g. total 2 and how_many 0 give a
				// zero-length bl.
				bl_value = new Binding[i];
				bl.value = bl_value;
				graphTable.first();

				// Filling runs from the end of the array: with total 5 and how_many 3 the first
				// match goes to bl[2], the next two to bl[1] and bl[0].
				if ((i != 0) && graphTable.locate(prime, 32))
				{
					/* add the binding to the list */
					String id = graphTable.getString("NAME_ID");
					String kind = graphTable.getString("NAME_KIND");
					NameComponent[] nc = new NameComponent[1];
					nc[0] = new NameComponent(id, kind);
					// firstTime records that the first match has been used, so the rest pass
					// continues with option 2 instead of restarting at the first match.
					bl_value[--i] = new Binding(nc, _getBindingType(graphTable));		
					firstTime = false;
				}

				// i decreases only when a match is found, so this loop relies on the count taken
				// above.
				while (i != 0)	 // while i != 0
				{
					if (graphTable.locate(prime, 2))
					{
						String id = graphTable.getString("NAME_ID");
						String kind = graphTable.getString("NAME_KIND");
						NameComponent[] nc = new NameComponent[1];
						nc[0] = new NameComponent(id, kind);
						bl_value[--i] = new Binding(nc, _getBindingType(graphTable));		
					}
				};

				// Example: total 5 and how_many 3 give j = 2, and the next two matches fill
				// rest[1] then rest[0]; total 3 and how_many 3 give j = 0 and rest.value null.
				int j = total-how_many;

				if (j > 0)
				{
					rest_value = new Binding[j];
					rest.value = rest_value;

					while (j > 0)
					{
						// Only true when how_many was 0 or nothing was put into bl, so the rest
						// pass must start from the first match itself.
						if (firstTime == true)
						{
							if (graphTable.locate(prime, 32))
							{
								String id = graphTable.getString("NAME_ID");
								String kind = graphTable.getString("NAME_KIND");
								NameComponent[] nc = new NameComponent[1];
								nc[0] = new NameComponent(id, kind);
								rest_value[--j] = new Binding(nc, _getBindingType(graphTable));
								firstTime=false;
								
							}
						}
						else
						{
							if (graphTable.locate(prime, 2))
							{
								String id = graphTable.getString("NAME_ID");
								String kind = graphTable.getString("NAME_KIND");
								NameComponent[] nc = new NameComponent[1];
								nc[0] = new NameComponent(id, kind);
								rest_value[--j] = new Binding(nc, _getBindingType(graphTable));
							}
						}
					}
				}
				else
					rest.value = null;

				if ( (LOG._logger!=null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
					LOG._logger.debug("DxContext.list(): leaving method");
			} catch (DataSetException e) {
				// Storage errors are logged and reported as PERSIST_STORE.
				System.err.println("DataSet exception during list");
				e.printStackTrace();			
				// A storage failure during listing is reported as the CORBA system exception
				// PERSIST_STORE.
				throw new org.omg.CORBA.PERSIST_STORE();
			} finally {
				// restore the table position
				restoreRowPos(graphTable, currentRow);
			}
		}
	}
}
