/*
 * When the ORB property vbroker.orb.enableServerManager is true, init registers this loader as an
 * observer of vbroker.gatekeeper.name and installs a service resolver interceptor under the name
 * GateKeeperManager. Resolving that name calls create, which builds one GateKeeperManager servant
 * on the first call, activates it in the POA named p with an object id made from the current name,
 * and caches the narrowed Container reference for every later call. A name change after that first
 * creation does not alter the cached reference.
 */
package com.mivotro.vbroker.gatekeeper.manager;

import com.mivotro.vbroker.ServerManager.Container;
import com.mivotro.vbroker.ServerManager.ContainerHelper;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Service loader that makes the GateKeeperManager
 * container resolvable through the ORB.
 */

public class Init implements ServiceLoader
{
    public static final String serviceName = "GateKeeperManager";
    /**
     * Volatile, so the unsynchronized first check in create sees a fully published reference
     * written by another thread.
     */
    volatile Container _manager;
    /**
     * Stays empty until a non-empty name is set, which gives the object id GateKeeper- with no
     * suffix.
     */
    String _name = "";

    PropertyManager _pm;

    public void init(org.omg.CORBA.ORB baseOrb) {
        final com.mivotro.vbroker.orb.ORB orb = (com.mivotro.vbroker.orb.ORB) baseOrb;
        _pm = orb.getPropertyManager();

        // Without this property the resolver is never installed, so GateKeeperManager cannot be
        // resolved through this loader.
        if (!_pm.getBoolean("vbroker.orb.enableServerManager", false))
            return;

        _pm.registerObserver(this, "vbroker.gatekeeper.name");

        ServiceResolverInterceptorManager interceptorMgr =
                (ServiceResolverInterceptorManager) orb.interceptorManager().
                        get_manager("ServiceResolver");

        // install service resolver interceptor
        interceptorMgr.add(serviceName, new ServiceResolverInterceptor() {
            // The anonymous interceptor captures the final orb, so create always runs against the
            // ORB that initialised this loader.
            public org.omg.CORBA.Object resolve(String id) {
                if (id.equals(serviceName))
                    return create(orb);
                else
                    return null;
            }
        });

        if (orb._logger != null && orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            orb._logger.debug("Gatekeeper Manager package has been initialized.");
    }

    /**
     * Returns current name of the component
     */
    public String getName() {
        return _name;
    }

    /**
     * Sets the name for the component
     *
     * @param newName the new name of component
     */
    public void setName(String newName) {
        // A null or empty name is ignored and the previous name is kept.
        if (newName == null || newName.equals(""))
            return;

        _name = newName;
    }

    /**
     * Creates a GateKeeperManager instance and registers it in ORB
     */
    private org.omg.CORBA.Object create(com.mivotro.vbroker.orb.ORB orb) {
        // Double-checked locking: only the first caller to get the lock builds the servant, and
        // later calls return the cached reference without locking.
        if (_manager == null) {
            synchronized (this) {
                if (_manager == null) {
                    try {
                        POA p = getManagerPOA(orb);

                        // create and activate servant
                        GateKeeperManager sc = new GateKeeperManager(orb);
                        // For example, the name gk1 gives the ISO-8859-1 bytes of GateKeeper-gk1
                        // as the object id.
                        byte[] id = ("GateKeeper-" + _name).getBytes("8859_1");
                        p.activate_object_with_id(id, sc);
                        _manager = ContainerHelper.narrow(p.servant_to_reference(sc));
                    }
                    catch (Exception e) {
                        // Any failure here, such as a POA lookup, activation or encoding error, is
                        // rethrown as INITIALIZE. Because _manager stays null, the next resolve
                        // attempts creation again.
                        throw new INITIALIZE("Loading GateKeeper Manager failed: " + e.toString());
                    }
                }
            }
        }
        return _manager;
    }

    private POA getManagerPOA(com.mivotro.vbroker.orb.ORB orb) throws Exception {
        POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("VBRootPOA"));
        // Passing true lets the root POA's adapter activator create the child POA p if it does not
        // exist yet.
        return rootPOA.find_POA("p", true);
    }

    public void init_complete(org.omg.CORBA.ORB orb) {
    }

    public void shutdown(org.omg.CORBA.ORB orb) {
    }
}
