/*
 * Java mapping of an IDL enum with one shared instance per value; from_int always returns one of
 * the four shared constants, and value gives back the integer sent on the wire.
 */
package com.mivotro.vbroker.CosNamingExt;

/**
 * IDL: enum ClusterNotFoundReason { missing_node, not_context, not_object, not_cluster_context };
 * the first three share their values with CosNaming::NamingContext::NotFoundReason.
 */
public class ClusterNotFoundReason implements org.omg.CORBA.portable.IDLEntity {
    public static final int _missing_node = 0;
    public static final int _not_context = 1;
    public static final int _not_object = 2;
    public static final int _not_cluster_context = 3;
    public static final ClusterNotFoundReason missing_node = new ClusterNotFoundReason(_missing_node);
    public static final ClusterNotFoundReason not_context = new ClusterNotFoundReason(_not_context);
    public static final ClusterNotFoundReason not_object = new ClusterNotFoundReason(_not_object);
    public static final ClusterNotFoundReason not_cluster_context = new ClusterNotFoundReason(_not_cluster_context);
    /**
     * Indexed by value, so each constant must sit at the position equal to its number.
     */
    private static final ClusterNotFoundReason[] _values = { missing_node, not_context, not_object, not_cluster_context };

    private final int _value;

    protected ClusterNotFoundReason(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    /**
     * Example: 3 gives not_cluster_context, while -1 or 4 throws BAD_PARAM.
     */
    public static ClusterNotFoundReason from_int(int value) {
        if (value < 0 || value >= _values.length)
            throw new org.omg.CORBA.BAD_PARAM();
        return _values[value];
    }

    public String toString() {
        // Names are looked up by _value in the same order as the constants.
        return new String[] { "missing_node", "not_context", "not_object", "not_cluster_context" }[_value];
    }
}
