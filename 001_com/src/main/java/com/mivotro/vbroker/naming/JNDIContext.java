/*
 * Implements CosNaming context operations (bind, rebind, bind_context, resolve, unbind, list,
 * destroy) on top of a JNDI directory. Each binding is stored as a directory entry carrying the
 * attributes nameid, namekind, ctxtype, parentctxindex, deleted, binding, corbaIor and, for some
 * types, ctxindex or linkref. Most operations first call _checkCurrentCtx, which finds this
 * context's own entry by a subtree search on ctxindex from the factory's root context and stores
 * it in _currentCtx; the operation then searches one level below that entry. Resolution consults
 * SoftCache before the directory and reports the binding type and index through one-element
 * arrays, and resolve passes cluster entries to _trySelectFromCluster to pick a member. Directory
 * exceptions are translated into the matching CosNaming exceptions.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.CriterionFactory;
import com.mivotro.vbroker.CosNamingExt.Empty;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CannotProceedException;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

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
import org.omg.PortableServer.Servant;

/**
 * One instance serves one naming context, identified by _ctxIndex. The synchronized methods,
 * including _searchSubTree, share the instance monitor, so the nested calls from rebind_context
 * into unbind and bind_context re-enter the same lock.
 */
class JNDIContext extends NamingContextDelegate {

    /**
     * Supplies the directory roots (_rootCtx, _nsRootCtx, _clusterCtx, _lookupCtx), the ORB used
     * to convert references to and from strings, the base factory with its POAs and criterion
     * manager, and the per-binding index appended to binding names.
     */
    private JNDIFactory _factory = null;
    /**
     * Index of this context. It is matched against the ctxindex attribute to locate the context's
     * own entry, and it is written as parentctxindex on every binding created here.
     */
    private int _ctxIndex = 0;
    /**
     * Shared working context that _checkCurrentCtx overwrites on every call. Each search and
     * update below reads whatever entry the most recent call selected. It is null when no entry
     * matched or the lookup failed.
     */
    private DirContext _currentCtx = null;
    /**
     * Maps a cluster servant to the Criterion created for it, so that repeated
     * _setClusterCriterion calls reuse one Criterion per servant instead of asking the factory
     * again.
     */
    private Hashtable _clusterServs = new Hashtable();


    /**
     * Only stores the index and the factory. The directory is not touched until an operation calls
     * _checkCurrentCtx.
     */
    JNDIContext(int ctxindex, JNDIFactory factory) {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.JNDIContext(..): In the constructor");
        }
        _factory = factory;
        _ctxIndex = ctxindex;
    }


    /**
     * Points _currentCtx at the directory entry of a context before an operation runs. An argument
     * of 0 means this instance's own index. Any other value selects that context; resolveWithIndex
     * uses this to work in a context other than its own.
     */
    private void _checkCurrentCtx(int ctxindex) {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext._checkCurrentCtx: Entered w/ ctxIndex=" + ctxindex);
        }
        // 0 is reserved as "no explicit index", so a context with index 0 can never be chosen
        // explicitly through this argument.
        if (ctxindex == 0) {
            _currentCtx = _searchSubTree(_ctxIndex, false);
        } else {
            _currentCtx = _searchSubTree(ctxindex, false);
        }

        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext._checkCurrentCtx: Leaving...");
        }
    }


    /**
     * Asks the factory for the stored type of context ctxi and parses it as an integer. Only types
     * 2 and 1 return true. A type string that is not numeric makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    private boolean _isRoot(int ctxi) {
        int ctxType = Integer.parseInt(_factory.getCtxType(ctxi));

        if (ctxType == 2 ||
                ctxType == 1) {
            return true;
        }

        return false;
    }


    /**
     * Builds the attributes common to every binding: nameid and namekind from the name,
     * parentctxindex from this context, ctxtype from bindType, and deleted set to "0". The
     * argument true makes attribute IDs case-insensitive. Callers add corbaIor, binding, linkref
     * or replace ctxindex afterwards.
     */
    private Attributes _createAttributeSet(NameComponent n, int bindType, int subCtxIdx) {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext._createAttributeSet: Entered");
        }

        // Create the attribute set.
        Attributes attrs = new BasicAttributes(true);
        // Create the Objectclass attribute.
        Attribute attr1 = new BasicAttribute("objectClass", "namingObject");
        // nameid and namekind are the keys every one-level search in this class filters on. A kind
        // left empty by the caller has already been replaced with VisiNamingNULL at this point.
        Attribute ans2Attr = new BasicAttribute("nameid", n.id);
        // Records the owning context. flush finds all bindings of a context by searching the whole
        // tree for this value.
        Attribute pctx3Attr = new BasicAttribute("parentctxindex", Integer.toString(_ctxIndex));
        Attribute namekindAttr = new BasicAttribute("namekind", n.kind);
        // Every lookup filter here requires deleted=0, so "0" makes the new entry visible; flush
        // later hides entries by setting "1".
        Attribute deletedAttr = new BasicAttribute("deleted", "0");
        Attribute ctxTypeAttr = new BasicAttribute("ctxtype", Integer.toString(bindType));
        Attribute ctxindexAttr = null;

        // ctxindex is written only for bind types 3, -1 and 2. For example, bindType 0 yields six
        // attributes, while bindType 3 with subCtxIdx 42 adds ctxindex "42" for a total of seven.
        if (bindType == 3 ||
                bindType == -1 ||
                bindType == 2)
            ctxindexAttr = new BasicAttribute("ctxindex", Integer.toString(subCtxIdx));

        attrs.put(ans2Attr);
        attrs.put(namekindAttr);
        attrs.put(attr1);
        attrs.put(pctx3Attr);
        attrs.put(ctxTypeAttr);
        attrs.put(deletedAttr);
        if (ctxindexAttr != null)
            attrs.put(ctxindexAttr);

        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext._createAttributeSet: Leaving...");
        }

        return attrs;
    }


    /**
     * Finds, anywhere under the factory's root context, the entry whose ctxindex equals the
     * argument and that has an isroot attribute, and returns it as a DirContext. It returns null
     * when nothing matches or any exception occurs, so callers must handle null.
     */
    private synchronized DirContext _searchSubTree(int ctxindex, boolean moveFlag) {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext._searchSubTree: Entered w/ ctxindex = " + ctxindex + " moveFlag = " + moveFlag);
        }

        DirContext ctx = null;

        try {
            // When moveFlag is set, index 2 short-circuits to null without a directory search.
            if (moveFlag && ctxindex == 2)
                return null;

            SearchControls sc = new SearchControls();
            // An empty attribute list asks the server for no attributes, because only the entry
            // name is needed for the lookup below.
            sc.setReturningAttributes(new String[0]);

            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);

            // The entry holding the context itself: a binding of a cluster carries its ctxindex too.
            NamingEnumeration ne = _factory._rootCtx.search("", "(&(ctxindex=" + ctxindex + ")(isroot=*))", sc);

            if (ne.hasMore()) {
                SearchResult sr = (SearchResult) ne.next();

                if (LOG._logger != null &&
                        LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("looking up within SUBTREE_SCOPE for DirContext w/ " + sr.getName() + " and return ... ");
                }

                // The search result name is relative to _rootCtx, so the lookup must use the same
                // context that ran the search.
                ctx = (DirContext) _factory._rootCtx.lookup(sr.getName());
            }
        } catch (Exception e) {
            // Failures are only printed; ctx stays null, and _checkCurrentCtx then leaves
            // _currentCtx null.
            e.printStackTrace();
        }

        return ctx;
    }


    /**
     * Finds a live binding by id and kind one level below _currentCtx and returns whatever the
     * directory provider looks up for that entry. It throws NameNotFoundException when nothing
     * matches. _currentCtx must already be set by _checkCurrentCtx.
     */
    private Object _lookup(NameComponent n)
            throws NamingException {
        Object retObj = null;
        String kind = n.kind;

        // An empty or null kind is stored as VisiNamingNULL, so lookups must apply the same
        // replacement to match. This mutates the caller's NameComponent.
        if (kind == null || "".equals(kind))
            n.kind = "VisiNamingNULL";
        /**
         * Search for the object bound in the DS.
         */
        SearchControls sc = new SearchControls();

        sc.setReturningAttributes(new String[0]);

        sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("Searching for " + n.id + " " + n.kind);
        }

        // {0} and {1} are JNDI filter arguments, which the provider escapes, so characters such as
        // '*' or ')' in the id or kind are matched literally rather than parsed as filter syntax.
        NamingEnumeration ne =
                _currentCtx.search("", "(&(nameid={0})" +
                        "(namekind={1})" +
                        "(deleted=0))",
                        new Object[]{n.id, n.kind},
                        sc);

        if (ne.hasMore()) {
            SearchResult sr = (SearchResult) ne.next();

            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("Found = " + sr.getName());
            }

            retObj = _currentCtx.lookup(sr.getName());
        } else {
            // An empty result is reported as the JNDI exception; public callers translate it into
            // CosNaming NotFound.
            throw new NameNotFoundException();
        }

        return retObj;
    }


    /**
     * @return boolean.  True implies no binding exists for NameComponent n. False implies a binding exists.
     */
    private boolean _notBound(NameComponent n) {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext._notBound: Entered.");
        }
        // Starts at false, so if the search throws, the method reports the name as bound and bind
        // or bind_context then throws AlreadyBound.
        boolean notBoundResult = false;

        try {
            String kind = n.kind;

            if (kind == null || "".equals(kind))
                n.kind = "VisiNamingNULL";

            SearchControls sc = new SearchControls();

            sc.setReturningAttributes(new String[0]);

            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

            NamingEnumeration ne =
                    _currentCtx.search("", "(&(nameid={0})" +
                            "(namekind={1})" +
                            "(deleted=0))",
                            new Object[]{n.id, n.kind},
                            sc);

            // Any live entry with this id and kind counts as a binding, whether it is an object,
            // context or cluster.
            if (ne.hasMore()) {
                notBoundResult = false;
            } else {
                notBoundResult = true;
            }
        } catch (NamingException e) {
            // The exception is only printed; the result keeps its initial value of false.
            e.printStackTrace();
        }

        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext._notBound: Leaving w/ result = ..." + notBoundResult);
        }

        return notBoundResult;
    }

    /**
     * Adds a new binding of obj under n in this context. It locates the context, refuses existing
     * names, asks SchemaUtil for the binding type (and, through the array, a subcontext index),
     * stores the stringified reference as corbaIor, and creates a directory entry named
     * "binding=<id><kind><factory index>".
     */
    public synchronized void bind(NameComponent n, org.omg.CORBA.Object obj)
            throws NotFound, CannotProceed, InvalidName, AlreadyBound {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.bind(..): Binding object = " + obj + " to context = " + _ctxIndex);
        }


        try {
            // Must run before _notBound and the final bind, both of which work on _currentCtx.
            _checkCurrentCtx(0);

            String kind = n.kind;

            if (kind == null || "".equals(kind))
                n.kind = "VisiNamingNULL";

            // The existence check and the bind happen under this object's lock, but a concurrent
            // writer outside this instance is still caught by NameAlreadyBoundException below.
            if (!_notBound(n)) {
                // If a binding already exists.
                throw new AlreadyBound();
            }

            // One-element out-parameter: checkBindType returns the bind type and writes the
            // related context index into slot 0, which becomes the ctxindex attribute for types
            // that carry one.
            int ctxIndex_Array[] = new int[1];

            Attributes attrs = _createAttributeSet(n, SchemaUtil.checkBindType(_factory.getBaseFactory(), obj, ctxIndex_Array), ctxIndex_Array[0]);


            String objRef = _factory._orb.object_to_string(obj);

            //corbaIor attribute added
            Attribute corbaIorAttr = new BasicAttribute("corbaIor", objRef);
            attrs.put(corbaIorAttr);

            // For example, id "printer" with an empty kind, and a factory index of 17, gives
            // "printerVisiNamingNULL17", so the entry is created as
            // "binding=printerVisiNamingNULL17".
            String bindValue = n.id + n.kind + _factory.getIndex();
            attrs.put("binding", bindValue);
            // The null object means the entry holds only attributes; the reference itself lives in
            // corbaIor.
            _currentCtx.bind("binding=" + bindValue, null, attrs);
        } catch (NameNotFoundException nnf) {
            NameComponent[] nfString = new NameComponent[1];

            nfString[0] = n;
            throw new NotFound(NotFoundReason.missing_node, nfString);
        } catch (NameAlreadyBoundException nab) {
            throw new AlreadyBound();
        } catch (CannotProceedException cpe) {
            throw new CannotProceed(null, new NameComponent[0]);
        } catch (InvalidNameException ine) {
            throw new InvalidName();
        } catch (NamingException ne) {
            throw new CannotProceed(null, new NameComponent[0]);
        } catch (AlreadyBound e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /**
     * Replaces or creates the object binding for name. The cache entry is dropped first. If a live
     * entry exists, it must be of type 0 or -2, and it is overwritten in place keeping its binding
     * value; otherwise a new entry is written the same way bind does.
     */
    public synchronized void rebind(NameComponent name, org.omg.CORBA.Object obj)
            throws NotFound, CannotProceed, InvalidName {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.rebind(..): Rebinding object = " + obj + " to context = " + _ctxIndex);
        }

        try {
            _checkCurrentCtx(0);

            int bind_type_arr[] = new int[1];
            // bind_type_arr[0] receives the context index that SchemaUtil derives from obj, and it
            // ends up in the ctxindex attribute when the type carries one.
            int bind_type = SchemaUtil.checkBindType(_factory.getBaseFactory(), obj, bind_type_arr);
            String kind = name.kind;

            if (kind == null || "".equals(kind))
                name.kind = "VisiNamingNULL";

            // The cache is cleared before the directory changes, so a later resolve reads the new
            // value even if the update below fails.
            SoftCache.removeResultFromCache(_ctxIndex, name.id, name.kind);

            Attributes attr = _createAttributeSet(name, bind_type, bind_type_arr[0]);

            String objRef = _factory._orb.object_to_string(obj);

            //corbaIor attribute added
            Attribute corbaIorAttr = new BasicAttribute("corbaIor", objRef);
            attr.put(corbaIorAttr);

            // No returning-attributes restriction here, unlike _notBound: ctxtype and binding of
            // the existing entry are read from the search result.
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration ne =
                    _currentCtx.search("", "(&(nameid={0})" +
                            "(namekind={1})" + "(deleted=0))",
                            new Object[]{name.id, name.kind},
                            sc);

            if (ne.hasMore()) {
                //element already exists check to ensure it is an object
                SearchResult sr = (SearchResult) ne.next();
                Attributes attrs = sr.getAttributes();
                Attribute actype = attrs.get("ctxtype");
                String ac = (String) actype.get();
                int ctxvalue = Integer.parseInt(ac);

                // Only bindings whose stored ctxtype is 0 or -2 may be replaced by rebind. Any
                // other type, for example 3, fails with NotFound(not_object) and the entry is left
                // untouched.
                if (!(ctxvalue == 0 ||
                        ctxvalue == -2)) {
                    NameComponent[] nfString = new NameComponent[1];
                    nfString[0] = name;
                    throw new NotFound(NotFoundReason.not_object, nfString);
                }
                // Copying the existing binding attribute keeps the entry's RDN value consistent
                // with the name it is rebound under.
                Attribute bindAttr = attrs.get("binding");
                attr.put(bindAttr);
                // With a null obj, the entry is removed and recreated instead of using rebind.
                if (obj != null) {
                    _currentCtx.rebind(sr.getName(), null, attr);
                } else {
                    _currentCtx.unbind(sr.getName());
                    _currentCtx.bind(sr.getName(), null, attr);
                }
            } else {
                // no element exists...so a fresh binding is created.
                String bindValue = name.id + name.kind + _factory.getIndex();
                // Same naming scheme as bind, so a later bind or rebind of this id and kind finds
                // the entry by nameid and namekind rather than by this value.
                attr.put("binding", bindValue);

                // rebind on a fresh name creates the entry, and it also overwrites an entry that
                // already has this RDN but was not found as a live one.
                _currentCtx.rebind("binding=" + bindValue, null, attr);
            }
        } catch (NameNotFoundException nnf) {
            NameComponent[] nfString = new NameComponent[1];
            nfString[0] = name;
            throw new NotFound(NotFoundReason.missing_node, nfString);
        } catch (CannotProceedException cpe) {
            throw new CannotProceed(null, new NameComponent[0]);
        } catch (InvalidNameException ine) {
            throw new InvalidName();
        } catch (NamingException ne) {
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /**
     * Binds a naming context under n. ctxType 1 stores only the reference. Otherwise a subcontext
     * entry is created: it carries corbaIor when the target context has no entry in the tree yet,
     * or a linkref to the existing entry when it does. For root-type targets, the target entry is
     * also updated with the reference and a parent index.
     */
    public synchronized void bind_context(NameComponent n, NamingContext cxt, int ctxType)
            throws NotFound, CannotProceed, InvalidName, AlreadyBound {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.bind_context(..): Binding context = " + cxt + " to context = " + _ctxIndex);
        }

        try {
            _checkCurrentCtx(0);

            String kind = n.kind;

            if (kind == null || "".equals(kind))
                n.kind = "VisiNamingNULL";

            if (!_notBound(n)) {
                // If a binding already exists.
                throw new AlreadyBound();
            }

            String oidStr = null;
            int ctxIndex = 0;


            // For ctxType 3, the context index is read from the POA object id of cxt, which must
            // hold a decimal number; for example, id bytes "42" give 42. On failure ctxIndex stays
            // 0, and the trace is printed only at debug level.
            if (ctxType == 3) {
                try {
                    oidStr =
                            new String(_factory.getBaseFactory().contextPOA().reference_to_id(cxt));

                    // The String is built from the raw id bytes with the platform default charset
                    // before parsing.
                    ctxIndex = Integer.parseInt(oidStr);
                } catch (Exception e) {
                    if (LOG._logger != null &&
                            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        e.printStackTrace();
                    }
                }
            }

            // Create the attribute set.
            Attributes attrs = _createAttributeSet(n, ctxType, ctxIndex);
            String bindValue = n.id + n.kind + _factory.getIndex();

            attrs.put("binding", bindValue);

            // ctxType 1 entries are stored flat with their reference and no subcontext, so the
            // method returns right after the bind.
            if (ctxType == 1) {
                String objRef;

                objRef = _factory._orb.object_to_string(cxt);

                Attribute corbaIorAttr = new BasicAttribute("corbaIor", objRef);
                attrs.put(corbaIorAttr);
                _currentCtx.bind("binding=" + bindValue, null, attrs);
                return;
            }

            String objRef = null;
            DirContext subTree = null;

            // A target with no entry in the tree, or index 1, gets the reference stored directly.
            // A null cxt is stored as an empty corbaIor string.
            if ((subTree = _searchSubTree(ctxIndex, false)) == null ||
                    ctxIndex == 1) {
                /* This indicates this context is not yet in the naming graph. */
                if (cxt == null)
                    objRef = "";
                else
                    objRef = _factory._orb.object_to_string(cxt);


                Attribute corbaIorAttr = new BasicAttribute("corbaIor", objRef);
                attrs.put(corbaIorAttr);
            } else {

                // For a target already present in the tree, the new entry points to it through
                // linkref and drops its own ctxindex. Resolution then follows the link to the one
                // existing entry instead of duplicating it.
                Attribute linkref = new BasicAttribute("linkref", Integer.toString(ctxIndex));
                attrs.put(linkref);
                attrs.remove("ctxindex");

                // This ensures this new binding is put in the right Tree.
                // It sets the parent as the right context before the
                // sub context is created.

                if (_isRoot(ctxIndex)) {
                    // The target entry receives the current reference (replacing its corbaIor) and
                    // this context as an added parentctxindex. Both changes are applied in one
                    // modifyAttributes call.
                    ModificationItem[] modItems = new ModificationItem[2];
                    if (cxt == null)
                        objRef = "";
                    else
                        objRef = _factory._orb.object_to_string(cxt);


                    modItems[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("corbaIor", objRef));
                    modItems[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("parentctxindex", Integer.toString(_ctxIndex)));

                    try {
                        // Index 2 is updated under the fixed name Binding=NameSpaceRoot in the
                        // root context; every other index is addressed as "binding=<index>" under
                        // the namespace root context.
                        if (ctxIndex == 2)
                            _factory._rootCtx.modifyAttributes("Binding=NameSpaceRoot", modItems);
                        else
                            _factory._nsRootCtx.modifyAttributes("binding=" + ctxIndex, modItems);
                    } catch (AttributeInUseException ae) {
                        // Ignored: the parent link is already set.
                    }
                }
            }

            // Subcontext entries are created with createSubcontext, not bind, so later bindings
            // can be stored beneath them.
            _currentCtx.createSubcontext("binding=" + bindValue, attrs);

        } catch (NameNotFoundException nnf) {
            NameComponent[] nfString = new NameComponent[1];
            nfString[0] = n;
            throw new NotFound(NotFoundReason.missing_node, nfString);
        } catch (CannotProceedException cpe) {
            throw new CannotProceed(null, new NameComponent[0]);
        } catch (InvalidNameException ine) {
            throw new InvalidName();
        } catch (NameAlreadyBoundException nab) {
            throw new AlreadyBound();
        } catch (NamingException ne) {
            ne.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /**
     * Replaces or creates a context binding. An existing live entry must have ctxtype 3 or 1; it
     * is removed with unbind and then recreated through bind_context. Without an existing entry,
     * bind_context is called directly. AlreadyBound from bind_context is reported as
     * CannotProceed.
     */
    public synchronized void rebind_context(NameComponent n, NamingContext cxt, int ctxType)
            throws NotFound, CannotProceed, InvalidName {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.rebind_context(..): Entered");
        }

        try {
            _checkCurrentCtx(0);

            String kind = n.kind;

            if (kind == null || "".equals(kind))
                n.kind = "VisiNamingNULL";

            // Cleared here as well as inside unbind, because the path without an existing entry
            // never calls unbind.
            SoftCache.removeResultFromCache(_ctxIndex, n.id, n.kind);



            int ctxIndex = 0;
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration ne =
                    _currentCtx.search("", "(&(nameid={0})" +
                            "(namekind={1})" + "(deleted=0))",
                            new Object[]{n.id, n.kind},
                            sc);

            if (ne.hasMore()) {
                //element already exists check to ensure it is a context
                SearchResult sr = (SearchResult) ne.next();
                Attributes attrs = sr.getAttributes();
                Attribute actype = attrs.get("ctxtype");
                String ac = (String) actype.get();
                int ctxvalue = Integer.parseInt(ac);
                // Only context types 3 and 1 may be replaced. An object binding, for example type
                // 0, fails with NotFound(not_context).
                if (!(ctxvalue == 3 ||
                        ctxvalue == 1)) {
                    NameComponent[] nfString = new NameComponent[1];
                    nfString[0] = n;
                    throw new NotFound(NotFoundReason.not_context, nfString);
                }

                // A NotFound from unbind is ignored, so a concurrent removal between the search
                // and this call does not abort the rebind.
                try { // ensure deletion of entry
                    unbind(n);
                } catch (NotFound nf) {
                } // ignore if not found

                try { // now attempt to bind context
                    // bind_context runs its own _checkCurrentCtx and _notBound check; after the
                    // unbind above, that check is expected to pass.
                    bind_context(n, cxt, ctxType);
                } catch (AlreadyBound ab) {
                    // this exception is not expected but in case it
                    // does occur we throw a cannot_proceed
                    throw new CannotProceed(null, new NameComponent[0]);
                }
            } else {
                // no element exists...so bind_context is the way to go.
                try {
                    bind_context(n, cxt, ctxType);
                } catch (AlreadyBound ab) {
                    // this exception is not expected but in case it
                    // does occur we throw a cannot_proceed
                    throw new CannotProceed(null, new NameComponent[0]);
                }
            }
        } catch (NamingException ne) {
            ne.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }


    // activate the cluster if it isn't already active
    private void _activateCluster(Cluster cluster)
            throws CannotProceed {

        // attempt to do a resolve. If this call throws an InvalidName
        // then we know that this cluster is already in the activate mode

        try {
            // Resolving an empty name is used as a probe. The cluster answering InvalidName is
            // treated as active. A normal return also ends the method quietly, and any other
            // exception becomes CannotProceed.
            cluster.resolve(new NameComponent("", ""));
        } catch (InvalidName I) {
            // cluster has been successfully activated
            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("JNDIContext._activateCluster: cluster activated");
            }
            return;
        } catch (Exception e) {
            // We expect an InvalidName as above; anything else means the cluster cannot be used.
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /**
     * Looks up the entry with this ctxindex one level below the factory's lookup context and reads
     * its criteriontype number. That number indexes Schema.CRITERION_NAME_MAP to get a criterion
     * type id. The Criterion is created once per cluster servant and installed on the servant. If
     * no entry matches, nothing changes; any failure, including a bad index or a servant that is
     * not a ClusterImpl, becomes CannotProceed.
     */
    private void _setClusterCriterion(Cluster cluster, int ctxIndex)
            throws CannotProceed {

        // Reuse the criterion already created for this cluster servant,
        // else create one from the criterion manager.
        try {
            SearchControls sc = new SearchControls();
            sc.setReturningAttributes(null);
            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            // Returning null attributes requests all of them, which is needed to read
            // criteriontype.
            NamingEnumeration ne =
                    _factory._lookupCtx.search("", "(ctxindex=" + ctxIndex + ")", sc);

            if (ne.hasMore()) {
                SearchResult sr = (SearchResult) ne.next();
                Attributes attrs = sr.getAttributes();
                Attribute critNameAttr = attrs.get("criteriontype");
                String critName = (String) critNameAttr.get();
                int critType = Integer.parseInt(critName);
                // For example, a criteriontype of "1" selects CRITERION_NAME_MAP[1]. A value
                // outside the array throws, and that ends as CannotProceed.
                String typeId = Schema.CRITERION_NAME_MAP[critType];
                Servant clusterServant =
                        _factory.getBaseFactory().clusterPOA().reference_to_servant(cluster);
                CriterionFactory cf =
                        _factory.getBaseFactory().criterionManager().get_criterion(typeId);

                // Cached per servant, so repeated resolves of one cluster reuse the same Criterion
                // object and its state.
                Criterion c = (Criterion) _clusterServs.get(clusterServant);
                if (c == null) {
                    c = cf.create(cluster);
                    _clusterServs.put(clusterServant, c);
                }

                ((ClusterImpl) clusterServant).setCriterion(c);
            }
        } catch (Exception e) {
            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                e.printStackTrace();

            throw new CannotProceed(null, new NameComponent[0]);

        }


    }

    /**
     * Turns a cluster reference into one selected member. Type -2 activates the cluster and calls
     * select directly. Type -1 also reads the first binding under ctxToUse and installs the
     * criterion for the index in JNDICtxIndex before selecting. Both paths reset the array's type
     * to 0, and any other type returns the reference unchanged. An empty cluster becomes NotFound.
     */
    private org.omg.CORBA.Object _trySelectFromCluster(DirContext ctxToUse,
                                                       int bindType_arr[],
                                                       org.omg.CORBA.Object cluster,
                                                       String JNDICtxIndex)
            throws CannotProceed, NotFound {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext._trySelectFromCluster: Entered w/ bindType = " + bindType_arr[0]);
        }

        org.omg.CORBA.Object retObj = cluster;


        try {
            // The -2 path never touches ctxToUse or JNDICtxIndex, which is why resolve may pass
            // null for both.
            if (bindType_arr[0] == -2) {
                // ensure this cluster is active
                Cluster clust = ClusterHelper.narrow(retObj);
                _activateCluster(clust);
                retObj = clust.select();
                bindType_arr[0] = 0;
            } else if (bindType_arr[0] == -1) {
                // narrow throws a CORBA system exception if the reference is not a Cluster; the
                // catch-all turns that into CannotProceed.
                Cluster clust = ClusterHelper.narrow(retObj);
                _activateCluster(clust);


                // Only the first binding is read, and only for its attributes, which appear in the
                // debug log. The selection below does not depend on it.
                NamingEnumeration nel = ctxToUse.listBindings("");

                if (nel.hasMore()) {
                    Binding ab = (Binding) nel.next();

                    if (LOG._logger != null &&
                            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        LOG._logger.debug("JNDIContext._trySelectFromCluster: got binding " + ab.getName());
                    }


                    Attributes attrs = ctxToUse.getAttributes(ab.getName());
                    // Set only when a binding was found; with an empty context the array keeps -1
                    // until resolve's own reset.
                    bindType_arr[0] = 0;
                    if (LOG._logger != null &&
                            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                        LOG._logger.debug("JNDIContext._trySelectFromCluster: got corbaIor" + (String) attrs.get("corbaIor").get());
                    }

                    nel.close();
                }
                // point the cluster to its criterion before selecting
                _setClusterCriterion(clust, Integer.parseInt(JNDICtxIndex));

                retObj = clust.select();
            }

        } catch (Empty e) {
            // Empty signals that the cluster has no member to select.
            throw new NotFound(NotFoundReason.missing_node, new NameComponent[0]);
        } catch (Exception e) {
            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                e.printStackTrace();

            throw new CannotProceed(null, new NameComponent[0]);
        }

        return retObj;
    }


    /**
     * This method is responsible for taking the current DirContext
     * and resolving the binding corresponding to the name local in it.
     */
    private org.omg.CORBA.Object
            _resolveFromLocalContext(DirContext current,
                                     NameComponent local,
                                     int[] bindType_arr,
                                     int[] contextIndex_arr) throws NotFound,
            CannotProceed,
            InvalidName {

        // Resolves from the attributes of current itself. A corbaIor there is returned directly,
        // with ctxtype and ctxindex copied into the arrays. Otherwise a linkref is followed to the
        // live entry with that ctxindex found anywhere under the root context. Without either
        // attribute, null is returned. Either array may be null.
        org.omg.CORBA.Object retObj = null;
        try {


            /**
             * By now this DirContext, has the binding corresponding to the
             * current local NameComponenet..and it is here we will
             * make a check for the following:
             * <ol>
             *     <li>Firstly we will establish that the DirContext we are
             *         working now actually has the corbaIor of the binding
             *         that corresponds to local.</li>
             *     <li> Otherwise, if there exists a linkref attribute in
             *         the context, then based on the
             *         value of linkref, query the root ctx for a DirContext
             *         which has the same value as this linkref, in the
             *         ctxindex attribute. Get the corbaIor and ctxindex
             *         attributes from this tree.This ensures that the link
             *         ref binding is re-used.</li>
             *
             * </ol>
             */

            Attributes currentAttr = current.getAttributes("");
            // get("") returns the attributes of current's own entry, not those of its children.
            Attribute corbaIorAttr = currentAttr.get("corbaIor");

            if (corbaIorAttr != null) {
                /**
                 * In this section we are confirming the presence of the
                 * corbaIor attribute which indicates we have a local binding.
                 */
                String objRef = (String) corbaIorAttr.get();
                // A corbaIor entry is expected to carry ctxindex and ctxtype too. A missing one
                // fails with a NullPointerException, which the catch-all turns into CannotProceed.
                String ctxIndex = (String) currentAttr.get("ctxindex").get();
                String ctxTypeAttr = (String) currentAttr.get("ctxtype").get();


                if (objRef != null) {
                    /**
                     * corbaIor attribute value exists correctly.
                     */

                    if (bindType_arr != null) {
                        bindType_arr[0] = Integer.parseInt(ctxTypeAttr);
                    }

                    if (contextIndex_arr != null) {
                        contextIndex_arr[0] = Integer.parseInt(ctxIndex);
                    }

                    retObj = _factory._orb.string_to_object(objRef);

                }

            } else {
                /**
                 * In this section we are checking the possibility of a linkref
                 * as discussed above.
                 */
                Attribute linkRefAttr = currentAttr.get("linkref");
                if (linkRefAttr != null) {
                    // Only the first linkref value is used. It is inserted into the filter
                    // unescaped, so it must be a plain index such as "42".
                    String lr = (String) linkRefAttr.get(0);

                    SearchControls sc = new SearchControls();
                    sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
                    // A subtree search from the root context, with deleted=0 so that soft-deleted
                    // targets are not followed. If nothing matches, retObj stays null.
                    NamingEnumeration nel =
                            _factory._rootCtx.search("", "(&" +
                                    "(ctxindex=" + lr + ")" +
                                    "(deleted=0))", sc);

                    if (nel.hasMore()) {
                        SearchResult sr = (SearchResult) nel.next();

                        Attributes attrs = sr.getAttributes();
                        String objRef = (String) attrs.get("corbaIor").get(0);
                        String ctx = (String) attrs.get("ctxindex").get();
                        String ctxType = (String) attrs.get("ctxtype").get();

                        if (bindType_arr != null)
                            bindType_arr[0] = Integer.parseInt(ctxType);

                        if (contextIndex_arr != null)
                            contextIndex_arr[0] = Integer.parseInt(ctx);

                        nel.close();

                        retObj = _factory._orb.string_to_object(objRef);
                    }
                } else {


                    // With neither attribute present, the method returns null without an
                    // exception.
                    if (LOG._logger != null &&
                            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                        LOG._logger.debug("NULL object is detected");

                }
            }

        } catch (NameNotFoundException nnf) {
            NameComponent[] nfString = new NameComponent[1];
            nfString[0] = local;
            throw new NotFound(NotFoundReason.missing_node, nfString);
        } catch (CannotProceedException cpe) {
            throw new CannotProceed(null, new NameComponent[0]);
        } catch (InvalidNameException ine) {
            throw new InvalidName();
        } catch (Exception e) {
            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("JNDIContext.resloveFromContext: caught exception:");
                e.printStackTrace();
            }
            throw new CannotProceed(null, new NameComponent[0]);
        }

        return retObj;
    }

    /**
     * Public resolve. It first gets the raw binding via resolveWithIndex in this context. For
     * cluster types, it substitutes a member chosen by _trySelectFromCluster. bindType_arr must be
     * non-null, and ctxIndex_arr must be non-null for type -1, because both are read here.
     */
    public org.omg.CORBA.Object resolve(NameComponent n, int bindType_arr[], int ctxIndex_arr[])
            throws NotFound, CannotProceed, InvalidName {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.resolve: Entered with name = " + n.id + " at context = " + _ctxIndex);
        }

        // Index 0 makes resolveWithIndex use this context's own index.
        final org.omg.CORBA.Object retObj =
                resolveWithIndex(0, n, bindType_arr, ctxIndex_arr);


        try {
            /**
             * Switch off the bind_type of the last result returned by resolveWithIndex.
             */
            switch (bindType_arr[0]) {
                // The original type is copied into a fresh array before the caller's slot is reset
                // to 0, so the selection code still sees -2 while the caller sees a plain object.
                case -2: {
                    /**
                     * This entry is a cluster.
                     */
                    int old_b_t_a[] = new int[1];
                    old_b_t_a[0] = bindType_arr[0];
                    if (bindType_arr != null)
                        bindType_arr[0] = 0;
                    // -2 entries need no directory context or index.
                    return _trySelectFromCluster(null, old_b_t_a, retObj, null);
                }
                case -1: {

                    /**
                     * The context_index returned by resolve is the one which this
                     * cluster holds.
                     */
                    DirContext clusCur =
                            (DirContext) _factory._clusterCtx.lookup("binding=" + ctxIndex_arr[0]);

                    // The -1 entry's ctxindex, returned by resolveWithIndex, names the cluster's
                    // entry under the factory's cluster context as "binding=<index>". For example,
                    // index 42 is looked up as "binding=42".
                    int old_b_t_a[] = new int[1];
                    old_b_t_a[0] = bindType_arr[0];

                    if (bindType_arr != null)
                        bindType_arr[0] = 0;

                    return _trySelectFromCluster(clusCur,
                            old_b_t_a,
                            retObj,
                            Integer.toString(ctxIndex_arr[0]));
                }
            }
        } catch (NotFound nf) {
            // A NotFound from cluster selection is rewritten to name n as the missing node, so the
            // caller sees which name failed.
            nf.why = NotFoundReason.missing_node;
            nf.rest_of_name = new NameComponent[]{n};
            throw nf;
        } catch (NameNotFoundException nnf) {
            NameComponent[] nfString = new NameComponent[1];
            nfString[0] = n;
            throw new NotFound(NotFoundReason.missing_node, nfString);
        } catch (CannotProceedException cpe) {
            throw new CannotProceed(null, new NameComponent[0]);
        } catch (InvalidNameException ine) {
            throw new InvalidName();
        } catch (NamingException ne) {
            // For other naming or runtime failures during cluster handling, the trace is printed
            // and the unselected reference from resolveWithIndex is returned.
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retObj;
    }

    /**
     * Resolves one name in the context given by ctxIndex (0 means this context). Cached entries
     * are returned first. Otherwise the live entry is read one level below that context, and the
     * result depends on its ctxtype: -2, 0 and 1 give the stored reference with index -1; -1 gives
     * the stored reference with its index; 3 builds a context reference from its index. The result
     * is cached before returning.
     */
    public org.omg.CORBA.Object
            resolveWithIndex(int ctxIndex,
                             NameComponent name,
                             int bind_type_arr[],
                             int ctxIndex_arr[])
            throws NotFound, CannotProceed, InvalidName {
        boolean isDebugEnabled = false;
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            isDebugEnabled = true;
        }
        // Check to see which context to work on.
        int curCtxIndex = (ctxIndex == 0) ? _ctxIndex // use member var if 0
                : ctxIndex; // otherwise use the passed context

        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.resolveWithIndex: Entered w/ contextIndex = " + curCtxIndex);
        }

        // Kind must be replaced before the cache lookup, because entries are cached under the
        // stored VisiNamingNULL form.
        String kind = name.kind;
        if (kind == null || "".equals(kind))
            name.kind = "VisiNamingNULL";



        // The cache lookup receives both out-arrays; on a hit the method returns at once, without
        // calling _checkCurrentCtx.
        org.omg.CORBA.Object retObj =
                SoftCache.getFromCache(curCtxIndex, name, bind_type_arr, ctxIndex_arr);

        if (retObj != null) { // Returning values from Cache if exists
            if (isDebugEnabled && (LOG._logger != null) &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("JNDIContext.resolveWithIndex: Leaving with Cached data for " +
                        curCtxIndex + ": " + name.id + "." + name.kind);
            return retObj;
        }

        if (isDebugEnabled && (LOG._logger != null) &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIContext.resolveWithIndex: Querying JNDI for " + curCtxIndex +
                    ": " + name.id + "." + name.kind);

        // If Not found in the cache then resolve as before
        String objRef = null;
        String ctxIndex_value = null;
        int bind_type = -3;
        try {
            if (name.id == null) {
                throw new InvalidName();
            }



            // Changes the shared _currentCtx to the requested context, which may differ from this
            // instance's own.
            _checkCurrentCtx(curCtxIndex);

            SearchControls sc = new SearchControls();
            // null returns all attributes, because corbaIor, ctxtype, ctxindex and linkref are all
            // read below.
            sc.setReturningAttributes(null);

            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("Searching for " + name.id + " " + name.kind);

            NamingEnumeration matches =
                    _currentCtx.search("", "(&(nameid={0})" + "(namekind={1})(deleted=0))",
                            new Object[]{name.id, name.kind}, sc);


            // Only the first match is used. Duplicate live entries with the same id and kind are
            // not detected.
            if (matches.hasMore()) {
                SearchResult match = (SearchResult) matches.next();


                Attributes attrs =
                        match.getAttributes();

                if (LOG._logger != null &&
                        LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIContext.resolveWithIndex: ctxSearchRs = " + match.toString());

                BasicAttribute refAttr = (BasicAttribute) attrs.get("corbaIor");

                if (refAttr != null) {
                    objRef = (String) refAttr.get();
                } else {
                    if (LOG._logger != null &&
                            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                        LOG._logger.debug("JNDIContext.resolveWithIndex: null corbaIor attr");
                }

                // -3 marks a missing ctxtype; it reaches the default branch of the switch and ends
                // as CannotProceed.
                bind_type = -3;

                BasicAttribute bindAttr =
                        (BasicAttribute) attrs.get("ctxtype");

                if (bindAttr != null) {
                    bind_type = Integer.parseInt((String) bindAttr.get());
                } else {
                    if (LOG._logger != null &&
                            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                        LOG._logger.debug("JNDIContext.resolveWithIndex: null ctxtype attr");
                }

                BasicAttribute ctxIndexAttr =
                        (BasicAttribute) attrs.get("ctxindex");

                BasicAttribute linkRefAttr =
                        (BasicAttribute) attrs.get("linkref");

                // ctxindex takes precedence over linkref. Linked context entries have their
                // ctxindex removed by bind_context, so for them the linkref value serves as the
                // index.
                if (ctxIndexAttr != null) {
                    ctxIndex_value = (String) ctxIndexAttr.get();
                } else if (linkRefAttr != null) {
                    ctxIndex_value = (String) linkRefAttr.get();
                } else {
                    if (LOG._logger != null &&
                            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                        LOG._logger.debug("JNDIContext.resolveWithIndex: null oidStr");
                }

                if (LOG._logger != null &&
                        LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIContext.resolveWithIndex: got corbaIor = " + objRef
                            + " bindType = " + bind_type
                            + " oidStr = " + ctxIndex_value);

                // The three groups differ only in the index reported and in how the reference is
                // produced. For example, an entry with ctxtype "3" and ctxindex "42" yields index
                // 42 and a new reference whose object id is the bytes of "42".
                switch (bind_type) {

                    case -2:
                    case 0:
                    case 1:
                        if (bind_type_arr != null)
                            bind_type_arr[0] = bind_type;

                        // -1 in the index slot tells callers that the binding has no context
                        // index.
                        if (ctxIndex_arr != null)
                            ctxIndex_arr[0] = -1;

                        retObj = _factory._orb.string_to_object(objRef);
                        break;
                    case -1:
                        if (bind_type_arr != null)
                            bind_type_arr[0] = bind_type;
                        if (ctxIndex_arr != null)
                            ctxIndex_arr[0] = Integer.parseInt(ctxIndex_value);

                        retObj = _factory._orb.string_to_object(objRef);
                        break;

                    case 3:
                        /**
                         * For contexts the ctxindex attribute holds the oid of the context.
                         */

                        if (LOG._logger != null &&
                                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                            LOG._logger.debug("JNDIContext.resolveWithIndex: creating ctx ref");

                        if (bind_type_arr != null)
                            bind_type_arr[0] = bind_type;
                        if (ctxIndex_arr != null)
                            ctxIndex_arr[0] = Integer.parseInt(ctxIndex_value);

                        // Context references are made without contacting the context: the POA
                        // creates a reference whose object id is the index text, under the
                        // NamingContextExt repository id.
                        retObj = _factory.getBaseFactory().contextPOA().create_reference_with_id(ctxIndex_value.getBytes(),
                                "IDL:omg.org/CosNaming/NamingContextExt:1.0");
                        break;
                    default:
                        // Types outside the listed ones, including 2 and the -3 default, cannot be
                        // resolved.
                        throw new CannotProceed(null, new NameComponent[0]);
                }
            } else {
                throw new NameNotFoundException();
            }
        } catch (NameNotFoundException nnf) {
            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("JNDIContext.resolveWithIndex: Name not Found.");

            NameComponent[] nfString = new NameComponent[1];
            nfString[0] = name;
            throw new NotFound(NotFoundReason.missing_node, nfString);
        } catch (CannotProceedException cpe) {
            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                cpe.printStackTrace();

            throw new CannotProceed(null, new NameComponent[0]);
        } catch (InvalidNameException ine) {
            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                ine.printStackTrace();

            throw new InvalidName();
        } catch (NamingException ne) {
            ne.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }

        // Objects are cached with "X", clusters and contexts with their index.
        String cacheValue = null;
        // For example, a type 0 binding is cached with "X", while a type 3 binding with ctxindex
        // "42" is cached with "42", so a cache hit can report the index again.
        switch (bind_type) {
            case -2:
            case 0:
            case 1:
                cacheValue = "X";
                break;
            case -1:
            case 3:
                cacheValue = ctxIndex_value;
                break;
            default:
                break;
        }

        // Nothing is cached for unhandled types or a null reference.
        if (cacheValue != null && retObj != null)
            SoftCache.placeResultIntoCache(
                    curCtxIndex, name.id, name.kind,
                    bind_type,
                    cacheValue,
                    retObj);

        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.resolveWithIndex: Leaving...");
        }

        return retObj;
    }

    /**
     * Resolves name in this context and accepts it only if it is a cluster entry (type -1 or -2).
     * It then activates the cluster and installs its criterion. The cluster reference itself is
     * returned without selecting a member. A non-cluster binding gives
     * ClusterNotFound(not_cluster_context), and an unknown name gives
     * ClusterNotFound(missing_node).
     */
    public synchronized org.omg.CORBA.Object
            resolveCluster(NameComponent name)
            throws ClusterNotFound, CannotProceed, InvalidName {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIContext.resolveCluster entered.");

        org.omg.CORBA.Object obj = null;

        try {
            int bind_type[] = new int[1];
            int ctxIndex[] = new int[1];

            // resolve with this name and if it turns out to be cluster/selector then activate it
            obj = resolveWithIndex(_ctxIndex, name, bind_type, ctxIndex);
            // For -2 entries resolveWithIndex reports index -1, so _setClusterCriterion searches
            // for ctxindex=-1.
            if (bind_type[0] == -1 ||
                    bind_type[0] == -2) {
                Cluster cluster = ClusterHelper.narrow(obj);

                _activateCluster(cluster);
                _setClusterCriterion(cluster, ctxIndex[0]);
            } else
                throw new ClusterNotFound(ClusterNotFoundReason.not_cluster_context,
                        new NameComponent[]{name});
        } catch (NotFound nf) {
            // return a cluster not found
            throw new ClusterNotFound(ClusterNotFoundReason.missing_node,
                    new NameComponent[]{name});
        }

        // Unlike resolve, the caller gets the cluster, not one of its members.
        return obj;
    }

    /**
     * Removes the live binding for n from this context. The cache entry is dropped first, even if
     * the name then turns out not to exist. It throws NotFound when there is no live entry and
     * CannotProceed on directory failure.
     */
    public synchronized void unbind(NameComponent n)
            throws NotFound, CannotProceed, InvalidName {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.unbind(..): Removing binding = " + n.id + " from Context = " + _ctxIndex);
        }

        String kind = n.kind;

        if (kind == null || "".equals(kind))
            n.kind = "VisiNamingNULL";

        // Must precede the directory change so no stale reference can be served from the cache
        // afterwards.
        SoftCache.removeResultFromCache(_ctxIndex, n.id, n.kind);

        try {
            _checkCurrentCtx(0);
            SearchControls sc = new SearchControls();

            sc.setReturningAttributes(new String[0]);
            // Searching just one level.
            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration ne =
                    _currentCtx.search("", "(&(nameid={0})" + "(namekind={1})(deleted=0))",
                            new Object[]{n.id, n.kind}, sc);

            if (ne.hasMore()) {
                SearchResult sr =
                        (SearchResult) ne.next();

                // Only the first matching entry is removed. An entry created with createSubcontext
                // and still holding children makes the directory throw, which becomes
                // CannotProceed.
                _currentCtx.unbind(sr.getName());
            } else {
                NameComponent[] nfString = new NameComponent[1];
                nfString[0] = n;
                throw new NotFound(NotFoundReason.missing_node, nfString);
            }
                /* Entry already removed from Cache
                   before getting here*/
        } catch (NamingException ne) {
            ne.printStackTrace();
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /**
     * Destroys this context only when it has no live bindings. It removes the context's
     * registration from the cluster context (type -1) or the namespace root context (type 3), then
     * removes its entry from the lookup context. A non-empty context gives NotEmpty; other
     * directory failures are only printed.
     */
    public synchronized void destroy()
            throws NotEmpty {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.destroy(..): Trying to destroy context = " + _ctxIndex);
        }


        try {
            _checkCurrentCtx(0);
            // If at least one binding exists a NotEmpty error is thrown.
            SearchControls sc = new SearchControls();
            sc.setReturningAttributes(new String[0]);

            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            // Soft-deleted entries (deleted=1) do not count, so a context that was only flushed
            // can still be destroyed.
            NamingEnumeration ne =
                    _currentCtx.search("", "(deleted=0)", sc);

            if (ne.hasMore())    // A binding exists
            {
                throw new NotEmpty();
            }


                /* Before destroying this context, remove its binding from
                   the cluster tree or the name space root tree. */

            String ctxType =
                    (String) _currentCtx.getAttributes("", new String[]{"ctxtype"}).get("ctxtype").get();

            // The binding attribute of this context's own entry names its registration under the
            // cluster or namespace root context, for example "binding=42".
            if (ctxType.equals("-1")) {
                _factory._clusterCtx.unbind("binding="+(String) _currentCtx.getAttributes("").get("binding").get());
            }
            else if (ctxType.equals("3")) {
                _factory._nsRootCtx.unbind("binding="+(String) _currentCtx.getAttributes("").get("binding").get());
            }

            // The entry in the lookup context is addressed by ctxindex, so this relies on
            // _ctxIndex matching the value it was created with.
            _factory._lookupCtx.destroySubcontext("ctxindex="+_ctxIndex);
        } catch (ContextNotEmptyException cne) {
            throw new NotEmpty();
        } catch (NamingException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Lists live bindings of this context. Up to how_many go into bl, and any remainder goes into
     * bi, which is null when nothing remains. For example, with 5 bindings and how_many 3, bl gets
     * 3 and bi gets 2. With how_many 0, bl is empty and bi receives all 5.
     */
    public synchronized void list(int how_many,
                                  BindingListHolder bl,
                                  BindingListHolder bi) {
        try {
            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("JNDIContext.list(..): Listing contents of Context = " + _ctxIndex);
            }

            _checkCurrentCtx(0);

            int bl_size = 0;


            int count = 0;
            SearchControls sc = new SearchControls();

            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration ne = null;
            // The two filters differ only in how they spell the excluded nameid value, chosen by
            // the factory's isSunDriver flag. Both also require nameid and namekind to be present
            // and deleted=0.
            if (_factory.isSunDriver)
                ne = _currentCtx.search("", "(&(!(nameid=\\NUL))(nameid=*)(namekind=*)(deleted=0))", sc);
            else
                ne = _currentCtx.search("", "(&(!(nameid=))(nameid=*)(namekind=*)(deleted=0))", sc);
            Vector sresults = new Vector();

            while (ne.hasMore()) {
                count++;
                sresults.addElement(ne.next());
            }

            // bl holds min(count, how_many) entries.
            if (count < how_many)
                bl_size = count;
            else
                bl_size = how_many;

            // get the binding from the entities that have been populated into the Vector and inflate the BindingListHolder
            bl.value = new org.omg.CosNaming.Binding[bl_size];

            if (LOG._logger != null &&
                    LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("JNDIContext.list(..): NumberToReturned=" + bl_size);
            }

            org.omg.CosNaming.Binding bind;
            NameComponent[] obj_nc;


            int listSize;

            // bl_size both bounds the loop and serves as the write position: it is decremented
            // before each store. The first search result therefore lands in the last slot; with 3
            // slots, results 0, 1 and 2 go to slots 2, 1 and 0.
            for (listSize = 0; listSize < sresults.size() && bl_size != 0; listSize++) {
                Attributes attrs =
                        ((SearchResult) sresults.elementAt(listSize)).getAttributes();

                String id = (String) attrs.get("nameid").get();
                String kind = (String) attrs.get("namekind").get();
                // Converts the stored VisiNamingNULL marker back to the empty kind the client
                // bound with.
                if ("VisiNamingNULL".equals(kind))
                    kind = "";

                BindingType binding_type = BindingType.nobject;

                int bindingtype =
                        Integer.parseInt((String) attrs.get("ctxtype").get());

                if (bindingtype == 3 ||
                        bindingtype == 1) {
                    binding_type = BindingType.ncontext;
                }

                // When this reaches 0 the loop stops, and listSize is left at the first unlisted
                // result for the second loop.
                bl_size--;
                obj_nc = new NameComponent[]{
                        new NameComponent(id, kind)
                };
                // inflate the  binding with the binding contents.
                bind = new org.omg.CosNaming.Binding(obj_nc, binding_type);
                bl.value[bl_size] = bind;
                /* Entry is put in Cache by resolve.
                   No need to cache the listing*/
            }

            // if required populate the BindingIteratorHolder with the rest
            // decide this by seeing how many elements still exist in the sresults

            if ((count - how_many) > 0) {
                // Sized as count minus how_many, which equals the number of results after listSize
                // because the first loop consumed exactly how_many of them.
                bi.value = new org.omg.CosNaming.Binding[count - how_many];
                int remainingCount = 0;
                // there are some not listed that need to be iterated over
                for (; listSize < count; listSize++) {
                    Attributes attrs =
                            ((SearchResult) sresults.elementAt(listSize)).getAttributes();

                    String id = (String) attrs.get("nameid").get();
                    String kind = (String) attrs.get("namekind").get();

                    if ("VisiNamingNULL".equals(kind))
                        kind = "";

                    BindingType binding_type = BindingType.nobject;

                    int bindingtype =
                            Integer.parseInt((String) attrs.get("ctxtype").get());

                    if (bindingtype == 3 || bindingtype == 1) {
                        binding_type = BindingType.ncontext;
                    }

                    obj_nc = new NameComponent[]{
                            new NameComponent(id, kind)
                    };
                    // inflate the  binding with the binding contents.
                    bind
                            = new org.omg.CosNaming.Binding(obj_nc, binding_type);
                    // Unlike bl, the remainder is stored in search order.
                    bi.value[remainingCount++] = bind; // place in the BindingIteratorHolder
                }
                if (LOG._logger != null &&
                        LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    LOG._logger.debug("JNDIContext.list(..): remainingCount = " + remainingCount);

            } else {
                // null rather than an empty array signals that there is no remainder.
                bi.value = null; // there are no more bindings
            }
        } catch (NamingException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The object id of this context is its index in decimal, the same text that resolveWithIndex
     * puts into context references for type 3 entries.
     */
    public String getOID() {
        return new String(_ctxIndex + "");
    }


    /* Soft flush: every binding below this context is marked as deleted. */

    public void flush() {
        if (LOG._logger != null &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.list(..): Listing contents of Context = " + _ctxIndex);
        }

        try {
            // Soft flush: every live entry anywhere under the root context whose parentctxindex
            // equals this context's index has deleted set to "1". Entries stay in the directory
            // but no longer match the deleted=0 filters used elsewhere. Any failure stops the loop
            // and is only printed.
            int totalCount = 0;
            _checkCurrentCtx(0);
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // The search starts from the root context, not _currentCtx, so it finds entries by
            // their recorded parent index wherever they sit.
            NamingEnumeration ne =
                    _factory._rootCtx.search("", "(&(parentctxindex=" + _ctxIndex + ")(deleted=0))", sc);
            Vector sresults = new Vector();
            while (ne.hasMore()) {
                totalCount++;
                sresults.addElement(ne.next());
            }
            // if the deleted attribute is not marked 1 then do it for all
            ModificationItem[] modItems = null;


            // All results are collected before the first modification, so no entry is changed
            // while the search enumeration is still being read.
            for (int i = 0, size = sresults.size(); i < size; i++) {
                SearchResult sr = (SearchResult) sresults.elementAt(i);
                modItems = new ModificationItem[1];
                modItems[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("deleted", "1"));
                _factory._rootCtx.modifyAttributes(sr.getName(), modItems);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns every name in this context whose stored reference is equivalent to obj, as "id" or
     * "id.kind". Equivalence is tested with _is_equivalent after converting each corbaIor back to
     * a reference. If nothing matches, NotFound is thrown.
     */
    public String[] getObjectNames(org.omg.CORBA.Object obj)
            throws NotFound, CannotProceed {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("JNDIContext.getObjectNames for " + _ctxIndex);

        ArrayList name_list = new ArrayList();

        try {
            _checkCurrentCtx(0);
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            // Only the three attributes needed for the comparison and the name text are fetched.
            sc.setReturningAttributes(new String[]{"nameid", "namekind", "corbaIor"});
            NamingEnumeration ne =
                    _currentCtx.search("", "(deleted=0)", sc);

            while (ne.hasMore()) {
                SearchResult sres = (SearchResult) ne.next();
                Attributes attrs = sres.getAttributes();
                String objStr = (String) attrs.get("corbaIor").get();
                org.omg.CORBA.Object obj1 = _factory._orb.string_to_object(objStr);

                // An entry without corbaIor, or any other exception, ends the scan. Names
                // collected so far are still returned.
                if (obj._is_equivalent(obj1)) {
                    String nid = (String) attrs.get("nameid").get();
                    String nkind = (String) attrs.get("namekind").get();

                    // Empty, null or VisiNamingNULL kinds give the bare id. For example, id
                    // "printer" with kind "svc" gives "printer.svc".
                    if (nkind == null || nkind.length() == 0 || "VisiNamingNULL".equals(nkind))
                        name_list.add(nid);
                    else
                        name_list.add(nid + "." + nkind);
                }
            }
        } catch (Exception e) {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                e.printStackTrace();
        }

        // An empty list, including one left empty by an exception during the scan, is reported as
        // NotFound.
        if (name_list.size() == 0)
            throw new NotFound(NotFoundReason.missing_node, new NameComponent[0]);

        String[] names = new String[name_list.size()];
        name_list.toArray(names);

        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("JNDIContext.getObjectNames Got: ");
            for (int i = 0; i < names.length; i++)
                LOG._logger.debug("\t" + names[i]);
            LOG._logger.debug("JNDIContext.getObjectNames: Leaving");

        }

        return names;
    }


}
