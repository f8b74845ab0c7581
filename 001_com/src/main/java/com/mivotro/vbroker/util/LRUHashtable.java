package com.mivotro.vbroker.util;

import com.mivotro.vbroker.orb.GarbageCollector;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Hashtable of at most maxSize entries (0: no limit) that drops the least recently used entry
 * to make room, and whose collect drops the entries not used for ageOut seconds (0: never).
 */
public class LRUHashtable extends Hashtable implements GarbageCollector.Collectable {

    private final int _maxSize;
    private final long _ageOutMillis;
    /** Last use time by key, least recently used first. */
    private final LinkedHashMap<Object, Long> _lastUse = new LinkedHashMap<Object, Long>(16, 0.75f, true);

    public LRUHashtable(int maxSize, int ageOutSeconds) {
        _maxSize = maxSize;
        _ageOutMillis = ageOutSeconds * 1000L;
    }

    public synchronized Object get(Object key) {
        Object value = super.get(key);
        if (value != null) {
            _lastUse.put(key, System.currentTimeMillis());
        }
        return value;
    }

    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        _lastUse.put(key, System.currentTimeMillis());
        if (_maxSize > 0) {
            Iterator<Object> eldest = _lastUse.keySet().iterator();
            while (size() > _maxSize && eldest.hasNext()) {
                Object k = eldest.next();
                eldest.remove();
                super.remove(k);
            }
        }
        return old;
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
        if (_ageOutMillis <= 0) {
            return;
        }
        for (Iterator<Map.Entry<Object, Long>> i = _lastUse.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<Object, Long> e = i.next();
            if (now - e.getValue() >= _ageOutMillis) {
                i.remove();
                super.remove(e.getKey());
            }
        }
    }
}
