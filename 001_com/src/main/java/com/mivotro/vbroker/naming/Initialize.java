/*
 * A ServiceLoader whose init only hands the ORB, its property manager and its interceptor manager
 * to NamingRefactor, which registers a POA life-cycle interceptor. Debug logging surrounds that
 * call. init_complete does nothing, and shutdown drops the ORB reference.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

public final class Initialize implements ServiceLoader
{
    private ORB _orb;

    public void init ( org.omg.CORBA.ORB orb )
    {
        // The cast needs the vendor ORB class, which exposes the logger and managers used below;
        // any other ORB class throws ClassCastException here.
        _orb = (ORB)orb;

        if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            _orb._logger.debug( "com.mivotro.vbroker.naming.Initialize.init Entered." );

        PropertyManager pm = _orb.getPropertyManager();
        InterceptorManagerControl ic = _orb.interceptorManager ();

        NamingRefactor.registerPOALifeCycleInterceptor( _orb, pm, ic );

        if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            _orb._logger.debug
                ("INS package has been initialized");
    }

    public void init_complete ( org.omg.CORBA.ORB orb )
    {
    }

    public void shutdown (org.omg.CORBA.ORB orb) 
    {
        _orb = null;
    }
}
