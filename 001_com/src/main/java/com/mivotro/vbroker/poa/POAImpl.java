package com.mivotro.vbroker.poa;

import org.omg.PortableServer.POA;

/**
 * The vendor members of a POA, over a POA of the host ORB (which does the POA's work).
 */
public class POAImpl {
    private final POA _poa;

    public POAImpl(POA poa) {
        _poa = poa;
    }

    /** The names of the POAs below the root POA down to this one, each after a "/"; "/" for the root POA. */
    public String the_full_name() {
        String name = "";
        for (POA poa = _poa; poa.the_parent() != null; poa = poa.the_parent())
            name = "/" + poa.the_name() + name;
        return name.length() == 0 ? "/" : name;
    }
}
