/*
 * Servant activator that builds cluster servants on demand. When the POA asks it to incarnate an
 * object id, it forms a path from the outer factory's name and the id, and looks up the inner
 * factory's entry for that id. It then wraps both in a ClusterImpl. It follows the same steps as
 * DxActivator but produces ClusterImpl instances and keeps no call count. It reports a failed
 * build only through the debug log before throwing OBJECT_NOT_EXIST.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

public class DxClusterActivator extends ServantActivatorPOA
{

    /**
     * The inner factory supplies the stored entry for an id; the outer factory supplies the name
     * prefix and is passed into each ClusterImpl.
     */
    DxFactory innerFact;
    BaseFactory outerFact;
        
    DxClusterActivator(DxFactory inner, BaseFactory outer)
    {
       if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxClusterActivator.DxClusterActivator(): constructor invoked");
       }
       
       innerFact = inner;
       outerFact = outer;
       
         if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxClusterActivator.DxClusterActivator(): leaving method");
       }
    }

    public Servant incarnate(byte[] oid, POA adapter) 
                                        throws ForwardRequest {

         ClusterImpl cluCti;

/*
 * Retrieve the ENTRY the servant represents (using the oid--id registered in the rep)   
 */ 
        
         String name = outerFact.name() + "/" +(new String(oid));
         String crName = outerFact.name() + "_crit" + "/" +(new String(oid));

         if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxClusterActivator.incarnate(..): name is "+
					name);
         }
         
        
         try {
		// getEntry and the ClusterImpl constructor both run inside the try, so a failure in either
		// gives the same OBJECT_NOT_EXIST.
		cluCti = new ClusterImpl(name, innerFact.getEntry(oid), outerFact); 
         }
         catch (Exception e)
         {
		// Unlike DxActivator, the failure message appears only when debug logging is on; otherwise
		// the client sees only the exception.
		if (LOG._logger != null
	              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
          	 LOG._logger.debug(" Warning : Dx Cluster incarnation failed for : " +
					 (new String (oid))); 
		}
                 throw new OBJECT_NOT_EXIST();
         }
         
         if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug(
                        "DxClusterActivator.incarnate(): leaving method"
                        );
         }

        // The new servant is handed back to the POA, which then serves the request that triggered
        // incarnation.
        return cluCti;

    }
    
    /**
     * Does no cleanup on etherealization; the method only writes the id to the debug log.
     */
    public void etherealize(byte[] oid, POA adapter,
                              Servant servant,
                              boolean cleanup,
                              boolean remaining) {
      if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("DxClusterActivator.incarnate(..): oid is " + new String(oid) + "\n");
      }
    }

  
}
