/*
 * Bridges the ORB's bind interceptor callbacks to a BindInterceptorDelegate. Each IORValue is
 * turned into a plain IOR for the delegate, and any replacement IOR is wrapped back into an
 * IORValueImpl tied to the same ORB. The delegate comes from the two-argument constructor or
 * set_delegate, and every callback throws INTERNAL while it is null. A null return from bind or
 * bind_failed tells the ORB to keep the IOR it already has.
 */
package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORHolder;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.interceptor.BindInterceptor;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.orb.ORB;

/**
 * Adapts a <code>BindInterceptorDelegate</code> to the
 * <code>BindInterceptor</code> interface of the ORB.
 */
public class BindInterceptorImpl implements BindInterceptor {
    /**
     * Accepts only the vendor ORB subclass; any other ORB fails the cast and is reported as
     * BAD_PARAM. A null argument passes the cast and leaves _orb null.
     */
    public BindInterceptorImpl(org.omg.CORBA.ORB o) {
        try {
            _orb = (ORB)o;
        } catch (ClassCastException x) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    public BindInterceptorImpl(org.omg.CORBA.ORB o,
                               BindInterceptorDelegate d) {
        this(o);
        __delegate = d;
    }




    /**
     * The retry flag picks the delegate call: false goes to bind, true to rebind.
     */
    public IORValue bind(IORValue ior,org.omg.CORBA.Object group_ref,
                         boolean retry,
                         com.mivotro.vbroker.interceptor.Closure args) {
        if(__delegate == null) throw new org.omg.CORBA.INTERNAL();
        IOR origior = ior.toIOR();
        IORHolder trans = new IORHolder(ior.toIOR());
        boolean bOp;
        if(!retry) {
            bOp= __delegate.bind(trans,group_ref,args);
        } else {
            bOp = __delegate.rebind(trans,group_ref,args);
        }
        // A change counts only when the delegate returns true and leaves a holder value not equal
        // to the original. If it returns true but keeps an equal IOR, the result is still null, so
        // the ORB goes on with its own IOR.
        if(!bOp || origior.equals(trans.value)) return null;
        return  new IORValueImpl(_orb,trans.value);
    }


    /**
     * Same replacement rule as bind, applied to the delegate's bind_failed answer.
     */
    public IORValue bind_failed(IORValue ior,
                                org.omg.CORBA.Object group_ref,
                                Closure args) {
        if(__delegate == null)
            throw new org.omg.CORBA.INTERNAL();
        IOR origior = ior.toIOR();
        IORHolder trans = new IORHolder(ior.toIOR());
        if(!__delegate.bind_failed(trans,group_ref,args) ||
            origior.equals(trans.value)) return null;
        return new IORValueImpl(_orb,trans.value);
    }

    public void bind_succeeded(IORValue finalIOR,
                               org.omg.CORBA.Object group_ref,
                               int bites,
                               InterceptorManagerControl imc,
                               Closure args) {
        if(__delegate == null) throw new org.omg.CORBA.INTERNAL();
        __delegate.bind_succeeded(finalIOR.toIOR(),group_ref,args);
    }




    public void exception_occurred(IORValue finalIOR,
                                   org.omg.CORBA.Object group_ref,
                                   org.omg.CORBA.Environment env,
                                   Closure args) {
        if(__delegate == null) throw new org.omg.CORBA.INTERNAL();
        __delegate.exception_occurred(finalIOR.toIOR(),group_ref,env,args);
    }

    /**
     * Returns the delegate for purposes of removing.
     */
    public BindInterceptorDelegate get_delegate() {
        return __delegate;
    }

    /**
     * Sets the delegate for the impl.
     */
    public void set_delegate(BindInterceptorDelegate delegate) {
        __delegate = delegate;
    }


    BindInterceptorDelegate __delegate;
    ORB _orb;

}
