package com.mivotro.vbroker.interceptor.migration;

/**
* <code>BindInterceptorManager</code> registers and removes the
* <code>BindInterceptorDelegate</code> objects of a client ORB.
*
*/
public interface BindInterceptorManager
    extends org.omg.CORBA.portable.IDLEntity {
    /**
     *  Add a <code>BindInterceptorDelegate</code> to the client ORB's
     *  bind interception manager.
     *
     *  @param m  Is the <code>BindInterceptorDelegate</code> to be added.
     */
    void add (BindInterceptorDelegate m);

    /**
     *  Removes a <code>BindInterceptorDelegate</code> from the client ORB's
     *  bind interception manager.
     *
     *  @param m  Is the <code>BindInterceptorDelegate</code> to be removed.
     */
    void remove (BindInterceptorDelegate m);

}
