/*
 * Naming-context factory delegate that wires POAs to activators: registerActivator and
 * registerActivatorForCluster each activate a new servant activator in the base factory's root POA
 * and install it as the servant manager of the given adapter, so that adapter then builds contexts
 * or clusters on demand. create_context pairs a new UDFNamingContext with this factory and the
 * index from getIndexForContext. getEntry and the listing methods return null, and getClusters
 * returns an empty array.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Vector;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.ServantActivatorHelper;

public class UDFFactory implements NamingContextFactoryDelegate
{
  private String      _name;
  private BaseFactory _baseFactory = null;

  public UDFFactory(String name)
  {
    _name = name;
  }

  public void shutdown() {}

  public NamingContextDelegate getNSRootContext()
  {
    return null;
  }

  public synchronized NamingContextDelegate createNSRootContext()
  {
    return null;
  }

  public synchronized Vector remove_stale_contexts()
  {
    return null;
  }

  public synchronized NamingContextDelegate create_context() 
  {
    // Synchronized like getIndexForContext, so the index is read and the context built under one
    // lock on this factory.
    return (new UDFNamingContext(getIndexForContext(), this));
  }

  public NamingContextDelegate getEntry(byte[] oid) throws NotFound
  {
    return null;
  }

  public void recursive_destroy(byte[] oid)
  {
  }

  public org.omg.CORBA.Object[] search(byte[] ctx,
                                       NameComponent rt,
                                       short how,
                                       String constraint)
  {
    return null;
  }

  public String[] list_all_roots()
  {
    return null;
  }

  public synchronized String getIndexForContext()
  {
    return null;
  }

  public synchronized String getIndexForCluster()
  {
    return null;
  }

  public synchronized Cluster[] getClusters(POA rootPOA)
  {
     // An empty array rather than null lets callers loop over the result without a null check.
     return new Cluster[0];
  }

  public void registerActivator(POA adapter, BaseFactory f) 
  {
    if (LOG._logger != null) 
    {
      if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) 
      {
        LOG._logger.debug("UDFFactory.registerActivator: Entering ");
    }
		}
    
    try
    {
      UDFActivator sa = new UDFActivator(this, f);
      // servant_to_reference activates the activator in the root POA and yields its reference,
      // which is narrowed to ServantActivator; the adapter needs the USE_SERVANT_MANAGER policy,
      // otherwise set_servant_manager throws WrongPolicy into the catch below.
      adapter.set_servant_manager(ServantActivatorHelper.narrow(
                                    f.rootPOA().servant_to_reference(sa)));
    }
    catch (Exception e)
    {
      // Failures are printed to standard error and not rethrown, so the caller goes on with no
      // sign that the activator is missing.
      System.err.println (" Error : unable to install in memory activator ");
      e.printStackTrace();
    }

    if (LOG._logger != null) 
    {
      if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) 
      {
        LOG._logger.debug("UDFFactory.registerActivator: Leaving ");
    }
		}
  }

  public void registerActivatorForCluster(POA adapter, BaseFactory f)
  {
    if (LOG._logger != null) 
    {
      if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) 
      {
        LOG._logger.debug("UDFFactory.registerActivatorForCluster: Entering");
    }
		}

    try
    {
      UDFClusterActivator cActivator = new UDFClusterActivator(this, f);
      // Same wiring as registerActivator but with the cluster activator, so servants on this
      // adapter are ClusterImpl instances named by the bare object id.
      adapter.set_servant_manager(ServantActivatorHelper.narrow(
                                    f.rootPOA().servant_to_reference(cActivator)));
    }
    catch (Exception e)
    {
      System.err.println ("Error : Unable to install Cluster UDF activator ");
      e.printStackTrace();
    }

		 
    if (LOG._logger != null) 
    {
      if ( LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ) 
      {
        LOG._logger.debug("UDFFactory.registerActivatorForCluster: Leaving");
    }
		}

  }


  //
  // setBaseFactory
  //
  public void setBaseFactory(BaseFactory bf) 
  {
    _baseFactory = bf;
  }
  
  
  public void storeCriterion(String criterionId, int clusterId) 
  {
    System.out.println("UDFFactory.storeCriterion: not implemented");

  }
  
}
