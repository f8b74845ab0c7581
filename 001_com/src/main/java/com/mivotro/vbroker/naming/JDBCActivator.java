/*
 * A POA servant activator that builds naming-context servants on demand from entries held by a
 * JDBC-backed factory. incarnate wraps the entry for the object id in a NamingContextExtWrapper
 * named after the outer factory, and turns any failure into OBJECT_NOT_EXIST. etherealize only
 * writes debug log lines.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

public class JDBCActivator extends ServantActivatorPOA {

    /**
     * innerFact supplies the stored entry for each object id. outerFact supplies the name prefix
     * and is passed on to each servant.
     */
    JDBCFactory  innerFact;
    BaseFactory  outerFact;

    /**
     * Shared by all instances and incremented without locking. In this class it only feeds the
     * debug message.
     */
    static int count;

    JDBCActivator(JDBCFactory innerFact, BaseFactory outerFact) {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        LOG._logger.debug
            ("JDBCActivator.JDBCActivator: Entering");
        this.innerFact = innerFact;
        this.outerFact = outerFact;
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        LOG._logger.debug
            ("JDBCActivator.JDBCActivator: Exiting");
    }


    public Servant incarnate(byte[] oid, POA poa) throws ForwardRequest {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        LOG._logger.debug
            ("JDBCActivator.incarnate: Entering");

        count++;

        // The object id bytes are decoded with the platform default charset; for example outer
        // name "root" and id "42" give "root/42".
        String name = outerFact.name() + "/" + new String(oid);

        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
          LOG._logger.debug
              ("JDBCActivator.incarnate: Called " + count + " times ");
          LOG._logger.debug
              ("JDBCActivator.incarnate: Name is " + name);
        }


        try {
          NamingContextExtWrapper contextProxy = new NamingContextExtWrapper(name, innerFact.getEntry(oid), outerFact);

          if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
  	    LOG._logger.debug
              ("JDBCActivator.incarnate: Exiting");

  	  return contextProxy;
        }
        catch (Exception e) {
          if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
  	    LOG._logger.debug
              ("JDBCActivator.incarnate: Warning - JDBC incarnation failed for : " +
               new String(oid));

          if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
  	    LOG._logger.debug
              ("JDBCActivator.incarnate: Exiting");

          // The cause is not kept, so the client only learns that the object does not exist.
          throw new OBJECT_NOT_EXIST();

        }
    }

    /**
     * Does no cleanup, only debug logging.
     */
    public void etherealize(byte[] oid, POA poa, Servant servant, boolean cleanup_in_progress,
                            boolean remaining_activations)
    {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
          LOG._logger.debug
              ("JDBCActivator.etherealize: Entering");
          LOG._logger.debug
              ("JDBCActivator.etherealize: Etherealizing " + new String(oid) + "\n");
          LOG._logger.debug
   	      ("JDBCActivator.etherealize: Exiting");
        }
    }
}
