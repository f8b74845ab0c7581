/*
 * Client request interceptor that attaches one service context, with a fixed id and empty data, to
 * each outgoing request in send_request. Every other interception point does nothing. The context
 * object is built on first use and kept in a static field, so all instances share it.
 */
package com.mivotro.vbroker.gatekeeper.orb;

import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.ORBInitInfo;

/**
 * Client request interceptor that adds the connection
 * multiplexing service context to outgoing requests.
 */
public class ConnMultiplexClientReqInterceptor
        extends LocalObject implements ClientRequestInterceptor {
    private ORB _orb;
    /**
     * Static, so every interceptor instance and every request reuses the same context object.
     */
    private static ServiceContext _sc;

    public ConnMultiplexClientReqInterceptor(ORBInitInfo info) {
        // Requires info to be an ORBInitInfoExt; any other ORBInitInfo makes this cast throw
        // ClassCastException.
        _orb = (ORB) (((ORBInitInfoExt) info).orb());
    }

    public String name() {
        return "ConnMultiplexClientReqInterceptor";
    }

    public void destroy() {
        if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            _orb._logger.debug("ConnMultiplexClientReqInterceptor unloaded");
    }

    public void send_request(ClientRequestInfo ri) throws ForwardRequest {
        if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            _orb._logger.debug("Entered ConnMultiplexClientReqInterceptor." +
                    "send_request" + "with id " + ri.request_id() +
                    " send_request => " + ri.operation() +
                    ": target = " + ri.target());
        // add the connection multiplexing service context to the request
        try {
            // With replace set to false, a request that already carries a context with this id
            // raises BAD_INV_ORDER. The exception is only logged, and the request goes on with its
            // existing context.
            ri.add_request_service_context(getConnMultiplexSC(), false);
        }
        catch (BAD_INV_ORDER e) {
            if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                _orb._logger.debug("send_request: VISConnMultiplex service " +
                        "context already exists!", e);
        }
    }

    public void send_poll(ClientRequestInfo ri) {
    }

    public void receive_reply(ClientRequestInfo ri) {
    }

    public void receive_exception(ClientRequestInfo ri) throws ForwardRequest {
    }

    public void receive_other(ClientRequestInfo ri) throws ForwardRequest {
    }

    /**
     * Built on the first call with a zero-length data array and returned on every later call.
     */
    private static ServiceContext getConnMultiplexSC() {
        if (_sc == null)
            _sc = new ServiceContext(1447645964, new byte[0]);
        return _sc;
    }
}
