package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.IOP.IORValueHolder;

import org.omg.PortableServer.POA;

/**
 * Told each time a POA makes an object reference; it may change the reference's IOR in the
 * holder. Added to a POA's "IORCreation" manager (see POALifeCycleInterceptor.create).
 */
public interface IORCreationInterceptor {

    void create(POA poa, IORValueHolder ior);
}
