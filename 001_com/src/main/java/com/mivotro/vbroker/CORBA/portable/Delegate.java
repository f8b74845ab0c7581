package com.mivotro.vbroker.CORBA.portable;

import com.mivotro.vbroker.CORBA.BOA;
import com.mivotro.vbroker.CORBA.BindOptions;
import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORValue;

import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;

/**
 * The extended operations of an object's delegate, which the object forwards with itself as
 * self (a delegate of the ORB's own objects is an org.omg.CORBA.portable.Delegate as well).
 */
public interface Delegate {

    void bind(org.omg.CORBA.Object self);

    BindOptions bind_options(org.omg.CORBA.Object self);

    void bind_options(org.omg.CORBA.Object self, BindOptions options);

    BOA boa(org.omg.CORBA.Object self);

    Policy get_client_policy(org.omg.CORBA.Object self, int type);

    Policy[] get_policy_overrides(org.omg.CORBA.Object self, int[] types);

    IOR ior(org.omg.CORBA.Object self);

    IORValue ior_value(org.omg.CORBA.Object self);

    boolean is_bound(org.omg.CORBA.Object self);

    boolean is_local(org.omg.CORBA.Object self);

    boolean is_persistent(org.omg.CORBA.Object self);

    String repository_id(org.omg.CORBA.Object self);

    org.omg.CORBA.Object resolve_reference(org.omg.CORBA.Object self, String name);

    boolean validate_connection(org.omg.CORBA.Object self, PolicyListHolder policies);
}
