/*
 * Starts and registers the channel factory service. initialize applies the channel settings from
 * properties and exposes one factory servant through a dedicated POA. main runs the service on its
 * own and publishes the reference as an IOR string. initFactories and elements let code in the
 * same process get the factory, with elements cycling over the registered list.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.gatekeeper.LOG;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdUniquenessPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ServantRetentionPolicyValue;

public class PassThruChannelFactoryServer
{
  /**
   * Property name prefix; e.g. the IOR file name is read from vbroker.gatekeeper.passthru.iorFile.
   */
  private static String prefix = "vbroker.gatekeeper.passthru.";
  /**
   * Stays null until initFactories runs, and elements refuses to work before then.
   */
  private static Object[] factories = null;

  public static void main(String[] args)
  {
    ORB orb = (ORB)org.omg.CORBA.ORB.init(args,null);
    PropertyManager pm = orb.getPropertyManager();
    PassThruChannelFactory channelFactory = PassThruChannelFactoryServer.initialize(orb);
    if (channelFactory == null)
    {
      System.out.println("PassThruChannelFactoryServer failed to initialize.");
      return;
    }
    String iorFileName = pm.getString(prefix+"iorFile","channel.ior");
    try
    {
      FileWriter iorFile = new FileWriter(iorFileName);
      // Writes the stringified reference; if writing fails it is printed to standard output
      // instead so it can still be copied.
      iorFile.write(orb.object_to_string(channelFactory));
      iorFile.close();
    }
    catch (IOException ex)
    {
      System.out.println("Error writing IOR to file" + iorFileName);
      System.out.println(orb.object_to_string(channelFactory));
    }
    System.out.println("PassThruChannelFactoryServer is ready.");
    // Blocks here serving requests.
    orb.run();
  }

  private static PassThruChannelFactory initialize(ORB orb)
  {
    PropertyManager pm = orb.getPropertyManager();
    // Defaults when the properties are absent: 16384-byte blocks, a 2000 ms stream timeout and a
    // 300000 ms (five minute) accept timeout.
    PassThruChannel.configure(
      pm.getInt(prefix+"blockSize",16384),
      pm.getInt(prefix+"streamTimeout",2000),
      pm.getInt(prefix+"connectionTimeout",300000)
    );
    try
    {
      POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
      // With USE_DEFAULT_SERVANT, MULTIPLE_ID and NON_RETAIN, the one servant set below handles
      // every request without an active object map; a second call on the same ORB fails here with
      // AdapterAlreadyExists and so returns null.
      POA ptmPOA = poa.create_POA("PT",null,
        new Policy[]
        {
          poa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT),
          poa.create_request_processing_policy(
            RequestProcessingPolicyValue.USE_DEFAULT_SERVANT
          ),
          poa.create_id_uniqueness_policy(
            IdUniquenessPolicyValue.MULTIPLE_ID
          ),
          poa.create_servant_retention_policy(
            ServantRetentionPolicyValue.NON_RETAIN
          )
        }
      );
      PassThruChannelFactoryImpl factoryImpl = new PassThruChannelFactoryImpl();
      ptmPOA.set_servant(factoryImpl);
      byte[] id = "ptfact".getBytes();
      // A fixed object id under a PERSISTENT POA gives the reference the same object id on every
      // run.
      org.omg.CORBA.Object ref = ptmPOA.create_reference_with_id(
              id,
              PassThruChannelFactoryHelper.id());
      // The POA holds incoming requests until its manager is activated.
      ptmPOA.the_POAManager().activate();
      return PassThruChannelFactoryHelper.narrow(ref);
    }
    catch (InvalidName   ex)
    {
      ex.printStackTrace();
    }
    catch (AdapterAlreadyExists ex)
    {
      ex.printStackTrace();
    }
    catch (InvalidPolicy ex)
    {
      ex.printStackTrace();
    }
    catch (WrongPolicy ex)
    {
      ex.printStackTrace();
    }
    catch (AdapterInactive ex)
    {
      ex.printStackTrace();
    }
    // Each POA setup exception is printed and turned into a null result.
    return null;
  }

  public static void initFactories(ORB orb)
  {
    PropertyManager pm = orb.getPropertyManager();
    if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
      LOG._logger.info("","Initializing passthru factories");
    // Holds exactly one factory here.
    factories = new Object[1];
    factories[0]=  PassThruChannelFactoryServer.initialize(orb);
    if(factories[0]==null)
    {
      throw new org.omg.CORBA.INTERNAL("null factory registered");
    }
  }

  public static Enumeration elements()
  {
    if(factories==null)
    {
      throw new org.omg.CORBA.INTERNAL(
        "PassThruChannelFactory list not initialized");
    }
    // endless round-robin over the registered factories
    return new Enumeration()
        {
          int next = 0;
          public boolean hasMoreElements()
          {
            return true;
          }
          public Object nextElement()
          {
            if(next==factories.length) next=0;
            return factories[next++];
          }
        };
  }
}
