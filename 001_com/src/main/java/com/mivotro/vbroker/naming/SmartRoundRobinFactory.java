package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.CriterionFactory;
import com.mivotro.vbroker.CosNamingExt.Empty;

/** The "SmartRoundRobin" criterion: members in turn, checking each for staleness before it is picked. */
public class SmartRoundRobinFactory implements CriterionFactory {
    public Criterion create(Cluster cluster) {
        return new RoundRobin(cluster) {
            public org.omg.CORBA.Object select() throws Empty {
                return select(true);
            }
        };
    }
}
