/*
 * Produces the criterion that picks a cluster's members in turn, as a plain RoundRobin over that
 * cluster.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.CriterionFactory;

/** The "RoundRobin" criterion: members in turn. */
public class RoundRobinFactory implements CriterionFactory {
    /**
     * Each call returns a new RoundRobin for the given cluster; this factory keeps no state
     * between calls.
     */
    public Criterion create(Cluster cluster) {
        return new RoundRobin(cluster);
    }
}
