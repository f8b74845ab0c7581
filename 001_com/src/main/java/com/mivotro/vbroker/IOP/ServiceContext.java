/*
 * Holds one service context as an id plus raw bytes, and compares and hashes contexts by the id
 * and by the contents of the bytes, not by array identity.
 */
package com.mivotro.vbroker.IOP;

/** A GIOP service context: its id and its encapsulated data. */
public final class ServiceContext implements org.omg.CORBA.portable.IDLEntity {

    public int context_id;
    public byte[] context_data;

    public ServiceContext() {
    }

    public ServiceContext(int context_id, byte[] context_data) {
        this.context_id = context_id;
        this.context_data = context_data;
    }

    /**
     * Arrays.equals treats two null arrays as equal, so two contexts with null data and the same
     * id are equal.
     */
    public boolean equals(Object other) {
        return other instanceof ServiceContext && context_id == ((ServiceContext) other).context_id
            && java.util.Arrays.equals(context_data, ((ServiceContext) other).context_data);
    }

    public int hashCode() {
        // Arrays.hashCode gives 0 for null data, so the hash is then just the id; equal contexts
        // hash alike.
        return context_id ^ java.util.Arrays.hashCode(context_data);
    }
}
