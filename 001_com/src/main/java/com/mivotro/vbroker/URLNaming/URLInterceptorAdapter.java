package com.mivotro.vbroker.URLNaming;

import com.mivotro.vbroker.orb.ORB;

/**
 * Base of the URL adapters of an ORB: each tells the URL protocols it serves.
 */
public abstract class URLInterceptorAdapter {

    protected ORB _orb;

    public URLInterceptorAdapter(ORB orb) {
        _orb = orb;
    }

    public abstract String[] supportedProtocols();
}
