/*
 * Gives a dynamic servant the broker's extended object operations. It keeps an object name and a
 * list of repository ids itself. Every other concrete method casts the delegate from
 * _get_delegate() to this package's Delegate and forwards the call with this servant as the first
 * argument. Subclasses must supply _set_policy_overrides.
 */
package com.mivotro.vbroker.CORBA.portable;

import com.mivotro.vbroker.CORBA.BOA;
import com.mivotro.vbroker.CORBA.BindOptions;
import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORValue;

import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;
import org.omg.CORBA.SetOverrideType;

public abstract class DynamicImplementation extends org.omg.CORBA.DynamicImplementation implements com.mivotro.vbroker.CORBA.Object {
    private String[] _ids;
    private String _object_name;

    /**
     * Leaves the name and the id list null, so _object_name() and _ids() return null.
     */
    public DynamicImplementation() {
    }

    /**
     * Wraps the single id in a one-element array, so _ids() returns an array whenever this
     * constructor is used.
     */
    protected DynamicImplementation(String object_name, String id) {
        _object_name = object_name;
        _ids = new String[1];
        _ids[0] = id;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show through _ids().
     */
    protected DynamicImplementation(String object_name, String[] ids) {
        _object_name = object_name;
        _ids = ids;
    }


    // public methods

    public void _bind() {
        ((Delegate)_get_delegate()).bind(this);
    }

    /**
     * Each forwarding method throws ClassCastException if the delegate is not this package's
     * Delegate.
     */
    public BindOptions _bind_options() {
        return ((Delegate)_get_delegate()).bind_options(this);
    }

    public void _bind_options(BindOptions badat) {
        ((Delegate)_get_delegate()).bind_options(this, badat);
    }

    public BOA _boa() {
        return ((Delegate)_get_delegate()).boa(this);
    }

    public Policy _get_client_policy(int type) {
        return ((Delegate)_get_delegate()).get_client_policy(this, type);
    }

    public Policy[] _get_policy_overrides(int[] ts) {
        return ((Delegate)_get_delegate()).get_policy_overrides(this, ts);
    }

    public String[] _ids() {
        return _ids;
    }

    public IOR _ior() {
        return ((Delegate)_get_delegate()).ior(this);
    }

    public IORValue _ior_value() {
        return ((Delegate)_get_delegate()).ior_value(this);
    }

    public boolean _is_bound() {
        return ((Delegate)_get_delegate()).is_bound(this);
    }

    public boolean _is_persistent() {
        return ((Delegate)_get_delegate()).is_persistent(this);
    }

    /**
     * Inverts the delegate's is_local answer, so a local servant reports false.
     */
    public boolean _is_remote() {
        return !((Delegate)_get_delegate()).is_local(this);
    }

    public String _object_name() {
        return _object_name;
    }

    public String _repository_id() {
        return ((Delegate)_get_delegate()).repository_id(this);
    }

    public org.omg.CORBA.Object _resolve_reference(String name) {
        return ((Delegate)_get_delegate()).resolve_reference(this, name);
    }

    public abstract org.omg.CORBA.Object _set_policy_overrides(Policy[] policies, SetOverrideType set_add);

    public boolean _validate_connection(PolicyListHolder maybe) {
        return ((Delegate)_get_delegate()).validate_connection(this, maybe);
    }
}
