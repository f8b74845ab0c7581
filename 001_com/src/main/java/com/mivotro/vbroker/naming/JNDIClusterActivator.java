/*
 * A servant activator for clusters kept by a JNDI factory. incarnate parses the object id as a
 * decimal cluster id and returns a ClusterImpl built from the stored entry, without the criterion
 * lookup that JDBCClusterActivator performs. etherealize removes the cluster's criterion from
 * ClusterCache by id.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

public class JNDIClusterActivator extends ServantActivatorPOA {

    JNDIFactory  innerFact;
    BaseFactory  outerFact;

    static int count;

    JNDIClusterActivator(JNDIFactory innerFact, BaseFactory outerFact) {
        this.innerFact = innerFact;
        this.outerFact = outerFact;
    }


    public Servant incarnate(byte[] oid, POA poa) throws ForwardRequest {

        count++;

        String tmpId = new String(oid);
        // An id that is not a number throws NumberFormatException here, outside the try, so it is
        // not turned into OBJECT_NOT_EXIST.
        int clusterId = Integer.parseInt(tmpId);

        String name = outerFact.name() + "/" + tmpId;
        String nameCriterion = outerFact.name() + "_crit/" + tmpId;

        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)){
            LOG._logger.debug
                ("JNDIClusterActivator.incarnate(..): called " + count + " times ");
            LOG._logger.debug
                ("JNDIClusterActivator.incarnate(..): name is " + name);
        }

        try {
            return new ClusterImpl(clusterId, name, innerFact.getEntry(oid), outerFact);
        }
        catch (Exception e) {
            // Any failure building the servant prints a warning to standard error and reaches the
            // client as OBJECT_NOT_EXIST.
            System.err.println(" Warning : JNDI incarnation failed for : " + new String(oid));
          throw new OBJECT_NOT_EXIST();
        }
    }

    public void etherealize(byte[] oid, POA poa, Servant servant, boolean cleanup_in_progress, boolean remaining_activations) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        LOG._logger.debug
            ("JNDIClusterActivator.incarnate(..): oid is " + new String(oid) + "\n");

        // The cast assumes the servant is a ClusterImpl created by incarnate.
        ClusterImpl ci = (ClusterImpl)servant;
        ClusterCache.instance().unregisterClusterCriterion( ci.getId() );
    }
}
