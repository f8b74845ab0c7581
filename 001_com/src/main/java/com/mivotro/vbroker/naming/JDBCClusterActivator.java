/*
 * A servant activator for clusters stored through a JDBC factory. incarnate parses the object id
 * as a decimal cluster id and builds a ClusterImpl from the stored entry. Then, in one transaction
 * on a pooled connection, it reads the cluster's criterion id and attaches the matching criterion
 * to the cluster. etherealize removes the cluster's criterion from ClusterCache by cluster id.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.util.VBLogLevel;

import java.sql.Connection;
import java.sql.ResultSet;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivatorPOA;

public class JDBCClusterActivator extends ServantActivatorPOA {

    JDBCFactory  innerFact;
    BaseFactory  outerFact;

    JDBCClusterActivator(JDBCFactory innerFact, BaseFactory outerFact) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
          LOG._logger.debug
            ("JDBCClusterActivator.JDBCClusterActivator: Entering");
        this.innerFact = innerFact;
        this.outerFact = outerFact;
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
          LOG._logger.debug
            ("JDBCClusterActivator.JDBCClusterActivator: Exiting");
    }


    public Servant incarnate(byte[] oid, POA poa) throws ForwardRequest {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug
              ("JDBCClusterActivator.incarnate: Entering");

        String tmpId = new String(oid);
        // This runs outside the try, so an id that is not a number escapes as
        // NumberFormatException rather than OBJECT_NOT_EXIST. For example, id bytes "17" give
        // cluster 17.
        int clusterId = Integer.parseInt(tmpId);

        String name = outerFact.name() + "/" + tmpId;
        String nameCriterion = outerFact.name() + "_crit/" + tmpId;

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
          LOG._logger.debug
            ("JDBCClusterActivator.incarnate: Name is " + name);

        ClusterImpl cluster = null;

        try {
            cluster = new ClusterImpl(clusterId, name, innerFact.getEntry(oid),outerFact);
            // idx selects both the pooled connection and its row of prepared statements, so the
            // two must stay aligned.
            int idx = innerFact._conn.getIdx();
            Connection[] connArr = innerFact._conn.getConnectionPool();

            // Locking the connection keeps other users of it and of its statements out while
            // auto-commit is off.
            synchronized(connArr[idx]) {
              try {
                    // With auto-commit off, the criterion query runs in one transaction that is
                    // committed below.
                    connArr[idx].setAutoCommit(false);

                    connArr[idx].setTransactionIsolation(Schema.ISOLATIONLEVEL);

                    int criterionID = 0;

                    // Statement 7 for this connection takes the cluster id and returns the
                    // criterion id in column 1. If no row comes back the id stays 0, so entry 0 of
                    // CRITERION_NAME_MAP is used.
                    PreparedStatements.psArray[idx][7].setInt(1, clusterId);
                    ResultSet rs = PreparedStatements.psArray[idx][7].executeQuery();

                    if( rs.next() )
                      criterionID = rs.getInt(1);

                    rs.close();

                    // The reference uses the same object id in the cluster POA, so the criterion
                    // is created for the cluster this servant will serve.
                    Cluster cl = ClusterHelper.narrow( outerFact.clusterPOA().create_reference_with_id(oid, "IDL:omg.org/CosNamingExt/Cluster:1.0") );

                    cluster.setCriterion( outerFact.criterionManager().get_criterion( Schema.CRITERION_NAME_MAP[criterionID] ).create(cl) );

                    connArr[idx].commit();
                    // Auto-commit is restored because later callers share the connection.
                    connArr[idx].setAutoCommit(true);
                }
                catch(Exception e) {
                    try {
                        connArr[idx].rollback();
                    } catch (Exception re) {
                    }
                    try {
                        connArr[idx].setAutoCommit(true);
                    } catch (Exception ae) {
                    }
                    throw e;
                }
            }
        }
        catch (NotFound ex) {
            throw new OBJECT_NOT_EXIST("ClusterNotFound");
        }
        catch (Exception e) {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug
                ("JDBCClusterActivator.incarnate: JDBC Cluster incarnation failed for : " + new String(oid));

            throw new OBJECT_NOT_EXIST();
        }

        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug
              ("JDBCClusterActivator.incarnate: Exiting");

        return cluster;
    }

    public void etherealize(byte[] oid, POA poa, Servant servant, boolean cleanup_in_progress,
                            boolean remaining_activations)
    {
        if ( LOG._logger != null &&  LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG) ){
            LOG._logger.debug
                ("JDBCClusterActivator.etherealize: Entering");
            LOG._logger.debug
                ("JDBCClusterActivator.etherealize: Oid is " + new String(oid) + "\n");
            LOG._logger.debug
                ("JDBCClusterActivator.etherealize: Exiting");
        }

        // The cast assumes the servant came from incarnate, and its cluster id selects the
        // criterion to unregister.
        ClusterImpl ci = (ClusterImpl)servant;
        ClusterCache.instance().unregisterClusterCriterion( ci.getId() );
    }
}
