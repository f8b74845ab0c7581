package com.mivotro.vbroker.orb;

import com.sun.corba.ee.impl.corba.CORBAObjectImpl;
import com.sun.corba.ee.spi.transport.ContactInfoList;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.Policy;
import org.omg.CORBA.SetOverrideType;

/**
 * The client delegate of the ORB's object references. Beyond the host ORB's own delegate it
 * keeps client-side policy overrides (they are recorded, not enforced), and it lets a stub
 * release a null reply, as DII stubs do in a finally block.
 */
class PolicyClientDelegate extends DelegateImpl {

    private final Map<Integer, Policy> _overrides;
    /** This reference's binding, once its first request has bound it. */
    InterceptorBridge.Managers _binding;

    PolicyClientDelegate(ORB orb, ContactInfoList contactInfoList, Map<Integer, Policy> overrides) {
        super(orb, contactInfoList);
        _overrides = overrides;
    }

    /**
     * A new reference to the same object whose policies are these ones (SET_OVERRIDE) or these
     * added to the present ones (ADD_OVERRIDE).
     */
    public org.omg.CORBA.Object set_policy_override(org.omg.CORBA.Object self, Policy[] policies,
                                                    SetOverrideType setAdd) {
        Map<Integer, Policy> overrides = new HashMap<Integer, Policy>();
        if (setAdd == SetOverrideType.ADD_OVERRIDE) {
            overrides.putAll(_overrides);
        }
        for (int i = 0; policies != null && i < policies.length; i++) {
            overrides.put(policies[i].policy_type(), policies[i]);
        }
        CORBAObjectImpl copy = new CORBAObjectImpl();
        copy._set_delegate(new PolicyClientDelegate(_orb, getContactInfoList(), overrides));
        return copy;
    }

    /** Binds the reference first (the "Bind" interceptors) and lets the request interceptors see self. */
    public org.omg.CORBA.portable.OutputStream request(org.omg.CORBA.Object self, String operation, boolean responseExpected) {
        return _orb._bridge.request(this, self, () -> super.request(self, operation, responseExpected));
    }

    public Policy get_policy(org.omg.CORBA.Object self, int type) {
        Policy policy = _overrides.get(type);
        return policy != null ? policy : super.get_policy(self, type);
    }

    public void releaseReply(org.omg.CORBA.Object self, org.omg.CORBA.portable.InputStream reply) {
        try {
            super.releaseReply(self, reply);
        } catch (EmptyStackException e) {
            // no invocation to release: the request never got a reply
            if (reply != null) {
                throw e;
            }
        }
    }
}
