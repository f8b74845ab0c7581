/*
 * Servant activator that builds a naming-context servant the first time an object id is requested:
 * it fetches the entry for the id from the UDF factory, wraps it with the outer factory, and
 * etherealize only logs.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

public class UDFActivator extends ServantActivatorPOA  {
  
  UDFFactory  innerFact;
  BaseFactory           outerFact;
  
  UDFActivator(UDFFactory udff, BaseFactory f) {
    innerFact = udff;
    outerFact = f;
  }

  /**
   * The name is the outer factory name, a slash and the object id decoded with the platform
   * default charset, so "root" and id "ctx1" give "root/ctx1". Any Exception from the lookup or
   * the wrapper becomes OBJECT_NOT_EXIST, so the caller sees a missing object rather than the
   * cause.
   */
  public Servant incarnate(byte[] oid, POA adapter) throws ForwardRequest {

	if ( LOG._logger != null ) {
		if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
    		LOG._logger.debug("UDFActivator.incarnate: Entering " );
		}
		
	}
    String rootId = (outerFact.name()) + "/";
	String name = rootId + (new String(oid));
	
	if ( LOG._logger != null ) {
		if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
    		LOG._logger.debug("UDFActivator.incarnate: name = " + name);
		}
	}

    Servant obj = null;
    try
    {
      obj = (new NamingContextExtWrapper(name, innerFact.getEntry(oid),outerFact));
    }
    catch (Exception e)
    {
  		if ( LOG._logger != null ) {
    			if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
      				LOG._logger.debug( new StringBuffer(" Warning : UDF incarnation failed for : ").append(new String(oid)).toString());
    			}
		}
		
      throw new OBJECT_NOT_EXIST();
    }

	
	if ( LOG._logger != null ) {
		if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
    		LOG._logger.debug("UDFActivator.incarnate: Leaving " );
		}
	}
    return obj;
    
  }
  
  /**
   * The cleanup and remaining-activation flags are ignored; only the id is logged.
   */
  public void etherealize( byte[] oid,
                           POA adapter,
                           Servant servant,
                           boolean cleanup_in_progress,
                           boolean remaining_activations) {
	if ( LOG._logger != null ) {
		if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
    		LOG._logger.debug(new StringBuffer("UDFActivator.etherealizing: oid = ").append(new String(oid)).toString());
		}
	}
    // do nothing
  }
  
  
}
