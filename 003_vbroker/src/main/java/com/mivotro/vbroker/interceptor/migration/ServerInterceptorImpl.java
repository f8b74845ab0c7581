/*
 * Bridges the ORB's server request interceptor callbacks to a ServerInterceptorDelegate, passing
 * it GIOP request and reply header objects. preinvoke builds the request header for
 * receive_request. postinvoke_premarshal then creates a reply header that prepare_reply may
 * replace, and postinvoke_postmarshal hands both headers and the saved environment to send_reply.
 * Every callback throws INTERNAL when no delegate is set.
 */
package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.GIOP.ReplyHeader;
import com.mivotro.vbroker.GIOP.ReplyHeaderHolder;
import com.mivotro.vbroker.GIOP.RequestHeader;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHolder;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.ForwardRequestException;
import com.mivotro.vbroker.interceptor.ServerRequestInterceptor;
import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ObjectHolder;

/**
 * Adapts ServerRequestInterceptor callbacks to a ServerInterceptorDelegate. The request header
 * built in preinvoke is kept for the thread that serves the request (the ORB makes a request's
 * calls in that thread) and reused by the later callbacks, so one instance serves the concurrent
 * requests of its POA.
 */
public class ServerInterceptorImpl implements ServerRequestInterceptor 
{
	/**
	 * Set by the second constructor or by set_delegate.
	 */
	ServerInterceptorDelegate __delegate;
	ORB _orb;
	ThreadLocal<RequestHeader> _hdr = new ThreadLocal<RequestHeader>();
	ThreadLocal<ReplyHeader> _reply = new ThreadLocal<ReplyHeader>();
	ThreadLocal<Environment> _env = new ThreadLocal<Environment>();
	/**
	 * Holds this thread's last callback phase; only exception_occurred reads it.
	 */
	ThreadLocal<Integer> _state = ThreadLocal.withInitial(() -> UNKNOWN);

	final static int UNKNOWN = 0;
	final static int PREINVOKE = 1;
	final static int POSTINVOKE_PREMARSHAL = 2;
	final static int POSTINVOKE_POSTMARSHAL = 3;

	/**
	 * An ORB that is not a com.mivotro.vbroker.orb.ORB fails the cast and is reported as
	 * BAD_PARAM.
	 */
	public ServerInterceptorImpl(org.omg.CORBA.ORB orb)
	{
		try {
			_orb = (ORB) orb;
		} catch(java.lang.ClassCastException cce) {
			throw new BAD_PARAM();
		}
	}

	public ServerInterceptorImpl(org.omg.CORBA.ORB orb, 
		ServerInterceptorDelegate delegate) {
		this(orb);
		__delegate = delegate;
	}

	public void exception_occurred(
		org.omg.CORBA.Object target,
		Environment env,
		Closure cls) {
		if(__delegate == null)
			throw new org.omg.CORBA.INTERNAL();
		// Only after postinvoke_premarshal does the exception's environment replace the saved one,
		// so a later postinvoke_postmarshal passes it to send_reply.
		switch(_state.get()) {
			case POSTINVOKE_PREMARSHAL:
				_env.set(env);
				break;
			default:
				break;
		}
            	__delegate.exception_occurred(_hdr.get(),env,cls);
	}

        public ServerInterceptorDelegate get_delegate() {
		return __delegate;
	}

	public void postinvoke_postmarshal(
		org.omg.CORBA.Object target,
		OutputStream os,
		Closure cls) {
		if(__delegate == null)
			throw new org.omg.CORBA.INTERNAL();
		// send_reply gets the reply header as prepare_reply left it.
		_state.set(POSTINVOKE_POSTMARSHAL);
		__delegate.send_reply(_hdr.get(),_reply.get(),target,os,_env.get(),cls);
	}

	public void postinvoke_premarshal(
		org.omg.CORBA.Object target,
		ServiceContextListHolder sc,
		Environment env,
		Closure cls) {
		if(__delegate == null)
			throw new org.omg.CORBA.INTERNAL();
		// Relies on preinvoke having run first in this thread, since _hdr is created there.
		_state.set(POSTINVOKE_PREMARSHAL);
		_reply.set(new ReplyHeader());
		_env.set(env);
		String s = _orb.object_to_string(target);
		_hdr.get().object_key = s.getBytes();
		_hdr.get().service_context = sc.value;
		// Request and reply headers start out sharing one service-context array.
		_reply.get().service_context = sc.value;

		// The holder lets prepare_reply return a different reply header; a null value keeps the
		// one built here.
		ReplyHeaderHolder h = new ReplyHeaderHolder(_reply.get());
		__delegate.prepare_reply(_hdr.get(),h,target,cls);
		if(h.value!=null)
			_reply.set(h.value);
		// The final reply contexts are written back into the caller's holder; a null array leaves
		// it unchanged.
		if(_reply.get().service_context!=null)
			sc.value = _reply.get().service_context;
	}

	public void preinvoke (
		org.omg.CORBA.Object target,
		String operation,
		ServiceContext[] scl,
		InputStream is,
		Closure cls) 
	throws ForwardRequestException {
		if(__delegate == null)
			throw new org.omg.CORBA.INTERNAL();
		_state.set(PREINVOKE);
		_hdr.set(new RequestHeader());
		_hdr.get().operation = operation;
		String s = _orb.object_to_string(target);
		_hdr.get().object_key = s.getBytes();
		_hdr.get().service_context = scl;
		ObjectHolder h = new ObjectHolder(target);
		__delegate.receive_request(_hdr.get(),h,is,cls);
	}

	public void set_delegate(ServerInterceptorDelegate del) {
		__delegate = del;
	}

}
