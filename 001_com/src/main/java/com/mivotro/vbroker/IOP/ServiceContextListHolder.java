/*
 * A mutable box for a service context array; value is null until it is set.
 */
package com.mivotro.vbroker.IOP;

public final class ServiceContextListHolder {

    public ServiceContext[] value;

    public ServiceContextListHolder() {
    }

    public ServiceContextListHolder(ServiceContext[] value) {
        this.value = value;
    }
}
