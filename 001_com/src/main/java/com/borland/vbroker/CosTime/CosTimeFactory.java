package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds, per ORB, the time source chosen by the time properties and the pool of timers that
 * fire timer events. The first use for an ORB adds the time service's default properties.
 */
public class CosTimeFactory
{
    private static final int POOL_SIZE = 4;
    private static final Map<ORB, CosTimeFactory> _factories = new WeakHashMap<ORB, CosTimeFactory>();

    private TimeSourceFactory _sourceFactory;
    private TimerPool         _timerPool = new TimerPool();

    private CosTimeFactory(ORB orb)
    {
        orb.getPropertyManager().addProperties(CosTimeFactory.class, "time.properties");
        _sourceFactory = new TimeSourceFactory(orb);
    }

    private static synchronized CosTimeFactory get(ORB orb)
    {
        CosTimeFactory factory = _factories.get(orb);
        if (factory == null)
        {
            factory = new CosTimeFactory(orb);
            _factories.put(orb, factory);
        }
        return factory;
    }

    public static TimeSource getTimeSource(ORB orb)
    {
        return get(orb)._sourceFactory.getTimeSource();
    }

    public static TimerPool getTimerPool(ORB orb)
    {
        return get(orb)._timerPool;
    }

    /**
     * Hands out its timers in turn, so one slow consumer holds up only the events of one timer.
     */
    public static class TimerPool
    {
        private CosTimer[] _timers = new CosTimer[POOL_SIZE];
        private int        _next = 0;

        public synchronized CosTimer getTimer()
        {
            if (_timers[_next] == null)
                _timers[_next] = new CosTimer();
            CosTimer timer = _timers[_next];
            _next = (_next + 1) % _timers.length;
            return timer;
        }
    }
}
