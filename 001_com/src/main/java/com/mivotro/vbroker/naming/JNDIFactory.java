/*
 * Keeps naming-service contexts in a directory reached through JNDI. cn=lookup holds one entry per
 * context index plus the cn=counter entry that hands out indexes; cn=NameSpace holds the namespace
 * tree under the NameSpaceRoot entry; cn=ClusterRoot below it holds cluster entries. The
 * constructor connects and resolves these into static contexts, and createNSRootContext must run
 * before anything that uses the namespace root. A new index gets a lookup entry and a tree entry,
 * getEntry maps a decimal object id back to a context delegate, and registerActivator puts the
 * activator servants on a POA. The remaining methods sweep entries flagged deleted, drop links to
 * vanished contexts and work out which contexts have no parent.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.ServantActivator;
import org.omg.PortableServer.ServantActivatorHelper;

/**
 * The methods that change the counter or the lookup entries are synchronized on the instance. The
 * directory contexts are static, so two instances share them.
 */
public class JNDIFactory implements NamingContextFactoryDelegate {

    private String _name;
    ORB           _orb;

    /**
     * These are static, so all instances share one set and each construction replaces it.
     * _initialCtx is the connection root, _lookupCtx is cn=lookup, _rootCtx is cn=NameSpace and
     * _clusterCtx is cn=ClusterRoot inside _rootCtx.
     */
    static DirContext         _initialCtx;
    static DirContext         _rootCtx;
    static DirContext         _lookupCtx;
    static DirContext         _clusterCtx;
    /**
     * Only createNSRootContext sets this. getIndexForContext, getClusters and cleanup go through
     * it, so that method has to run before them.
     */
    static DirContext         _nsRootCtx;

    /**
     * list_all_roots rebuilds this on each call. It maps a parent context index to the RecordObj
     * that lists its child indexes, and _traverse reads and updates it.
     */
    Hashtable graphTbl = null;
    /**
     * This is true only when the trimmed initial-factory property names the JDK LDAP provider
     * class exactly.
     */
    boolean   isSunDriver = false;

    /**
     * setBaseFactory sets this. getClusters takes its ORB from here to turn stored IOR strings
     * into references, so it must be set before that call.
     */
    private BaseFactory       _baseFactory = null;

    /**
     * JNDI based Context Factory
     */
    JNDIFactory(String name, ORB orb) throws CannotProceed {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.JNDIFactory(..): Going to connect to JNDI server");
        // Every setting comes from the ORB's property manager. If the initial-factory property is
        // missing, trim() throws, and the second catch turns that into CannotProceed as well.
        try {
            PropertyManager pM = ((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager();
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY,
              pM.getString("vbroker.naming.jndiInitialFactory").trim());
              env.put(Context.SECURITY_PRINCIPAL, pM.getString("vbroker.naming.loginName"));
              env.put(Context.SECURITY_CREDENTIALS,pM.getString("vbroker.naming.loginPwd"));
            env.put(Context.SECURITY_AUTHENTICATION,pM.getString("vbroker.naming.jndiAuthentication"));
            env.put(Context.PROVIDER_URL,  pM.getString("vbroker.naming.jndiProviderURL"));

            // The comparison uses the value after the trim above, so spaces around the property
            // value do not matter.
            if (env.get(Context.INITIAL_CONTEXT_FACTORY).equals("com.sun.jndi.ldap.LdapCtxFactory"))
                isSunDriver = true;

            // A CORBA-aware JNDI provider takes the ORB from this standard environment key.
            env.put("java.naming.corba.orb", orb);

            // Opening the initial context connects and authenticates with the settings above. If
            // it fails, _orb and _name stay unset.
            _initialCtx = new InitialDirContext(env);
            _orb        = orb;
            _name       = name;

            (new JNDISchema()).create(_initialCtx);

            // The three base entries are resolved from the connection root, with ClusterRoot
            // inside NameSpace. If any of them is missing, a NamingException ends construction
            // with CannotProceed.
            _lookupCtx  = (DirContext) _initialCtx.lookup("cn=lookup");
            _rootCtx    = (DirContext) _initialCtx.lookup("cn=NameSpace");
            _clusterCtx = (DirContext) _rootCtx.lookup("cn=ClusterRoot");
        }
        catch (NamingException namingEx) {
            // the store cannot start: print why, and throw so that FactoryBuilder stops the server
            namingEx.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }

    } /* JNDIFactory */
        public void shutdown() {

	} /* shutdown */

    /**
     * This only logs. It closes none of the static contexts.
     */
    public void finalize() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.finalize(): Destroying Factory");
    }

    /**
     * servant_to_reference implicitly activates a JNDIActivator on the base factory's root POA.
     * The narrowed reference is then installed as the given POA's servant manager. Any failure is
     * only printed, and the POA is left without this manager.
     */
    public void registerActivator(POA poa, BaseFactory baseFactory) {
        try {
            JNDIActivator activator = new JNDIActivator(this, baseFactory);
            ServantActivator sact = ServantActivatorHelper.narrow(
              baseFactory.rootPOA().servant_to_reference(activator));
            poa.set_servant_manager(sact);
        }
        catch (Exception ex) {
            System.err.println(" Error : unable to install JNDI activator ");
            ex.printStackTrace();
        }
    }

    /**
     * The object id is the context index as decimal text, the same form getClusters builds with
     * getBytes(); both use the platform default charset. parseInt runs outside the try, so a
     * non-numeric key throws NumberFormatException to the caller. For example, the key bytes of
     * "12" search for (ctxindex=12). No hit gives NotFound with missing_node, and any other
     * directory error gives null.
     */
    public NamingContextDelegate getEntry(byte [] enkey) throws NotFound {
        String oid = new String(enkey);
        int contextIndex = Integer.parseInt(oid);
        try {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("JNDIFactory.getEntry(..): "+
                                         "Checking to see if CTXINDEX = "+
                       contextIndex +" is already in the JNDI server");
            SearchControls controls = new SearchControls();
            // An empty attribute list asks the server for names only, because this method only
            // checks that an entry exists.
            controls.setReturningAttributes(new String[] {});
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration lookupEnum = _lookupCtx.search(
                                  "","(ctxindex="+contextIndex+")",controls);
            // NotFound is not a NamingException, so it passes through the catches below to the
            // caller.
            if (!lookupEnum.hasMore())
                throw new NotFound(NotFoundReason.missing_node, new NameComponent[0]);
            SearchResult sr = (SearchResult) lookupEnum.next();
            return new JNDIContext(contextIndex, this);
        }
        catch (NameNotFoundException excep) {
            excep.printStackTrace();
            throw new NotFound(NotFoundReason.missing_node, new NameComponent[0]);
        }
        catch (NamingException excep) {
            excep.printStackTrace();
        }
        return null;
    }

    /**
     * Index 2 is the fixed index of the namespace root. The delegate is built without asking the
     * directory whether that entry exists.
     */
    public NamingContextDelegate getNSRootContext() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.getNSRootContext() entered.");
        try {
            return new JNDIContext(2,this);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public synchronized NamingContextDelegate createNSRootContext() {
        //
        // This method will create the NS root context on fly
        //
        // no root without the directory: the constructor could not reach it
        if (_rootCtx == null)
            return null;
        try {
            //
            // Following object is for NS root context
            // is it created or not.
            //
            // If not then we create one.  But since we are using
            // the createSubContext method we will not be overwriting
            // it in case the entry for root context already exists
            // in the backing JNDI server.
            //
            // By doing so we are avoiding making a server call
            //
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("JNDIFactory.createNSRootContext(): "+
                       "Checking if NS root context exists in backing store");

            // Attribute ids are case-insensitive. The entry is an ordinary namingObject with
            // ctxindex 2 and ctxtype 2, marked as a root and not deleted.
            Attributes nsRootAttribs = new BasicAttributes(true);

            javax.naming.directory.Attribute objClass =
                    new BasicAttribute("objectClass","namingObject");
            javax.naming.directory.Attribute ctxTypeAttrib =
                    new BasicAttribute("ctxtype","2");
            javax.naming.directory.Attribute ctxIndexAttrib =
                    new BasicAttribute("ctxindex","2");
            javax.naming.directory.Attribute isRootAttrib =
                    new BasicAttribute("isroot","1");
            javax.naming.directory.Attribute deletedAttrib =
                    new BasicAttribute("deleted","0");


            nsRootAttribs.put(objClass);
            nsRootAttribs.put(ctxTypeAttrib);
            nsRootAttribs.put(ctxIndexAttrib);
            nsRootAttribs.put(isRootAttrib);
            nsRootAttribs.put(deletedAttrib);
            nsRootAttribs.put(new BasicAttribute("binding","NameSpaceRoot"));

            // createSubcontext throws NameAlreadyBoundException when the entry exists, so a
            // restart reuses the entry instead of overwriting it. The lookup entry for index 2 is
            // written only on this first-creation path.
            _nsRootCtx = _rootCtx.createSubcontext(
                      "binding="+"NameSpaceRoot", nsRootAttribs);
            _storeLookup(2,2);
        }
        catch (NameAlreadyBoundException excep) {
            // For an existing root, _nsRootCtx is bound to it. If this lookup also fails,
            // _nsRootCtx keeps its previous value and only a debug line is written.
            try {
                _nsRootCtx = (DirContext) _rootCtx.lookup("binding="+"NameSpaceRoot");
            }
            catch (NamingException namingExcep) {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIFactory.createNSRootContext(..): "+
                               "Failed to assign nsRootCtx");
            }
        }
        catch (NamingException excep) {}
        catch (CannotProceed excep1) {
            // This is reached only when _storeLookup could not write the lookup entry for index 2.
            // Other naming errors above are swallowed, and the method still returns a delegate
            // with _nsRootCtx unchanged.
            return null;
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.createNSRootContext(): "+
                   "Creating and returning NS root context delegate");
        return new JNDIContext(2,this);
    }

    /**
     * The next index comes from the nsvalueint value of cn=counter in cn=lookup: read it, add one,
     * jump to 3 when the result is 1, write it back and return it. For example, a fresh counter of
     * 0 gives 1 and then 3, so starting from zero neither 1 nor 2 is handed out; a stored 5 gives
     * 6 and stores 6. The read and the write are two separate directory calls; synchronized only
     * orders callers on this instance.
     */
    public synchronized String getIndex() throws CannotProceed {
        int currentNum = 0;
        try {
            Attributes index = _lookupCtx.getAttributes("cn=counter");
            currentNum = Integer.parseInt( (String)
              index.get("nsvalueint").get(0));

            //
            // 2 is reserved for NameSpace Root context
            // therefore we should skip it
            //
            currentNum +=1;
            if (currentNum == 1) {
                // A counter that cannot be read or replaced gives CannotProceed, never an index
                // that is not stored.
                currentNum = currentNum+2;
            }
            // REPLACE_ATTRIBUTE makes the new number the counter's only value.
            ModificationItem[] mods = new ModificationItem[1];
            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
              new BasicAttribute("nsvalueint",
              Integer.toString(currentNum)));
            _lookupCtx.modifyAttributes("cn=counter",mods);
        }
        catch (NamingException namingExcep) {
            namingExcep.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }
        return new String(String.valueOf(currentNum));
    }

    /**
     * This takes a new index, then writes its lookup entry with ctxtype 1 and its namespace entry
     * with ctxtype 3 directly under the namespace root. If either write fails the result is null,
     * but the counter has already moved past that number. A failure inside getIndex propagates as
     * CannotProceed.
     */
    public synchronized String getIndexForContext() throws CannotProceed {
        int ctxIndex = Integer.parseInt(getIndex());
        try {
            _storeLookup(ctxIndex,1);
            _createRoot(ctxIndex,3,_nsRootCtx);
        }
        catch (CannotProceed cannotProceed) {
            return null;
        }
        return new String(String.valueOf(ctxIndex));
    }

    /**
     * This follows the same steps as getIndexForContext: a lookup entry with ctxtype 3 and an
     * entry with ctxtype -1 under cn=ClusterRoot. A lookup ctxtype of 1, 2 or 3 therefore shows
     * whether getIndexForContext, createNSRootContext or this method made the index.
     */
    public synchronized String getIndexForCluster() throws CannotProceed
    {
        int ctxIndex = Integer.parseInt(getIndex());
        try {
            _storeLookup(ctxIndex,3);
            _createRoot(ctxIndex,-1,_clusterCtx);
        }
        catch (CannotProceed cannotProceed) {
            return null;
        }
        return new String(String.valueOf(ctxIndex));
    }

    /**
     * Two kinds of Cluster references go into one array. Entries anywhere under the namespace root
     * with ctxtype -2 contribute their stored corbaIor string. Each binding under cn=ClusterRoot
     * becomes a reference made in poa, with its ctxindex text as object id in the form getEntry
     * parses. An exception outside the per-binding try returns null, or returns the array filled
     * so far if a narrow fails.
     */
    public synchronized Cluster[] getClusters(POA poa)
    {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.getClusters: Entered");

        Cluster[] clusters = null;
        try {
           //
           // Returns the Distributed Cluster object references in the Distributed Cluster registry
           //
           Vector vDistClusters = new Vector();
           //
           // Each Cluster Grp will make its entry in the Distributed Cluster Registry
           //
           // This will return all the Cluster Grp object
           //
           SearchControls controls = new SearchControls();
           // Only the IOR string is fetched. An entry without it makes getAttributes().get return
           // null, and the dereference throws, which ends the whole call through the outer catch.
           controls.setReturningAttributes(new String[] {"corbaIor"});
           controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

           NamingEnumeration enumDistClt = _nsRootCtx.search("",
                              "(ctxtype=-2)",controls);
           while (enumDistClt.hasMore()) {
               SearchResult nsSearch = (SearchResult) enumDistClt.next();
               String cltIOR = (String)nsSearch.getAttributes().get("corbaIor").get();
               if (cltIOR != null)
               {
                  // This needs setBaseFactory to have been called. The ORB turns the stringified
                  // IOR back into an object reference.
                  Object objCltIOR = _baseFactory._orb.string_to_object(cltIOR);
                  vDistClusters.addElement(objCltIOR);
               }
           }
           enumDistClt.close();

           //
           // List all the bindings under the cluster root context which is
           // used to make the Entry for the Cluster that is active in the current poa
           //
           NamingEnumeration ne = _clusterCtx.listBindings("");
           while (ne.hasMore()) {
              Binding binding = (Binding) ne.next();
              String name = binding.getName();
              // Attributes are read by the binding name, which is relative to cn=ClusterRoot.
              Attributes atts = _clusterCtx.getAttributes(name);
              String ctxIndex = (String)atts.get("ctxindex").get();
              try {
                  // No directory call happens here. The reference is made locally in poa with the
                  // Cluster repository id and without activating an object. A failure skips only
                  // this binding.
                  vDistClusters.addElement(poa.create_reference_with_id(ctxIndex.getBytes(),"IDL:omg.org/CosNamingExt/Cluster:1.0"));
              }
              catch (Exception excep)
              {
                excep.printStackTrace();
              }
           }
           ne.close();
           Enumeration e = vDistClusters.elements();
           // The array is sized after both loops, so it holds exactly the gathered references,
           // with the IOR-based ones first.
           clusters = new Cluster[vDistClusters.size()];
           int i = 0;
           while (e.hasMoreElements())
               clusters[i++] = ClusterHelper.narrow((org.omg.CORBA.Object) e.nextElement());
        }
        catch(Exception ex)
        {
          if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
              LOG._logger.debug("JNDIFactory.getClusters: got exception: "+ex.toString());
        }
        return clusters;
    }

    /**
     * This installs the POA's servant manager the same way as registerActivator, but with a
     * JNDIClusterActivator. A failure is only printed.
     */
    public void registerActivatorForCluster(POA poa,BaseFactory baseFactory) {
        try {
            JNDIClusterActivator clusterActivator = new JNDIClusterActivator(this,baseFactory);
            ServantActivator sact = ServantActivatorHelper.narrow(
                   baseFactory.rootPOA().servant_to_reference(clusterActivator));
            poa.set_servant_manager(sact);
        }
        catch (Exception ex) {
            System.err.println("Error: unable to install JNDI activator ");
            ex.printStackTrace();
        }
    }

    /**
     * Returns the ctxtype text of the cn=lookup entry for the index: "2" for the namespace root,
     * "1" for contexts and "3" for clusters made by this class. No entry gives null, and so does
     * any error, including an entry without ctxtype.
     */
    public synchronized String getCtxType(int ctxIndex) {
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration enm = _lookupCtx.search("","(ctxindex="+ctxIndex+")",controls);
            if (enm.hasMore()) {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIFactory.getCtxType(..): "+
                           "Found ctxtype for "+ctxIndex);
                SearchResult sr = (SearchResult) enm.next();
                Attributes sAtts = sr.getAttributes();
                return (String) sAtts.get("ctxtype").get();
            }
            else {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIFactory.getCtxType(..): "+
                           "Not found ctxtype for "+ctxIndex);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * First runs cleanup, then scans the whole cn=NameSpace subtree for entries carrying a
     * linkref, which holds a context index. A link is removed when its target index matches no
     * entry, or when the first matching entry has deleted set to 2. The first exception stops the
     * scan, and entries already removed stay removed. The returned vector always holds only
     * Integer 0.
     */
    public synchronized Vector remove_stale_contexts() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.remove_stale_contexts(..):");
        cleanup();
        Vector logRef = new Vector();
        try {
            //
            // This method will search for stale contexts and remove them from directory server
            //
            SearchControls controls = new SearchControls();

            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            NamingEnumeration ne = _rootCtx.search("",
                                                   "(linkref=*)",controls);

            while (ne.hasMore()) {
                SearchResult se = (SearchResult) ne.next();
                Attributes atts = se.getAttributes();
                // Only the first linkref value is used. The inner search reuses the same subtree
                // controls, so the target may be anywhere under cn=NameSpace.
                String linkRef = (String) atts.get("linkref").get();
                NamingEnumeration targets = _rootCtx.search("","(ctxindex="+linkRef+")",controls);
                if (!targets.hasMore()) {
                    // Search result names are relative to the searched context, so _rootCtx can
                    // destroy the entry by that name directly.
                    _rootCtx.destroySubcontext(se.getName());
                    continue;
                }
                SearchResult target = (SearchResult) targets.next();
                Attributes targetAtts = target.getAttributes();
                // Only a deleted value of 2 counts as gone. A target without the attribute throws
                // and ends the scan.
                String deleted = (String) targetAtts.get("deleted").get();
                if (deleted.equals("2")) {
                    _rootCtx.destroySubcontext(se.getName());
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        logRef.addElement(new Integer(0));
        // Return dummy operations log
        return logRef;
    }

    /**
     * Deletes base and everything below it in cn=NameSpace, children first, because an LDAP entry
     * that still has children cannot be removed. A child's name is the text before the first colon
     * of its list entry, since NameClassPair prints the name, a colon and the class. That name is
     * prepended to base: child binding=8 of binding=5 becomes binding=8,binding=5. An error is
     * printed, stops this level and leaves base in place.
     */
    private void _rdelete(String base) {
        try {
            NamingEnumeration dne = _rootCtx.list(base);
            while (dne.hasMore()) {
                String name = dne.next().toString();
                StringTokenizer st = new StringTokenizer(name, ":");
                String newBase = st.nextToken()+","+base;
                _rdelete(newBase);
            }
            _rootCtx.unbind(base);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starting with root's own children, this sets isroot to 0 on every parent record reachable
     * from root through child lists; root keeps its own flag. Only indexes that are parents have
     * records, so a leaf ends the walk. Index 2, the namespace root, is never marked, and the walk
     * stops when it meets index 2 below another root.
     */
    private void _traverse(String root, String childname) {
        RecordObj obj = (RecordObj) graphTbl.get(childname);
        if (obj != null) {
            if (!root.equals(childname) &&
                 childname.equals("2")) {
                return;
            }
            if (!root.equals(childname)) {
                obj.isroot = 0;
                graphTbl.put(childname,obj);
            }
            // The walk goes on below each child not marked yet, so a chain is marked to its end
            // and a cycle ends at a node already marked.
            Vector child = obj.childList;
            for (int i=0;i<child.size();i++) {
                String childlist = (String) child.elementAt(i);
                RecordObj next = (RecordObj) graphTbl.get(childlist);
                if (!childlist.equals(root) &&
                    next != null && next.isroot == 1) {
                    _traverse(root,childlist);
                }
            }
        }
    }

    /**
     * Returns the indexes of contexts that no other context reaches as a child, plus 2, in
     * Hashtable order. An entry with parentctxindex values is recorded as a child of each parent.
     * An entry without it is a root on its own unless its index is not positive. Parents still
     * flagged after _traverse are also roots, even ones for which no entry was found. For example,
     * 5 under 2, 6 under 5 and 7 with no parent give the graph 2→[5], 5→[6]; the walk from 2 marks
     * 5, so the result is 2 and 7. A failing search returns null.
     */
    public String[] list_all_roots() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.list_all_roots(..):");

        String [] root = null;
        try {
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // the entries of the contexts: getIndexForContext stores them with ctxtype 3
            NamingEnumeration ne = _rootCtx.search("",
             "(&(isroot=1)"+"(ctxtype=3))",controls);
            int index = 0;
            Hashtable publicRoot = new Hashtable();
            //
            // Construct graph
            // The RecordObj holds the isroot attribute which if 1 implies
            // that this entry is an root context if not then it has a parent.
            // childList holds the child index that can be looked up in the tbl
            //
            publicRoot.put("2","2"); // root NameSpace context is public
            graphTbl = new Hashtable();
            while (ne.hasMore()) {
                SearchResult se = (SearchResult) ne.next();
                Attributes atts = se.getAttributes();
                try {
                    // When parentctxindex is missing, atts.get returns null, so getAll throws and
                    // the catch below treats the entry as having no parent.
                    Attribute parentAttrib =
                           atts.get("parentctxindex");
                    NamingEnumeration parentIndexes = parentAttrib.getAll();
                    String cIndex = (String) atts.get("ctxindex").get();
                    while (parentIndexes.hasMore()) {
                        String obj = (String) parentIndexes.next();
                        RecordObj parent = null;
                        // There is one record per parent index. Each parent value adds the entry
                        // to that parent's child list, so an entry with two parents appears in
                        // both lists.
                        if (!graphTbl.containsKey(obj)) {
                            parent = new RecordObj();
                            parent.childList = new Vector();
                        }
                        else
                        {
                            parent = (RecordObj) graphTbl.get(obj);
                        }
                        parent.childList.addElement(cIndex);
                        graphTbl.put(obj,parent);
                    }
                }
                catch (Exception exception) {
                    //
                    // Got exception implies missing entry since this context is
                    // defined in a root context i.e., by itself
                    //
                    String ctxIndex = (String) atts.get("ctxindex").get();
                    int ctxIndexValue = Integer.parseInt(ctxIndex);

                    //
                    // Ignore ctxIndex values that are not positive
                    //
                    if (ctxIndexValue <= 0) {
                        continue;
                    }
                    publicRoot.put(ctxIndex,ctxIndex);
                }
            }
            Enumeration enm = graphTbl.keys();

            while (enm.hasMoreElements()) {
                String obj = (String) enm.nextElement();
                RecordObj record = (RecordObj) graphTbl.get(obj);
                // A record already marked by an earlier walk is skipped, because that walk has
                // already gone through its descendants.
                if (record.isroot == 1) {
                    //
                    // We found complete root now lets traverse
                    //
                    _traverse(obj,obj);
                }
            }
            for (Enumeration names = graphTbl.keys();
                 names.hasMoreElements();) {
                String name = (String) names.nextElement();
                RecordObj record = (RecordObj) graphTbl.get(name);
                if (record.isroot == 1) {
                    publicRoot.put(name,name);
                }
            }
            enm = publicRoot.keys();

            // Hashtable keys are unique, so an index found both as parentless and as an unmarked
            // parent appears only once.
            root = new String[publicRoot.size()];

            while (enm.hasMoreElements()) {
                root[index++] = (String) enm.nextElement();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return root;
    }

    /**
     * Sweeps the deleted flags across the whole namespace root. _nsRootCtx must already be set.
     */
    public void cleanup() {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.cleanup(..):");
        _cleanup("");
    }

    /**
     * Walks everything below B under the namespace root, depth first, and acts on the deleted
     * attribute. A value of 2 unbinds the entry, and so does 1 with ctxtype 0. A value of 1 with
     * any other ctxtype clears nameid and namekind, resets deleted to 0 and moves the entry and
     * its subtree to a new top-level name, binding=<new index>. Entries without deleted are left
     * alone. A NamingException stops the listing at this level only, because each recursive call
     * catches its own.
     */
    public void _cleanup(String B) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.cleanup(..):");
        try {
            NamingEnumeration ne = _nsRootCtx.list(B);
            String newBase = "";
            while (ne.hasMore()) {
                Object se = ne.next();
                StringTokenizer st = new StringTokenizer(se.toString(),":");
                String A = st.nextToken();
                // Names are relative to the namespace root. At the top level B is empty and the
                // child name is used alone; below that the child is prepended, so binding=7 under
                // binding=5 gives binding=7,binding=5.
                if (!B.equalsIgnoreCase("")) {
                    newBase = A+","+B;
                }
                else
                {
                    newBase = A;
                }
                // Recursing first means the descendants are already swept, moved or removed before
                // this entry is examined.
                _cleanup(newBase);
                Attributes atts = _nsRootCtx.getAttributes(newBase);
                Attribute attrib = atts.get("deleted");
                if (attrib != null) {
                    int deleted = Integer.parseInt((String)attrib.get(0));
                    if (deleted == 1) {
                        int index = Integer.parseInt((String)atts.get("ctxtype").get(0));
                        if (index == 0) {
                            _nsRootCtx.unbind(newBase);
                            continue;
                        }
                        ModificationItem[] mods = new ModificationItem[3];
                        mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                 new BasicAttribute("nameid","VisiNamingNULL"));
                        mods[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                 new BasicAttribute("namekind","VisiNamingNULL"));
                        mods[2] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                                 new BasicAttribute("deleted","0"));
                        _nsRootCtx.modifyAttributes(newBase,mods);
                        // Read after the reset, so the new entry is no longer flagged deleted and a
                        // later cleanup leaves it where it is.
                        Attributes ctxAtts = _nsRootCtx.getAttributes(newBase);
                        // The new number only names the new entry; the copied attributes,
                        // including ctxindex, keep the values read above. If getIndex fails, the
                        // reset attributes stay written, the entry remains under its old name, and
                        // the rest of this level's loop is skipped.
                        String newOBJ = getIndex();
                        _nsRootCtx.createSubcontext("binding="+newOBJ,ctxAtts);
                        // Each child is copied under the new entry by _rcopy, which removes its
                        // source. Once every copy succeeds, the old entry is a leaf when it is
                        // unbound below.
                        NamingEnumeration children = _nsRootCtx.list(newBase);
                        while (children.hasMore()) {
                            Object child = children.next();
                            StringTokenizer parts = new StringTokenizer(child.toString(),":");
                            String childName = parts.nextToken();
                            _rcopy(childName,newBase,"binding="+newOBJ,_nsRootCtx);
                        }
                        _nsRootCtx.unbind(newBase);
                        continue;
                    }
                    if (deleted == 2) {
                        _nsRootCtx.unbind(newBase);
                    }
                }
            }
        }
        catch (NamingException namingException) {
            namingException.printStackTrace();
        }
        catch (CannotProceed cannotProceed) {
            // no index for the moved entry: getIndex has printed why
        }
    }

    /**
     * Any non-null string, including an empty one, counts as valid.
     */
    private boolean _validPassword(String pwd) {
        if (pwd == null) {
            return false;
        }
        return true;
    }

    /**
     * Creates binding=<ctxIndex> directly in ctx unless an entry with that ctxindex already sits
     * one level down, so a repeated call adds nothing. The new entry gets the given ctxtype,
     * deleted 0, isroot 1, and a binding value equal to its name. Any failure, including a null
     * ctx, becomes CannotProceed.
     */
    private synchronized void _createRoot(int ctxIndex,int ctxType,DirContext ctx)
                             throws CannotProceed{
        try {
            SearchControls controls = new SearchControls();
            controls.setReturningAttributes(new String[] {});
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration lookupEnum = ctx.search(
                    "","(ctxindex="+ctxIndex+")",controls);
            if (lookupEnum.hasMore()) {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIFactory._createRoot(..): "+
                             "CTX_INDEX = "+ctxIndex+" is already assigned");
            }
            else {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIFactory._createRoot(..): "+
                            "Inserting CTX_INDEX = "+ctxIndex);
                Attributes lkAttribs = new BasicAttributes(true);

                javax.naming.directory.Attribute objClass =
                                      new BasicAttribute("objectClass",
                                          "namingObject");
                javax.naming.directory.Attribute ctxTypeAttrib =
                                      new BasicAttribute("ctxtype",
                                          Integer.toString(ctxType));

                javax.naming.directory.Attribute ctxIndexAttrib =
                                      new BasicAttribute("ctxindex",
                                          Integer.toString(ctxIndex));
                javax.naming.directory.Attribute deletedAttrib =
                                      new BasicAttribute("deleted",
                                          "0");
                javax.naming.directory.Attribute isRootAttrib =
                                      new BasicAttribute("isroot","1");
                javax.naming.directory.Attribute linkRefAttrib =
                                      new BasicAttribute("binding",
                                             Integer.toString(ctxIndex));

                lkAttribs.put(objClass);
                lkAttribs.put(ctxTypeAttrib);
                lkAttribs.put(deletedAttrib);
                lkAttribs.put(isRootAttrib);
                lkAttribs.put(ctxIndexAttrib);
                lkAttribs.put(linkRefAttrib);

                ctx.createSubcontext("binding="+ctxIndex,lkAttribs);
            }
        }
        catch(Exception excep) {
            excep.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /**
     * Adds the cn=lookup entry ctxindex=<ctxIndex> with its ctxtype unless an entry with that
     * index already exists, in which case the old ctxtype is kept. getEntry checks this entry, and
     * getCtxType and storeCriterion read it. Any failure becomes CannotProceed.
     */
    private synchronized void _storeLookup(int ctxIndex,int ctxType) throws CannotProceed{
        try {
            SearchControls controls = new SearchControls();
            controls.setReturningAttributes(new String[] {});
            controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration lookupEnum = _lookupCtx.search(
                                  "","(ctxindex="+ctxIndex+")",controls);
            if (lookupEnum.hasMore()) {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIFactory._storeLookup(..): "+
                             "CTX_INDEX = "+ctxIndex+" is already assigned");
            }
            else {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIFactory._storeLookup(..): "+
                            "Inserting CTX_INDEX = "+ctxIndex);
                Attributes lkAttribs = new BasicAttributes(true);

                javax.naming.directory.Attribute objClass =
                                      new BasicAttribute("objectClass",
                                          "namingObject");
                javax.naming.directory.Attribute ctxTypeAttrib =
                                      new BasicAttribute("ctxtype",
                                          Integer.toString(ctxType));


                lkAttribs.put(objClass);
                lkAttribs.put(ctxTypeAttrib);

                lkAttribs.put(new BasicAttribute("ctxindex",
                                             Integer.toString(ctxIndex)));

                _lookupCtx.createSubcontext("ctxindex="+ctxIndex,lkAttribs);
            }
        }
        catch(Exception excep) {
            excep.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /**
     * Moves entry A,B to A,base with the same attributes, then moves its children, then unbinds
     * the source. Parents are therefore created before their children and removed after them. The
     * recursion keeps B and base fixed and grows A. For example, moving binding=7 from binding=5
     * to binding=9 copies child binding=8 by reading binding=8,binding=7,binding=5 and creating
     * binding=8,binding=7,binding=9. A failure in the first two steps throws to the caller; later
     * failures are printed and leave this source in place.
     */
    private void _rcopy(String A,String B,String base,DirContext ctx) throws NamingException {
        Attributes atts = ctx.getAttributes(A+","+B);
        ctx.createSubcontext(A+","+base,atts);
        try {
            NamingEnumeration ne = ctx.list(A+","+B);

            while (ne.hasMore()) {
                Object se = ne.next();
                StringTokenizer st = new StringTokenizer(se.toString(),":");
                String toCopy = st.nextToken();
                _rcopy(toCopy+","+A,B,base,ctx);
            }
            ctx.unbind(A+","+B);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Graph node for list_all_roots. isroot starts at 1 and _traverse sets it to 0 once the index
     * is found below another root. childList gets one element per child edge, so duplicates are
     * kept.
     */
    private class RecordObj {
        public int isroot = 1;
        Vector childList = null;
    }

    public void setBaseFactory(BaseFactory baseFactory) {
        _baseFactory = baseFactory;
    }

    public BaseFactory getBaseFactory() {
      return _baseFactory;
    }

    /**
     * Adds or replaces the criteriontype attribute on the cn=lookup entry for ctxIndex. It does
     * this by rebinding the entry with its full attribute set plus the new value;
     * BasicAttributes.put replaces an attribute with the same id. The index is passed as a filter
     * argument, so the provider escapes it. If no entry matches, nothing changes, and any failure
     * is only logged at debug level.
     */
    public void storeCriterion(String ctxIndex, int criterionType)
    {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.storeCriterion: Entered");
        try {
           SearchControls controls = new SearchControls();
           // Passing null returns every attribute, so the rebind below keeps all of them.
           controls.setReturningAttributes(null);
           controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
           NamingEnumeration enm = _lookupCtx.search("",
                                    "(ctxindex={0})",new Object[] {ctxIndex},controls);
           if (enm.hasMore()) {
               SearchResult sr = (SearchResult) enm.next();
               Attributes sAtts = sr.getAttributes();
               sAtts.put(new BasicAttribute("criteriontype",Integer.toString(criterionType)));
               _lookupCtx.rebind(sr.getName(),sr.getObject(),sAtts);
               enm.close();
           }
        }
        catch(Exception ex) {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("JNDIFactory.storeCriterion: caught exception:",ex);
        }
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIFactory.storeCriterion: Leaving");
    }
} /* JNDIFactory */
