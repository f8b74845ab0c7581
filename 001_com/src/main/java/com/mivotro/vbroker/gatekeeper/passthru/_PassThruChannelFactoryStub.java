/*
 * Client-side proxy that performs create as a dynamic invocation request: it marshals the
 * destination and the id as in arguments, invokes, and unmarshals the returned ListenPoint. The
 * helper's narrow gives it the delegate it sends through.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.CORBA.portable.ObjectImpl;
import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.IIOP.ListenPointHelper;

import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;

public class _PassThruChannelFactoryStub extends ObjectImpl implements PassThruChannelFactory {

    public String[] _ids() {
        return __ids;
    }

    public ListenPoint create(ListenPoint listenpoint, int i) {
        try {
            Request request;
            request = _request("create");
            request.set_return_type(ListenPointHelper.type());
            ListenPointHelper.insert(request.add_in_arg(), listenpoint);
            request.add_in_arg().insert_long(i);
            request.invoke();
            // An exception reported in the request environment is cast to SystemException and
            // thrown.
            Exception exception = request.env().exception();
            if(exception != null) {
                throw (SystemException)exception;
            }
            return ListenPointHelper.extract(request.return_value());
        }
        finally {
            // Runs on both success and failure to release the reply.
            _releaseReply(null);
        }
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }
    public static final Class _opsClass;
    private static String __ids[] = {
        "IDL:mivotro.com/gatekeeper/passthru/PassThruChannelFactory:1.0"
    };
    static Class operationsClass;

    static  {
        // The operations class loads when the stub class initialises; if it is absent, loading the
        // stub fails with NoClassDefFoundError.
        _opsClass = operationsClass == null?(operationsClass = loadClass("com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactoryOperations")):operationsClass;
    }
}
