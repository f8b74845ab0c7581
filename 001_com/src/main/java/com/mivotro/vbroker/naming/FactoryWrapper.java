/*
 * Serves the naming-context factory over CORBA by forwarding each operation to a BaseFactory built
 * around the given store delegate. The constructor runs in a fixed order. It adds the POA
 * life-cycle interceptor (only under enableSlave), sets the bind and cache flags, and reads the
 * iterator timeout. Next, init creates three POAs, registers the delegate's activator and
 * activates this servant. Only after that is the cluster manager created. shutdown undoes this,
 * and what it destroys depends on vbroker.naming.outProcess.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ClusterManager;
import com.mivotro.vbroker.CosNamingExt.CriterionManager;
import com.mivotro.vbroker.CosNamingExt.NamingContextFactoryPOA;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValue;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValueHelper;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptorManager;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;

public class FactoryWrapper extends  NamingContextFactoryPOA
{

    private BaseFactory _factory;
    private POA         _factoryPOA;
    private int 		_iteratorTimeout; 
	/**
	 * When true, shutdown first unbinds this factory's name from the NameService before stopping
	 * the delegate.
	 */
	protected boolean	_isLinkUp;
	protected boolean 	_debug;
	
	public FactoryWrapper(String factoryName, NamingContextFactoryDelegate innerFact, ORB orb)
	{
		_factory =  new BaseFactory(orb, factoryName, innerFact);
		PropertyManager pMgr = ((com.mivotro.vbroker.orb.ORB)orb).getPropertyManager();
		
		_installInterceptors();

		if (pMgr.getInt("vbroker.naming.propBindOn") == 1) 
		    _factory.isPropBindOn(true);
		else
		    _factory.isPropBindOn(false);

        // Caching is on only when cacheOn is 1 and enableSlave is 0; for example cacheOn=1 with
        // enableSlave=1 leaves it off.
        if (pMgr.getInt("vbroker.naming.cacheOn") == 1 && pMgr.getInt("vbroker.naming.enableSlave") == 0)
            _factory.isCacheOn(true);
        else
            _factory.isCacheOn(false);
		// Must be read before init, which builds the iterator POA's timeout policy from this
		// value.
		_iteratorTimeout = pMgr.getInt("vbroker.naming.iteratorTimeout");
		
		init(factoryName);
		// Runs after init, so the POAs and root POA are already set on the BaseFactory;
		// get_criterion_manager reads through the cluster manager created here.
		_factory.create_cluster_manager();

	}
	
	final boolean debug()
	{
		return _debug;
	}

	final void debug(boolean on)
	{
		_debug = on;
	}


    // CosNamingExt model

    /**
     * Creates a stand alone Naming Context.
     * @return The Standalone Naming Context.
     */

	public NamingContextExt create_context() 
	{
		return _factory.create_context();
	}

    /**
     * Returns the ClusterManager Object responsible for managing Naming Cluster(s)
     * within this Factory.
     * @return The ClusterManager Object.
     */

	public ClusterManager get_cluster_manager() 
	{
		return _factory.get_cluster_manager();
	}

	/**
	 * Removes stale NamingContexts with respect to a filter.
	 *
	 * @param filter A String describing the filter properties.
	 */
	public void remove_stale_contexts(String filter)
	{
		_factory.remove_stale_contexts(filter);
	}

    /**
     * Obtains a list of roots with respect to a filter.
     *
     * @param filter A String describing the filter properties.
     * @return An array of NamingContext Objects.
     */

	public NamingContext[] list_all_roots(String filter) 
	{
		return _factory.list_all_roots(filter);
	}

	public void shutdown()
	{
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("FactoryWrapper.shutdown: Entering ");

		// An unbind failure is printed and shutdown carries on, so the delegate is still shut
		// down.
		if(_isLinkUp){
			// First shutdown the Naming Service
			try {
				NamingContext ns = NamingContextHelper.narrow(_factory.orb().resolve_initial_references("NameService"));
				if (ns != null) ns.unbind(NamingUtil.to_name(_factory.name()));
			}
			catch (Exception e){
				System.err.println("Shutdown operation fails! ");
				e.printStackTrace();
			}
		}
		// The store delegate is shut down in both process modes.
		_factory.delegate().shutdown();
		
		((com.mivotro.vbroker.orb.ORB)_factory.orb()).getPropertyManager();
		// In process, the context POA is destroyed with etherealisation and waiting, the iterator
		// POA with waiting only, and the factory POA without either. Out of process, the whole ORB
		// is shut down without waiting.
		if (System.getProperty("vbroker.naming.outProcess", "0").equals("0")) 
		{	
			_factory.clusterManagerImpl().shutdown();
			_factory.contextPOA().destroy(true,true);
			if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("FactoryWrapper.shutdown: Contexts shutting down.");

			_factory.ctxIteratorPOA().destroy(false, true);
			_factoryPOA.destroy(false, false);
			if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("FactoryWrapper.shutdown: Factory shutting down.");
		}
		else 
		{
			_factory.orb().shutdown(false);
		}
		
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("FactoryWrapper.shutdown: Leaving ");
	}

	protected CriterionManager get_criterion_manager()
	{
		return _factory.clusterManagerImpl().get_criterion_manager();
	}
    
 	private void _installInterceptors()
	{
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("FactoryWrapper._installInterceptors: Entering ");

		PropertyManager pMgr = ((com.mivotro.vbroker.orb.ORB)_factory.orb()).getPropertyManager();
		// Returns before the "Leaving" log when enableSlave is 0, so the life-cycle interceptor
		// exists only with slaves enabled.
		if (pMgr.getInt("vbroker.naming.enableSlave") == 0) return;
		POALifeCycleInterceptorManager    poaLifeCIPManager;

		poaLifeCIPManager =
			(POALifeCycleInterceptorManager)
				((com.mivotro.vbroker.orb.ORB)_factory.orb())
				.interceptorManager()
				.get_manager("POALifeCycle");

		poaLifeCIPManager.add(new NamingServiceLifeCycleInterceptor((com.mivotro.vbroker.orb.ORB)_factory.orb()));
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("FactoryWrapper._installInterceptors: Leaving ");
	}
	
	/**
	 * Any exception is printed and swallowed, so the constructor goes on to create the cluster
	 * manager even if a POA was not made. Each pre_create call may replace the policy list in the
	 * holder, which is why create_POA takes the holder's value rather than the local array.
	 */
	protected void init(String factoryName)
	{
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("FactoryWrapper.init: Entering ");

		PolicyListHolder m_pListHolder = new PolicyListHolder();
		
		try
		{
			POA rootPOA  = POAHelper.narrow
							(((com.mivotro.vbroker.orb.ORB)
							_factory.orb()).resolve_initial_references("RootPOA"));
			_factory.rootPOA(rootPOA);
			Any a = _factory.orb().create_any();

			// The bind-support policy object ps is shared by the factory POA and the context POA.
			BindSupportPolicyValueHelper.insert(a, BindSupportPolicyValue.BY_INSTANCE);

			// Bind support policy type
			Policy ps =
				((com.mivotro.vbroker.orb.ORB)_factory.orb())
				.create_policy(
				1447645953,
				a);

			// A fresh Any carries the iterator timeout as a long for the iterator POA's policy.
			a = _factory.orb().create_any();
			a.insert_long(_iteratorTimeout);

			// Iterator timeout policy type
			Policy iteratorTimeout =
				((com.mivotro.vbroker.orb.ORB)_factory.orb()).create_policy(
					1447645955,
					a);

			// FactoryPOA with bind support policy
			
			Policy policy[] = { 
				rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT) ,
				rootPOA.create_implicit_activation_policy(
					ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION),
                ps};
			// Each POA name ends with the factory name, e.g. "FACTORY_POA_NameService", so several
			// factories can share one root POA.
			String factoryPOAName = "FACTORY_POA_"+ factoryName;

			m_pListHolder.value = policy;
			((com.mivotro.vbroker.orb.ORB)_factory.orb()).getPOACreationInterceptor().pre_create(
				rootPOA,
				factoryPOAName,
				m_pListHolder,
				rootPOA.the_POAManager());

			_factoryPOA = 
				rootPOA.create_POA(
					factoryPOAName,
					rootPOA.the_POAManager(),
					m_pListHolder.value);

			// Context Iterator POA with timeout Policy

			Policy policy_iterator[] = {
				rootPOA.create_lifespan_policy(LifespanPolicyValue.TRANSIENT) ,
				rootPOA.create_implicit_activation_policy(
					ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION),
					iteratorTimeout };

			String iteratorPOAName = "CTX_ITER_POA_"+factoryName;

			
			m_pListHolder.value = policy_iterator;
			((com.mivotro.vbroker.orb.ORB)_factory.orb()).getPOACreationInterceptor().pre_create(
				rootPOA,
				iteratorPOAName,
				m_pListHolder,
				rootPOA.the_POAManager());

			POA ctxIteratorPOA =
				rootPOA.create_POA(
					iteratorPOAName,
					rootPOA.the_POAManager(),
					m_pListHolder.value);

			_factory.ctxIteratorPOA(ctxIteratorPOA);


			// Context POA with BindSupportPolicy
			Policy policy_ctx[] = { 
				ps,
				rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT),
				rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER),
			    rootPOA.create_implicit_activation_policy(
					ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION),
				};
			
			String contextPOAName = "CONTEXT_POA_"+factoryName;

			m_pListHolder.value = policy_ctx;
			((com.mivotro.vbroker.orb.ORB)_factory.orb()).getPOACreationInterceptor().pre_create(
				rootPOA, 
				contextPOAName,
				m_pListHolder,
				rootPOA.the_POAManager());

			_factory.contextPOA(rootPOA.create_POA(
										   contextPOAName,
										   rootPOA.the_POAManager(),
										   m_pListHolder.value));
		
		
			// The context POA uses a servant manager, so the delegate's activator must be
			// registered before requests can reach it.
			_factory.delegate().registerActivator(_factory.contextPOA(), _factory);
			// The object id is the factory name's bytes in the platform charset, e.g.
			// "NameService" gives its 11 bytes (under enableSlave the master's name: getFactOID).
			_factoryPOA.activate_object_with_id(ExtFactoryWrapper.getFactOID(factoryName,
				((com.mivotro.vbroker.orb.ORB)_factory.orb()).getPropertyManager()).getBytes(), this);
			// Done last; until the shared POA manager is activated, requests to the three POAs are
			// not dispatched.
			rootPOA.the_POAManager().activate();

			// The readiness line goes to standard output only when running out of process.
			if (System.getProperty("vbroker.naming.outProcess", "0").equals("1")) {
				System.out.println("Factory " + factoryName + " is ready.");
			}		
		}
		catch (Exception e) {
            System.err.println(" Unable to initialise the Factory! ");            
            e.printStackTrace();
		}
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("FactoryWrapper.init: Leaving ");
    }
}
