/*
 * Declares the server-side hooks a delegate receives. They cover locating an object by its key,
 * receiving a request, preparing and sending the reply, reporting failures and exceptions,
 * completing a request, and shutdown with a reason. Several calls take CORBA holder objects,
 * through which the implementation can hand a changed value back to the caller.
 */
package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.GIOP.ReplyHeader;
import com.mivotro.vbroker.GIOP.ReplyHeaderHolder;
import com.mivotro.vbroker.GIOP.RequestHeader;
import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORHolder;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.migration.ServerInterceptorDelegatePackage.ShutdownReason;

import org.omg.CORBA.Environment;

public interface ServerInterceptorDelegate
    extends org.omg.CORBA.portable.IDLEntity {
    IOR locate(int key_size,byte[] key, Closure args);

    void locate_succeeded(int key_size, Closure args);

    IOR locate_failed(int key_size,byte[] key,Closure args);

    /**
     * trans carries the IOR in a holder, so the implementation can read it or store a different
     * one in trans.value.
     */
    void locate_forwarded(int key_size, IORHolder trans, Closure args);

    /**
     * object is a holder, so the implementation can set or replace the target reference in
     * object.value.
     */
    InputStream receive_request(RequestHeader hdr,
                                org.omg.CORBA.ObjectHolder object,
                                InputStream input, Closure args);

    /**
     * reply_hdr is a holder, letting the implementation supply a replacement ReplyHeader.
     */
    void prepare_reply(RequestHeader hdr, ReplyHeaderHolder reply_hdr,
                       org.omg.CORBA.Object servant, Closure args);

    OutputStream send_reply(RequestHeader hdr,ReplyHeader servant_hdr, org.omg.CORBA.Object servant,OutputStream output, Environment env,Closure args);

    void send_reply_failed(RequestHeader hdr,ReplyHeader servant_hdr, org.omg.CORBA.Object servant,Environment env, Closure args);

    void exception_occurred(RequestHeader hdr,Environment env,Closure args);

    void request_completed(RequestHeader hdr,org.omg.CORBA.Object servant,Closure args);

    void shutdown(ShutdownReason reason);

}
