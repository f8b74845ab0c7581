package com.mivotro.vbroker.gatekeeper.manager;

import com.mivotro.vbroker.ServerManager.ContainerPOA;

/**
 * The gatekeeper's container in the server manager, served on the server manager's POA "p" under
 * the object id "GateKeeper-" and the gatekeeper's name. The container's operations and the
 * gatekeeper core they would manage are not among the files, so it offers none of its own.
 */
class GateKeeperManager extends ContainerPOA {
    GateKeeperManager(com.mivotro.vbroker.orb.ORB orb) {
    }
}
