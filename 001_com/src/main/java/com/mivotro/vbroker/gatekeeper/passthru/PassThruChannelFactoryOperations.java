package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.IIOP.ListenPoint;

public interface PassThruChannelFactoryOperations {
    /**
     * Opens a channel that relays the connection accepted at the returned listen point to
     * destination; id is the local port to listen at (0: any free port).
     */
    ListenPoint create(ListenPoint destination, int id);
}
