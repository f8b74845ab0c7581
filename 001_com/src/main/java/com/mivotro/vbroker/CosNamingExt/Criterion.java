package com.mivotro.vbroker.CosNamingExt;

/**
 * A selection rule of a cluster, held beside the cluster servant (a local, never remote, object):
 * select picks the member a resolve of the cluster returns; cluster_changed tells it the members
 * changed.
 */
public interface Criterion {
    org.omg.CORBA.Object select() throws Empty;

    void cluster_changed();
}
