/*
 * Declares the client-side hooks a delegate receives per request. ClientInterceptorImpl calls
 * prepare_request before marshalling, with a holder the delegate may fill with a new header, then
 * send_request with the output stream. After the reply it calls send_request_succeeded and then
 * receive_reply; exception_occurred gets a status code and the Environment.
 */
package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.GIOP.ReplyHeader;
import com.mivotro.vbroker.GIOP.RequestHeader;
import com.mivotro.vbroker.GIOP.RequestHeaderHolder;
import com.mivotro.vbroker.interceptor.Closure;

import org.omg.CORBA.Environment;

public interface ClientInterceptorDelegate
    extends org.omg.CORBA.portable.IDLEntity {
    void prepare_request(RequestHeaderHolder hdr, Closure args);

    OutputStream send_request(RequestHeader hdr, OutputStream output, Closure args);

    void send_request_succeeded(RequestHeader hdr, Closure args);

    void send_request_failed(RequestHeader hdr, Environment env, Closure args);

    void receive_reply_failed(int status, Environment env, Closure args);

    InputStream receive_reply(ReplyHeader hdr, InputStream input, Environment env, Closure args);

    void exception_occurred(int status, Environment env, Closure args);

}
