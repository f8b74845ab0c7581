package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORHolder;
import com.mivotro.vbroker.interceptor.Closure;

import org.omg.CORBA.Environment;

/**
 * <code>BindInterceptorDelegate</code> allows a programmer to intercept IOR
 * handling by a client ORB.  Using this interface in conjunction with the
 * <code>BindInterceptorManager</code> interface, programmers can
 * instrument the code that an ORB executes in the course of binding to
 * objects contained in IORs that are passed in as an argument to the
 * <code>bind</code> and <code>rebind</code> operations of a client ORB.
 *
 * <code>BindInterceptorDelegate</code> allows the client to spy on, transform,
 * and/or instrument the state of a client ORB binding to an object, as well as
 * to hook code conditionally executing to the ORB's reaction to changes in
 * binding state.
 */
public interface BindInterceptorDelegate extends org.omg.CORBA.portable.IDLEntity {
    /**
     * The operation <code>bind</code> represents an ORB binding to an object
     * specified by an object reference.
     *
     * @param ior The object reference (in IOR format) for the object to which the
     *            client ORB is binding.
     *
     * @param group_ref
     *            In the event that the IOR passed in as an argument to <code>bind</code>
     *            is a group IOR, the <code>group_ref</code> Object reference represents
     *            the as yet unresolved group object IOR.
     *
     * @param args  The <code>Closure</code> object for the binding.
     *
     * @return <code>true</code> if the contents of the <code>ior</code> argument
     *         have been replaced; otherwise <code>false</code>.
     */
    boolean bind(IORHolder ior, org.omg.CORBA.Object group_ref, Closure args);

    /**
     * The <code>rebind</code> operation is called when the client ORB
     * binds to the object again.
     *
     * @param ior The object reference (in IOR format) for the object to which the
     *            client ORB is rebinding.
     *
     * @param group_ref
     *            In the event that the IOR passed in as an argument to <code>bind</code>
     *            is a group IOR, the <code>group_ref</code> Object reference represents
     *            the as yet unresolved group object IOR.
     *
     * @param args  The <code>Closure</code> object for the binding.
     *
     * @return <code>true</code> if the contents of the <code>ior</code> argument
     *         have been replaced; otherwise <code>false</code>.
     */
    boolean rebind(IORHolder ior, org.omg.CORBA.Object group_ref, Closure args);

    /**
     *  The <code>bind_failed</code> operation allows a client to register a
     *  method that will be executed when a <code>bind</code> has failed.
     *
     *  @param ior The object reference (in IOR format) for the object to which the
     *             client ORB failed to bind.
     *
     * @param group_ref
     *            In the event that the IOR passed in as an argument to <code>bind</code>
     *            is a group IOR, the <code>group_ref</code> Object reference represents
     *            the as yet unresolved group object IOR.
     *
     * @param args  The <code>Closure</code> object for the binding.
     *
     * @return <code>true</code> if the contents of the <code>ior</code> argument
     *         have been replaced; otherwise <code>false</code>.
     */
    boolean bind_failed(IORHolder ior, org.omg.CORBA.Object group_ref, Closure args);

    /**
     * The <code>rebind_failed</code> operation allows a client to register a
     * method that will be executed after the <code>rebind</code> operation has
     * failed.
     *
     * @param ior The object reference (in IOR format) for the object to which the
     *            client ORB failed to rebind.
     *
     * @param group_ref
     *            In the event that the IOR passed in as an argument to <code>bind</code>
     *            is a group IOR, the <code>group_ref</code> Object reference represents
     *            the as yet unresolved group object IOR.
     *
     * @param args  The <code>Closure</code> object for the binding.
     *
     * @return <code>true</code> if the contents of the <code>ior</code> argument
     *         have been replaced; otherwise <code>false</code>.
     */
    boolean rebind_failed(IORHolder ior, org.omg.CORBA.Object group_ref, Closure args);

    /**
     * The <code>bind_succeeded</code> operation supplies the client a
     * callback location for executing a method after a bind has been
     * established.
     *
     * @param finalIOR  This parameter is a copy of the current state of
     *                  the IOR to which the client ORB has bound.
     *
     * @param group_ref
     *            In the event that the IOR passed in as an argument to <code>bind</code>
     *            is a group IOR, the <code>group_ref</code> Object reference represents
     *            the as yet unresolved group object IOR.
     *
     * @param args  The <code>Closure</code> object for the binding.
     */
    void bind_succeeded(IOR finalIOR, org.omg.CORBA.Object group_ref, Closure args);

    /**
     * The <code>rebind_succeeded</code> operation supplies the client a
     * callback location for executing a method after a rebind has been
     * established.
     *
     * @param finalIOR  This parameter is a copy of the current state of
     *                  the IOR to which the client ORB has bound
     *
     * @param group_ref
     *            In the event that the IOR passed in as an argument to <code>bind</code>
     *            is a group IOR, the <code>group_ref</code> Object reference represents
     *            the as yet unresolved group object IOR.
     *
     * @param args  The <code>Closure</code> object for the binding.
     */
    void rebind_succeeded(IOR finalIOR, org.omg.CORBA.Object group_ref, Closure args);
    /**
     * The <code>exception_occurred</code> operation provides a callback
     * when an exception occurs during the binding.
     * You have access to the environment for the invocation.
     *
     * @param finalIOR  This parameter is a copy of the current state of
     *                  the IOR to which the client ORB has bound
     *
     * @param group_ref
     *            In the event that the IOR passed in as an argument to <code>bind</code>
     *            is a group IOR, the <code>group_ref</code> Object reference represents
     *            the as yet unresolved group object IOR.
     *
     * @param env   This parameter implements the <code>org.omg.CORBA.Environment</code>
     *              interface.  It represents state for an invocation via an ORB.
     *
     * @param args  The <code>Closure</code> object for the binding.
     */
    void exception_occurred(IOR finalIOR, org.omg.CORBA.Object group_ref, Environment env,
                            Closure args);


}
