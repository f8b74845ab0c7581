package com.mivotro.vbroker.URLNaming;

/**
 * Operations of the local IDL interface URLNaming::Resolver: a stringified object reference
 * stored at a URL.
 */
public interface ResolverOperations {

    /** The object whose stringified reference is at url. */
    org.omg.CORBA.Object locate(String url) throws InvalidURL, CommFailure, ReqFailure;

    /** Stores obj's stringified reference at url, replacing what is there. */
    void force_register_url(String url, org.omg.CORBA.Object obj) throws InvalidURL, CommFailure, ReqFailure;

    /** As force_register_url, but AlreadyExists when url already locates an object. */
    void register_url(String url, org.omg.CORBA.Object obj)
        throws InvalidURL, CommFailure, ReqFailure, AlreadyExists;
}
