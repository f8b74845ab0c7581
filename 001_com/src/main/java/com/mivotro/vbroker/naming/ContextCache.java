package com.mivotro.vbroker.naming;

import java.util.LinkedHashMap;
import java.util.Map;

import org.omg.CosNaming.NameComponent;

/**
 * The resolve cache of one context (vbroker.naming.cacheOn): the most recently used names with the
 * object and binding type the context resolved them to, at most size entries.
 */
class ContextCache {
    private final Map _entries;

    ContextCache(final int size) {
        _entries = new LinkedHashMap(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > size;
            }
        };
    }

    private static String key(NameComponent n) {
        return n.id + "," + n.kind;
    }

    /** A cluster's name (type -1 or -2) is not kept: each resolve selects a member by its criterion. */
    synchronized void putEntry(NameComponent n, org.omg.CORBA.Object obj, int type) {
        if (type < 0)
            return;
        _entries.put(key(n), new Object[] { obj, new Integer(type) });
    }

    /** The cached object with its type in type[0], or null when n is not cached. */
    synchronized org.omg.CORBA.Object resolve(NameComponent n, int[] type) {
        Object[] entry = (Object[]) _entries.get(key(n));
        if (entry == null)
            return null;
        type[0] = ((Integer) entry[1]).intValue();
        return (org.omg.CORBA.Object) entry[0];
    }

    synchronized void remove(NameComponent n) {
        _entries.remove(key(n));
    }

    synchronized void flush() {
        _entries.clear();
    }
}
