package com.mivotro.vbroker.orb;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManager;

/**
 * Called by services before each create_POA with the policy list they are about to pass; it may
 * replace the list in the holder.
 */
public class POACreationInterceptor {

    /**
     * Drops the empty slots of the list (callers leave a slot null for a policy that is not in
     * force), which the host ORB's create_POA does not accept.
     */
    public void pre_create(POA parent, String name, PolicyListHolder policies, POAManager manager) {
        if (policies.value == null) {
            policies.value = new Policy[0];
            return;
        }
        List<Policy> kept = new ArrayList<Policy>();
        for (int i = 0; i < policies.value.length; i++) {
            if (policies.value[i] != null) {
                kept.add(policies.value[i]);
            }
        }
        if (kept.size() != policies.value.length) {
            policies.value = kept.toArray(new Policy[kept.size()]);
        }
    }
}
