/*
 * Server-side base for InvocationPolicy servants: it turns an incoming request's operation name
 * into a call on the subclass's methods and writes the reply. The static _methods table maps each
 * operation name to a pair {interface, operation index}. _invoke looks up that pair. It handles
 * interface 0 itself through the static _invoke, and hands interface 1 (the inherited CORBA Policy
 * operations) to PolicyPOA._invoke. Subclasses supply ipv and the Policy operations through
 * InvocationPolicyOperations.
 */
package org.omg.CosTransactions;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.PolicyPOA;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class InvocationPolicyPOA extends Servant
    implements InvokeHandler, InvocationPolicyOperations
  
{
    public InvocationPolicy _this()
      
    {
        // _this_object activates or finds this servant's reference, and narrow gives it the typed
        // InvocationPolicy view.
        return InvocationPolicyHelper.narrow(super._this_object());
    } 

    public InvocationPolicy _this(ORB orb)
      
    {
        return InvocationPolicyHelper.narrow(super._this_object(orb));
    } 

    public String[] _all_interfaces(POA poa, byte oid[])
      
    {
        // The same list is returned for every POA and object id, most-derived interface first,
        // followed by the Policy base interface.
        return __ids;
    } 

    public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler)
      
    {
        OutputStream out = null;
        int _method_type[] = (int[])_methods.get(method);
        // Names missing from the table, such as a misspelled operation, are refused with
        // BAD_OPERATION before any arguments are read.
        if(_method_type == null)
             throw new BAD_OPERATION();
        // first entry selects the interface, second the operation within it
        switch(_method_type[0])
        {
        case 0:
            out = _invoke(((InvocationPolicyOperations) (this)), _method_type[1], _input, handler);
            break;
        case 1:
            // Policy operations are run by the base Policy skeleton, using the second table entry
            // as its own index; for example, "destroy" maps to {1, 2}.
            out = PolicyPOA._invoke(this, _method_type[1], _input, handler);
            break;
        default:
            throw new BAD_OPERATION(2, CompletionStatus.COMPLETED_NO);
        }
        return out;
    } 

    /**
     * Static, so the same dispatch works for any InvocationPolicyOperations target, not only
     * subclasses of this class.
     */
    public static OutputStream _invoke(InvocationPolicyOperations target, int method_id, InputStream _input, ResponseHandler handler)
      
    {
        Object _exception = null;
        OutputStream out = null;
        switch(method_id)
        {
        case 0:
            short _result = target.ipv();
            out = handler.createReply();
            // ipv is an IDL unsigned short held in a Java short. write_ushort sends its 16 bits
            // unchanged, so a value of -1 goes out as 65535.
            out.write_ushort(_result);
            break;
        default:
            throw new BAD_OPERATION(2, CompletionStatus.COMPLETED_NO);
        }
        return out;
    } 

    /**
     * Repository ids this servant reports as supported.
     */
    private static String __ids[] = {
        "IDL:omg.org/CosTransactions/InvocationPolicy:1.0", "IDL:omg.org/CORBA/Policy:1.0"
    };
    private static Dictionary _methods;

    static 
    {
        _methods = new Hashtable();
        // Reading the ipv attribute arrives as the operation "_get_ipv", which is entry {0, 0} and
        // so reaches case 0 of the static _invoke.
        _methods.put("_get_ipv", new int[] {
            0, 0
        });
        _methods.put("_get_policy_type", new int[] {
            1, 0
        });
        _methods.put("copy", new int[] {
            1, 1
        });
        _methods.put("destroy", new int[] {
            1, 2
        });
    }
}
