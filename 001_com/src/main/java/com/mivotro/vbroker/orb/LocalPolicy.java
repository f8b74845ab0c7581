package com.mivotro.vbroker.orb;

import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;

/**
 * A policy of a type the host ORB has no factory for (the vendor types 0x56495300..0x564953FF
 * and the relative round-trip/request timeouts 31 and 32), keeping the value it was created
 * with.
 */
class LocalPolicy extends LocalObject implements Policy {

    private final int _type;
    private final Any _value;

    LocalPolicy(int type, Any value) {
        _type = type;
        _value = value;
    }

    public int policy_type() {
        return _type;
    }

    Any value() {
        return _value;
    }

    public Policy copy() {
        return new LocalPolicy(_type, _value);
    }

    public void destroy() {
    }
}
