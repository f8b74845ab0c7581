package com.mivotro.vbroker.rmi.CORBA;

import com.mivotro.vbroker.Logging.core.LogFactoryImpl;
import com.mivotro.vbroker.util.VBLogger;

/**
 * The javax.rmi.CORBA.UtilDelegate of this ORB (system property javax.rmi.CORBA.UtilClass). The
 * RMI-IIOP work (ties of exported objects, marshalling, class loading, exception mapping) is the
 * host ORB's; this adds what PortableRemoteObjectImpl asks of it.
 */
public class UtilImpl extends com.sun.corba.ee.impl.javax.rmi.CORBA.Util {

    /** The RMI logger (vbroker.rmi.debug, vbroker.rmi.warn); null while RMI tracing is off. */
    public static VBLogger _logger = new LogFactoryImpl().getLogger("rmi");

    /** Whether c is an RMI/IDL remote interface. */
    public static boolean isRemoteInterface(Class c) {
        return new com.sun.corba.ee.impl.presentation.rmi.IDLTypesUtil().isRemoteInterface(c);
    }

    /** The ORB objects are exported on: the ORB initialized last and not shut down, or null. */
    public static org.omg.CORBA.ORB orb() {
        return com.mivotro.vbroker.orb.ORB.lastORB();
    }
}
