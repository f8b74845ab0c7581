package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;

import org.omg.CORBA.ORB;

/**
 * The naming server's entry in the ORB's server manager, which manages a server remotely through
 * its properties when vbroker.orb.enableServerManager is set. This build has no server-manager
 * container (its IDL is not among the files), so with the property set the naming server says so
 * and runs unmanaged; the factory it would expose is kept.
 */
class ServerManager {
    private final ExtendedNamingContextFactory _factory;

    ServerManager(ORB orb, ExtendedNamingContextFactory factory) {
        _factory = factory;
        if (((com.mivotro.vbroker.orb.ORB) orb).getPropertyManager().getBoolean("vbroker.orb.enableServerManager", false))
            System.err.println("The naming service runs without a server manager: none is available in this build.");
    }
}
