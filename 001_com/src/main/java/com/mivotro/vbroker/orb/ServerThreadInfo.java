package com.mivotro.vbroker.orb;

/**
 * What the ORB knows about the request a server thread is serving. This ORB keeps no per-thread
 * tables (see ORB.cleanThreadLocalTable), so instance finds none and callers print "<null>".
 */
public class ServerThreadInfo {
    public static ServerThreadInfo instance(ORB orb) {
        return null;
    }

    public TcpConnectionInfo getConnection() {
        return null;
    }
}
