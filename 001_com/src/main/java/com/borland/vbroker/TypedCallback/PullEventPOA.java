/*
 * Skeleton servant for the single operation "pull_typed_event", which takes an object reference
 * and a boolean and returns nothing. An incoming request reaches the instance _invoke, which looks
 * the operation name up in the static table. The first number of the table entry selects the
 * dispatch branch, and the second is handed to the static _invoke. That method unmarshals the
 * arguments, calls the servant and returns an empty reply. An unknown name raises BAD_OPERATION
 * with no minor code, and an unknown index raises minor code 2 with COMPLETED_NO.
 */
package com.borland.vbroker.TypedCallback;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class PullEventPOA extends Servant implements InvokeHandler, PullEventOperations {
    // Type strings for this class and its superclases
    
    private static String[] __ids = { "IDL:borland.com/TypedCallback/PullEvent:1.0"};
    
    /**
     * Maps each operation name to a pair: the branch chosen in the instance _invoke, then the
     * method index passed to the static _invoke.
     */
    private static Dictionary _methods = new Hashtable();
    static {
        _methods.put("pull_typed_event", new int[]{0, 0});
    }
    
    /**
     * Narrows the servant's activated reference to the typed PullEvent interface through the
     * helper.
     */
    public PullEvent _this() { return PullEventHelper.narrow(super._this_object()); }
    public PullEvent _this(ORB orb) {
        return PullEventHelper.narrow(super._this_object(orb));
	}
    /**
     * Returns the same ids for every POA and object id, so the servant always reports the one
     * PullEvent interface.
     */
    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return __ids;
    }
    
    public OutputStream _invoke(String opName, InputStream _is, ResponseHandler handler) {
        int[] method = (int[])_methods.get( opName );
        if( method == null ) {
            throw new BAD_OPERATION();
        }
        
        switch( method[0] ) {
            case 0:
                return _invoke(this, method[1], _is, handler);
                
            default:
                throw new BAD_OPERATION(2,
                                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Static, so the same unmarshalling can drive any PullEventOperations implementation, not only
     * a subclass of this class.
     */
    public static OutputStream
    _invoke(PullEventOperations servant, int method, InputStream _is,
            ResponseHandler handler) {
        org.omg.CORBA.Object _copyobj = null;
        switch( method ) {
            case 0:
                
            org.omg.CORBA.Object arg0;
            boolean arg1;
            
                // Arguments are read in marshalling order, object reference first and then the
                // boolean; swapping these reads would misparse the request.
                _copyobj = _is.read_Object();
                arg0 = _copyobj;
                arg1 = _is.read_boolean();
                servant.pull_typed_event(arg0, arg1);
                
                // The reply is created only after the servant returns, so an exception from the
                // servant escapes before any reply exists; the reply carries no results.
                OutputStream _os = handler.createReply();
                return _os;
                
            default:
                throw new BAD_OPERATION(2,
                                        org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        }
    }
}
