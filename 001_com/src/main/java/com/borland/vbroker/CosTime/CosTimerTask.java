package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.Any;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosTimerEvent.EventStatus;
import org.omg.CosTimerEvent.EventStatusHolder;
import org.omg.CosTimerEvent.TimerEventT;
import org.omg.CosTimerEvent.TimerEventTHelper;

/**
 * Pushes a TimerEventT (the time it fires and the event data) to the consumer, and records the
 * outcome in the handler's status holder under the handler's lock.
 */
public class CosTimerTask extends java.util.TimerTask
{
    private ORB               _orb;
    private PushConsumer      _consumer;
    private volatile Any      _data;
    private EventStatusHolder _status;
    private Object            _lock;
    private boolean           _periodic = false;
    private boolean           _cancelled = false;

    public CosTimerTask(ORB orb, PushConsumer consumer, Any data,
                        EventStatusHolder status, Object lock)
    {
        _orb      = orb;
        _consumer = consumer;
        _data     = data;
        _status   = status;
        _lock     = lock;
    }

    /**
     * A periodic task leaves the status at ESTimeSet after it fires.
     */
    public void periodicTask(boolean periodic)
    {
        _periodic = periodic;
    }

    public void setEventData(Any data)
    {
        _data = data;
    }

    public boolean cancel()
    {
        synchronized (_lock)
        {
            _cancelled = true;
        }
        return super.cancel();
    }

    public void run()
    {
        EventStatus result = EventStatus.ESTriggered;
        try
        {
            Any event = _orb.create_any();
            TimerEventTHelper.insert(event,
                new TimerEventT(CosTimeFactory.getTimeSource(_orb).getTime(), _data));
            _consumer.push(event);
        }
        catch (Exception e)
        {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("Timer event could not be delivered", e);
            result = EventStatus.ESFailedTrigger;
        }
        // A task cancelled meanwhile no longer owns the status: a newer timer may have set it.
        synchronized (_lock)
        {
            if (!_cancelled && (!_periodic || result == EventStatus.ESFailedTrigger))
                _status.value = result;
        }
    }
}
