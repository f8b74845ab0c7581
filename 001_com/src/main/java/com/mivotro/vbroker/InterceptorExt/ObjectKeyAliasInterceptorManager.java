package com.mivotro.vbroker.InterceptorExt;

import com.mivotro.vbroker.interceptor.GenericManager;

/**
 * The "ObjectKeyAliasing" manager: maps plain names onto the object keys they stand for.
 */
public interface ObjectKeyAliasInterceptorManager extends GenericManager {

    void addAlias(byte[] objectKey, String alias);

}
