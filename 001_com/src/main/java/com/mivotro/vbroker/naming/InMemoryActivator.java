package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

/**
 * Servant activator for in-memory contexts. The first request for an object id builds a context
 * servant from the stored entry.
 */
public class InMemoryActivator extends ServantActivatorPOA 
{
	InMemoryFactory  innerFact;
	BaseFactory      outerFact;
    
    InMemoryActivator(InMemoryFactory innerFact, BaseFactory outerFact)
    {
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryActivator.InMemoryActivator(): InMemoryActivator constructor");

		this.innerFact = innerFact;
		this.outerFact = outerFact;
  
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryActivator.InMemoryActivator(): leaving method");
	}

    public Servant incarnate(byte[] oid, 
            POA adapter) throws ForwardRequest
    {
		// Context name is "<factory name>/<object id>"
		String objName = outerFact.name() + "/" + new String(oid);
		
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
			LOG._logger.debug("InMemoryActivator.incarnate(..): name is " + objName);
			

		try {
			return new NamingContextExtWrapper(objName, innerFact.getEntry(oid), outerFact); 
		}
		catch(Exception e)
		{
			if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug(" Warning : InMemory incarnation failed for : " + new String(oid));
			// Any failure, including a missing entry, reaches the client as OBJECT_NOT_EXIST. The
			// cause is not logged, only the failing id at DEBUG.
			throw new OBJECT_NOT_EXIST(); 
		}
    }

    /**
    * Called when a servant is no longer active in the POA; only logs the call.
    *
    * @param oid Object Id that has an unique identifier in the POA.
    * @param adapter POA the object is bounded to. 
    */

    public void etherealize(byte[] oid, POA adapter,
            Servant servant,
            boolean cleanup_in_progress, boolean remaining_activations) 
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        	LOG._logger.debug("InMemoryActivator.etherealizing(..): " + new String(oid));
	}
}
