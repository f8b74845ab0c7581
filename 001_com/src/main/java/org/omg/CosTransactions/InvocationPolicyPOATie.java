/*
 * Lets a class that implements InvocationPolicyOperations, without extending the POA base, act as
 * an InvocationPolicy servant. Each operation is forwarded to the held delegate. A POA passed to
 * the constructor overrides the default POA used for activation.
 */
package org.omg.CosTransactions;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.POA;

public class InvocationPolicyPOATie extends InvocationPolicyPOA
  
{
    // Constructors
    public InvocationPolicyPOATie(InvocationPolicyOperations delegate)
      
    {
        // Without a POA, _default_POA falls back to the inherited default.
        _delegate = delegate;
    } 

    public InvocationPolicyPOATie(InvocationPolicyOperations delegate, POA poa)
      
    {
        _delegate = delegate;
        _poa = poa;
    } 

    public InvocationPolicyOperations _delegate()
      
    {
        return _delegate;
    } 

    public void _delegate(InvocationPolicyOperations delegate)
      
    {
        // Replaces the target for later calls. A null delegate causes a NullPointerException on
        // the next forwarded call.
        _delegate = delegate;
    } 

    public POA _default_POA()
      
    {
        // A POA given at construction takes precedence over the servant's usual default POA.
        if(_poa != null)
            return _poa;
        else
            return super._default_POA();
    } 

    public short ipv()
      
    {
        return _delegate.ipv();
    } 

    public void destroy()
      
    {
        _delegate.destroy();
    } 

    public Policy copy()
      
    {
        return _delegate.copy();
    } 

    public int policy_type()
      
    {
        return _delegate.policy_type();
    } 

    private InvocationPolicyOperations _delegate;
    private POA _poa;
}
