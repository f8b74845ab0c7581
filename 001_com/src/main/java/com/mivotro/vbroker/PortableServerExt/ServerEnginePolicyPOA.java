/*
 * Acts as the server-side skeleton for a ServerEnginePolicy object, whose value is a sequence of
 * strings. Incoming requests reach the instance _invoke, which resolves the name via _methods. The
 * value read is answered by the static _invoke, while policy_type, copy and destroy go by index to
 * PolicyPOA._invoke. Concrete servants supply the abstract methods, and _this narrows the
 * activated reference to ServerEnginePolicy.
 */
package com.mivotro.vbroker.PortableServerExt;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyPOA;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.Servant;

/**
 * POA implementation base for ServerEnginePolicy. You are not supposed to
 * instantiate this class directly; rather you should define a servant
 * inheriting from it.
 */
public abstract class ServerEnginePolicyPOA  extends Servant
	implements InvokeHandler, ServerEnginePolicyOperations
{
    // Type-specific CORBA::Object operations
    public ServerEnginePolicy _this() 
    {
	return ServerEnginePolicyHelper.narrow(super._this_object());
    }

    public ServerEnginePolicy _this(ORB orb) 
    {
	return ServerEnginePolicyHelper.narrow(super._this_object(orb));
    }

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] oid)
    {
	return __ids;
    }

    private static String[] __ids =
    {
	"IDL:mivotro.com/PortableServerExt/ServerEnginePolicy:1.0",
	    "IDL:omg.org/CORBA/Policy:1.0"
    };

    /**
     * Values are {dispatcher, case}: dispatcher 0 means the static _invoke in this class, and 1
     * means PolicyPOA._invoke. "_get_value" is the request name for reading the value attribute.
     */
    private static Dictionary _methods = new Hashtable();
    static
    {
	_methods.put("_get_value", new int[] {0, 0});
	_methods.put("_get_policy_type", new int[] {1, 0});
	_methods.put("copy", new int[] {1, 1});
	_methods.put("destroy", new int[] {1, 2});
    }

    public org.omg.CORBA.portable.OutputStream _invoke(String method, 
		   				org.omg.CORBA.portable.InputStream _input, 
		   				ResponseHandler handler)
    {
	final int[] s = (int[]) _methods.get(method);
	// Any operation not listed in _methods ends with BAD_OPERATION.
	if (s == null)
	    throw new org.omg.CORBA.BAD_OPERATION();
	switch (s[0])
	{
	case 0: return _invoke(this, s[1], _input, handler);
	case 1: return PolicyPOA._invoke(this, s[1], _input, handler);
	}
	throw new org.omg.CORBA.BAD_OPERATION();
    }

    public static org.omg.CORBA.portable.OutputStream _invoke(ServerEnginePolicyOperations target,
	                   				    int method,
	                   				    org.omg.CORBA.portable.InputStream _input,
	                   				    ResponseHandler handler)
    {
	org.omg.CORBA.portable.OutputStream out = null;
	// Case 0 takes no input arguments. It writes the returned array as a CORBA string sequence
	// using StringSequenceHelper, which puts the element count first and then each string.
	switch (method)
	{
    /**
     * Gets the policy value.
     */
	case 0 /* op_value */ :
	{
			String[] ret = target.value();
			
			out = handler.createReply();
			org.omg.CORBA.StringSequenceHelper.write(out, ret);
		break;
	}
	default: throw new org.omg.CORBA.BAD_OPERATION();
	}
	return out;
    }
    public abstract String[] value();
    public abstract void destroy();
    public abstract int policy_type();
    public abstract Policy copy();
}
