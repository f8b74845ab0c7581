package com.mivotro.vbroker.CosNamingExt;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;

/**
 * IDL: interface ClusterManager { Cluster create_cluster(in string criterion); Cluster
 * find_cluster(in CosNaming::NamingContext ctx, in CosNaming::Name n) raises(ClusterNotFound,
 * CannotProceed, InvalidName); Cluster find_cluster_str(in CosNaming::NamingContext ctx, in string n)
 * raises(...); ClusterSeq clusters(); };
 */
public interface ClusterManagerOperations {
    Cluster create_cluster(String criterion);

    Cluster find_cluster(NamingContext ctx, NameComponent[] n) throws ClusterNotFound, CannotProceed, InvalidName;

    Cluster find_cluster_str(NamingContext ctx, String n) throws ClusterNotFound, CannotProceed, InvalidName;

    Cluster[] clusters();
}
