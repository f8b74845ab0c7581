/*
 * Keeps a LinkedHashMap in access order, so its eldest entry is the least recently used one, plus
 * a side map of last-use times. put, get, remove, clear and eviction keep that side map in step.
 * The ORB's garbage collector calls collect to drop entries idle longer than the age-out.
 */
package com.mivotro.vbroker.util;

import com.mivotro.vbroker.orb.GarbageCollector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most size entries that drops the least recently used one when full; registered
 * with the ORB's garbage collector, it also drops the entries not used for ageOut seconds.
 */
public class LRUHashtable extends LinkedHashMap implements GarbageCollector.Collectable {
    private final int _size;
    private final long _ageOut;
    private final Map _lastUse = new HashMap();

    public LRUHashtable(int size, int ageOutSeconds) {
        // True makes iteration and eviction follow access order, so each successful get moves its
        // entry to the newest end.
        super(16, 0.75f, true);
        _size = size;
        // Multiplying by a long avoids int overflow; 30 seconds gives 30000 ms.
        _ageOut = ageOutSeconds * 1000L;
    }

    protected boolean removeEldestEntry(Map.Entry eldest) {
        if (size() <= _size)
            return false;
        _lastUse.remove(eldest.getKey());
        return true;
    }

    public synchronized Object get(Object key) {
        Object value = super.get(key);
        if (value != null)
            _lastUse.put(key, new Long(System.currentTimeMillis()));
        return value;
    }

    public synchronized Object put(Object key, Object value) {
        _lastUse.put(key, new Long(System.currentTimeMillis()));
        return super.put(key, value);
    }

    public synchronized Object remove(Object key) {
        _lastUse.remove(key);
        return super.remove(key);
    }

    public synchronized void clear() {
        _lastUse.clear();
        super.clear();
    }

    public synchronized void collect(long now) {
        // An age-out of zero or less turns collect into a no-op, leaving only size-based eviction.
        if (_ageOut <= 0)
            return;
        for (Iterator i = _lastUse.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (now - ((Long) e.getValue()).longValue() > _ageOut) {
                // Uses super.remove rather than this.remove, so _lastUse changes only through the
                // iterator while it is being walked.
                super.remove(e.getKey());
                i.remove();
            }
        }
    }
}
