/*
 * Servant activator for cluster objects: on first request it fetches the entry for the object id
 * from the UDF factory and wraps it in a ClusterImpl, and etherealize only logs.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

public class UDFClusterActivator extends ServantActivatorPOA 
{
  UDFFactory  innerFact;
  BaseFactory           outerFact;

  UDFClusterActivator(UDFFactory udff, BaseFactory f) 
  {
    innerFact = udff;
    outerFact = f;
  }

  /**
   * Unlike UDFActivator, the name is the bare object id with no factory-name prefix. Any Exception
   * while looking up or building becomes OBJECT_NOT_EXIST, and the failure is logged only at DEBUG
   * level.
   */
  public Servant incarnate(byte[] oid, POA adapter) throws ForwardRequest {
	  String name = new String(oid);
	  	if ( LOG._logger != null ) {
    		if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
      			LOG._logger.debug(new StringBuffer("UDFClusterActivator.incarnate: name = ").append(name).toString());
    		}
	 	 }

    Servant obj = null;
    try
    {
      obj = new ClusterImpl(name, 
			    innerFact.getEntry(oid),
			    outerFact );
    }
    catch (Exception e)
    {
  	  	if ( LOG._logger != null ) {
    		if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
      			LOG._logger.debug( new StringBuffer(" Warning : UDF Cluster incarnation failed for : ").append(new String(oid)).toString());
    		}
	 	}
      throw new OBJECT_NOT_EXIST();
    }

    return obj;
    
  }
  
  /**
   * Both flags are ignored; the method only logs the id.
   */
  public void etherealize( byte[] oid,
                           POA adapter,
                           Servant servant,
                           boolean cleanup_in_progress,
                           boolean remaining_activations) {
  	if ( LOG._logger != null ) {
		if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) {
    		LOG._logger.debug(new StringBuffer("UDFClusterActivator.etherealizing: oid = ").append(new String(oid)).toString());
		}
	}
    // do nothing
  }

}
