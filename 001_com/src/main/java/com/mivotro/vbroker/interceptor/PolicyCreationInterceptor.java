package com.mivotro.vbroker.interceptor;

import org.omg.CORBA.Any;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;

/**
 * Creates policies of the types it supports; ORB.create_policy asks it first for those types.
 */
public interface PolicyCreationInterceptor {

    int[] supported_policy_types();

    Policy create_policy(int type, Any value) throws PolicyError;
}
