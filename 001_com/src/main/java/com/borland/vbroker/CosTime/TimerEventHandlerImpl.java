package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.Any;
import org.omg.CosTime.TimeUnavailable;
import org.omg.CosTime.UTO;
import org.omg.CosTime.UTOHelper;
import org.omg.CosTime.UTOHolder;
import org.omg.CosTimerEvent.EventStatusHolder;
import org.omg.PortableServer.POA;

/**
 * <code>TimerEventHandlerImpl</code> contains
 * the implementation of CORBA CosTimerEvent::TimerEventHandler interface
 *
 */

public class TimerEventHandlerImpl extends org.omg.CosTimerEvent.TimerEventHandlerPOA
{
    private          CosTimer               _timer;
    private          CosTimerTask           _timerTask;


    private          org.omg.CORBA.Any              _data;
    private          org.omg.CosEventComm.PushConsumer _event_interface;
    /**
     * This holder is shared with each CosTimerTask, which updates it when the event fires. It
     * never starts null.
     */
    private          org.omg.CosTimerEvent.EventStatusHolder _status =
                    new EventStatusHolder(org.omg.CosTimerEvent.EventStatus.ESTimeCleared);
    /**
     * Zero means no relative interval has been stored yet. A relative set_timer with time 0 relies
     * on this.
     */
    private          long                   _lastRelativeTime = 0;
    private          long                   _currentTimerValue = 0;

    private          POA                    _utoPOA;
    private          ORB                    _orb;

    /**
     * The same lock object is handed to every CosTimerTask this handler creates.
     */
    private          Object                 _lock = new Object(); //Used in synchronization
    private          TimeSource             _timeSource;
    // Methods
    // ---------

    /**
     * Constructor
     */
    public TimerEventHandlerImpl(POA utoPOA, ORB orb,
                                 org.omg.CosEventComm.PushConsumer event_interface,
                                 org.omg.CORBA.Any data)
    {
        _utoPOA           = utoPOA;
        _orb              = orb;
        _event_interface  = event_interface;
        _data             = data;
        _timer            = CosTimeFactory.getTimerPool(_orb).getTimer();
        _timeSource       = CosTimeFactory.getTimeSource(_orb);

        try
        {
            // Until a timer is set, time_set reports the clock reading taken here. A
            // TimeUnavailable becomes COMM_FAILURE, so no handler is built without it.
            _currentTimerValue = _timeSource.getTime().time;
        }
        catch( TimeUnavailable ex)
        {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("Exception in occured in TimerEventHandlerImpl while contacting the TimeSource", ex);

            throw new org.omg.CORBA.COMM_FAILURE("TimeSource unavailable");
        }
    }

    /**
     * <code>status</code> returns the current status of the timer
     *  The _status field is updated by the CosTimerTask
     *
     */
    public org.omg.CosTimerEvent.EventStatus status()
    {
        if(_status.value != null)
          return _status.value;
        else
          throw(new org.omg.CORBA.BAD_PARAM());
    }


    public boolean time_set(UTOHolder the_time)
    {
        // Return a UTO that represents the time of the current operational state of the
        //timer object.

        org.omg.TimeBase.UtcT currentTime = new org.omg.TimeBase.UtcT(_currentTimerValue, 0, (short)0, (short)0);
        // _currentTimerValue holds whatever the last set stored: this construction-time reading or
        // a relative or periodic interval. Inaccuracy and tdf are always zero.
        UTO uto = null;

        org.omg.CORBA.Object timeUTOObject =
            CosTimeUtil.createUTOReference(_utoPOA,currentTime);
        if (timeUTOObject != null)
        {
            uto = UTOHelper.narrow(timeUTOObject);
            // If no reference can be created, the_time is left unchanged, but the status is still
            // returned.
            the_time.value = uto;
        }
        if(status() == org.omg.CosTimerEvent.EventStatus.ESTimeSet){
            return true;
        }
        return false;
    }


    /**
    * <code>set_timer</code> sets the timer.
    */
    public void set_timer(org.omg.CosTimerEvent.TimeType time_type,
                          org.omg.CosTime.UTO event_time)
    {
        // Type values are 0 absolute, 1 relative and 2 periodic. Any other value gets BAD_PARAM.
        int type = time_type.value();
        long utcT = event_time.time();

        switch( type )
        {
            case 0 : // absolute
            {
                /*
                 * Since the UTO object give the absolute time,
                 * subtract the current time from the UTO object time
                 */

                long relTime = 0;
                try
                {
                    // The absolute time is turned into a delay from now. An event time already
                    // past gives a negative delay, which validateTime rejects with BAD_PARAM.
                    relTime = utcT - _timeSource.getTime().time;
                }
                catch(TimeUnavailable ex){

                   if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                        LOG._logger.debug("Exception in occured in TimerEventHandlerImpl while contacting the TimeSource", ex);

                    throw new org.omg.CORBA.COMM_FAILURE("TimeSource unavailable");
                }
                // setLast is false, so an absolute timer does not replace the remembered relative
                // interval.
                setRelativeTimer(relTime,false);
                break;
            }
            case 1 : // relative
            {
                // A relative time of 0 repeats the last relative interval. It is BAD_PARAM if none
                // has been stored.
                if( utcT == 0 )
                {
                    if(_lastRelativeTime > 0)
                        setRelativeTimer(_lastRelativeTime,true);
                    else
                        throw(new org.omg.CORBA.BAD_PARAM());
                }
                else{
                   setRelativeTimer(utcT,true);
                }
                break;
            }
            case 2 : // periodic
            {
                // The same interval serves as both the first delay and the period.
                setPeriodicTimer(utcT);
                break;
            }
             default :
                throw( new org.omg.CORBA.BAD_PARAM() );
        }
    }


    /**
     *<code>set_data</code> sets the data to
     * be used when the timer goes off.
     */

    public void set_data( Any event_data )
    {
        _data = event_data;
        // Changes the payload of an already scheduled task as well as of later ones.
        if(_timerTask != null){
            _timerTask.setEventData(event_data);
        }
    }


    /**
     *<code>cancel_timer</code> cancels the timer.
     */


    public boolean cancel_timer()
    {
        boolean success = true;
        // Returns false when no task was ever scheduled or the task's cancel reports failure.
        synchronized(_lock){
           success = cancelTask();
        }
        return success;
    }

    //Private Methods
    //----------------

    private void setAbsoluteTimer(long eventTime){
       validateTime(eventTime);
       java.util.Date dt = null;
        // convert time to ms
        dt = new java.util.Date(eventTime/10000);
        synchronized(_lock){
                cancelTask();
                // Create an timerTask to monitor and dispatch the event at the appropriate time
                _timerTask = new CosTimerTask(_orb,_event_interface,_data,_status,_lock);
                _timer.schedule(_timerTask, dt);
                _status.value = org.omg.CosTimerEvent.EventStatus.ESTimeSet;
                _currentTimerValue = eventTime;
        }

    }


    private void setRelativeTimer(long eventTime, boolean setLast){
       validateTime(eventTime);
       // The previous task is cancelled first, so a handler has at most one pending task.
       synchronized(_lock){
           cancelTask();
            // Create an timerTask to monitor and dispatch the event at the appropriate time
            _timerTask = new CosTimerTask(_orb,_event_interface,_data,_status,_lock);
            /* 0 time is a valid value for a relative time, Setting it to 1 for timer to work
             * Equivalent to one millisecond;
             */

            _timer.schedule(_timerTask, (eventTime < 10000) ? 1 : eventTime/10000);
            // Times are in 100-nanosecond units; dividing by 10000 gives milliseconds. For
            // example, 25,000,000 becomes 2500 ms, and anything under 10000 is scheduled at 1 ms.
            _status.value = org.omg.CosTimerEvent.EventStatus.ESTimeSet;
            _currentTimerValue = eventTime;
            if(setLast){
               _lastRelativeTime = eventTime;
            }
       }

   }


    private void setPeriodicTimer(long time){
        validateTime(time);
        synchronized(_lock){
              cancelTask();
            // Create an timerTask to monitor and dispatch the event at the appropriate time
              _timerTask = new CosTimerTask(_orb,_event_interface,_data,_status,_lock);
            /* 0 time is a valid value for a periodic time, Setting it to 1 for timer to work
             * Equivalent to one millisecond;
             */

              _timer.schedule(_timerTask,
                              (time < 10000) ? 1: time/10000,
                              (time < 10000) ? 1: time/10000);
              _timerTask.periodicTask(true);
              _status.value = org.omg.CosTimerEvent.EventStatus.ESTimeSet;
              _currentTimerValue = time;
        }
    }

    /**
     * Zero passes. Only negative times are rejected.
     */
    private void validateTime(long time){
        if(time < 0 )
            throw new org.omg.CORBA.BAD_PARAM("Illegal execution time :"+time);

    }


  /**
   * The caller must hold _lock. _timerTask is not cleared, and the status becomes ESTimeCleared
   * only when cancel succeeds.
   */
  private boolean cancelTask(){
        boolean success = true;
        if(_timerTask != null){
            success = _timerTask.cancel();
            if(success){
                _status.value = org.omg.CosTimerEvent.EventStatus.ESTimeCleared;
            }
        }
        else
            success = false;
        return success;

  }


}
