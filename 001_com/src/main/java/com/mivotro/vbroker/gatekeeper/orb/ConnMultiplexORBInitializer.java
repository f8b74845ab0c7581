package com.mivotro.vbroker.gatekeeper.orb;

import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.INITIALIZE;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * Registers ConnMultiplexClientReqInterceptor with an ORB. Select it the standard way, with the
 * property org.omg.PortableInterceptor.ORBInitializerClass.com.mivotro.vbroker.gatekeeper.orb.ConnMultiplexORBInitializer
 * (any value) given to ORB.init or set on the JVM.
 */
public class ConnMultiplexORBInitializer extends LocalObject implements ORBInitializer {

    public void pre_init(ORBInitInfo info) {
        try {
            info.add_client_request_interceptor(new ConnMultiplexClientReqInterceptor(new ORBInitInfoExt(info)));
        } catch (DuplicateName e) {
            throw new INITIALIZE("ConnMultiplexClientReqInterceptor registered twice");
        }
    }

    public void post_init(ORBInitInfo info) {
    }
}
