package com.mivotro.vbroker.PortableServerExt;

import com.mivotro.vbroker.interceptor.GenericManager;

/** The "IORCreation" manager of a POA. */
public interface IORCreationInterceptorManager extends GenericManager {

    void add(IORCreationInterceptor interceptor);
}
