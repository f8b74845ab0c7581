package com.mivotro.vbroker.interceptor;

/**
 * An ORB plug-in. The ORB creates each class listed in the property vbroker.orb.dynamicLibs when
 * it is initialized, calls init on all of them, then init_complete on all of them, and shutdown
 * when the ORB shuts down.
 */
public interface ServiceLoader {

    void init(org.omg.CORBA.ORB orb);

    void init_complete(org.omg.CORBA.ORB orb);

    void shutdown(org.omg.CORBA.ORB orb);
}
