/*
 * Creates naming-context servants on demand for the POA whose servant manager
 * InMemoryDBFactory.registerActivator installs. When a request reaches an object id with no active
 * servant, incarnate looks the id up in the factory's context table and wraps the resulting
 * delegate, a path-like name and the outer factory in a NamingContextExtWrapper; etherealize only
 * logs.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.ServantActivatorPOA;

public class InMemoryDBActivator extends ServantActivatorPOA {

    InMemoryDBActivator(InMemoryDBFactory inner, BaseFactory outer) {
        innerFact = inner;
        outerFact = outer;
    }
    public org.omg.PortableServer.Servant incarnate(byte[] oid, POA adapter) throws org.omg.PortableServer.ForwardRequest {
        if (LOG._logger != null
            && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBActivator.incarnate: Entering ");
        // The name joins the outer factory name and the id text with a slash, e.g. outer name
        // "root" and id bytes "5" give "root/5".
        String name = outerFact.name() + "/" + new String(oid);
        if (LOG._logger != null
            && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBActivator.incarnate: name = " + name);
        NamingContextExtWrapper ctx = null;
        try {
            ctx = new NamingContextExtWrapper(name, innerFact.getEntry(oid), outerFact);
        }
        catch (Exception e) {
            // Any failure, including NotFound when the id has no record in the context table,
            // reaches the caller as OBJECT_NOT_EXIST.
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(com.mivotro.vbroker.util.VBLogLevel.DEBUG))
                LOG._logger.debug(" Warning : InMemoryDB incarnation failed for : " + new String(oid));
            throw new org.omg.CORBA.OBJECT_NOT_EXIST();
        }
        if (LOG._logger != null
            && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBActivator.incarnate: Leaving ");
        return (org.omg.PortableServer.Servant)ctx;
    }
    /**
     * Nothing is removed from the factory tables here, so the same id can be incarnated again
     * later.
     */
    public void etherealize(byte[] oid, POA adapter, org.omg.PortableServer.Servant servant, boolean cleanup_in_progress, boolean remaining_activations) {
        if (LOG._logger != null
            && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("InMemoryDBActivator.etherealizing: oid = " + new String(oid));
    }

    // instance var
    InMemoryDBFactory innerFact;
    // instance var for storing the outer factory
    BaseFactory outerFact;
}
