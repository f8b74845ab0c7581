package com.mivotro.vbroker.orb;

/** The TCP connection a request came in on, printed as its two ends. */
public class TcpConnectionInfo {
    private final String _description;

    public TcpConnectionInfo(String description) {
        _description = description;
    }

    public String toString() {
        return _description;
    }
}
