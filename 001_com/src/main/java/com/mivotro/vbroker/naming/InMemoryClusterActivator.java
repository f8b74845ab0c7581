/*
 * Activates cluster servants on demand for a POA: when a request names an object id with no active
 * servant, incarnate builds a ClusterImpl from the id as text, the entry innerFact.getEntry
 * returns for that id, and outerFact. Any exception during that build reaches the caller as
 * OBJECT_NOT_EXIST. The constructor only stores both factories, which each incarnation then reads,
 * and etherealize only logs.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

public class InMemoryClusterActivator extends ServantActivatorPOA {

    InMemoryFactory innerFact;
    BaseFactory     outerFact;        

    InMemoryClusterActivator(InMemoryFactory innerFact, BaseFactory outerFact) {
	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
	    LOG._logger.debug("InMemoryClusterActivator.InMemoryClusterActivator(): constructor");
	}
	
	this.innerFact = innerFact;
	this.outerFact = outerFact;
	
	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
	    LOG._logger.debug("InMemoryClusterActivator.InMemoryClusterActivator(): leaving method");
	}
    } //InMemoryClusterActivator()

    public Servant incarnate(byte[] oid, POA adapter) throws ForwardRequest {
	// Decodes the id bytes with the platform default charset, so the name passed to ClusterImpl
	// depends on that charset.
	String oidStr = new String(oid);
	
	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
	    LOG._logger.debug("InMemoryClusterActivator.incarnate(): name "+oidStr);
	}
	
	ClusterImpl c = null;
	try {
	    c = new ClusterImpl(oidStr, innerFact.getEntry(oid), outerFact);
	} catch (Exception e) {
	    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
		LOG._logger.debug(" Warning : InMemory Cluster incarnation failed for : " + new String(oid));
	    }
	    throw new org.omg.CORBA.OBJECT_NOT_EXIST();
	}
	
	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
	    LOG._logger.debug("InMemoryClusterActivator.incarnate(): leaving method");
	}
	
	return c;
    } //incarnate()
    
    public void etherealize(byte[] oid, POA adapter, Servant servant, boolean cleanupInProgress, boolean remainingActivations) {
	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
	    LOG._logger.debug("InMemoryClusterActivator.etherealizing(..): " + new String(oid) + "\n");
	}
    } //etherealize()
    
} //class InMemoryClusterActivator
