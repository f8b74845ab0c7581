package com.mivotro.vbroker.orb;

import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * The ORB that the no-argument ORB.init() returns. It makes only the standard factory objects
 * itself and hands resolve_initial_references to the full ORB initialized last (and not shut
 * down), so code holding the singleton reaches the same services.
 */
public class ORBSingleton extends com.sun.corba.ee.impl.orb.ORBSingleton {

    public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
        ORB orb = ORB.lastORB();
        if (orb == null) {
            return super.resolve_initial_references(name);
        }
        return orb.resolve_initial_references(name);
    }
}
