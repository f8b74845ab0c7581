package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;

import java.util.Vector;

import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.PortableServer.POA;

/**
 * A backing store of the naming service (InMemory, JDBC, JNDI, Dx, UDF): it hands out context and
 * cluster indexes (the object ids of the context and cluster POAs), makes the root context and
 * installs the servant activators that incarnate contexts and clusters from the store.
 */
public interface NamingContextFactoryDelegate {
    String getIndexForContext() throws CannotProceed;

    String getIndexForCluster() throws CannotProceed;

    NamingContextDelegate createNSRootContext();

    NamingContextDelegate getNSRootContext();

    void registerActivator(POA poa, BaseFactory baseFactory);

    void registerActivatorForCluster(POA poa, BaseFactory baseFactory);

    void setBaseFactory(BaseFactory baseFactory);

    Cluster[] getClusters(POA poa);

    String[] list_all_roots();

    Vector remove_stale_contexts();

    void storeCriterion(String clusterIndex, int criterionType) throws CannotProceed;

    void shutdown();
}
