/*
 * Adapts any BindSupportPolicyOperations object into a servant by forwarding each operation to the
 * object held in _delegate, so the implementation need not extend the skeleton itself. The
 * delegate can be replaced through _delegate(delegate), and every later call goes to the new one.
 */
package com.mivotro.vbroker.PortableServerExt;

import org.omg.CORBA.Policy;

public class BindSupportPolicyPOATie
	extends BindSupportPolicyPOA 
{
    // Attributes
    private BindSupportPolicyOperations _delegate;

    private org.omg.PortableServer.POA _poa;

    // Constructors
    public BindSupportPolicyPOATie(BindSupportPolicyOperations delegate)
    {
	super();
	_delegate = delegate;
    }

    public BindSupportPolicyPOATie(BindSupportPolicyOperations delegate, org.omg.PortableServer.POA poa)
    {
	super();
	_delegate = delegate;
	_poa = poa;
    }

    public BindSupportPolicyOperations _delegate()
    {
	return _delegate;
    }

    public void _delegate(BindSupportPolicyOperations delegate)
    {
	_delegate = delegate;
    }

    /**
     * A POA passed to the constructor takes precedence; otherwise the Servant default applies.
     */
    public org.omg.PortableServer.POA _default_POA()
    {
	if (_poa != null)
	    return _poa;
	else
	    return super._default_POA();
    }

    // Operations

    /**
     * Returns the type of this policy.
     */
    public int policy_type()
    {
		return _delegate.policy_type();
	
	}

    /**
     * Create another reference to this policy.
     */
    public Policy copy()
    {
		return _delegate.copy();
	
	}

    /**
     * Destroy this policy.
     */
    public void destroy()
    {
		_delegate.destroy();
	
	}
    public BindSupportPolicyValue value()
    {
		return _delegate.value();
	}
}
