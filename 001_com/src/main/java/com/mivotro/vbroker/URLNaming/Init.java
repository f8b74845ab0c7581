package com.mivotro.vbroker.URLNaming;

import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;
import com.mivotro.vbroker.orb.ORB;

/**
 * Service loader (vbroker.orb.dynamicLibs) that makes the ORB's URL naming resolver, the initial
 * reference "URLNamingResolver": the .NET one when the .NET URL handler can be loaded, else
 * ResolverImpl.
 */
public final class Init implements ServiceLoader, ServiceResolverInterceptor {

    private Resolver _resolver;

    public void init(org.omg.CORBA.ORB orb) {
        ORB vb = (ORB) orb;
        URLHandler handler = DotnetURLIntAdapter.getHandler();
        _resolver = handler == null ? new ResolverImpl(vb) : new DotnetResolver(vb, handler);
        ((ServiceResolverInterceptorManager) vb.interceptorManager().get_manager("ServiceResolver"))
            .add("URLNamingResolver", this);
    }

    public void init_complete(org.omg.CORBA.ORB orb) {
    }

    public void shutdown(org.omg.CORBA.ORB orb) {
    }

    public org.omg.CORBA.Object resolve(String name) {
        return _resolver;
    }
}
