/*
 * Turns the ORB's ClientRequestInterceptor callbacks for an invocation into the delegate's
 * header-based hooks. preinvoke_premarshal must come first in a thread, because it creates the
 * RequestHeader that preinvoke_postmarshal and postinvoke later read from _hdr. The delegate comes
 * from the two-argument constructor or set_delegate, and each callback throws INTERNAL while it is
 * null.
 */
package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.GIOP.ReplyHeader;
import com.mivotro.vbroker.GIOP.RequestHeader;
import com.mivotro.vbroker.GIOP.RequestHeaderHolder;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHolder;
import com.mivotro.vbroker.interceptor.ClientRequestInterceptor;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Environment;

/**
 * Adapts a ClientInterceptorDelegate to the ORB. The request header is held for the calling thread
 * (the ORB makes an invocation's calls in that thread) across the premarshal, postmarshal and
 * postinvoke calls of one invocation; the phase is held in a field.
 */
public class ClientInterceptorImpl implements ClientRequestInterceptor {
    public ClientInterceptorImpl(org.omg.CORBA.ORB o) {
        try {
            _orb = (ORB)o;
        } catch (ClassCastException x) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }


    public ClientInterceptorImpl(org.omg.CORBA.ORB o,
                                 ClientInterceptorDelegate d) {
        this(o);
        __delegate = d;
    }



    /**
     * Builds a fresh header per invocation from the operation name, the stringified reference's
     * bytes in the platform default charset, and the caller's service contexts. The delegate gets
     * a holder; a non-null replacement becomes the thread's header, and its non-null service
     * contexts are written back to the caller's holder.
     */
    public void preinvoke_premarshal(org.omg.CORBA.Object obj,
                                     java.lang.String operation,
                                     ServiceContextListHolder service_context,
                                     Closure cl) {
        if(__delegate == null) throw new org.omg.CORBA.INTERNAL();
        _state = PREINVOKE_PREMARSHAL;
        _hdr.set(new RequestHeader());
        _hdr.get().operation = operation;
        _hdr.get().object_key = _orb.object_to_string(obj).getBytes();
        _hdr.get().service_context = service_context.value;
        RequestHeaderHolder hdr = new RequestHeaderHolder(_hdr.get());
        __delegate.prepare_request(hdr,cl);
        if(hdr.value != null) _hdr.set(hdr.value);
        if(_hdr.get().service_context != null)
            service_context.value = _hdr.get().service_context;
    }

    public void preinvoke_postmarshal(org.omg.CORBA.Object obj,
                                      OutputStream stream,
                                      Closure cl) {

        if(__delegate == null) throw new org.omg.CORBA.INTERNAL();
        _state = PREINVOKE_POSTMARSHAL;
        // Relies on _hdr from preinvoke_premarshal; if that has not run first in this thread, the
        // header is null here.
        _hdr.get().object_key = _orb.object_to_string(obj).getBytes();
        // The object key was recomputed just above, so a key changed by the delegate in
        // prepare_request is overwritten before send_request sees the header.
        __delegate.send_request(_hdr.get(),stream,cl);
    }

    public void postinvoke(org.omg.CORBA.Object obj,
                           ServiceContext[] service_context,
                           InputStream stream,
                           Environment env,
                           Closure cl) {
        if(__delegate == null) throw new org.omg.CORBA.INTERNAL();
        // Success of the send is reported only here, after the reply has arrived, and always
        // before receive_reply. The ReplyHeader passed on carries only the reply's service
        // contexts; its other fields stay as constructed.
        __delegate.send_request_succeeded(_hdr.get(),cl);
        _state = POSTINVOKE;
        ReplyHeader hdr = new ReplyHeader();
        hdr.service_context = service_context;
        __delegate.receive_reply(hdr,stream,env,cl);
    }




    public void exception_occurred(org.omg.CORBA.Object obj,
                                   org.omg.CORBA.Environment env,
                                   Closure cl) {
        if(__delegate == null) throw new org.omg.CORBA.INTERNAL();
        // No reply status reaches this callback, so the delegate always receives UNKNOWN (0).
        __delegate.exception_occurred(UNKNOWN,env,cl);
    }

    /**
     * Returns the delegate for purposes of removing.
     */
    public ClientInterceptorDelegate get_delegate() {
        return __delegate;
    }

    /**
     * Sets the delegate for the impl.
     */
    public void set_delegate(ClientInterceptorDelegate delegate) {
        __delegate = delegate;
    }


    ClientInterceptorDelegate __delegate;
    ORB _orb;
    /**
     * One header per thread, so concurrent invocations through the same interceptor do not
     * overwrite each other's header; a thread's header lingers after postinvoke until its next
     * premarshal replaces it.
     */
    ThreadLocal<RequestHeader> _hdr = new ThreadLocal<RequestHeader>();
    int _state;

    final static int UNKNOWN = 0;
    final static int PREINVOKE_PREMARSHAL = 1;
    final static int PREINVOKE_POSTMARSHAL = 2;
    final static int POSTINVOKE = 3;

}
