package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason;
import com.mivotro.vbroker.CosNamingExt.Empty;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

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

/**
 * A naming context held in memory. Its bindings live in the CtxRec's children table, keyed by
 * "id,kind", and other contexts are found in the factory's table by index string.
 */
class InMemoryContext extends NamingContextDelegate {

	private final String _sep = ",";
	private String _ctxIndex = null;
	private InMemoryFactory _factory = null;
	private CtxRec _ctxRec = null;

	/**
	 * ctxIndex is this context's key in the factory context table and its OID.
	 */
	public InMemoryContext(String ctxIndex, InMemoryFactory factory, CtxRec rec) {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.InMemoryContext(): constructor");
		_ctxIndex = ctxIndex;
		_factory = factory;
		_ctxRec = rec;
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.InMemoryContext(): leaving method");
	}

	/**
	 * The parent count tracks how many type 3 bindings, in this or other contexts, name this
	 * context.
	 */
	public void addParent() {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.addParent(): add one parent to context ").append(_ctxIndex).toString());
		_ctxRec.addOneParent();
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.addParent(): leaving method");
	}

	public void removeParent() {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.removeParent(): remove one parent from context ").append(_ctxIndex).toString());
		_ctxRec.removeOneParent();
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.removeParent(): leaving method");
	}

	public int getNoOfParents() {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.getNoOfParents(): return the number of parents for context ").append(_ctxIndex).toString());
		return _ctxRec.getNoOfParents();
	}

	/**
	 * bind a object within the context of the current context
	 * @param name a name to a object
	 * @param obj the object to be bound
	 * @exception AlreadyBound if the object has already been bound
	 * @exception NotFound if the parent context cannot be found
	 * @exception CannotProceed if the name cannot resolve further, I dont think this will happen in this implementation
	 * @exception InvalidName if the object name is invalid
	 */
	public synchronized void bind(NameComponent name, org.omg.CORBA.Object obj)
		throws NotFound, CannotProceed, InvalidName, AlreadyBound {
		
		GraphRec rec = null;
		boolean isCluster = false;

		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.bind(): bind a object within the context");
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.bind(): the name is ").append(name.id).append("(id) ").append(name.kind).append("(kind)").toString());
		}

		// The key joins id and kind with the separator, so id "a" and kind "b" give "a,b". Every
		// method below must build keys the same way to find the same binding.
		String joinName = new StringBuffer().append(name.id).append(_sep).append(name.kind).toString();
		Hashtable children = _ctxRec.getChildrenList();
		
		if (children.containsKey(joinName)) {
			throw new AlreadyBound();
		}
		else {
			org.omg.CORBA.Object ctx = null;
			int xIdx = 0;
			int objIdx = 0;
			int ctxTypeValue = BindingType._nobject;
			
			try {
				// References that are not broker objects fail the cast; that exception is caught,
				// so they are bound as plain objects.
				isCluster = ((com.mivotro.vbroker.CORBA.Object) obj)._repository_id().equals("IDL:omg.org/CosNamingExt/Cluster:1.0");
			} catch (Exception e) {
				isCluster = false;
			}

			if (isCluster) {
				byte[] id = null;
				try {
					// reference_to_id throws for a reference that the cluster POA did not create.
					// Such a cluster is then recorded as remote (-2).
					id = _factory.getBaseFactory().clusterPOA().reference_to_id(obj);
				} catch (Exception e) {
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						e.printStackTrace();
					isCluster = false;
				}
				// -1 marks a local cluster, -2 a remote one
				if (isCluster) {
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						LOG._logger.debug("InMemoryContext.bind: binding a local cluster ...");
					// The object id must be the decimal text of an integer; otherwise parseInt
					// throws NumberFormatException out of bind.
					rec = new GraphRec(name.id, name.kind, obj, -1, Integer.parseInt(new String(id)));
				}
				else {
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						LOG._logger.debug("InMemoryContext.bind: binding a remote cluster ...");
					rec = new GraphRec(name.id, name.kind, obj, -2);
				}
			}
			else {
				rec = new GraphRec(name.id, name.kind, obj, ctxTypeValue);
			}
			children.put(joinName, rec);
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.bind(): leaving method");
	}

	/**
	 * rebind a object within the context, if the object has been bound already,
	 * will just rebind/override otherwise same effect as bind
	 * @param name a name to a object
	 * @param obj the object to be bound
	 * @exception NotFound if the name is bound to something other than an object or cluster
	 * @exception CannotProceed if the name cannot resolve further, I dont think this will happen in this implementation
	 * @exception InvalidName if the object name is invalid
	 */
	public synchronized void rebind(NameComponent name, org.omg.CORBA.Object obj)
		throws NotFound, CannotProceed, InvalidName {
			
		GraphRec rec = null;
		boolean isCluster = false;

		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.rebind(): rebind a object within the context");
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.rebind(): the name is ").append(name.id).append("(id) ").append(name.kind).append("(kind)").toString());
		}

		String joinName = new StringBuffer().append(name.id).append(_sep).append(name.kind).toString();
		Hashtable children = _ctxRec.getChildrenList();
		GraphRec existingRec = (GraphRec) children.get(joinName);
		
		if (existingRec != null) {
			// Object has been bound within the context already,
			// now will try to rebind
			
			int type = existingRec.getType();
			
			// Only plain objects and clusters (-1, -2) may be replaced here; a context binding
			// raises NotFound with not_object and is left bound.
			if (type != BindingType._nobject && type != -1 && type != -2) {
				NameComponent[] names = new NameComponent[1];
				names[0] = name;
				throw new NotFound(NotFoundReason.not_object, names);
			}
		}
		children.remove(joinName);

		// will rebind the object with a new name
		org.omg.CORBA.Object ctx = null;
		int xIdx = 0;
		int objIdx = 0;
		int ctxTypeValue = BindingType._nobject;
		
		try {
			isCluster = ((com.mivotro.vbroker.CORBA.Object) obj)._repository_id().equals("IDL:omg.org/CosNamingExt/Cluster:1.0");
		} catch (Exception e) {
			isCluster = false;
		}

		if (isCluster) {
			byte[] id = null;
			try {
				id = _factory.getBaseFactory().clusterPOA().reference_to_id(obj);
			} catch (Exception e) {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					e.printStackTrace();
				isCluster = false;
			}
			if (isCluster) {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("InMemoryContext.bind: binding a local cluster ...");
				rec = new GraphRec(name.id, name.kind, obj, -1, Integer.parseInt(new String(id)));
			}
			else {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("InMemoryContext.bind: binding a remote cluster ...");
				rec = new GraphRec(name.id, name.kind, obj, -2);
			}
		}
		else {
			rec = new GraphRec(name.id, name.kind, obj, ctxTypeValue);
		}
		children.put(joinName, rec);
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.rebind(): leaving method");
	}

	/**
	 * bind a context within the context of the current context
	 * @param name a name to a context
	 * @param cxt the context object to be bound
	 * @exception AlreadyBound if the context object has already been bound
	 * @exception NotFound if the parent context cannot be found
	 * @exception CannotProceed if the object id of the context cannot be obtained
	 * @exception InvalidName if the context object name is invalid
	 */
	public synchronized void bind_context(NameComponent name, NamingContext cxt, int ctxType)
		throws NotFound, CannotProceed, InvalidName, AlreadyBound {
		GraphRec rec = null;
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.bind_context(): bind a context within the context");
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.bind_context(): the name is ").append(name.id).append("(id) ").append(name.kind).append("(kind)").toString());
		}
		String joinName = new StringBuffer().append(name.id).append(_sep).append(name.kind).toString();
		Hashtable ctxTable = _factory.getCtxTable();
		Hashtable children = _ctxRec.getChildrenList();

		if (children.containsKey(joinName)) {
			throw new AlreadyBound();
		}
		else {
			CtxRec ctxRec = null;
			// type 3 is a context served by this factory
			if (ctxType == 3) {
				String id = null;
				try {
					id = new String(_factory.getBaseFactory().contextPOA().reference_to_id(cxt));
				} catch (Exception e) {
					if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
						e.printStackTrace();
					// Raised with a null context and an empty rest-of-name when the reference did
					// not come from the context POA.
					throw new CannotProceed(null, (new NameComponent[]{}));
				}
				// As in bind, the context's object id must be decimal text for parseInt.
				rec = new GraphRec(name.id, name.kind, cxt, ctxType, Integer.parseInt(id));
				children.put(joinName, rec);
				// The object id string is also the target's key in the factory context table. The
				// parent count is raised only when that context is found there.
				if ((ctxRec = ((CtxRec) ctxTable.get(id))) != null)
					ctxRec.addOneParent();
			}
			else {
				rec = new GraphRec(name.id, name.kind, cxt, ctxType);
				children.put(joinName, rec);
			}
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.bind_context(): leaving method");
	}

	/**
	 * bind a context within the context of the current context
	 * if already bound override, otersise same effect as bind
	 * @param name a name to a context
	 * @param cxt the context object to be bound
	 * @exception NotFound if the name is bound to something other than a context
	 * @exception CannotProceed if the object id of the context cannot be obtained
	 * @exception InvalidName if the context object name is invalid
	 */
	public synchronized void rebind_context(NameComponent name, NamingContext cxt, int ctxType)
		throws NotFound, CannotProceed, InvalidName {
		GraphRec rec = null;

		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.rebind_context() entered w/: the name is ").append(name.id).append("(id) ").append(name.kind).append("(kind)").toString());

		String joinName = new StringBuffer().append(name.id).append(_sep).append(name.kind).toString();
		org.omg.CORBA.Object ctx = null;
		String belongTo = null;

		Hashtable ctxTable = _factory.getCtxTable();
		Hashtable children = _ctxRec.getChildrenList();
		GraphRec existingRec = null;

		if ((existingRec = (GraphRec) children.get(joinName)) != null) {
			int type = existingRec.getType();
			int idx = existingRec.getObjectIdx();
			
			// Only context bindings may be replaced here; an object or cluster binding raises
			// NotFound with not_context and is left in place.
			if ((type == 3) || (type == BindingType._ncontext)) {
				CtxRec ctxRec = null;
				// The old target loses one parent before the new one gains one. Rebinding a name
				// to the context it already names therefore leaves that context's parent count
				// unchanged. A target missing from the table is skipped.
				if ((ctxRec = ((CtxRec) ctxTable.get(Integer.toString(idx)))) != null)
					ctxRec.removeOneParent();
				children.remove(joinName);				
			}
			else {
				NameComponent[] names = new NameComponent[1];
				names[0] = name;
				throw new NotFound(NotFoundReason.not_context, names);	
			}
		}
				
		if (ctxType == 3) {
			String id = null;
			try {
				id = new String(_factory.getBaseFactory().contextPOA().reference_to_id(cxt));
			} catch (Exception e) {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					e.printStackTrace();
				throw new CannotProceed(null, (new NameComponent[]{}));
			}
			rec = new GraphRec(name.id, name.kind, cxt, ctxType, Integer.parseInt(id));
			children.put(joinName, rec);
			CtxRec ctxRec = null;
			if ((ctxRec = ((CtxRec) ctxTable.get(id))) != null)
				ctxRec.addOneParent();
		}
		else {
			rec = new GraphRec(name.id, name.kind, cxt, ctxType);
			children.put(joinName, rec);						
		}

		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.rebind_context(): leaving method");
	}

	/**
	 * resolve a name within the context of the current context
	 * @param name a name to a object
	 * @return the object associated with the name
	 * @exception NotFound if the object cannot be found
	 * @exception CannotProceed if a bound cluster cannot select an object
	 * @exception InvalidName if the object name is invalid
	 */
	public synchronized org.omg.CORBA.Object resolve(NameComponent name, int[] ctxType, int[] objIdx)
		throws NotFound, CannotProceed, InvalidName {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.resolve(): resolve a name within the context");
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.resolve(): the name is ").append(name.id).append("(id) ").append(name.kind).append("(kind)").toString());
		}
		String joinName = new StringBuffer().append(name.id).append(_sep).append(name.kind).toString();
		org.omg.CORBA.Object ctx = null;
		GraphRec rec = null;
		Hashtable children = _ctxRec.getChildrenList();

		if ((rec = (GraphRec) children.get(joinName)) != null) {
			// ctxType is an out-parameter with at least one slot. objIdx may be null when the
			// caller does not need the index.
			ctxType[0] = rec.getType();
			if (objIdx != null)
				objIdx[0] = rec.getObjectIdx();
			ctx = rec.getObject();
			// a cluster resolves to one of its members
			if (ctxType[0] == -1 || ctxType[0] == -2) {
				try {
					ctx = ClusterHelper.narrow(ctx).select();
					// The selected member is reported as a plain object, so callers never see a
					// cluster type for it.
					ctxType[0] = BindingType._nobject;
				}
				catch (Empty e) {
					NameComponent[] names = new NameComponent[1];
					names[0] = name;
					throw new NotFound(NotFoundReason.missing_node, names);
				}
				catch (Exception e) {
					throw new CannotProceed(null, (new NameComponent[]{}));
				}
			}
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("InMemoryContext.resolve(): leaving method");

			// The result is rebuilt from its stringified IOR, so the caller gets a fresh reference
			// made by the ORB rather than the one held in the binding.
			return copy(ctx);
		}
		else {
			NameComponent[] names = new NameComponent[1];
			names[0] = name;
			throw new NotFound(NotFoundReason.missing_node, names);
		}
	}
	
	/**
	 * Round-trips a reference through object_to_string and string_to_object on the base factory's
	 * ORB.
	 */
	private org.omg.CORBA.Object copy(org.omg.CORBA.Object obj) {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("ClusterImpl.copy: Entering");
		String stringIOR = _factory.getBaseFactory().orb().object_to_string(obj);
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("ClusterImpl.copy: Leaving");
		return _factory.getBaseFactory().orb().string_to_object(stringIOR);
	}
	
	public synchronized org.omg.CORBA.Object resolveWithIndex(int fromIdx, NameComponent name, int[] ctxType, int[] objIdx)
		throws NotFound, CannotProceed, InvalidName {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.resolveWithIndex(): resolve a name within the context");
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.resolveWithIndex(): the name is ").append(name.id).append("(id) ").append(name.kind).append("(kind)").toString());
		}
		String joinName = new StringBuffer().append(name.id).append(_sep).append(name.kind).toString();
		Hashtable ctxTable = _factory.getCtxTable();
		org.omg.CORBA.Object ctx = null;
		GraphRec rec = null;
		// fromIdx must name a context in the factory table, because a missing entry makes the
		// lookup null before getChildrenList is called. The binding is looked up in that context,
		// not in this one.
		if (( rec = (GraphRec) ((CtxRec) ctxTable.get(Integer.toString(fromIdx))).getChildrenList().get(joinName)) != null) {
			ctxType[0] = rec.getType();
			if (objIdx != null)
				objIdx[0] = rec.getObjectIdx();
			ctx = rec.getObject();
			// Only local clusters (-1) are expanded here; a remote cluster (-2) is returned as
			// stored and its type stays -2. Unlike in resolve, an empty cluster surfaces as
			// CannotProceed, and the result is not passed through copy.
			if (ctxType[0] == -1) {
				try {
					ctx = ClusterHelper.narrow(ctx).select();					
					ctxType[0] = BindingType._nobject;
				} catch (Exception e) {
					throw new CannotProceed(null, (new NameComponent[]{}));
				}
			}
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("InMemoryContext.resolveWithIndex(): leaving method");
			return ctx;
		}
		else {
			throw new NotFound(NotFoundReason.missing_node, new NameComponent[] {name});
		}
	}

	/**
	 * Returns the stored cluster reference itself, without selecting a member. A name bound to
	 * anything else gives not_cluster_context.
	 */
	public synchronized org.omg.CORBA.Object resolveCluster(NameComponent name)
		throws ClusterNotFound, CannotProceed, InvalidName {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.resolveCluster entered w/ name = ").append(name.id).append(".").append(name.kind).toString());

		String joinName = new StringBuffer().append(name.id).append(_sep).append(name.kind).toString();
		org.omg.CORBA.Object ctx = null;
		GraphRec rec = null;
		int ctxType = 0;
		boolean isCluster = false;

		Hashtable children = _ctxRec.getChildrenList();
		if ((rec = (GraphRec) children.get(joinName)) != null) {
			ctx = rec.getObject();
			try {
				// The test takes the stored reference's type, not the binding's type code, so a
				// remote cluster is found as well.
				isCluster = ((com.mivotro.vbroker.CORBA.Object) ctx)._repository_id().equals("IDL:omg.org/CosNamingExt/Cluster:1.0");
			} catch (Exception e) {
				isCluster = false;
			}

			if (!isCluster) {
				throw new ClusterNotFound(ClusterNotFoundReason.not_cluster_context, (new NameComponent[]{name}));
			}
			else {
				if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
					LOG._logger.debug("InMemoryContext.resolve(): leaving method");

				return ctx;
			}
		}
		else {
			throw new ClusterNotFound(ClusterNotFoundReason.missing_node, new NameComponent[] {name});
		}
	}
	
	/**
	 * unbind a name within the context of the current context
	 * @param name a name to a object
	 * @exception NotFound if the object cannot be found
	 * @exception CannotProceed if the name cannot resolve further, I dont think this will happen in this implementation
	 * @exception InvalidName if the object name is invalid
	 */

	public synchronized void unbind(NameComponent name)
		throws NotFound, CannotProceed, InvalidName {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.unbind(): unbind a name within the context");
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.unbind(): the name is ").append(name.id).append("(id) ").append(name.kind).append("(kind)").toString());
		}
		GraphRec rec = null;
		String joinName = new StringBuffer().append(name.id).append(_sep).append(name.kind).toString();
		CtxRec ctxRec = null;
		Hashtable children = _ctxRec.getChildrenList();
		rec = (GraphRec) children.get(joinName);
		Hashtable ctxTable = _factory.getCtxTable();

		if (rec == null) {
			throw new NotFound(NotFoundReason.missing_node, new NameComponent[] {name});
		}

		// Only type 3 bindings give back a parent count. Other context bindings do not touch the
		// table.
		if (rec.getType() == 3) {
			if ((ctxRec = ((CtxRec) ctxTable.get(Integer.toString(rec.getObjectIdx())))) != null)
				ctxRec.removeOneParent();
		}
		children.remove(joinName);
		
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.unbind(): leaving method");
	}

	/**
	 * Destroy the current context
	 * @exception NotEmpty if the context still holds bindings
	 */
	public synchronized void destroy()
		throws NotEmpty {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.destroy(): destroy the context");

		// Only an empty context can be destroyed. It is removed from the factory table by its
		// index; bindings in other contexts that name it are not touched.
		if (!_ctxRec.getChildrenList().isEmpty()) {
			throw new NotEmpty();
		}
		_factory.getCtxTable().remove(_ctxIndex);
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.destroy(): leaving method");
	}

	/**
	 * List the bindings within the context of the current context
	 * @param quantity how many bindings to list off at each time
	 * @param bindList a Binder Holder that contains lower number of bindings specified by quantity
	 * @param restBindList a Binder Holder that contains rest of bindings if there are any
	 */
	public synchronized void list(int quantity, BindingListHolder bindList, BindingListHolder restBindList) {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.list(): list bindings within the context");

		String raw = null;
		int index = 0;

		NameComponent[] names = null;
		Hashtable children = _ctxRec.getChildrenList();
		int totalIdx = children.size();

		// quantity is an unsigned long on the wire; values above Integer.MAX_VALUE arrive negative
		if (quantity < 0)
			quantity = Integer.MAX_VALUE;

		// Here count is the smaller of the binding total and quantity. For example, with 5
		// bindings and quantity 2, bindList gets 2 entries and restBindList gets 3.
		int count = totalIdx < quantity ? totalIdx : quantity;
		bindList.value = new Binding[count];
		Enumeration e = children.elements();
		// both arrays are filled from their last slot backwards
		while (count != 0) {
			GraphRec rec = (GraphRec) e.nextElement();
			names = new NameComponent[1];
			names[0] = new NameComponent(rec.getNameID(), rec.getNameKind());
			BindingType bt = BindingType.nobject;
			// Bindings of type 3 and _ncontext are listed as contexts; clusters and plain objects
			// are listed as nobject.
			if ((rec.getType() == 3) || rec.getType() == BindingType._ncontext) {
				bt = BindingType.ncontext;
			}
			bindList.value[--count] = new Binding(names, bt);
		}
		// The same enumeration continues from where the first loop stopped, so the rest list holds
		// exactly the bindings not yet listed. A quantity of 0 gives an empty bindList and puts
		// every binding in the rest list.
		int restCount = totalIdx - quantity;
		if (restCount > 0) {
			restBindList.value = new Binding[restCount];
			while (restCount > 0) {
				GraphRec rec = (GraphRec) e.nextElement();
				names = new NameComponent[1];
				names[0] = new NameComponent(rec.getNameID(), rec.getNameKind());
				BindingType bt = BindingType.nobject;
				if ((rec.getType() == 3) || rec.getType() == BindingType._ncontext) {
					bt = BindingType.ncontext;
				}
				restBindList.value[--restCount] = new Binding(names, bt);
			}
		}
		else
			restBindList.value = null;
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryContext.list(): leaving method");
	}

	public synchronized void flush() {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug(new StringBuffer().append("InMemory.flush(): flush away all bindings under context ").append(_ctxIndex).toString());
		Hashtable children = _ctxRec.getChildrenList(); // get the subcontext which is to be flushed
		Hashtable ctxTable = _factory.getCtxTable();
		GraphRec rec = null;
		CtxRec ctxRec = null;

		String key = null;
		// Every binding is dropped, and type 3 targets each lose one parent. The context itself
		// stays in the factory table.
		Enumeration e = children.keys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			rec = (GraphRec) children.get(key);
			if (rec.getType() == 3) {
				if ((ctxRec = ((CtxRec) ctxTable.get(Integer.toString(rec.getObjectIdx())))) != null)
					ctxRec.removeOneParent();
			}
			children.remove(key);
		}
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemory.flush(): leaving method");
	}

	public String getOID() {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug(new StringBuffer().append("InMemoryContext.getOID(): return OID ").append(_ctxIndex).toString());
		return _ctxIndex;
	}

	/**
	 * Collects every name in this context whose object is _is_equivalent to obj, written as
	 * "id.kind". The kind is left out when it is null, empty or "VisiNamingNULL", so id "a" with
	 * kind "b" gives "a.b" and id "a" with an empty kind gives "a".
	 */
	public String[] getObjectNames(org.omg.CORBA.Object obj)
		throws NotFound, CannotProceed {

		ArrayList vec = new ArrayList();

		GraphRec rec = null;
		String joinName = null;

		Hashtable children = _ctxRec.getChildrenList();
		NameComponent[] nameVec = null;
		Object p = null;
		Object q = null;

		Enumeration e = children.elements();
		String nameID = null;
		String nameKind = null;
		String fullName = null;
		StringBuffer buf = new StringBuffer(40);

		while (e.hasMoreElements()) {
			rec = (GraphRec) e.nextElement();
			if (rec.getObject()._is_equivalent(obj)) {
				// Clears the buffer; StringBuffer.delete clamps an end index past the length, so
				// passing the capacity is accepted.
				buf.delete(0, buf.capacity());
				buf.append(rec.getNameID());
				if ((nameKind = rec.getNameKind()) != null) {
					if ((nameKind.length() != 0) && !(nameKind.equals("VisiNamingNULL"))) {
						buf.append(".");
						buf.append(rec.getNameKind());
					}
				}
				vec.add(buf.toString());
			}
		}

		int size = vec.size();

		// No matching binding raises NotFound with an empty rest-of-name.
		if (size == 0)
			throw new NotFound(NotFoundReason.missing_node, new NameComponent[] {});
		else {
			String[] names = new String[size];
			vec.toArray(names);
			return names;
		}
	}
}
