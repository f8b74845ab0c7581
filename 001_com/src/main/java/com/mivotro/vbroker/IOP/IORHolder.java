/*
 * A mutable box for one IOR; the no-argument constructor leaves value null.
 */
package com.mivotro.vbroker.IOP;

public final class IORHolder {

    public IOR value;

    public IORHolder() {
    }

    public IORHolder(IOR value) {
        this.value = value;
    }
}
