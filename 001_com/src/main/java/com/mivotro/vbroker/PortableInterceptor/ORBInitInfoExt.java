/*
 * Wraps the ORBInitInfo an initializer receives and forwards every standard operation to it
 * unchanged. The only addition is orb(), which reads the ORB through the com.sun.corba.ee legacy
 * interceptor extension interface. Registrations, slot ids and initial references therefore all
 * live in the wrapped info, and its InvalidName and DuplicateName exceptions pass straight
 * through.
 */
package com.mivotro.vbroker.PortableInterceptor;

import org.omg.CORBA.LocalObject;
import org.omg.IOP.CodecFactory;
import org.omg.PortableInterceptor.ClientRequestInterceptor;
import org.omg.PortableInterceptor.IORInterceptor;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitInfoPackage.InvalidName;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * The ORBInitInfo an ORB initializer gets, with the ORB being initialized: an ORB initializer
 * wraps its ORBInitInfo in one to hand it to interceptors that need the ORB.
 */
public class ORBInitInfoExt extends LocalObject implements ORBInitInfo {

    /**
     * The wrapper keeps no state besides this reference.
     */
    private final ORBInitInfo _info;

    public ORBInitInfoExt(ORBInitInfo info) {
        _info = info;
    }

    /** The ORB being initialized. */
    public org.omg.CORBA.ORB orb() {
        // Works only when the wrapped info implements
        // com.sun.corba.ee.spi.legacy.interceptor.ORBInitInfoExt; any other info throws
        // ClassCastException here, while the forwarding methods still work.
        return ((com.sun.corba.ee.spi.legacy.interceptor.ORBInitInfoExt) _info).getORB();
    }

    public String[] arguments() {
        return _info.arguments();
    }

    public String orb_id() {
        return _info.orb_id();
    }

    public CodecFactory codec_factory() {
        return _info.codec_factory();
    }

    /**
     * The reference is registered on the wrapped info, so it resolves the same through either
     * object.
     */
    public void register_initial_reference(String id, org.omg.CORBA.Object obj) throws InvalidName {
        _info.register_initial_reference(id, obj);
    }

    public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
        return _info.resolve_initial_references(id);
    }

    /**
     * Interceptors go to the wrapped info's list, so duplicate names are checked against those
     * added through it directly as well.
     */
    public void add_client_request_interceptor(ClientRequestInterceptor interceptor) throws DuplicateName {
        _info.add_client_request_interceptor(interceptor);
    }

    public void add_server_request_interceptor(ServerRequestInterceptor interceptor) throws DuplicateName {
        _info.add_server_request_interceptor(interceptor);
    }

    public void add_ior_interceptor(IORInterceptor interceptor) throws DuplicateName {
        _info.add_ior_interceptor(interceptor);
    }

    /**
     * Shares the wrapped info's slot numbering rather than keeping a counter of its own.
     */
    public int allocate_slot_id() {
        return _info.allocate_slot_id();
    }

    public void register_policy_factory(int type, PolicyFactory factory) {
        _info.register_policy_factory(type, factory);
    }
}
