package com.mivotro.vbroker.interceptor;

/**
 * Gives the interceptor managers of an ORB (or of a binding or POA) by name.
 */
public interface InterceptorManagerControl {

    /** The manager for name, or null for a name this control has no manager for. */
    GenericManager get_manager(String name);
}
