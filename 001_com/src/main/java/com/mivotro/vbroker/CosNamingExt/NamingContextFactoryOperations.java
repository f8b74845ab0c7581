package com.mivotro.vbroker.CosNamingExt;

/**
 * IDL: interface NamingContextFactory { typedef sequence<CosNaming::NamingContext> NamingContextList;
 * CosNaming::NamingContextExt create_context(); void shutdown(); ClusterManager
 * get_cluster_manager(); void remove_stale_contexts(in string admin_pwd); NamingContextList
 * list_all_roots(in string admin_pwd); };
 */
public interface NamingContextFactoryOperations {
    org.omg.CosNaming.NamingContextExt create_context();

    void shutdown();

    ClusterManager get_cluster_manager();

    void remove_stale_contexts(String timeInterval);

    org.omg.CosNaming.NamingContext[] list_all_roots(String contextType);
}
