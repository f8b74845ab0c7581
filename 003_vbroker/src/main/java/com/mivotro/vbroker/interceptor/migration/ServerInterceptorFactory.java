/*
 * Creates a ServerInterceptorDelegate for a given tagged profile of an object reference.
 */
package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.IOP.TaggedProfile;

public interface ServerInterceptorFactory
    extends org.omg.CORBA.portable.IDLEntity {
    ServerInterceptorDelegate create(TaggedProfile profile);
}
