package com.mivotro.vbroker.ServerManager;

import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;

/**
 * The root POA's adapter activator while vbroker.orb.enableServerManager is set: it creates the
 * server manager's POA "p" (user ids, under the root POA's manager) on its first find_POA.
 */
public class ContainerPOAActivator extends org.omg.CORBA.LocalObject implements org.omg.PortableServer.AdapterActivator {
    public boolean unknown_adapter(POA parent, String name) {
        if (!name.equals("p"))
            return false;
        try {
            parent.create_POA(name, parent.the_POAManager(),
                new org.omg.CORBA.Policy[] { parent.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID) });
            return true;
        } catch (org.omg.CORBA.UserException e) {
            return false;
        }
    }
}
