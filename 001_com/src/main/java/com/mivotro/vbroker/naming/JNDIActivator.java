/*
 * A servant activator that wraps the entry a JNDI factory holds for an object id in a
 * NamingContextExtWrapper named "<outer name>/<id>". Failures print a warning to standard error
 * and reach the client as OBJECT_NOT_EXIST. etherealize only writes a debug log line.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

public class JNDIActivator extends ServantActivatorPOA {

    JNDIFactory  innerFact;
    BaseFactory  outerFact;

    /**
     * Static across instances and updated without locking. In this class it is used only in the
     * debug message.
     */
    static int count;

    JNDIActivator(JNDIFactory innerFact, BaseFactory outerFact) {
        this.innerFact = innerFact;
        this.outerFact = outerFact;
    }


    public Servant incarnate(byte[] oid, POA poa) throws ForwardRequest {

        count++;

        String name = outerFact.name() + "/" + new String(oid);
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)){
            LOG._logger.debug
                ("JNDIActivator.incarnate(..): called " + count + " times ");
            LOG._logger.debug
                ("JNDIActivator.incarnate(..): name is " + name);
        }

        try {
          return new NamingContextExtWrapper(name, innerFact.getEntry(oid), outerFact);
        }
        catch (Exception e) {
            // This goes to standard error whatever the logger setting, and the cause itself is
            // dropped.
            System.err.println(" Warning : JNDI incarnation failed for : " + new String(oid));
          throw new OBJECT_NOT_EXIST();
        }
    }

    public void etherealize(byte[] oid, POA poa, Servant servant, boolean cleanup_in_progress, boolean remaining_activations) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        LOG._logger.debug
            ("JNDIActivator.etherealize(..): etherealizing " + new String(oid) + "\n");
    }
}
