/*
 * Servant activator that the POA calls when a request arrives for an object id that has no active
 * servant; incarnate turns that id into a naming-context servant. It joins the outer factory's
 * name and the id text into a path, and asks the inner factory for the stored entry for that id.
 * It then builds a NamingContextExtWrapper from the path, the entry and the outer factory. Any
 * failure in that step reaches the client as OBJECT_NOT_EXIST.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

public class DxActivator extends ServantActivatorPOA
{

    DxFactory innerFact;
    BaseFactory outerFact;
    /**
     * Static, so one count is shared by every DxActivator in the process; it only feeds the debug
     * message in incarnate.
     */
    static int count;
    
    DxActivator(DxFactory inner, BaseFactory outer)
    {
       if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxActivator.DxActivator(): constructor");
       }
       
       innerFact = inner;
       outerFact = outer;
       
         if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxActivator.DxActivator(): leaving method");
       }
    }

    public Servant incarnate(byte[] oid, POA adapter) 
                                        throws ForwardRequest {
//Retrieve the ENTRY the servant represents (using the oid--id registered in the rep)    
        
         count++;
         // The id bytes are decoded with the platform default charset; with an outer name of ns
         // and an id reading 12, the path is ns/12.
         String name = outerFact.name() + "/" +(new String(oid));
         NamingContextExtWrapper nc;

         if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxActivator.incarnate(..): called " + count + " times ");
           LOG._logger.debug("DxActivator.incarnate(..): name is " + name);
         }


       
         try{
              // Both the entry lookup and the wrapper construction run inside the try, so an
              // exception from either one takes the same path.
              nc =  new NamingContextExtWrapper(name, innerFact.getEntry(oid), outerFact);
         }
         catch (Exception e)
         {
                 // Any exception, not only a missing entry, is printed to standard error and then
                 // mapped to OBJECT_NOT_EXIST for the client.
                 System.err.println(" Warning : Dx incarnation failed for : " + (new String (oid))); 
                 throw new OBJECT_NOT_EXIST();
         }

         if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug("DxActivator.incarnate(): leaving method");
         }

         return nc;
    }
               

    /**
     * Only logs the id; the servant passed in is not touched, and the cleanup and remaining flags
     * are ignored.
     */
    public void etherealize(byte[] oid, POA adapter,
                              Servant servant,
                              boolean cleanup,
                              boolean remaining) {
      if (LOG._logger != null
              && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug("DxCActivator.etherealize(..): etherealizing " + new String(oid) + "\n");
      }
    }

}
