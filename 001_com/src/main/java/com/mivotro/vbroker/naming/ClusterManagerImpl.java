/*
 * Serves the cluster manager CORBA object. At construction it builds three child POAs under the
 * root POA: one for the manager itself, one for cluster iterators, and a persistent one whose
 * cluster servants come from an activator the delegate registers. It then activates itself under
 * the given id and installs the built-in criterion factories. create_cluster mints a cluster
 * reference from an index the delegate supplies, forces its servant into existence, attaches a
 * criterion from the named factory and records the criterion type through the delegate.
 * find_cluster resolves all but the last name component, reaches the local context servant and
 * asks it for the cluster bound under the last component. The POAs and criterion manager live on
 * the shared factory object, so init must succeed before the other methods can work.
 */
package com.mivotro.vbroker.naming;

import com.borland.security.csiv2.ObjectAccessPolicy;
import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterManager;
import com.mivotro.vbroker.CosNamingExt.ClusterManagerHelper;
import com.mivotro.vbroker.CosNamingExt.ClusterManagerPOA;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.CriterionManager;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValue;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValueHelper;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Hashtable;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantRetentionPolicyValue;

/**
 * Acts both as the ClusterManager servant and as its own access policy, mapping each IDL operation
 * to the roles it requires.
 */
public class ClusterManagerImpl extends ClusterManagerPOA implements ObjectAccessPolicy {
    /**
     * Supplies new cluster indexes, stores criterion types, registers the cluster activator and
     * lists existing clusters.
     */
    private NamingContextFactoryDelegate _delegate = null;
    protected boolean _debug;
    /**
     * Set by init to the persistent, retaining POA that holds this manager; get_cluster_manager
     * and shutdown both use it.
     */
    protected POA _clusterMgrPOA;
    /**
     * Built as "CLUSTER_MANAGER_" plus the object id, e.g. "CLUSTER_MANAGER_ns1" for id "ns1".
     */
    protected String _clusterName;
    private BaseFactory _factory;

    /**
     * Inserted by init as the value of the request-timeout policy on the cluster iterator POA.
     */
    private static final int ITERATOR_TIMEOUT = 10000;

    // METHODS (IDL commands) tied to ClusterManager interface
    private static String CLUSTER_MGR_RR_PREFIX = "required_roles.ClusterManager.";
    /**
     * Only the keys matter to getRequiredRoles, which rejects any operation name not present here.
     */
    private static Hashtable _methods = new Hashtable();

    static {
        _methods.put("create_cluster", new int[] { 0, 0 });
        _methods.put("find_cluster", new int[] { 0, 1 });
        _methods.put("find_cluster_str", new int[] { 0, 2 });
        _methods.put("clusters", new int[] { 0, 3 });
    }

    /**
     * Sets the factory's propBindOn flag true only when the vbroker.naming.propBindOn property
     * equals 1; any other value turns it off. init then builds the POAs and activates this object
     * under o_id. If init fails, the error is printed and construction still completes.
     */
    public ClusterManagerImpl(String o_id, NamingContextFactoryDelegate delegate, BaseFactory factory) {
        _factory = factory;
        _delegate = delegate;
        _clusterName = "CLUSTER_MANAGER_" + o_id;
        if (((ORB) _factory.orb()).getPropertyManager().getInt("vbroker.naming.propBindOn") == 1) {
            _factory.isPropBindOn(true);
        } else {
            _factory.isPropBindOn(false);
        }
        init(o_id);
    }

    /**
     * Unknown names throw BAD_OPERATION. A known name is prefixed before the lookup, e.g.
     * "find_cluster" becomes "required_roles.ClusterManager.find_cluster".
     */
    public java.lang.String[] getRequiredRoles(java.lang.String operation) {
        if (!_methods.containsKey(operation)) {
            throw new BAD_OPERATION("No operation named " + operation);
        } else {
            return BaseFactory.boap.getRequiredRoles(CLUSTER_MGR_RR_PREFIX + operation);
        }
    }

    // Always returns null: no separate runAs role is used.
    public java.lang.String getRunAsRole(java.lang.String operation) {
        return null;
    }

    /**
     * When update logging or read-only mode is on, logAndCheck runs first, and it gets the
     * criterion name as its parameter only when logging. doneLogAndCheck runs in finally only if
     * that check returned true, so the two calls stay paired. Any failure inside creation is
     * printed and swallowed, so the caller can receive null, or a reference created before the
     * failing step.
     */
    public Cluster create_cluster(String criterionName) {
        boolean checked = false;
        try {
            if (_factory._logUpdate || _factory._readOnly) {
                Object[] params = null;
                if (_factory._logUpdate) {
                    params = new Object[] { criterionName };
                }
                checked = _factory.logAndCheck("ClusterManager", "create_cluster", params);
            }
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("ClusterManagerImpl.create_cluster: Entering ");
            }
            Cluster newCluster = null;

            try {

                // The delegate's index becomes the object id in the cluster POA; both POA calls
                // below convert it with getBytes so they address the same object.
                String clusterName = _delegate.getIndexForCluster();

                if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("ClusterManagerImpl.create_cluster: clusterName = " + clusterName);
                }

                // create_reference_with_id yields a reference with no servant yet; the cluster POA
                // uses a servant manager, so a servant exists only after a request reaches it.
                org.omg.CORBA.Object anObject = _factory.clusterPOA().create_reference_with_id(clusterName.getBytes(),
                        "IDL:omg.org/CosNamingExt/Cluster:1.0");

                newCluster = ClusterHelper.narrow(anObject);

                try {
                    // resolve an empty name...
                    newCluster.resolve(new NameComponent("", ""));
                } catch (Exception e) {
                    // the failure is ignored; the call only serves to
                    // activate the servant before it is looked up below
                }

                // RETAIN on the cluster POA keeps the servant incarnated by the resolve call
                // above, so id_to_servant can find it. A servant that is not a
                // ClassterImpl-compatible type would throw ClassCastException, which the catch
                // below prints.
                Servant servant = _factory.clusterPOA().id_to_servant(clusterName.getBytes());

                // get_criterion maps a null or empty name to RoundRobin; an unregistered name
                // returns null, and the resulting NullPointerException lands in the catch below.
                Criterion criterion = _factory.criterionManager().get_criterion(criterionName).create(newCluster);
                ((ClusterImpl) servant).setCriterion(criterion);

                // The criterion type is stored under the cluster's id, with Schema deriving the
                // type from the criterion name.
                _delegate.storeCriterion(clusterName, Schema.getCriterionType(criterionName));

            } catch (Exception e) {
                System.err.println("Failure! Unable to create a new cluster. ");
                e.printStackTrace();
            }

            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("ClusterManagerImpl.create_cluster: Leaving ");
            }
            return newCluster;
        } finally {
            if (checked) {
                _factory.doneLogAndCheck();
            }
        }
    }

    /**
     * Throws InvalidName for a null or empty name, or for a first component with null id or kind,
     * an empty id, or an id or kind longer than 255 characters. Only the first component is
     * checked here.
     */
    public Cluster find_cluster(NamingContext startContext, NameComponent name[]) throws ClusterNotFound,
            CannotProceed, InvalidName {
        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl.find_cluster: Entering ");
        }

        Cluster cluster = null;
        NamingContext startAt = null;
        NamingContextExt startAtWithExt = null;
        NamingContextExtWrapper ctxWrapper = null;

        if (name == null || name.length == 0)
            throw new InvalidName();
        if (name[0].id == null || name[0].kind == null)
            throw new InvalidName();
        if (name[0].id.length() == 0)
            throw new InvalidName();
        if (name[0].id.length() > 255 || name[0].kind.length() > 255)
            throw new InvalidName();

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl.find_cluster: name[0].id = " + name[0].id);
        }

        startAt = null;

        try {
            // For a name a/b/c, a/b is resolved from startContext and must narrow to a naming
            // context, and c is then looked up as a cluster there. A one-component name is looked
            // up directly in startContext.
            if (name.length > 1) {
                startAt = org.omg.CosNaming.NamingContextHelper.narrow(startContext.resolve(_dropLastComponent(name)));

                startAtWithExt = NamingContextExtHelper.narrow(startAt);
            } else {
                startAtWithExt = NamingContextExtHelper.narrow(startContext);
            }

            // Only a context served by this process's context POA converts to a servant; otherwise
            // the result is null and ClusterNotFound is thrown.
            ctxWrapper = _convertToServant(startAtWithExt);

            if (ctxWrapper != null) {
                org.omg.CORBA.Object object = ctxWrapper.resolveCluster(name[name.length - 1]);

                cluster = ClusterHelper.narrow(object);
            } else {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                    LOG._logger.debug("ClusterManagerImpl.find_cluster: Failed- Remote/invalid context");
                }
                throw new ClusterNotFound("Remote/invalid context context", ClusterNotFoundReason.from_int(1), name);
            }

        } catch (BAD_PARAM bp) {
            // BAD_PARAM, such as a failed narrow of a non-context, becomes CannotProceed carrying
            // the start context and the full name.
            System.err.println(" Cannot find cluster! ");
            throw new CannotProceed(startContext, name);
        } catch (NotFound nf) {
            // The NotFound reason is carried over by its integer value, and the unresolved rest of
            // the name is kept.
            throw new ClusterNotFound(ClusterNotFoundReason.from_int(nf.why.value()), nf.rest_of_name);
        } catch (ClusterNotFound nf) {
            throw nf;
        } catch (CannotProceed cp) {
            throw cp;
        } catch (InvalidName in) {
            throw in;
        } catch (Exception ex) {
            // Any other exception is only logged at debug level, and the method then returns null.
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug(" Find cluster fails! " + ex);
                ex.printStackTrace();
            }
        }

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl.find_cluster: Leaving ");
        }
        return cluster;
    }

    public Cluster find_cluster_str(NamingContext startContext, String name) throws ClusterNotFound, CannotProceed,
            InvalidName {
        /*
         * We use NamingUtil's to_name(..) method to return the
         * name rather than recoding the logic here.
         */
        return find_cluster(startContext, NamingUtil.to_name(name));
    }

    public Cluster[] clusters() {

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl.clusters(): Entered and Leaving");
        }
        // The delegate builds the array against the cluster POA, where cluster references are
        // minted.
        return _delegate.getClusters(_factory.clusterPOA());
    }

    final boolean debug() {
        return _debug;
    }

    final void debug(boolean newValue) {
        _debug = newValue;
    }

    public NamingContextExt create_context() {
        return _factory.create_context();
    }

    protected ClusterManager get_cluster_manager() {

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl.get_cluster_manager: Entering ");
        }
        ClusterManager current_cm = null;

        try {

            // servant_to_reference succeeds because init activated this servant with an explicit
            // id in a RETAIN POA. On failure the error is printed and null is returned.
            org.omg.CORBA.Object o = _clusterMgrPOA.servant_to_reference(this);

            current_cm = ClusterManagerHelper.narrow(o);

        } catch (Exception e) {
            System.err.println(" Unable to get a reference to the cluster manager! ");
            e.printStackTrace();
        }

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl.get_cluster_manager: Leaving ");
        }
        return current_cm;
    }

    public void shutdown() {

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug(" Cluster Manager is shutting down. ");
        }

        // In each destroy call, true asks the POA to etherealize servants held by its servant
        // manager, and false returns without waiting for requests in progress. The cluster and
        // iterator POAs are destroyed before the manager's own POA.
        _factory.clusterPOA().destroy(true, false);

        _factory.clusterIteratorPOA().destroy(true, false);
        _clusterMgrPOA.destroy(true, false);

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug(" Cluster Manager shutting down completed. ");
        }
    }

    protected CriterionManager get_criterion_manager() {
        return _factory.criterionManager();
    }

    protected void contextPOA(POA context_poa) {
        _factory.contextPOA(context_poa);
    }

    /**
     * Order matters here. All three POAs, the activator and the criterion manager are set up
     * before the shared POA manager is activated, so no request is dispatched against a half-built
     * manager. Any exception skips all remaining steps and is only printed.
     */
    protected void init(String o_id) {

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl.init: Entering ");
        }
        POA root_poa = null;
        PropertyManager properties = ((ORB) _factory.orb()).getPropertyManager();

        PolicyListHolder polHolder = new PolicyListHolder();

        try {

            root_poa = POAHelper.narrow(_factory.orb().resolve_initial_references("RootPOA"));
            _factory.rootPOA(root_poa);

            // set up the ClusterManager POA
            Any ovAny = _factory.orb().create_any();
            // This Any is filled with BY_INSTANCE for the manager's POA; the cluster POA reuses it
            // with BY_POA.
            BindSupportPolicyValueHelper.insert(ovAny, BindSupportPolicyValue.BY_INSTANCE);
            Policy byInstancePolicy = ((ORB) _factory.orb()).create_policy(1447645953, ovAny);

            Policy[] policies = null;
            // When BaseFactory.qop is set, the array gets a fourth slot to carry it.
            if (BaseFactory.qop != null) {
                policies = new Policy[4];
            } else {
                policies = new Policy[3];
            }

            policies[0] = root_poa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
            policies[1] = root_poa.create_servant_retention_policy(ServantRetentionPolicyValue.RETAIN);
            policies[2] = byInstancePolicy;

            if (BaseFactory.qop != null) {
                policies[3] = BaseFactory.qop;
            }

            String cm_poaName = "CLU_MNG_POA";
            polHolder.value = policies;

            ((ORB) _factory.orb()).getPOACreationInterceptor().pre_create(root_poa, cm_poaName, polHolder,
                    root_poa.the_POAManager());
            // The pre_create interceptor may replace polHolder.value, so the POA is created from
            // the holder rather than from the local array.
            _clusterMgrPOA = root_poa.create_POA(cm_poaName, root_poa.the_POAManager(), polHolder.value);

            // set up the ClusterIterator POA
            int timeout = ITERATOR_TIMEOUT;

            Any timeoutAny = _factory.orb().create_any();
            timeoutAny.insert_long(timeout);
            Policy requestTimeoutPolicy = ((ORB) _factory.orb()).create_policy(1447645955, timeoutAny);

            // Transient lifespan and implicit activation let iterator servants be given references
            // without explicit ids.
            policies = new Policy[] {
                    root_poa.create_lifespan_policy(LifespanPolicyValue.TRANSIENT),
                    root_poa.create_implicit_activation_policy(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION),
                    requestTimeoutPolicy };

            String iter_poaName = "CLU_ITER_POA";
            polHolder.value = policies;

            ((ORB) _factory.orb()).getPOACreationInterceptor().pre_create(root_poa, iter_poaName, polHolder,
                    root_poa.the_POAManager());

            POA clusterIterPOA = root_poa.create_POA(iter_poaName, root_poa.the_POAManager(), polHolder.value);

            _factory.clusterIteratorPOA(clusterIterPOA);

            // set up the Cluster POA, using the root POA as its parent
            BindSupportPolicyValueHelper.insert(ovAny, BindSupportPolicyValue.BY_POA);
            // A second policy of the same type is built from the reused Any, which now holds
            // BY_POA.
            Policy thePolicy = ((ORB) _factory.orb()).create_policy(1447645953, ovAny);

            String clusterPoaName;
            // A persistent POA's name is part of the references it issues, so changing this choice
            // leaves old cluster references unresolvable. factOID is this server's factory name:
            // for "ns1" the name is "CLUSTER_POAns1".
            if (properties.getInt("vbroker.naming.enableVB45Startup", 0) == 1) {
                clusterPoaName = "CLUSTER_POA";
            } else {
                clusterPoaName = "CLUSTER_POA" + _factory.factOID;
            }

            if (BaseFactory.qop != null) {
                policies = new Policy[5];
            } else {
                policies = new Policy[4];
            }

            policies[0] = thePolicy;
            policies[1] = root_poa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
            // With USE_SERVANT_MANAGER and RETAIN, the activator registered below incarnates a
            // cluster servant on its first request and the POA then keeps it.
            policies[2] = root_poa.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER);
            policies[3] = root_poa.create_servant_retention_policy(ServantRetentionPolicyValue.RETAIN);
            if (BaseFactory.qop != null) {
                policies[4] = BaseFactory.qop;
            }

            polHolder.value = policies;
            ((ORB) _factory.orb()).getPOACreationInterceptor().pre_create(root_poa, clusterPoaName, polHolder,
                    root_poa.the_POAManager());
            POA clusterPOA = root_poa.create_POA(clusterPoaName, root_poa.the_POAManager(), polHolder.value);

            _factory.clusterPOA(clusterPOA);
            // The activator must be registered before any cluster reference is used, because
            // create_cluster relies on the POA incarnating the servant.
            _delegate.registerActivatorForCluster(clusterPOA, _factory);

            // activate the ClusterManager object
            _clusterMgrPOA.activate_object_with_id(o_id.getBytes(), this);

            // register the pre-defined criterion factories
            _factory.criterionManager(new CriterionManagerImpl());
            // Criteria are installed before the POA manager is activated, so create_cluster never
            // runs without the built-in factories.
            _installCriteria(_factory.criterionManager());

            // All three child POAs share the root POA's manager, so this single activation starts
            // dispatch for all of them.
            root_poa.the_POAManager().activate();

            // The ready message is printed only when the system property vbroker.naming.outProcess
            // is "1" and debug logging is allowed.
            if (System.getProperty("vbroker.naming.outProcess", "0").equals("1")) {
                if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    System.out.println("ClusterManager " + o_id + " is ready.");
            }

        } catch (Exception e) {
            System.err.println(" Unable to initialise the cluster manager!  ");
            e.printStackTrace();
        }

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl.init: Leaving ");
        }
    }

    /**
     * Copies all but the last component, e.g. [a,b,c] gives [a,b]; find_cluster calls it only when
     * the name has more than one component.
     */
    private NameComponent[] _dropLastComponent(NameComponent[] n) {

        NameComponent[] n_copy = new NameComponent[n.length - 1];

        System.arraycopy(n, 0, n_copy, 0, n.length - 1);
        return n_copy;
    }

    /**
     * Copies all but the first component, e.g. [a,b,c] gives [b,c].
     */
    private NameComponent[] _tail(NameComponent[] n) {

        NameComponent[] n_copy = new NameComponent[n.length - 1];

        System.arraycopy(n, 1, n_copy, 0, n.length - 1);
        return n_copy;
    }

    /**
     * Returns a one-element array holding only the first component, e.g. [a] for [a,b,c].
     */
    private NameComponent[] _head(NameComponent[] n) {

        NameComponent[] n_copy = new NameComponent[1];

        n_copy[0] = n[0];
        return n_copy;
    }

    /**
     * Resolves an empty name on the context to get its servant activated, then asks the context
     * POA for that servant. Any failure, including a remote context or a servant of another type,
     * yields null.
     */
    private NamingContextExtWrapper _convertToServant(NamingContextExt context) {

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl._convertToServant: Entering ");
            LOG._logger.debug("ClusterManagerImpl._convertToServant: context = " + context);
        }

        try {
            // the '.resolve(...)' call on the context will
            // activate the context so that it's contained in
            // the contextPOA as a servant....
            NameComponent[] name = { new NameComponent("", "") };

            context.resolve(name);

        } catch (Exception exj) {

            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                // An InvalidName here means the resolve reached the servant, so it is logged as a
                // successful activation.
                if (exj instanceof InvalidName) {
                    LOG._logger.debug("ClusterManagerImpl._convertToServant: activated context");
                } else
                    LOG._logger.debug("ClusterManagerImpl._convertToServant: got exception"
                            + "trying to activate the context:\n" + exj.toString());

            }
        }


        NamingContextExtWrapper wrapper = null;

        try {
            // reference_to_servant fails for a reference not created by the context POA; the cast
            // then requires the servant to be a NamingContextExtWrapper.
            wrapper = (NamingContextExtWrapper) _factory.contextPOA().reference_to_servant(context);

        } catch (Exception e) {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("Failure: conversion to servant in Cluster Manager. ");
                e.printStackTrace();
            }
        }

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("ClusterManagerImpl._convertToServant: Leaving ");
        }
        return wrapper;

    }

    private void _installCriteria(CriterionManager cm) {
        // add the pre-defined criterion in a central location--here!
        cm.add_criterion("RoundRobin", new RoundRobinFactory());
        cm.add_criterion("SmartRoundRobin", new SmartRoundRobinFactory());
    }

}
