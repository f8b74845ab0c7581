package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptorManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

/** Pieces the naming service loaders (Init, Initialize) share with the server. */
class NamingRefactor {

    /**
     * The factory (and context) a client's "NameService" resolves to: SVCnameroot as
     * "factory[:context]", "*" for any factory. Unset, it is null when SVCnameIOR names the root
     * instead, else "", which leaves "NameService" to the ORB's other initial references.
     */
    static String getSVCnameroot(PropertyManager pm) {
        String nameroot = pm.getString("SVCnameroot");
        if (nameroot == null && pm.getString("SVCnameIOR") == null)
            return "";
        return nameroot;
    }

    /**
     * In a naming server with a slave (vbroker.naming.enableSlave), the POA life-cycle interceptor
     * puts the master's and the slave's addresses into the references the naming POAs create.
     */
    static void registerPOALifeCycleInterceptor(ORB orb, PropertyManager pm, InterceptorManagerControl imc) {
        if (pm.getInt("vbroker.naming.enableSlave", 0) == 0)
            return;
        ((POALifeCycleInterceptorManager) imc.get_manager("POALifeCycle")).add(new NamingServiceLifeCycleInterceptor(orb));
    }
}
