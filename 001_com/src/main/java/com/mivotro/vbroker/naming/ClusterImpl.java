/*
 * Serves one cluster of the naming service as a CORBA servant: members are bound under single name
 * components through a NamingContextDelegate, and select returns one member chosen by the
 * Criterion installed with setCriterion and registered in ClusterCache under the cluster id. The
 * updating operations bind, rebind, unbind and destroy first go through the factory's logAndCheck
 * when update logging or read-only mode is on. They release it in a finally block with
 * doneLogAndCheck. With a RoundRobin criterion, bound references have this cluster's profile
 * component stripped, and resolved references get it added, carrying the cluster's stringified
 * reference and the member name. markSuspect, unbind and isStaleRef share staleRefCache, which
 * maps a hash of each name to FALSE while it is only suspected and to TRUE once it has been
 * unbound after that.
 */
package com.mivotro.vbroker.naming;

import com.borland.security.csiv2.ObjectAccessPolicy;
import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterPOA;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.Empty;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Enumeration;
import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosNaming.BindingIteratorHelper;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;

class ClusterImpl extends ClusterPOA implements ObjectAccessPolicy {

	private NamingContextDelegate _delegate;
	private BaseFactory _factory;
	private String _name;
	/**
	 * Selection policy; null until one of the setCriterion overloads runs, and select, bind and
	 * resolve all read it.
	 */
	private Criterion _ctr;
	/**
	 * Key under which the criterion is registered and invalidated in ClusterCache; stays 0 when
	 * the three-argument constructor is used.
	 */
	private int _id;
	boolean _localEvent;
	/**
	 * getRequiredRoles builds the role key from this prefix and the operation name, e.g.
	 * "required_roles.Cluster.bind".
	 */
	private static String CLUSTER_RR_PREFIX = "required_roles.Cluster.";
	/**
	 * Operation names that getRequiredRoles accepts; any other name gets BAD_OPERATION there.
	 */
	private static Hashtable _methods = new Hashtable();

	static {
		_methods.put("select", new int[] { 0, 0 });
		_methods.put("bind", new int[] { 0, 1 });
		_methods.put("rebind", new int[] { 0, 2 });
		_methods.put("resolve", new int[] { 0, 3 });
		_methods.put("unbind", new int[] { 0, 4 });
		_methods.put("destroy", new int[] { 0, 5 });
		_methods.put("list", new int[] { 0, 6 });
		_methods.put("markSuspect", new int[] { 0, 7 });
	}

	public int getId() {
		return _id;
	}

  /**
   * Leaves the criterion null, so select cannot be used until setCriterion is called; the id keeps
   * its default of 0.
   */
  ClusterImpl(String cname, NamingContextDelegate delegate,
				  BaseFactory factory) {
	_delegate = delegate;
	_factory = factory;
	_name = cname;
	_ctr = null;
	  if (LOG._logger != null &&
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl.ClusterImpl: " + "creating criterion for cluster");
  }

  ClusterImpl(int id, String cname, NamingContextDelegate delegate,
				  BaseFactory factory) {
	this(cname, delegate, factory);
	_id = id;
  }

  /**
   * Role lookup for the CSIv2 access policy: known operations are resolved through the
   * object-adapter helper held statically on BaseFactory, and unknown ones raise BAD_OPERATION.
   */
  public String[] getRequiredRoles(String method) {
	if (_methods.containsKey(method))
	  return BaseFactory.boap.getRequiredRoles
		(CLUSTER_RR_PREFIX + method);
	else
	  throw new BAD_OPERATION("No operation named " + method);
  }

  /**
   * No run-as role for any operation.
   */
  public String getRunAsRole(String method) {
	return null;
  }

  /**
   * Looks up the named criterion factory and creates a criterion for this cluster's own reference,
   * which needs the servant to be active in its POA. On any failure the exception is printed and
   * the previous criterion is kept, so the caller sees no error.
   */
  public void setCriterion(String criterion_name) {
	  if (LOG._logger != null &&
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl.setCriterion: Entering");
		try {
	  _ctr = _factory.criterionManager().get_criterion
		(criterion_name).create(
				(Cluster)_poa().servant_to_reference(this));
	  // Registration ties the criterion to _id, so that later bind, rebind and unbind calls can
	  // invalidate it.
	  ClusterCache.instance().registerClusterCriterion(_id, _ctr);

		} catch( Exception ex ) {
  if (LOG._logger != null && 
  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	LOG._logger.debug("ClusterImpl.ClusterImpl: "+
					  "criterion creation failed.");
			ex.printStackTrace();
		}
  if (LOG._logger != null && 
  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	LOG._logger.debug("ClusterImpl.setCriterion: Entering");
  }

  /**
   * Leaves the choice of member to the criterion; Empty from it reaches the caller unchanged, and
   * a criterion must already be set.
   */
  public org.omg.CORBA.Object select() throws Empty {
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl.select: Entering");

	  Object o = null; // initialize the Object return
	  Object obj = null;
	  try {
		  o = _ctr.select();
	  } catch( Empty e ) {
		  throw e;
	  }
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl.select: Leaving");

	  return (org.omg.CORBA.Object)o;
  }

  public void bind(NameComponent n, org.omg.CORBA.Object obj) throws
    CannotProceed, InvalidName, AlreadyBound {
	boolean appLogged = false;
	try {
	// logAndCheck also runs in read-only mode, but the arguments are packed only when update
	// logging is on. A true result obliges the finally block to call doneLogAndCheck.
	if (_factory._logUpdate || _factory._readOnly){
		Object[] args = null;
		if (_factory._logUpdate) {
			args = new Object[2];
			args[0] = n;
			args[1] = obj;
		}
		appLogged = _factory.logAndCheck("Cluster", "bind", args);
	}
	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.bind: Entering ");

	  _validateNameComponent(n);

	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.bind: name = " + n.id +"." +n.kind);

	// Naming contexts and clusters cannot be members; the CannotProceed carries an empty rest
	// name.
	if (CtxOrCluster(obj))
	  throw new CannotProceed(null, new NameComponent[] {});

	// Under RoundRobin the cluster component is stripped (action 1) before storing, and resolve
	// adds it back to what it returns.
	if (_ctr instanceof RoundRobin) {
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl.bind: "+
						  "_ctr is instance of RoundRobin");
	  if (obj instanceof com.mivotro.vbroker.CORBA.Object){
		if (LOG._logger != null && 
		LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		  LOG._logger.debug("ClusterImpl.bind: object is instance of CORBA.Object.");
		_modifyObjectReference((com.mivotro.vbroker.CORBA.Object)obj, n,
							   1);
	  }
	}

	// With propagated binding on, an object the delegate already knows under a name is not bound
	// again. Only the stale entry of its first name is cleared, and bind returns early, skipping
	// criterion invalidation. NO_IMPLEMENT or NotFound from the lookup falls through to an
	// ordinary bind.
	if (_factory.isPropBindOn()) {
	  try {
		String nt[] = _delegate.getObjectNames(obj);
		NameComponent nExt = NamingUtil.to_name(nt[0])[0];
		removeItemfromStaleRefCache(nExt);
		return;
	  } catch (NO_IMPLEMENT nimp) {}
	  catch (NotFound nf) {}
	}
	// NotFound from the delegate is reported as CannotProceed naming the component.
	try {
	  _delegate.bind(n, obj);
	} catch (NotFound nf) {
	  System.err.println(" Bind operation fails in Cluster,");
	  throw new CannotProceed(null, new NameComponent[] { n });
	};
	// A fresh bind clears any suspect mark on the name, and invalidating the criterion makes
	// ClusterCache drop its view of the members.
	removeItemfromStaleRefCache(n);
	ClusterCache.instance().invalidateCriterion(_ctr, _id);

	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.bind: Leaving ");
	} finally {
		if (appLogged)
			_factory.doneLogAndCheck();
	}
  }

  // action 0 adds the cluster component to each IIOP profile, any other value removes it
  private void _modifyObjectReference(com.mivotro.vbroker.CORBA.Object obj,
									  NameComponent n,
									  int action) {
	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl._modifyObjectReference: Entering ");

	// Adding is skipped when stale checks are off; removal (any action other than 0) runs
	// regardless.
	if (action ==
		
		0 && !_factory.
		isStaleChecksOn() ) {
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.
		  debug("ClusterImpl._modifyObjectReference: Leaving as staleChecks off");
	  return;
	}

	// Profiles are edited in place in the reference's IOR value; only IIOP profile bodies are
	// touched and the others are left as they are.
	ProfileValue[] list = obj._ior_value().profiles;
	ProfileBodyValue iiop_profile = null;

	for (int i = 0; i < list.length; i++) {
	  if (list[i] instanceof ProfileBodyValue) {
		iiop_profile = (ProfileBodyValue)list[i];
		if (action == 0)
		  _addComponentToProfile( iiop_profile, n );
		else
		  removeComponentFromProfile( iiop_profile );
	  }
		}

		// the profiles changed, so the delegate is marked dirty
		((DelegateImpl)((ObjectImpl)obj)._get_delegate()).dirty();
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl._modifyObjectReference: Leaving ");
	}

	// puts a component naming this cluster and the bound name into the profile
	private void _addComponentToProfile( ProfileBodyValue iiop_profile,
										 NameComponent n ) {
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl._addComponentToProfile: Entering ");

		// Without this cluster's own reference the component cannot be built, so the profile is
		// left unchanged.
		org.omg.CORBA.Object me = null;
		try {
				me = this._poa().servant_to_reference(this);
		} catch ( Exception ex ) {
			return;
		}

		// The name text is the id alone when kind is empty, else id.kind. For example, id "srv"
		// with kind "x" gives "srv.x", and the component holds the stringified cluster reference,
		// a slash, then that text.
		NameComponent nc_extp = new NameComponent();
		nc_extp.id = new String(n.id);
		nc_extp.kind = new String("");
		if (n.kind.length() != 0)
			nc_extp.id = nc_extp.id + "." + n.kind;

		ComponentImpl extp = new ComponentImpl(_factory.orb().object_to_string(me) +
				"/" + nc_extp.id);

		// Only the first component carrying the tag is replaced; the loop guard also covers a null
		// components array.
		for (int i = 0; iiop_profile.components != null && i < iiop_profile.components.length; i++) {
	  if (iiop_profile.components[i].tag() == 1447645953) {
	  // the component is already there; replace it
	iiop_profile.components[i] = extp;
				  return;
		}
	  }

	if (iiop_profile.components != null) {
	// append the component at the end
	ComponentValue[] new_cv =
	  new ComponentValue[iiop_profile.components .length + 1];
	System.arraycopy(iiop_profile.components ,
					 0,
					 new_cv,
					 0,
					 iiop_profile.components .length);
	new_cv[iiop_profile.components .length] = extp;
	iiop_profile.components = new_cv;
	  } else {
	// A profile with no components array gets a new one-element array holding just this component.
	iiop_profile.components = new ComponentValue[1];
	iiop_profile.components[0] = extp;
	  }
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl._addComponentToProfile: Leaving ");
	}

  /**
   * Same logging and validation as bind, but without the RoundRobin stripping or the
   * propagated-binding shortcut. The suspect mark is cleared only if the delegate's rebind
   * succeeds, and the criterion is invalidated afterwards.
   */
  public void rebind(NameComponent n, org.omg.CORBA.Object obj) throws
	CannotProceed, InvalidName {
	boolean appLogged = false;
	try {
	if (_factory._logUpdate || _factory._readOnly){
		Object[] args = null;
		if (_factory._logUpdate) {
			args = new Object[2];
			args[0] = n;
			args[1] = obj;
		}
		appLogged = _factory.logAndCheck("Cluster", "rebind", args);
	}

	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.rebind: Entering ");
	_validateNameComponent(n);
	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.rebind: name = " + n);
	if (CtxOrCluster(obj))
	  throw new CannotProceed(null, new NameComponent[] {});
	try {
	  _delegate.rebind(n, obj);
		removeItemfromStaleRefCache(n);
	} catch (NotFound nf) {
	  System.err.println(" Rebind operation fails in Cluster,");
	  throw new CannotProceed(null, new NameComponent[] { n });
	};
	ClusterCache.instance().invalidateCriterion(_ctr, _id);
	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.rebind: Leaving ");
	} finally {
		if (appLogged)
			_factory.doneLogAndCheck();
	}
  }

	// this is to remove entry from staleRef Cache,
	// if there is a new bind/rebind on that alleged
	// staleObject
	private void removeItemfromStaleRefCache(NameComponent n) {
	// The cache key is id.hashCode()*3 + kind.hashCode() in int arithmetic; e.g. id "a" (97) with
	// an empty kind (0) gives 291. markSuspect, unbind and isStaleRef use the same formula, so all
	// of them must stay in step.
	Integer Entry =
	new Integer(n.id.hashCode() * 3 + n.kind.hashCode());
		// Nothing happens while markSuspect has never created the cache; exceptions here are
		// printed and not rethrown.
		try {
	  if (staleRefCache != null) {
		if (LOG._logger != null && 
		LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		  LOG._logger.debug("ClusterImpl.removeItemfromStaleRefCache");
		  LOG._logger.debug("remove entry " + n.id + "." + n.kind +
							" from staleRefCache");
		}
		staleRefCache.remove(Entry);
	  }
		} catch (Exception _ex) {
			_ex.printStackTrace();
		}
	}

  /**
   * Resolves one member through the delegate; under RoundRobin the returned reference gets the
   * cluster component added (action 0), which only happens when stale checks are on.
   */
  public org.omg.CORBA.Object resolve(NameComponent n) throws NotFound,
	CannotProceed, InvalidName {
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl.resolve: Entering ");
	  _validateNameComponent(n);
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl.resolve: name.id = " + n.id);
	  // Passed to the delegate's resolve together with null; its contents are not read here.
	  int[] oneway = new int[1];

	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl.resolve: Leaving ");

	org.omg.CORBA.Object resolvedObj  = _delegate.resolve(n, oneway, null);
	if (_ctr instanceof RoundRobin) {
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("ClusterImpl.bind: "+
						  "_ctr is instance of RoundRobin");
	  if (resolvedObj instanceof com.mivotro.vbroker.CORBA.Object){
		if (LOG._logger != null && 
		LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		  LOG._logger.debug("ClusterImpl.bind: object is instance of CORBA.Object.");
		_modifyObjectReference((com.mivotro.vbroker.CORBA.Object)resolvedObj,n,
							   0);
	  }
	}
	return resolvedObj;
  }

  public void unbind(NameComponent n) throws NotFound, CannotProceed,
	InvalidName {
	boolean appLogged = false;
	try {
	if (_factory._logUpdate || _factory._readOnly){
		Object[] args = null;
		if (_factory._logUpdate) {
			args = new Object[1];
			args[0] = n;
		}
		appLogged = _factory.logAndCheck("Cluster", "unbind", args);
	}

	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.unbind: Entering ");
	_validateNameComponent(n);
	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.unbind: name.id = " + n.id);
	// If the delegate throws NotFound, neither the criterion nor the stale cache is touched.
	_delegate.unbind(n);
	ClusterCache.instance().invalidateCriterion(_ctr, _id);

	// if the name is marked suspect,
	// then flag its entry in the stale cache as unbound
	Integer Entry =
	new Integer(n.id.hashCode() * 3 + n.kind.hashCode());
	// A suspected name (FALSE) becomes TRUE, marking it unbound so markSuspect may prune it at the
	// threshold; a name that was never suspected gains no entry.
	if (staleRefCache != null && staleRefCache.containsKey(Entry)) {
	  staleRefCache.put(Entry, Boolean.TRUE);
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		LOG._logger.debug("ClusterImpl.unbind:");
		LOG._logger.debug("\t set " + n.id + "." + n.kind +
						  "entry in staleRefCache true");
	  }
	}
	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.unbind: Leaving ");
	} finally {
		if (appLogged)
			_factory.doneLogAndCheck();
	}
  }

  public void flush() {
	_delegate.flush();
  }

  /**
   * NotEmpty from the delegate propagates before the servant is deactivated; with propagated
   * binding on, the delegate is flushed before it is destroyed.
   */
  public void destroy() throws NotEmpty {
	boolean appLogged = false;
	try {
	if (_factory._logUpdate || _factory._readOnly) {
		appLogged =
			_factory.logAndCheck("Cluster", "destroy", null);
	}

	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.destroy: Entering ");
	if (_factory.isPropBindOn())
		_delegate.flush();
	_delegate.destroy();
	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.destroy: ");
	// Deactivation failures are printed, not thrown, so destroy still returns normally.
	try {
	  _poa().deactivate_object(_poa().servant_to_id(this));
	} catch (Exception ex) {
	  System.err.println(" Destroy operation fails! ");
	  ex.printStackTrace();
	}
	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.destroy: Leaving ");
	} finally {
		if (appLogged)
			_factory.doneLogAndCheck();
	}
  }

  /**
   * The delegate fills bl and reports any remaining bindings through a second holder. When that
   * holder's value is non-null, it is wrapped, activated in the factory's cluster iterator POA and
   * returned in bi; otherwise bi is set to null. If activation fails, bi.value keeps whatever the
   * caller put there.
   */
  public void list(int how_many, BindingListHolder bl, BindingIteratorHolder
		   bi) {
	if (LOG._logger != null && 
	LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("ClusterImpl.list: Entering ");
	BindingIteratorWrapper biw;
	BindingListHolder null_bi = new BindingListHolder();
		_delegate.list(how_many, bl, null_bi);
		if ( null_bi.value != null ) {
			biw = new BindingIteratorWrapper(null_bi.value, null);
			try {
				_factory.clusterIteratorPOA().activate_object(biw);
			bi.value =
			  BindingIteratorHelper.narrow(_factory.
				clusterIteratorPOA().servant_to_reference(biw));
		} catch( Exception _ex ){
			System.err.println("Failure! list on cluster object fails. ");
			_ex.printStackTrace();
		}
	} else {
	  bi.value = null;
	  return;
	}
  if (LOG._logger != null && 
  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	LOG._logger.debug("ClusterImpl.list: Leaving ");
  }

    /**
     * Mark this node of the cluster (object ref) as a failed one
     */
    public void markSuspect( NameComponent obj )
    {
		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("ClusterImpl.markSuspect entered with: " +obj.id + "." + obj.kind);
		// FALSE marks the name as suspected; unbind later turns an existing entry into TRUE.
		Integer Entry = new Integer(obj.id.hashCode() * 3 + obj.kind.hashCode());

		// if the staleRefCache is not initialised yet, then do it now!
		if (staleRefCache == null) {
			// The first call creates the cache lazily, holding only this entry.
			staleRefCache = new Hashtable();
			// marking entry as suspect, not unbound
			staleRefCache.put(Entry,Boolean.FALSE);
			return;
		}

		// if processing name is already in stale_cache,
		// then there is nothing more to do
		if ( staleRefCache.containsKey(Entry) ) {
			if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("ClusterImpl.markSuspect: " + obj.id + "." + obj.kind + "already marked suspect.");
			return;
		}

		if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("ClusterImpl.markSuspect: marking" + obj.id + "." + obj.kind);

		// marking entry as suspect, not unbound
		staleRefCache.put(Entry,Boolean.FALSE);

		// now take care of the cache threshold value
		if( staleRefCache.size() == cache_threshold ) {
				// drop the entries whose names were already unbound
		  if (staleRefCache.contains(Boolean.TRUE)) {
						// Pruning runs only when this insert brings the size to exactly
						// cache_threshold, and it removes only TRUE entries, so names still
						// suspected stay. Hashtable's key enumeration is not fail-fast, so
						// removing entries during the walk raises no
						// ConcurrentModificationException.
						Enumeration e = staleRefCache.keys();
						while (e.hasMoreElements()) {
								Object k = e.nextElement();
				if (staleRefCache.get(k) == Boolean.TRUE) {
									// remove the entry from the cache also
									staleRefCache.remove(k);
								}
						}
				}
		}
    }

    /**
     * Returns the live table, not a copy; it is null until markSuspect first runs.
     */
    protected Hashtable  getStaleRefCache() { return staleRefCache; }
    private Hashtable  staleRefCache = null;
    /**
     * Size at which markSuspect prunes entries for names that were unbound.
     */
    private final int cache_threshold = 75;

    /**
     * A name is stale when it has any entry in the cache. With BaseFactory.pruneStaleRef set and
     * the entry still FALSE, doDelete makes this unbind the name, which flips the entry to TRUE;
     * errors from unbind are swallowed. The result is true whenever an entry exists, whether
     * pruned or not.
     */
    boolean isStaleRef(NameComponent name, boolean doDelete) {
  Integer Entry =
	new Integer((name.id.hashCode() * 3 + name.kind.hashCode()));

  // if popped-stale reference is in stale Cache
  // then the reference is stale
  if (staleRefCache != null &&
	  staleRefCache.containsKey(Entry)) {
	// to remove stale reference based on isUsed flag value
	if (BaseFactory.pruneStaleRef &&
		
		staleRefCache.
		get(Entry)
		!= Boolean.
		TRUE) {
	  if (LOG._logger != null && 
	  LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
		LOG._logger.info(null,
		  "SmartRoundRobin: removing stale object ref for " +
		  name.id);

	  // remove the objName from this context also as it's stale for us!
	  try {
		if (doDelete) {
		  unbind(name);
		}
	  } catch (Exception ex) {
	  }
	}
	return true;
	// as popped reference is stale
  } else return false;
  // as stale_cache is null or not having stale refernce!
		}

  /**
   * Installs a criterion directly and registers it under _id, without the factory lookup that the
   * String overload performs.
   */
  protected void setCriterion(Criterion ctr) {
  _ctr = ctr;
  ClusterCache.instance().registerClusterCriterion(_id, _ctr);
  }

  protected Criterion getCriterion() { return _ctr; }

  /**
   * Requires a non-null component, id and kind, a non-empty id, and id and kind each at most 255
   * characters. A 256-character id is rejected, while an empty kind passes.
   */
  private void _validateNameComponent(NameComponent n) throws InvalidName {

	if (n == null)
	  throw new InvalidName();

	if (n.id == null || n.kind == null)
	  throw new InvalidName();

	if (n.id.length() == 0)
	  throw new InvalidName(); /// Kind can be ""
	if (n.id.length() > 255 || n.kind.length() > 255)
	  throw new InvalidName();

  }


  /**
   * Unbinds every name under which the delegate lists the object, after stripping the cluster
   * component from the reference.
   */
  public void unbindObject(org.omg.CORBA.Object obj) throws NotFound,
    CannotProceed {

	if( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) )
		LOG._logger.debug("ClusterImpl.unbindObject: Entering");
	// A null object gets CannotProceed with an empty rest name.
	if (obj == null)
	  throw new CannotProceed(null, new NameComponent[] {});

	// obj must be a com.mivotro.vbroker.CORBA.Object or this cast throws ClassCastException. The
	// component is stripped before the names are unbound.
	_modifyObjectReference((com.mivotro.vbroker.CORBA.Object)obj, null,
							   1 );

	String[] nm = _delegate.getObjectNames(obj);
	int l = nm.length;
	// An InvalidName from any name ends the loop silently and leaves later names bound; NotFound
	// from unbind propagates to the caller.
	try {
	  for (int i = 0; i < l; i++)
		unbind(NamingUtil.to_name(nm[i])[0]);
	} catch (org.omg.CosNaming.NamingContextPackage.InvalidName _ex) {
	}
	if( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) )
	  LOG._logger.debug("ClusterImpl.unbindObject: Leaving");

  }

  /**
   * Works in two passes. The first counts the components without the tag; if any tagged ones
   * exist, the second copies the rest into an array of that size in their original order. For
   * example, components A, T, B with T tagged become A, B. Null, empty or untagged arrays are left
   * as they are.
   */
  private void removeComponentFromProfile(ProfileBodyValue iiop_profile)
  {
	  if( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) )
		LOG._logger.debug("ClusterImpl.removeComponentFromProfile: Entering");

	if (iiop_profile.components == null ||
	iiop_profile.components.length == 0)
	  return;

	// first check if it contains an ext-componet entry or not
	int cnt = 0;

	for (int i = 0; i < iiop_profile.components.length; i++){
	  if (iiop_profile.components[i].tag() !=
	  1447645953) {
		// keeping only non ext-profiles!
		cnt++;
	  }
		}

	if ( cnt == iiop_profile.components.length )
	  // only non ext-profile components are there; so return from here.
	  return;

	// copy all components except the ext-component
	ComponentValue[] cv = new ComponentValue[cnt];
		cnt = 0;
		for (int i = 0; i < iiop_profile.components.length; i++){
			if (iiop_profile.components[i].tag()
			
			!=
			1447645953) {
				// keeping only non ext-profiles!
				cv[cnt++] = iiop_profile.components[i];
			}
  }
		iiop_profile.components = cv;
	  if( LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) )
		LOG._logger.debug("ClusterImpl.removeComponentFromProfile: Leaving");
		return;
	}

	/**
	 * Membership check used by bind and rebind, delegated to SchemaUtil.
	 */
	private boolean CtxOrCluster(org.omg.CORBA.Object v) {
	return SchemaUtil.isCtxOrCluster(v);
	}

}//ClusterImpl
