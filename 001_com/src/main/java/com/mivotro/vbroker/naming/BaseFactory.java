/*
 * Holds the POAs, delegate, per-context cache table and feature flags that naming contexts and
 * their factory share, and offers services built on them. The constructor reads the naming
 * properties, loads a required-roles table, and fills the static access policy and QoP policy. A
 * static thread-local lets logAndCheck and doneLogAndCheck bracket an update so that nested calls
 * on the same thread skip logging and the read-only check. create_context and list_all_roots turn
 * ids from the delegate into references on the context POA. remove_stale_contexts and
 * list_all_roots first check the administrator password, then hold requests on the root POA
 * manager around the delegate's work. The POAs and cluster manager are set through the
 * package-level setters, and the methods read whatever value was set last.
 */
package com.mivotro.vbroker.naming;

import com.borland.security.csiv2.AccessPolicyManager;
import com.borland.security.csiv2.ObjectAccessPolicy;
import com.borland.security.csiv2.ServerQoPConfig;
import com.borland.security.csiv2.ServerQoPConfigDefaultFactory;
import com.borland.security.csiv2.ServerQoPConfigHelper;
import com.borland.security.util.BasicObjectAccessPolicy;
import com.mivotro.vbroker.CosNamingExt.ClusterManager;
import com.mivotro.vbroker.CosNamingExt.CriterionManager;
import com.mivotro.vbroker.orb.ServerThreadInfo;
import com.mivotro.vbroker.orb.TcpConnectionInfo;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.Servant;

/**
 * A simple skeletal implementation of NamingContextFactory, that offers services to factory.
 * This class is held by NamingContext and it's factory to share services
 * that are referenced by both parties.
 *
 */
public class BaseFactory
{
   // see NamingContextImpl.java
   protected ORB _orb;

   private POA _context_POA;         // see NamingContextImpl.java
   private POA _ctx_iterator_POA;
   /**
    * Static, so a POA set through clusterPOA on any factory is the one every factory returns.
    */
   protected static POA _cluster_POA;
   private POA _cluster_iterator_POA;
   private POA _root_POA;

   private Hashtable _cache_table;                   // see NamingContextFactory.java
   private NamingContextFactoryDelegate _delegate;   // see NamingContextFactory.java
   private String _name;                             // see NamingContextFactory.java

   private ClusterManagerImpl _cluster_manager;
   private CriterionManager _criterion_manager;

   /**
    * Both flags start false until the package-level setters turn them on.
    */
   private boolean _is_cache_on;
   private boolean _is_prop_bind_on;

   /**
    * Stale checks start enabled; staleChecksOn turns them off.
    */
   private boolean _isStaleChecksOn = true;
   private final int BIG_NUMBER = 1000000;

   // This server's own factory name, after which the cluster POA is named (CLUSTER_POA<name>); the
   // life-cycle interceptor swaps that suffix between the master's and the slave's name.
   protected String factOID = null;
   /**
    * Static and overwritten by each constructor; true only when vbroker.naming.enableSlave is
    * exactly 1.
    */
   protected static boolean enabledSlave = false;
   static boolean pruneStaleRef = false;
   protected static BasicObjectAccessPolicy boap;
   protected static Policy qop;

   /**
    * Read from vbroker.naming.readOnly; when true, logAndCheck rejects each outermost update call
    * with NO_PERMISSION.
    */
   public boolean _readOnly;
   /**
    * When true, logAndCheck writes an INFO record for each outermost update call.
    */
   public boolean _logUpdate;
   public boolean getLogUpdate(){ return _logUpdate; };
   public void setLogUpdate(boolean b){ _logUpdate = b; };

   /**
    * Shared by all factories and created by the first constructor. A non-null value means the
    * current thread is already inside a checked update.
    */
   private static ThreadLocal _internalCall;

   /**
    * Must follow each logAndCheck that returned true; otherwise every later call on this thread
    * returns false and skips both logging and the read-only check.
    */
   public void doneLogAndCheck()
   {
     _internalCall.set(null);
   }

   /**
    * Returns false for a nested call on the same thread. Otherwise it logs if enabled, throws in
    * read-only mode, marks the thread and returns true. Example: an outer bind gets true, a call
    * it makes itself gets false, and after doneLogAndCheck the next outer call gets true again.
    */
   boolean logAndCheck(String ifname, String methodname, Object[]args)
   {
     if(_internalCall.get() != null) return false;
     if(_logUpdate)logUpdate(ifname, methodname, args);
     // Throwing here, before the thread is marked, leaves nothing for the caller to clear.
     if(_readOnly)throw new NO_PERMISSION("Operation "+ifname+"::"+methodname+" is disabled in read only mode");
     _internalCall.set(Boolean.TRUE);
     return true;
   }

   /**
    * Runs before the read-only check, so the STATUS line is chosen from _readOnly rather than from
    * an outcome. A null args array yields no PARAMETER lines.
    */
   void logUpdate(String ifname, String methodname, Object [] args)
   {
        if ((LOG._logger != null) &&
                            (LOG._logger.isLoggingAllowed(VBLogLevel.INFO))) {
            StringBuffer str = new StringBuffer();
            str.append("\nINTERFACE NAME   : "+ifname);
            str.append("\nOPERATION NAME   : " + methodname);
            str.append("\nCLIENT END POINT : "+ getConnectionInfo());
            int sz = (args ==null)?0:args.length;
            for(int i = 0; i<sz; i++)
            {
                     str.append("\nPARAMETER "+i+"      : ");
                     // Name components go through LOG's formatter; any other argument is printed
                     // with toString.
                     if(args[i] instanceof  NameComponent)
                          LOG.printNameComponent(str, (NameComponent)args[i]);
                     else if(args[i] instanceof NameComponent[])
                          LOG.printNameComponent(str, (NameComponent[])args[i]);
                     else
                          str.append(args[i].toString());
            }
            if(_readOnly)
               str.append("\nSTATUS           : REQUEST DENIED DUE TO READ ONLY");
            else
               str.append("\nSTATUS           : REQUEST HONORED");

            LOG._logger.info(null, str.toString());
        }
   }

   /**
    * Casts the ORB to the vendor ORB and describes the connection held by its ServerThreadInfo.
    * Returns "<null>" when there is no thread info or no connection.
    */
   private String getConnectionInfo()
   {
        com.mivotro.vbroker.orb.ORB orb = (com.mivotro.vbroker.orb.ORB)_orb;
        ServerThreadInfo info = ServerThreadInfo.instance(orb);
        if(info == null)return "<null>";
        TcpConnectionInfo conn = info.getConnection();
        if(conn == null) return "<null>";
        return conn.toString();
   }

    /**
     * Reads the naming properties, loads the required roles and builds the static access and QoP
     * policies. A property that cannot be read or a roles file that cannot be loaded fails the
     * factory with INITIALIZE; only a security service that refuses the QoP settings leaves the
     * factory without them. boap, qop and enabledSlave are static, so each new factory overwrites
     * them for all factories.
     */
    public BaseFactory (org.omg.CORBA.ORB orb,
                        String name,
                        NamingContextFactoryDelegate delegate)
    {
      super();
       _orb         = orb;
       _name        = name;
       _delegate    = delegate;
       _cache_table = new Hashtable();
       // The delegate gets its back-reference even if the steps below then fail with INITIALIZE.
       delegate.setBaseFactory(this);

     try {
       PropertyManager pm     = ((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager();
            factOID           = name;
            enabledSlave      = pm.getInt("vbroker.naming.enableSlave") == 1;
            _readOnly         = pm.getBoolean("vbroker.naming.readOnly", false);
            pm.registerObserver (this, "vbroker.naming.logUpdate");
            // Only the first factory creates the shared thread-local; later factories reuse it, so
            // markers span all factories.
            if (_internalCall == null) {
	        _internalCall = new ThreadLocal();
            }
           Properties p = new Properties();

           // A configured file takes precedence; without one, the bundled resource next to this
           // class is used.
           String prop_file = pm.getString("vbroker.naming.security.requiredRolesFile", null);
           if (prop_file != null) {
				InputStream in = new FileInputStream(new File(prop_file));
				try {
					p.load(in);
				} finally {
					in.close();
				}
				//By default both Administrator and User roles will be assigned.
				//you can override using the tag "required_roles.all".
				String temp = (String)p.get("required_roles.all");
				if (temp != null) {
							p.put("all", temp);
				                 	p.remove("required_roles.all");
				} else { 
							if ((LOG._logger != null) &&
		   	       		     				 (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))	{
								LOG._logger.debug(""+"required_roles.all not set in property file. defaulting to both Administrator and User.");
							}				
						p.put("all", "Administrator User");
				}
				
				if ((LOG._logger != null) &&
		   	       		     		 (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))	{
					LOG._logger.debug(""+"after loaded user specified property file " + prop_file);
					// Prints the table on standard output, not through the logger, and only when
					// DEBUG is allowed.
					p.list(System.out);
				}	
	    } else {
	    			
		    // Caches the Class in baseFactoryClass and loads the resource next to this class. A
		    // missing resource makes Properties.load fail, which fails the factory.
		    InputStream in = (baseFactoryClass == null ? (baseFactoryClass = classForName("com.mivotro.vbroker.naming.BaseFactory")) : baseFactoryClass).getResourceAsStream ("naming.required_roles.properties");
		    try {
		        p.load (in);
		    } finally {
		        if (in != null) in.close();
		    }
				// For the bundled resource, "all" is always set to both roles, replacing any "all"
				// entry the resource had.
				p.put("all", "Administrator User");
				if ((LOG._logger != null) &&
	   	       		     				 (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)))		{	
					LOG._logger.debug(""+"no required_roles property specified. using default required roles list: ");
					p.list(System.out);
				}
    }
		// Static, so the roles table of the most recently constructed factory applies to all of
		// them.
		boap		= new BasicObjectAccessPolicy (p, null);
    // Naming security is disabled unless configured otherwise, and transport defaults to 3.
    boolean disable             = pm.getBoolean ("vbroker.naming.security.disable", true);
    short transport             = (short) pm.getInt ("vbroker.naming.security.transport", 3);
    // Authentication is requested only when naming security is enabled and requireAuthentication
    // is true.
    boolean authenticate        = !disable && pm.getBoolean("vbroker.naming.security.requireAuthentication", false);
    // Either spelling turns authorization on. The non-short-circuit | reads both properties.
    boolean authorize           = pm.getBoolean("vbroker.naming.security.enableAuthorization", false)
									       | pm.getBoolean("vbroker.naming.security.enableAuthorisation", false);
    ServerQoPConfig sqc              = null;

    if (! authorize) {
      sqc = new ServerQoPConfigDefaultFactory ().create (disable, transport, authenticate, null);
    } else { 
      // With authorization on, each servant is used as its own access policy, so servants must
      // implement ObjectAccessPolicy or the cast throws. The domain is re-read from the properties
      // on every call and defaults to "".
      sqc = new ServerQoPConfigDefaultFactory ().create (disable, transport, authenticate,
								     new AccessPolicyManager () {
	        							public String domain () {
									      return pm.getString ("vbroker.naming.security.authDomain", "");
								      }
	        
	        							public ObjectAccessPolicy getAccessPolicy (Servant servant, byte [] forNS, byte [] forId) {
													return (ObjectAccessPolicy) servant;
												}
	      });
	    }

      // if any security is enabled, create QoP and AccessPolicy policy objects
      if (! pm.getBoolean ("vbroker.security.disable", true) || ! pm.getBoolean ("vbroker.naming.security.disable", true)) {
	    Any val = orb.create_any ();

	    try {
	      ServerQoPConfigHelper.insert (val, sqc);
	      qop = orb.create_policy (1447646098, val);
	    } catch (org.omg.CORBA.SystemException refused) {
	      // A security service that refuses the settings (the stand-in does) leaves qop as it was.
	    }
	  }

	    }
       catch(Exception e)
       {
       if ((LOG._logger != null) &&
                   (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
          e.printStackTrace();
                   }
       throw new org.omg.CORBA.INITIALIZE(e.toString());
     }
    }

    /**
     * Takes the next index from the delegate and creates a NamingContextExt reference with that
     * index's bytes as object id, without activating a servant. Any failure is printed to standard
     * error and yields null, so callers must check the result.
     */
    public NamingContextExt create_context()
    {
       NamingContextExt context = null;

       if ((LOG._logger != null) &&
                                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
            LOG._logger.debug("BaseFactory.create_context: Entering");
                    }

       try {
           String contextIndex = _delegate.getIndexForContext();

           if ((LOG._logger != null) &&
                                   (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
               LOG._logger.debug("BaseFactory.create_context: " + contextIndex);
                       }

           org.omg.CORBA.Object obj =
           _context_POA.create_reference_with_id(contextIndex.getBytes(),
                                                 "IDL:omg.org/CosNaming/NamingContextExt:1.0");

           context = NamingContextExtHelper.narrow(obj);
        }
        catch(Exception e)
        {

           System.err.println("Failure! cannot create new context");

           e.printStackTrace();
           return null;
        }

       if ((LOG._logger != null) &&
                                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
            LOG._logger.debug("BaseFactory.create_context: Leaving");
                    }

       return context;
    }


    /**
     * Requires create_cluster_manager or clusterManagerImpl to have run first, since it
     * dereferences the stored implementation.
     */
    public ClusterManager get_cluster_manager ()
    {
       return _cluster_manager.get_cluster_manager ();
    }

    /**
     * root_name carries the administrator password, and a mismatch throws BAD_PARAM. If requests
     * cannot be held, nothing is done. If the manager cannot be reactivated, stale contexts are
     * already removed but their caches are not flushed.
     */
    public void remove_stale_contexts(String root_name)
    {
       if ((LOG._logger != null) &&
                                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
            LOG._logger.debug("BaseFactory.remove_stale_contexts: Entering");
                    }

       //check for administrator password
       if (! validatePassword(root_name))
       {
            throw new BAD_PARAM();
       }

       try {
                // With false, the manager queues new requests without waiting for running ones, so
                // the cleanup below sees no new incoming calls.
                _root_POA.the_POAManager().hold_requests(false);
      }
       catch(AdapterInactive ai)
       {
           System.err.println("BaseFactory.remove_stale_contexts: poa manager cannot hold request.");
           System.err.println("BaseFactory.remove_stale_contexts: operation fails!");
           return;
       }

       // Clear the soft cache while requests are held
       SoftCache.clearCache();

       // The returned ids must be Integers, because the loop below casts each element.
       Vector vStalectxs = _delegate.remove_stale_contexts();

       try {
                _root_POA.the_POAManager().activate();
      }
       catch(AdapterInactive ai)
       {
           System.err.println("BaseFactory.remove_stale_contexts: cannot activate poa manager.");
           System.err.println("BaseFactory.remove_stale_contexts: the orb is frozen!");
           return;
       }

       if (isCacheOn())
       {
            Enumeration enumer = vStalectxs.elements();

            while(enumer.hasMoreElements())
            {
                Integer CntxtId = (Integer) enumer.nextElement();
                // Caches are keyed by the decimal string of the context id; for example, id 42
                // looks up "42".
                ContextCache cache = (ContextCache) _cache_table.get(CntxtId.toString());

                if ( cache != null )
                {
                     if ((LOG._logger != null) &&
                                              (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
                         LOG._logger.debug(" flushing cache : " + CntxtId);
                                  }
                     cache.flush();
                 }
            }
        }
       if ((LOG._logger != null) &&
                                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
            LOG._logger.debug("BaseFactory.remove_stale_contexts: Leaving");
                    }
    }

    /**
     * Compares the given string with vbroker.naming.adminPwd by equals, so a null argument throws
     * NullPointerException.
     */
    private boolean validatePassword(String pwd)
    {
       if ((LOG._logger != null) &&
                                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
             LOG._logger.debug("BaseFactory.validatePassword: Entering");
                    }

      String pwdtocompare = ((com.mivotro.vbroker.orb.ORB)_orb).getPropertyManager()
                                                                     .getString("vbroker.naming.adminPwd");

     if (pwd.equals(pwdtocompare))
      {
               if ((LOG._logger != null) &&
                                        (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
                LOG._logger.debug("BaseFactory.validatePassword: Leaving");
              }
             return true;
     }
     else
     {
            if ((LOG._logger != null) &&
                                 (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
                LOG._logger.debug("BaseFactory.validatePassword: fails ");
              }
            return false;
      }
    }

    /**
     * Returns null rather than an empty array when the POA manager cannot be held or reactivated.
     * A root whose reference cannot be built becomes a null element instead of failing the whole
     * call.
     */
    public org.omg.CosNaming.NamingContext[] list_all_roots(String root_name)
    {
       if ((LOG._logger != null) &&
                                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
            LOG._logger.debug("BaseFactory.list_all_roots: Entering");
                    }

       //check for administrator password
       if (! validatePassword(root_name))
       {
            throw new BAD_PARAM();
       }

       NamingContext[] root_names = null;

       try {
                _root_POA.the_POAManager().hold_requests(false);
      }
       catch(AdapterInactive ai)
       {
           System.err.println("BaseFactory.list_all_roots: poa manager cannot hold request.");
           System.err.println("BaseFactory.list_all_roots: operation fails!");
           return root_names;
       }

       String[] roots = _delegate.list_all_roots();

       try {
                _root_POA.the_POAManager().activate();
      }
       catch(AdapterInactive ai)
       {
           System.err.println("BaseFactory.list_all_roots: cannot activate poa manager.");
           System.err.println("BaseFactory.list_all_roots: the orb is frozen!");
           return root_names;
       }

       root_names = new NamingContext[roots.length];

       org.omg.CORBA.Object obj = null;

       for(int i=0;i<root_names.length;i++)
       {
           try {
                  // Each root id string becomes the object id, in the same way as in
                  // create_context.
                  obj = _context_POA.create_reference_with_id(roots[i].getBytes(),
                                                              "IDL:omg.org/CosNaming/NamingContextExt:1.0");

                  root_names[i] = NamingContextHelper.narrow(obj);
           }
           catch(Exception e)
           {
               root_names[i] = null;
           }
       }
       if ((LOG._logger != null) &&
                                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
            LOG._logger.debug("BaseFactory.list_all_roots: Leaving");
                    }
       return root_names;
    }

    /**
     * Returns the context POA's object id for the reference, or null when the POA rejects it, for
     * instance for a reference it did not create.
     */
    private byte[] _getOID(NamingContext cxt) {

       byte[] ncoid = null;

       if ((LOG._logger != null) &&
                                (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
            LOG._logger.debug("BaseFactory._getOID:");
                    }

       try {
               ncoid = _context_POA.reference_to_id(cxt);
          }
      catch(Exception e)
        {
           ncoid = null;
        }

        return ncoid;
    }

   /**
    * The implementation receives the context POA held at this moment, so contextPOA must be set
    * beforehand.
    */
   protected void create_cluster_manager() {

     if ((LOG._logger != null) &&
                              (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
           LOG._logger.debug("BaseFactory.create_cluster_manager: Entering");
                  }

      String oid_str         = new String ("CLUSTER_MANAGER_" + _name);
      ClusterManagerImpl impl =
          new ClusterManagerImpl (_name, _delegate,this);
      impl.contextPOA(_context_POA);

    _cluster_manager = impl;

    if ((LOG._logger != null) &&
                         (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
             LOG._logger.debug("BaseFactory.create_cluster_manager: Leaving");
                 }

    return;
    }


    /**
     * These package-level accessors return and replace the live references without copying, so
     * each change affects every later user of this factory.
     */
    POA contextPOA() {
      return _context_POA;
    }
    void contextPOA(POA c) {
      _context_POA = c;
    }

    POA rootPOA() {
      return _root_POA;
    }
    void rootPOA(POA c) {
      _root_POA = c;
    }

    POA ctxIteratorPOA() {
      return _ctx_iterator_POA;
    }
    void ctxIteratorPOA(POA c) {
      _ctx_iterator_POA = c;
    }

    POA clusterIteratorPOA() {
      return _cluster_iterator_POA;
    }
    void clusterIteratorPOA(POA c) {
      _cluster_iterator_POA = c;
    }

    POA clusterPOA() {
      return _cluster_POA;
    }
    /**
     * Writes the static field, changing the cluster POA for all factories.
     */
    void clusterPOA(POA c) {
      _cluster_POA = c;
    }

    ORB orb() {
      return _orb;
    }
    void orb(ORB c) {
      _orb = c;
    }

    NamingContextFactoryDelegate delegate() {
      return _delegate;
    }
    void delegate(NamingContextFactoryDelegate c) {
      _delegate = c;
    }

    String name() {
      return _name;
    }
    void name(String c) {
      _name = c;
    }

    CriterionManager criterionManager() {
      return _criterion_manager;
    }
    void criterionManager(CriterionManager c) {
      _criterion_manager = c;
    }

    ClusterManagerImpl clusterManagerImpl() {
      return _cluster_manager;
    }
    void clusterManagerImpl(ClusterManagerImpl c) {
      _cluster_manager = c;
    }

    /**
     * Returns the live table. Caches stored in it under string ids are the ones
     * remove_stale_contexts flushes.
     */
    Hashtable cacheTable() {
      return _cache_table;
    }

    /**
     * remove_stale_contexts flushes caches only while this is true.
     */
    boolean isCacheOn() {
       return _is_cache_on;
    }

    boolean isStaleChecksOn() {
           return _isStaleChecksOn;
    }

    void staleChecksOn(boolean b) {
           _isStaleChecksOn = b;
    }

    void isCacheOn(boolean c) {
        _is_cache_on = c;
    }

    boolean isPropBindOn() {
        return _is_prop_bind_on;
    }

    void isPropBindOn(boolean c) {
        _is_prop_bind_on = c;
    }
    // Class lookup used to load the bundled required roles resource
    static Class classForName(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException
                 ex) {
            // Turns a missing class into NoClassDefFoundError with the original exception as
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    /**
     * Filled lazily by the first constructor that loads the bundled roles resource.
     */
    static Class baseFactoryClass;
}
