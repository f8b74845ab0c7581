package com.mivotro.vbroker.CosNamingExt;

/** Makes the Criterion of a cluster; registered by name with the CriterionManager. */
public interface CriterionFactory {
    Criterion create(Cluster cluster);
}
