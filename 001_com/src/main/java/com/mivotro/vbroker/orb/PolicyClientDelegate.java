package com.mivotro.vbroker.orb;

import com.sun.corba.ee.spi.misc.ORBConstants;
import com.sun.corba.ee.spi.transport.ContactInfoList;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.Policy;
import org.omg.CORBA.SetOverrideType;

/**
 * The client delegate of the ORB's object references. Beyond the host ORB's own delegate it
 * keeps client-side policy overrides (they are recorded, not enforced), lets a stub release a
 * null reply, as DII stubs do in a finally block, binds a reference before its first request and
 * answers the extended object operations (com.mivotro.vbroker.CORBA.portable.Delegate).
 */
class PolicyClientDelegate extends DelegateImpl implements com.mivotro.vbroker.CORBA.portable.Delegate {

    private final Map<Integer, Policy> _overrides;
    /** This reference's binding, once its first request has bound it. */
    InterceptorBridge.Managers _binding;
    private com.mivotro.vbroker.CORBA.BindOptions _bindOptions;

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
        ObjectImpl copy = new ObjectImpl();
        copy._set_delegate(new PolicyClientDelegate(_orb, getContactInfoList(), overrides));
        return copy;
    }

    /** Binds the reference first (the "Bind" interceptors) and lets the request interceptors see self. */
    public org.omg.CORBA.portable.OutputStream request(org.omg.CORBA.Object self, String operation, boolean responseExpected) {
        return _orb._bridge.request(this, self, () -> super.request(self, operation, responseExpected));
    }

    /**
     * Local while the host ORB would call the servant in place, as it tells its own RMI stubs
     * (Util.isLocal). When _servant_preinvoke found no servant of the stub's type (an RMI tie hands
     * back its target, no java2iiop stub's Operations), the stub's next call goes the remote way.
     */
    public boolean is_local(org.omg.CORBA.Object self) {
        return super.is_local(self) && getContactInfoList().getLocalClientRequestDispatcher().useLocalInvocation(self);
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

    public void bind(org.omg.CORBA.Object self) {
        _orb._bridge.bound(this, self);
    }

    public boolean is_bound(org.omg.CORBA.Object self) {
        synchronized (this) {
            return _binding != null;
        }
    }

    public com.mivotro.vbroker.CORBA.BindOptions bind_options(org.omg.CORBA.Object self) {
        return _bindOptions;
    }

    public void bind_options(org.omg.CORBA.Object self, com.mivotro.vbroker.CORBA.BindOptions options) {
        _bindOptions = options;
    }

    /** The ORB serves objects through POAs: there is no BOA. */
    public com.mivotro.vbroker.CORBA.BOA boa(org.omg.CORBA.Object self) {
        return null;
    }

    public Policy get_client_policy(org.omg.CORBA.Object self, int type) {
        return _overrides.get(type);
    }

    /** The overrides of those types; all of them for none. */
    public Policy[] get_policy_overrides(org.omg.CORBA.Object self, int[] types) {
        java.util.List<Policy> policies = new java.util.ArrayList<Policy>();
        for (Map.Entry<Integer, Policy> e : _overrides.entrySet()) {
            boolean wanted = types.length == 0;
            for (int i = 0; i < types.length; i++) {
                wanted |= types[i] == e.getKey();
            }
            if (wanted) {
                policies.add(e.getValue());
            }
        }
        return policies.toArray(new Policy[policies.size()]);
    }

    public com.mivotro.vbroker.IOP.IOR ior(org.omg.CORBA.Object self) {
        return _orb._bridge.toIOR(self);
    }

    /** Whether the object comes from a PERSISTENT POA. */
    public boolean is_persistent(org.omg.CORBA.Object self) {
        int scid = getContactInfoList().getTargetIOR().getProfile().getObjectKeyTemplate().getSubcontractId();
        return scid >= ORBConstants.FIRST_POA_SCID && !ORBConstants.isTransient(scid);
    }

    public String repository_id(org.omg.CORBA.Object self) {
        return getContactInfoList().getTargetIOR().getTypeId();
    }

    /** Asks the object itself ("_resolve_reference") for the reference of that name. */
    public org.omg.CORBA.Object resolve_reference(org.omg.CORBA.Object self, String name) {
        org.omg.CORBA.portable.InputStream in = null;
        try {
            org.omg.CORBA.portable.OutputStream out = request(self, "_resolve_reference", true);
            out.write_string(name);
            in = invoke(self, out);
            return in.read_Object();
        } catch (org.omg.CORBA.portable.RemarshalException e) {
            return resolve_reference(self, name);
        } catch (org.omg.CORBA.portable.ApplicationException e) {
            throw new org.omg.CORBA.UNKNOWN(e.getId());
        } finally {
            releaseReply(self, in);
        }
    }

    /** Binds the reference and tells whether the object can be reached; no policy is refused. */
    public boolean validate_connection(org.omg.CORBA.Object self, org.omg.CORBA.PolicyListHolder policies) {
        policies.value = new Policy[0];
        try {
            bind(self);
            return !non_existent(self);
        } catch (org.omg.CORBA.SystemException e) {
            return false;
        }
    }
}
