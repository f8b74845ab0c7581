/*
 * Creates cluster servants on demand for the POA whose servant manager
 * InMemoryDBFactory.registerActivatorForCluster installs; incarnate turns an object id into a
 * ClusterImpl backed by the stored context record, and etherealize only logs.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.ServantActivatorPOA;

public class InMemoryDBClusterActivator extends ServantActivatorPOA {

    InMemoryDBClusterActivator(InMemoryDBFactory inner, BaseFactory outer) {
        innerFact = inner;
        outerFact = outer;
    }
    public org.omg.PortableServer.Servant incarnate(byte[] oid, POA adapter) throws org.omg.PortableServer.ForwardRequest {
        // Unlike the context activator, the name is only the id text with no factory prefix;
        // getClusters builds ids from the decimal record index, so a name looks like "7".
        String name = new String(oid);
        if (LOG._logger != null
            && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBClusterActivator.incarnate: name = " + name);
        ClusterImpl clusterImpl = null;
        try {
            clusterImpl = new ClusterImpl(name, innerFact.getEntry(oid), outerFact);
        }
        catch (Exception e) {
            // Any failure, such as NotFound for an id missing from the context table, becomes
            // OBJECT_NOT_EXIST for the caller.
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(com.mivotro.vbroker.util.VBLogLevel.DEBUG))
                LOG._logger.debug(" Warning : InMemoryDB Cluster incarnation failed for : " + new String(oid));
            throw new org.omg.CORBA.OBJECT_NOT_EXIST();
        }
        return (org.omg.PortableServer.Servant)clusterImpl;
    }
    public void etherealize(byte[] oid, POA adapter, org.omg.PortableServer.Servant servant, boolean cleanup_in_progress, boolean remaining_activations) {
        if (LOG._logger != null
            && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBClusterActivator.etherealizing: oid = " + new String(oid));
    }

    // instance var
    InMemoryDBFactory innerFact;
    // instance var for storing the outer factory
    BaseFactory outerFact;
}
