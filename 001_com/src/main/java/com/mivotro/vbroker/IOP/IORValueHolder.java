/*
 * A mutable box for one IORValue; the no-argument constructor leaves value null.
 */
package com.mivotro.vbroker.IOP;

public final class IORValueHolder {

    public IORValue value;

    public IORValueHolder() {
    }

    public IORValueHolder(IORValue value) {
        this.value = value;
    }
}
