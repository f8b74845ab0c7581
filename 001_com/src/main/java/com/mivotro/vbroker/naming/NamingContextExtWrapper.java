/*
 * Serves a CORBA naming context: it checks compound names, runs single-component operations on a
 * NamingContextDelegate, and passes longer names on to the context that owns their last component.
 * Two-component names resolve the head with _resolveCtx and call the same operation on that
 * context with the tail. Longer names walk every component but the last through _resolveSeqCtx.
 * Each update operation is bracketed by the factory's logAndCheck and doneLogAndCheck when update
 * logging or read-only mode is set. An optional ContextCache, registered in the factory's cache
 * table, is read by resolve and cleared by rebind, rebind_context, unbind and destroy. When
 * property binding is on, single-name binds go into clusters.
 */
package com.mivotro.vbroker.naming;

import com.borland.security.csiv2.ObjectAccessPolicy;
import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.Empty;
import com.mivotro.vbroker.CosNamingExt.NamingContextExtExtendedHelper;
import com.mivotro.vbroker.CosNamingExt.NamingContextExtExtendedPOA;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Hashtable;
import java.util.Random;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ObjectHolder;
import org.omg.CosNaming.BindingIteratorHelper;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextExtPackage.InvalidAddress;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POAPackage.WrongAdapter;

/**
 * Servant for the extended naming context interface, and also the access policy that the security
 * layer asks for the roles each operation requires.
 */
class NamingContextExtWrapper extends NamingContextExtExtendedPOA implements ObjectAccessPolicy {
  /**
   * Holds this context's own bindings; every operation on a one-component name ends up here.
   */
  private NamingContextDelegate _delegate;
  protected BaseFactory _factory;
  private String _name;
  /**
   * Created only when the factory's cache is on, and null otherwise, so every use below is guarded
   * by isCacheOn.
   */
  private ContextCache _cache;
  private final int OPTIMISED_THRESHOLD = 2;
  /**
   * Type code that marks a bound context as a reference to be resolved further through its own
   * reference; 3 marks a context served by this adapter, and resolve treats any other code as a
   * plain object.
   */
  private final int REMOTE_REFERENCE_TYPE = 1;
  private final int OBJECT_TYPE = 0;
  private final double CACHE_RATIO = 0.9;

  /**
   * Shared by all instances; it seeds the counter used to build unique member ids in bind.
   */
  private static Random random = new Random();
  /**
   * Prepended to an operation name to form the key passed to boap.getRequiredRoles, e.g. "resolve"
   * becomes "required_roles.Context.resolve".
   */
  private static String CONTEXT_RR_PREFIX = "required_roles.Context.";
  /**
   * Its keys are the only operation names getRequiredRoles accepts; a name missing from it raises
   * BAD_OPERATION.
   */
  private static Hashtable _methods = new Hashtable();

  static {
    _methods.put("unbind_from_cluster", new int[] {0, 0});
    _methods.put("is_ncluster_type", new int[] {0, 1});
    _methods.put("to_string", new int[] {0, 0});
    _methods.put("to_name", new int[] {0, 1});
    _methods.put("to_url", new int[] {0, 2});
    _methods.put("resolve_str", new int[] {0, 3});
    _methods.put("bind", new int[] {1, 0});
    _methods.put("rebind", new int[] {1, 1});
    _methods.put("bind_context", new int[] {1, 2});
    _methods.put("rebind_context", new int[] {1, 3});
    _methods.put("resolve", new int[] {1, 4});
    _methods.put("unbind", new int[] {1, 5});
    _methods.put("new_context", new int[] {1, 6});
    _methods.put("bind_new_context", new int[] {1, 7});
    _methods.put("destroy", new int[] {1, 8});
    _methods.put("list", new int[] {1, 9});
  }

  public String getRunAsRole(String method) {
    return null;
  }

  // returns the roles required to invoke the named operation
  public String[] getRequiredRoles(String method) {
    // Standard object operations that start with an underscore get null, meaning no role check.
    // For example "_is_a" reaches case 'i' and returns null, while "_foo" or "_is_b" leaves the
    // switch and falls through to the table lookup, where it fails.
    if (method.charAt(0) == '_' && method.length() >= 2) {
      switch (method.charAt(1)) {
        case 'n':
          if (method.equals("_non_existent")) {
            return null;           // don't check identity
          }
          break;
        case 'i':
          if (method.equals("_is_a")) {
            return null;           // don't check identity
          }
          break;
        case 'g':
          if (method.equals("_get_interface")) {
            return null;           // don't check identity
          } else if (method.equals("_get_domain_managers")) {
            return null;           // don't check identity
          }
          break;
        case 'r':
          if (method.equals("_resolve_reference")) {
            return null;           // don't check identity
          }
          break;
        default:
          break;
      }
    }
    // A listed operation has its roles looked up under the prefixed key; nothing else gets this
    // far without an exception.
    if (_methods.containsKey(method)) {
      return BaseFactory.boap.getRequiredRoles(CONTEXT_RR_PREFIX + method);
    }
    throw new BAD_OPERATION("No operation named " + method);
  }

  /**
   * Reads the cache size property only when caching is on. If registering the cache under the
   * delegate's OID fails, the error is swallowed: the context still works, but its cache is
   * missing from the factory table.
   */
  NamingContextExtWrapper(String nameStr, NamingContextDelegate delegate, BaseFactory factory) {
    _factory = factory;
    PropertyManager manager = ((ORB)_factory.orb()).getPropertyManager();

    _delegate = delegate;
    _name = nameStr;
    if (_factory.isCacheOn()) {
      int cacheSize = manager.getInt("vbroker.naming.cacheSize");
      _cache = new ContextCache(cacheSize);
      try {
        _factory.cacheTable().put(_delegate.getOID(), _cache);
      } catch (Exception exception) {
      }
    }
  }


  /**
   * The only synchronized operation, because with property binding on it may create a cluster and
   * then keep retrying member ids until one is free.
   */
  public synchronized void bind(NameComponent[] name, org.omg.CORBA.Object obj)
    throws NotFound, CannotProceed, InvalidName, AlreadyBound {
    boolean frame = false;
    Object[] rolesRequiredList = null;

    try {       // ALWAYS call logAndCheck before arguments are evaluated !
      // logAndCheck runs only when logging or read-only mode is on, and it gets the arguments only
      // when logging. Its result decides whether the finally block must close the frame, so an
      // exception here never triggers doneLogAndCheck.
      if (_factory._logUpdate || _factory._readOnly) {
        if (_factory._logUpdate)
          rolesRequiredList = new Object[]{name, obj};
        frame = _factory.logAndCheck("NamingContext", "bind", rolesRequiredList);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.bind: Entering ");
        LOG._logger.debug("NamingContextExtWrapper.bind: name = " + name);
      }
      // Validation rejects null, empty or malformed names with InvalidName before the object is
      // checked, so a bad name wins over a null object.
      _validateName(name);
      if (obj == null) {
        throw new BAD_PARAM();
      }

      // For three or more components, _resolveSeqCtx leaves the context that owns the final part
      // in path[0] and returns the part of the name still to bind there.
      if (name.length > 2) {        //sequential resolve
        NamingContext[] path = new NamingContext[1];
        NameComponent[] compName = _resolveSeqCtx(name, path);
        path[0].bind(compName, obj);

        return;
      }

      if (name.length == 1) {
        if (_factory.isPropBindOn()) {

          Cluster cluster = null;
          // The lookup and the create-and-bind run under the delegate's monitor, so other code
          // holding that lock can't see the name unbound after the lookup fails. If no cluster
          // exists yet, a new "SmartRoundRobin" cluster takes the name.
          synchronized (_delegate) {
            try {
              cluster = ClusterHelper.narrow(_delegate.resolveCluster(name[0]));
            } catch (ClusterNotFound ex) {
              cluster = _factory.get_cluster_manager().create_cluster("SmartRoundRobin");
              _delegate.bind(name[0], cluster);
            }
          }
          // Each member gets id options + "x" + current millis: options -42 at millis 1000 gives
          // "-42x1000". A clash with an existing member raises AlreadyBound, so options is
          // incremented and the loop tries again until a bind succeeds.
          int options = random.nextInt();

          while (true) {
            try {
              String id = options + "x" + System.currentTimeMillis();
              cluster.bind(new NameComponent(id, ""), obj);
              break;
            } catch (AlreadyBound alreadyBound) {
              options++;
            }
          }
        } else
          _delegate.bind(name[0], obj);
      }
      else {
        // Exactly two components: the head must name a context, and the tail is bound there.
        NameComponent[] compName = _tail(name);
        NamingContext tmp_ctx = _resolveCtx(name);
        tmp_ctx.bind(compName, obj);
      }

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.bind: Leaving");
      }
    } finally {
      // Closes the frame opened by logAndCheck even when the body threw or returned early.
      if (frame)
        _factory.doneLogAndCheck();
    }

  }

  /**
   * Not synchronized, unlike bind; with property binding on it calls bind and so takes that lock
   * only for that call.
   */
  public void rebind(NameComponent[] name, org.omg.CORBA.Object obj)
    throws NotFound, CannotProceed, InvalidName {
    boolean frame = false;
    Object[] rolesRequiredList = null;

    try {       // ALWAYS call logAndCheck before arguments are evaluated !
      if (_factory._logUpdate || _factory._readOnly) {
        if (_factory._logUpdate)
          rolesRequiredList = new Object[]{name, obj};
        frame = _factory.logAndCheck("NamingContext", "rebind", rolesRequiredList);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.rebind: Entering ");
      }
      if (obj == null) {
        throw new BAD_PARAM();
      }
      _validateName(name);

      // With property binding, rebind adds another cluster member instead of replacing one. bind
      // opens its own log frame, and an AlreadyBound from it is dropped.
      if (_factory.isPropBindOn()) {
        try {
          bind(name, obj);
        } catch (AlreadyBound alreadyBound) {   // Do nothing!
        }
      } else if (name.length > 2) {      //sequential resolve
        NamingContext[] path = new NamingContext[1];
        NameComponent[] compName = _resolveSeqCtx(name, path);
        path[0].rebind(compName, obj);

        return;
      } else if (name.length == 1) {
        // The delegate is updated first, then the cached entry is dropped so the next resolve
        // reads the new binding.
        _delegate.rebind(name[0], obj);
        if (_factory.isCacheOn())
          _cache.remove(name[0]);
      }            // name.length == 1
      else {     // name.length > 1
        NameComponent[] compName = _tail(name);
        NamingContext tmp_ctx = _resolveCtx(name);
        tmp_ctx.rebind(compName, obj);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.rebind: Leaving ");
      }
    } finally {
      if (frame)
        _factory.doneLogAndCheck();
    }
  }


  /**
   * Same routing as bind, but the bound value is a naming context and no clusters are involved.
   */
  public void bind_context(NameComponent[] name, NamingContext nctx)
    throws NotFound, CannotProceed, InvalidName, AlreadyBound {
    boolean frame = false;
    Object[] rolesRequiredList = null;

    try {       // ALWAYS call logAndCheck before arguments are evaluated !
      if (_factory._logUpdate || _factory._readOnly) {
        if (_factory._logUpdate)
          rolesRequiredList = new Object[]{name, nctx};
        frame = _factory.logAndCheck("NamingContext", "bind_context", rolesRequiredList);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.bind_context: Entering ");
      }
      _validateName(name);
      if (nctx == null) {
        throw new BAD_PARAM();
      }

      if (name.length > 2) {        //sequential resolve
        NamingContext[] path = new NamingContext[1];
        NameComponent[] compName = _resolveSeqCtx(name, path);
        path[0].bind_context(compName, nctx);

        return;
      }

      if (name.length == 1) {
        // The binding is stored with a type code from _getCtxType (3 local, 1 remote). resolve and
        // _resolveSeqCtx read that code later to decide whether a name may go on through it.
        _delegate.bind_context(name[0], nctx, _getCtxType(nctx));
      } else {        // name.length > 1
        NameComponent[] compName = _tail(name);
        NamingContext tmp_ctx = _resolveCtx(name);
        tmp_ctx.bind_context(compName, nctx);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.bind_context: Leaving ");
      }
    } finally {
      if (frame)
        _factory.doneLogAndCheck();
    }
  }

  /**
   * Mirrors bind_context but replaces any existing binding and clears the cache entry for
   * one-component names.
   */
  public void rebind_context(NameComponent[] name, NamingContext nctx)
    throws NotFound, CannotProceed, InvalidName {
    boolean frame = false;
    Object[] rolesRequiredList = null;

    try {       // ALWAYS call logAndCheck before arguments are evaluated !
      if (_factory._logUpdate || _factory._readOnly) {
        if (_factory._logUpdate)
          rolesRequiredList = new Object[]{name, nctx};
        frame = _factory.logAndCheck("NamingContext", "rebind_context", rolesRequiredList);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.rebind_context: Entering ");
      }
      _validateName(name);
      if (nctx == null) {
        throw new BAD_PARAM();
      }
      if (name.length > 2) {        //sequential resolve
        NamingContext[] path = new NamingContext[1];
        NameComponent[] compName = _resolveSeqCtx(name, path);
        path[0].rebind_context(compName, nctx);

        return;
      }
      if (name.length == 1) {
        // The type is worked out again for the new context, because it may be served by another
        // adapter than the one it replaces.
        _delegate.rebind_context(name[0], nctx, _getCtxType(nctx));
        if (_factory.isCacheOn())
          _cache.remove(name[0]);
      }
      else {     // name.length > 1
        NameComponent[] compName = _tail(name);
        NamingContext tmp_ctx = _resolveCtx(name);
        tmp_ctx.rebind_context(compName, nctx);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.rebind_context: Leaving ");
      }
    } finally {
      if (frame)
        _factory.doneLogAndCheck();
    }
  }

  /**
   * Read-only, so it opens no log frame. For one- or two-component names only the first component
   * is looked up here; the tail, if any, is resolved by the context it names.
   */
  public org.omg.CORBA.Object resolve(NameComponent[] name)
    throws NotFound, CannotProceed, InvalidName {
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("NamingContextExtWrapper.resolve: Entering ");
    }

    org.omg.CORBA.Object obj = null;
    _validateName(name);

    if (name.length > 2) {        //sequential resolve
      NamingContext[] path = new NamingContext[1];

      NameComponent[] compName = _resolveSeqCtx(name, path);
      return path[0].resolve(compName);
    } else {
      // One-element arrays act as out-parameters: the delegate writes the binding's type code into
      // type, and cluster is passed along for the delegate to fill.
      int[] type = new int[1];
      int[] cluster = new int[1];
      try {

        // The cache is keyed by the first component only. On a miss the delegate is asked, and its
        // answer is stored with the type code so a later hit also returns the type.
        if (_factory.isCacheOn())
          obj = _cache.resolve(name[0], type);
        if (obj == null) {
          obj = _delegate.resolve(name[0], type, cluster);
          if (_factory.isCacheOn())
            _cache.putEntry(name[0], obj, type[0]);
        }
      } catch (NotFound ex) {
        // NotFound carries the whole name as the unresolved remainder, even when only the head was
        // missing.
        ex.rest_of_name = name;
        throw ex;
      } catch (CannotProceed ex) {
        // A delegate CannotProceed is rethrown naming this context's own reference, got from its
        // POA.
        NamingContext ctx = null;
        try {
          ctx = NamingContextHelper.narrow(_poa().servant_to_reference(this));

        } catch (Exception e) {
          System.err.println("NamingContextExtWrapper.resolve: fails! ");
          e.printStackTrace();
          return null;
        }
        // The exception is rethrown naming this context and the whole name.
        // If this context's own reference cannot be obtained, null is returned instead.
        throw new CannotProceed(ctx, name);
      }

      // A two-component name whose head is a remote context goes on there with the tail, before
      // the local checks below.
      if ((type[0] == REMOTE_REFERENCE_TYPE) && (name.length > 1))
        return NamingContextHelper.narrow(obj).resolve(_tail(name));

      // One component: the bound object is returned as is, whatever its type code.
      if (name.length == 1) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
          LOG._logger.debug("NamingContextExtWrapper.resolve: Leaving...");
        }
        return obj;
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.resolve: type[0] = " + type[0]);
      }
      // 3: context served by this context POA
      if ((type[0] == 3) || (type[0] == REMOTE_REFERENCE_TYPE)) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
          LOG._logger.debug("NamingContextExtWrapper.resolve: resolved object = " + obj);
        }
        // A context, local or remote, resolves the rest of the name; any other type means the head
        // is not a context, so NotFound with reason not_context is thrown.
        return NamingContextHelper.narrow(obj).resolve(_tail(name));
      } else {
        throw new NotFound(NotFoundReason.not_context, name);
      }
    }
  }

  /**
   * Removes a binding. With property binding on, a name that holds a cluster is removed only when
   * the cluster holds at most one member.
   */
  public void unbind(NameComponent[] name)
    throws NotFound, CannotProceed, InvalidName {
    boolean frame = false;
    Object[] rolesRequiredList = null;

    try {       // ALWAYS call logAndCheck before arguments are evaluated !
      if (_factory._logUpdate || _factory._readOnly) {
        if (_factory._logUpdate)
          rolesRequiredList = new Object[]{name};
        frame = _factory.logAndCheck("NamingContext", "unbind", rolesRequiredList);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.unbind: Entering ");
      }
      _validateName(name);

      if (name.length > 2) {        //sequential resolve
        NamingContext[] path = new NamingContext[1];
        NameComponent[] comp_name = _resolveSeqCtx(name, path);
        path[0].unbind(comp_name);

        return;
      }

      if (name.length == 1) {
        org.omg.CORBA.Object obj = null;
        Cluster cluster = null; // null to allow checking its status later on.

        if (_factory.isPropBindOn()) {

          int[] type = new int[1];

          try {
            // Any error while looking up the cluster leaves it null, so the name is then unbound
            // as a plain binding.
            cluster = ClusterHelper.narrow(_delegate.resolveCluster(name[0]));
          } catch (Exception e) {
            cluster = null;
          }
          if (cluster != null) {

            try {
              BindingListHolder blist = new BindingListHolder();
              BindingIteratorHolder biter = new BindingIteratorHolder();

              // Asking for at most two bindings is enough to tell zero, one and more than one
              // members apart. The iterator for any further bindings is destroyed at once, since
              // it is not used.
              cluster.list(2, blist, biter);
              if (biter.value != null)
                biter.value.destroy();

              // With two or more members the call returns without unbinding anything; the finally
              // block still closes the log frame.
              if (blist.value.length > 1) {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.WARN)) {
                  LOG._logger.warning(null, "There are more than one objects clustered under the same name. Unbind has no effect.");
                }
                return;
              } else if (blist.value.length == 1) { //There is only one object left in this
                //cluster so it is ok to remove it
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                  LOG._logger.debug("There is one objects clustered in this cluster.");
                }
                // The single member is removed from the cluster first, so the cluster is empty
                // when it is destroyed below.
                cluster.unbind(blist.value[0].binding_name[0]);
              }
            } catch (Exception ecept) {
              if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("", ecept);
              }
              // Any failure while listing or removing members becomes a CannotProceed with no
              // context and an empty rest of name.
              throw new CannotProceed(null, new NameComponent[0]);
            }

          }
        }   // Remove the object even if it is a cluster.
        // Removes the name from the delegate even when it held a cluster; the cluster object
        // itself is destroyed only afterwards.
        _delegate.unbind(name[0]);

        if (_factory.isCacheOn())
          _cache.remove(name[0]);

        if (_factory.isPropBindOn() && cluster != null)
          try {
            // Failing to destroy the cluster is printed and logged but does not fail the unbind,
            // because the name is already gone.
            cluster.destroy();
          } catch (Exception e) {
            e.printStackTrace();
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
              LOG._logger.debug("NamingContextExtWrapper.unbind: Problem removing cluster ");
            }
          }
      } else {     // name.length > 1
        // Two components: the tail is unbound in the context named by the head.
        NameComponent[] comp_name = _tail(name);
        NamingContext tmp_ctx = _resolveCtx(name);
        tmp_ctx.unbind(comp_name);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.unbind: Leaving ");
      }
    } finally {
      if (frame)
        _factory.doneLogAndCheck();
    }
  }

  /**
   * Creates a context through the factory without binding it anywhere; there are no arguments to
   * log, so null goes to logAndCheck.
   */
  public NamingContext new_context() {
    boolean frame = false;

    try {       // ALWAYS call logAndCheck before arguments are evaluated !
      if (_factory._logUpdate || _factory._readOnly) {
        frame = _factory.logAndCheck("NamingContext", "new_context", null);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        LOG._logger.debug("NamingContextExtWrapper.new_context: ");
      return _factory.create_context();
    } finally {
      if (frame)
        _factory.doneLogAndCheck();
    }
  }

  /**
   * Creates a context and binds it in one step. For any name longer than one component, even three
   * or more, only the head is resolved here, and the rest is passed to that context.
   */
  public NamingContext bind_new_context(NameComponent[] name)
    throws NotFound, CannotProceed, InvalidName, AlreadyBound {
    boolean frame = false;
    Object[] rolesRequiredList = null;

    try {       // ALWAYS call logAndCheck before arguments are evaluated !
      if (_factory._logUpdate || _factory._readOnly) {
        if (_factory._logUpdate)
          rolesRequiredList = new Object[]{name};
        frame = _factory.logAndCheck("NamingContext", "bind_new_context", rolesRequiredList);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.bind_new_context: Entering");
      }
      _validateName(name);

      if (name.length != 1) {     // name.length > 1
        NameComponent[] comp_name = _tail(name);
        NamingContext tmp_ctx = _resolveCtx(name);

        return tmp_ctx.bind_new_context(comp_name);
      }
      try {
        // A successful resolve means the name is taken, so AlreadyBound is thrown; only NotFound
        // shows the name is free, and other exceptions propagate.
        resolve(name);          // exception thrown if name is bound!
        throw new AlreadyBound();
      } catch (NotFound ex) {
      }

      // new_context and bind_context each open their own log frame when logging is on, on top of
      // the one already open here.
      NamingContext new_ctx = new_context();
      try {
        bind_context(name, new_ctx);
      } catch (AlreadyBound ex) {
        // If the bind fails, the new context is destroyed before the original exception is
        // rethrown; a NotEmpty from that destroy is ignored.
        try {
          new_ctx.destroy();
        } catch (NotEmpty e) {
        }
        throw ex;
      } catch (NotFound ex) {
        try {
          new_ctx.destroy();
        } catch (NotEmpty e) {
        }
        throw ex;
      } catch (CannotProceed ex) {
        try {
          new_ctx.destroy();
        } catch (NotEmpty e) {
        }
        throw ex;
      }

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.bind_new_context: Leaving");
      }
      return new_ctx;
    } finally {
      if (frame)
        _factory.doneLogAndCheck();
    }
  }

  /**
   * Removes this context: the delegate's state first, then the servant's activation, then its
   * cache table entry.
   */
  public void destroy()
    throws NotEmpty {
    boolean frame = false;

    try {       // ALWAYS call logAndCheck before arguments are evaluated !
      if (_factory._logUpdate || _factory._readOnly) {
        frame = _factory.logAndCheck("NamingContext", "destroy", null);
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.destroy: Entering");
      }
      // A NotEmpty from the delegate propagates from here, leaving the servant active and the
      // cache entry in place.
      _delegate.destroy();
      try {
        // Deactivation failures are printed but not thrown, so callers see success once the
        // delegate is destroyed.
        _poa().deactivate_object(_poa().servant_to_id(this));

      } catch (Exception e) {
        System.err.println(" Destroy operation fails! ");
        e.printStackTrace();
      }
      if (_factory.isCacheOn()) {
        try {
          // The cache table entry is removed under a String built from the servant id in the
          // context POA; errors are ignored.
          _factory.cacheTable().remove(new String(_factory.contextPOA().servant_to_id(this)));
        } catch (Exception ex) {
        }
      }
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("NamingContextExtWrapper.destroy: Leaving");
      }
    } finally {
      if (frame)
        _factory.doneLogAndCheck();
    }
  }

  /**
   * The delegate fills bl with up to how_many bindings, and allList with the rest; any remaining
   * bindings are served through an iterator servant.
   */
  public void list(int how_many, BindingListHolder bl, BindingIteratorHolder bi) {
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("NamingContextExtWrapper.list: Entering ");
    }
    BindingIteratorWrapper servant = null;
    BindingListHolder allList = new BindingListHolder();
    _delegate.list(how_many, bl, allList);
    // If the delegate leaves nothing in allList, no iterator is created and bi.value is set to
    // null.
    if (allList.value == null) {
      bi.value = null;
      return;
    } else {
      servant = new BindingIteratorWrapper(allList.value, null);
      try {
        // The iterator wrapper is activated on the factory's iterator POA and its reference
        // returned. If that fails, the error is printed and bi.value is not set here.
        _factory.ctxIteratorPOA().activate_object(servant);
        bi.value = BindingIteratorHelper.narrow(_factory.ctxIteratorPOA().servant_to_reference(servant));
      } catch (Exception e) {
        // just catch exceptions and print info.
        System.err.println(" Unable to initialise iterator for the list operation ");
        e.printStackTrace();
      }
    }
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("NamingContextExtWrapper.list: Leaving ");
    }
  }

  /**
   * The string and URL conversions below are handed straight to NamingUtil and do not touch this
   * context's bindings.
   */
  public String to_string(NameComponent[] names) throws InvalidName {
    return NamingUtil.to_string(names);
  }

  public NameComponent[] to_name(String sn) throws InvalidName {
    return NamingUtil.to_name(sn);
  }

  public String to_url(String addr, String sn) throws InvalidAddress, InvalidName {
    return NamingUtil.to_url(addr, sn);
  }

  public org.omg.CORBA.Object resolve_str(String n)
    throws NotFound, CannotProceed, InvalidName {
    // The string is parsed first, so a name that does not parse raises InvalidName before any
    // lookup; then normal resolve rules apply.
    return resolve(to_name(n));
  }

  // -----------------------------------------------------------------------------------------

  // Auxiliary method
  protected org.omg.CORBA.Object resolveCluster(NameComponent n)
    throws ClusterNotFound, CannotProceed, InvalidName {
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
      LOG._logger.debug("NamingContextExtWrapper:resolveCluster: ");

    return _delegate.resolveCluster(n);
  }

// ------------------------------------------------------------------------------------------

  private org.omg.CORBA.Object _clusterPick(org.omg.CORBA.Object ref) throws Empty {
    // If the reference does not narrow to a Cluster it is returned unchanged; otherwise the
    // cluster's select picks a member, and an empty cluster raises Empty.
    Cluster cluster = null;
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
      LOG._logger.debug("NamingContextExtWrapper._clusterPick: Entering ");

    try {
      cluster = ClusterHelper.narrow(ref);
    } catch (Exception ex) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        LOG._logger.debug("NamingContextExtWrapper._clusterPick: not a cluster ");
      return ref;  // ref is not a cluster
    }
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
      LOG._logger.debug("NamingContextExtWrapper._clusterPick: Leaving ");

    return cluster.select();
  }

// ------------------------------------------------------------------------------------------
  // private methods
  private NameComponent[] _tail(NameComponent[] rest_of_name) {
    // Drops the first component: a name of length 3 gives a copy of its last two, and length 1
    // gives an empty array. Callers validate names first, so length is at least 1.
    NameComponent[] tail = null;

    tail = new NameComponent[rest_of_name.length - 1];
    System.arraycopy(rest_of_name, 1, tail, 0, rest_of_name.length - 1);
    return tail;
  }

  private NameComponent[] _head(NameComponent[] rest_of_name) {
    NameComponent[] head = null;

    // One-element name holding only the first component.
    head = new NameComponent[1];
    head[0] = rest_of_name[0];
    return head;
  }

  // 3 if the context is served by this context POA, remote reference otherwise
  private int _getCtxType(NamingContext nctx) {
    int type = 3;

    try {
      // A reference this adapter cannot map to an id, for any reason, is treated as a remote
      // context.
      _factory.contextPOA().reference_to_id(nctx);
    } catch (Exception ex) {
      type = REMOTE_REFERENCE_TYPE;
    }
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
      LOG._logger.debug("NamingContextExtWrapper.getCtxType: type =  " + type);
    return type;
  }

  private void _validateName(NameComponent[] name) throws InvalidName {
    // A null or empty name is rejected before any component is checked.
    if (name == null || name.length == 0) {
      throw new InvalidName();
    }
    for (int i = 0; i < name.length; i++) {
      _validateNameComponent(name[i]);
    }

  }

  private void _validateNameComponent(NameComponent nc)
    throws InvalidName {

    // Both fields must be non-null, id must be non-empty, and each may be at most 255 characters;
    // an empty kind is allowed. For example, an id of 256 characters raises InvalidName.
    if (nc.id == null || nc.kind == null) {
      throw new InvalidName();
    }
    if (nc.id.length() == 0) {
      throw new InvalidName();
    }

    if (nc.id.length() > 255 || nc.kind.length() > 255) {
      throw new InvalidName();
    }

  }

  /**
   * Resolves only the first component through the delegate (null for the count output) and
   * requires it to be a context, local or remote. NotFound and CannotProceed report the whole name
   * as the rest.
   */
  private NamingContextExt _resolveCtx(NameComponent[] rest_of_name)
    throws NotFound, CannotProceed, InvalidName {
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("NamingContextExtWrapper._resolveCtx: Entering ");
    }
    int[] cluster_context = new int[1];
    org.omg.CORBA.Object obj = null;

    try {
      obj = _delegate.resolve(rest_of_name[0], cluster_context, null);

    } catch (NotFound ex) {

      ex.rest_of_name = rest_of_name;
      throw ex;
    }

    catch (CannotProceed ex) {
      NamingContext ctx = null;
      try {
        ctx = NamingContextHelper.narrow(_poa().servant_to_reference(this));

      } catch (Exception e) {
        System.err.println("NamingContextExtWrapper._ctxResolve: fails! ");
        e.printStackTrace();
        // If this context's own reference can't be obtained, null is returned instead of an
        // exception, so callers get a null context.
        return null;
      }
      throw new CannotProceed(ctx, rest_of_name);
    }
    if (!((cluster_context[0] == 3) ||
          (cluster_context[0] == REMOTE_REFERENCE_TYPE) )) {
      throw new NotFound(NotFoundReason.not_context, rest_of_name);
    }
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("NamingContextExtWrapper._resolveCtx: Leaving ");
    }
    return NamingContextExtHelper.narrow(obj);
  }

  // sequential resolve
  private NameComponent[] _resolveSeqCtx(NameComponent[] name, NamingContext[] path) throws NotFound, CannotProceed, InvalidName {
    // Walks all but the last component through this context's delegate and stops at the first
    // remote context. It stores the reached context in path[0] and returns what remains to be
    // resolved there; callers pass names of two or more components.
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      LOG._logger.debug("NamingContextExtWrapper._resolveSeqCtx: Entering ");
    }
    int[] cluster_context = new int[1];
    int n = 0, last_ctx = 0;
    // Starts as the index of the last intermediate component, so if no remote context is met the
    // remainder is just the final component.
    last_ctx = name.length - 2;

    NameComponent[] cur_name = new NameComponent[name.length - 1];   //all parts except the last

    System.arraycopy(name, 0, cur_name, 0, name.length - 1);

    org.omg.CORBA.Object nctx = null;

    int[] obj_count = new int[1];

    // resolve all but the latest name component
    try {
      // The value the delegate writes into obj_count is passed to resolveWithIndex for the next
      // component and then reset to 0, so each step is looked up from the result of the previous
      // one.
      nctx = _delegate.resolve(cur_name[0], cluster_context, obj_count);
      int index = obj_count[0];
      for (; n < cur_name.length; n++) {
        if (n != 0) {
          // Later components are checked here one at a time, before each lookup.
          _validateNameComponent(cur_name[n]);
          nctx = _delegate.resolveWithIndex(index, cur_name[n], cluster_context, obj_count);
          index = obj_count[0];
          obj_count[0] = 0;
        }
        if ((cluster_context[0] == 3) ||
            (cluster_context[0] == REMOTE_REFERENCE_TYPE)) {
          // At a remote context the walk stops: its index becomes last_ctx, and everything after
          // it is left for that context to resolve.
          if (cluster_context[0] == REMOTE_REFERENCE_TYPE) {
            last_ctx = n;
            break;
          }
        } else {

          // A non-context in the middle of a name fails with not_context; the catch below fills in
          // the rest of the name from n.
          throw new NotFound(NotFoundReason.not_context, new NameComponent[0]);

        }
      }
    } catch (NotFound ex) {

      // The rest of the name starts at the failing component. For a/b/c/d with b missing (n = 1),
      // rest_of_name is b/c/d.
      NameComponent[] rest_of_name = new NameComponent[name.length - n];

      System.arraycopy(name, n, rest_of_name, 0, name.length - n);
      ex.rest_of_name = rest_of_name;
      throw ex;
    } catch (CannotProceed ex) {

      try {
        NameComponent[] rest_of_name = new NameComponent[name.length - n];

        System.arraycopy(name, n, rest_of_name, 0, name.length - n);
        // The exception names the context reached so far; if the very first lookup failed, this
        // context's own reference is used.
        if (n == 0) nctx = _factory.contextPOA().servant_to_reference(this);
        NamingContext ctx = NamingContextHelper.narrow(nctx);
        throw new CannotProceed(ctx, rest_of_name);
      } catch (CannotProceed cannotProceed) {
        throw cannotProceed;
      } catch (Exception e) {
        System.err.println("NamingContextExtWrapper._resolveSeqCtx: fails ");
        e.printStackTrace();
        return null;
      }
    } catch (Exception e) {
      System.err.println("NamingContextExtWrapper._resolveSeqCtx: fails ");
      // InvalidName and runtime exceptions propagate; any other exception only prints and returns
      // null.
      if (e instanceof InvalidName) throw (InvalidName) e;
      if (e instanceof RuntimeException) throw (RuntimeException) e;
      return null;
    }
    try {
      path[0] = NamingContextHelper.narrow(nctx);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // For a/b/c/d with every step local, last_ctx is 2, so the remainder is just d and path[0] is
    // c. If b is remote, last_ctx is 1, the remainder is c/d and path[0] is b.
    NameComponent[] rest_of_name = new NameComponent[cur_name.length - last_ctx];

    if (cur_name.length != last_ctx + 1)
      if (cluster_context[0] == REMOTE_REFERENCE_TYPE) {
        System.arraycopy(cur_name, last_ctx + 1, rest_of_name, 0, cur_name.length - last_ctx - 1);
      } else {
        System.arraycopy(cur_name, last_ctx + 1, rest_of_name, 0, cur_name.length - last_ctx);
      }
    // The final component, never resolved here, always goes last in the remainder.
    rest_of_name[rest_of_name.length - 1] = name[name.length - 1];

    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
      LOG._logger.debug("NamingContextExtWrapper._resolveSeqCtx: Leaving ");

    return rest_of_name;
  }

  // NamingContextExtExtended operations

  public void unbind_from_cluster(NameComponent[] ncom, org.omg.CORBA.Object obj)
    throws NotFound, CannotProceed, InvalidName {
    boolean flag = false;
    Object[] rlist = null;
    // Without property binding, clusters are not in use, so this fails with CannotProceed before
    // any log frame is opened.
    if (!_factory.isPropBindOn())
      throw new CannotProceed(null, new NameComponent[0]);

    try {       // ALWAYS call logAndCheck before arguments are evaluated !
      if (_factory._logUpdate || _factory._readOnly) {
        if (_factory._logUpdate)
          rlist = new Object[]{ncom, obj};
        flag = _factory.logAndCheck("NamingContextExtExtended", "unbind_from_cluster", rlist);
      }
      _validateName(ncom);

      // Names of two or more components are forwarded to the owning context, which must support
      // the extended interface for the narrow to work.
      if (ncom.length > 1) {
        NamingContext[] path = new NamingContext[1];

        NameComponent[] comp_name = _resolveSeqCtx(ncom, path);

        NamingContextExtExtendedHelper.narrow(path[0]).unbind_from_cluster(comp_name, obj);
      } else {
        try {
          Cluster cluster = ClusterHelper.narrow(_delegate.resolveCluster(ncom[0]));

          ((ClusterImpl)_factory.clusterPOA().reference_to_servant(cluster)).unbindObject(obj);
          try {
            // select raising Empty shows the cluster has no members left, so the cluster is
            // destroyed and its name unbound from this context.
            cluster.select();
          } catch (Empty ex) {
            cluster.destroy();
            _delegate.unbind(ncom[0]);
          }
        } catch (WrongAdapter e) {
          throw new CannotProceed(null, new NameComponent[0]);
        } catch (ClusterNotFound e) {
          // A name with no cluster bound to it becomes NotFound with reason missing_node, carrying
          // the whole name.
          throw new NotFound(NotFoundReason.missing_node, ncom);
        } catch (CannotProceed ex) {
          throw ex;
        } catch (Exception e) {
          throw new CannotProceed(null, new NameComponent[0]);
        }
      }
    } finally {
      if (flag)
        _factory.doneLogAndCheck();
    }
  }

  /**
   * Opens no log frame. Returns true and the cluster in objh when the last component names a
   * cluster; otherwise returns false and sets objh to null. Longer names are first forwarded to
   * the owning context.
   */
  public boolean is_ncluster_type(NameComponent[] ncom, ObjectHolder objh)
    throws NotFound, CannotProceed, InvalidName {
    _validateName(ncom);
    if (ncom.length > 1) {
      NamingContext[] cur_name = new NamingContext[1];
      NameComponent[] comp_name = _resolveSeqCtx(ncom, cur_name);
      return NamingContextExtExtendedHelper.narrow(cur_name[0]).is_ncluster_type(comp_name, objh);
    }
    try {
      objh.value = _delegate.resolveCluster(ncom[0]);
      return true;
    } catch (ClusterNotFound ex) {
      objh.value = null;
      return false;
    }
  }

}
