/*
 * Serves timer event registration. register builds a TimerEventHandlerImpl for a push consumer and
 * its data, activates it in the event handler POA and returns its reference; unregister cancels
 * that handler's timer and deactivates it. The UTOs given to each handler, and the one built by
 * event_time, come from the UTO POA. Depending on which step fails, a POA failure is either logged
 * and turned into a null result or rethrown as a CORBA system exception.
 */
package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CosTime.UTO;
import org.omg.CosTimerEvent.TimerEventHandlerHelper;
import org.omg.CosTimerEvent.TimerEventServicePOA;
import org.omg.PortableServer.POA;

/**
 * CORBA CosTimerEvent::TimerEventService implementation
 *
 */

public class TimerEventServiceImpl extends TimerEventServicePOA
{
    private ORB         _orb;
    /**
     * Holds every handler servant that register activates; unregister finds a handler here by its
     * object id.
     */
    private POA         _eventHandlerPOA;
    private POA         _utoPOA;

    /**
     * Constructor
     */
    public TimerEventServiceImpl(POA eventHandlerPOA, POA utoPOA, ORB orb)
    {
        _eventHandlerPOA = eventHandlerPOA;
        _utoPOA          = utoPOA;
        _orb             = orb;
    }

    /**
     * Register for timer events
     * @param event_interface
     * @param event_data
     */
    public org.omg.CosTimerEvent.TimerEventHandler register(org.omg.CosEventComm.PushConsumer event_interface,
                                                            org.omg.CORBA.Any                 event_data)
    {
		// The handler constructor reads the time source and throws COMM_FAILURE if it is
		// unavailable, before anything is activated.
		TimerEventHandlerImpl   handler;
		org.omg.CORBA.Object    tehObj;

		// Create a TimerEventHandler
		handler = new TimerEventHandlerImpl(_utoPOA,
											_orb,
											event_interface,
											event_data);
		// Register with the TimerEventHandler POA
		try
        {
			// A servant that is already active, or a POA without the needed policies, yields a
			// null handler rather than an exception.
			_eventHandlerPOA.activate_object(handler);
		}
		catch(org.omg.PortableServer.POAPackage.ServantAlreadyActive ex1)
        {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("ServantAlreadyActive exception occured while registering a TimerEventHandler", ex1);
            return(null);
		}
		catch(org.omg.PortableServer.POAPackage.WrongPolicy ex2)
        {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("WrongPolicy exception occured while registering a TimerEventHandler", ex2);
            return(null);
		}
		catch( java.lang.Error ex3)
        {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.ALERT))
				LOG._logger.debug("java.lang.Error occured while registering a TimerEventHandler, POA might not have resources to activate this TimerEventHandler");
            // Any Error thrown during activation is rethrown as NO_RESOURCES carrying the Error's
            // text.
            throw new org.omg.CORBA.NO_RESOURCES(ex3.toString());
		}

        // Return the TimerEventHandler
		try
        {
        	// Here ServantNotActive becomes INV_OBJREF, while WrongPolicy again gives a null
        	// result.
        	tehObj = _eventHandlerPOA.servant_to_reference(handler);
		    return(TimerEventHandlerHelper.narrow(tehObj));
		}
		catch(org.omg.PortableServer.POAPackage.ServantNotActive ex4)
        {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("ServantNotActive exception occured while registering a TimerEventHandler", ex4);
			throw new org.omg.CORBA.INV_OBJREF();
		}
		catch(org.omg.PortableServer.POAPackage.WrongPolicy ex5)
        {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("WrongPolicy exception occured while registering a TimerEventHandler", ex5);
            return(null);
		}
    }


    /**
     * Unregister a timer event
     * @param the_eventhandler
     */
    public void unregister(org.omg.CosTimerEvent.TimerEventHandler the_eventhandler)
    {
		//cancel the timer
		the_eventhandler.cancel_timer();
		// deactivate the handler object

		try
        {
            // The timer is cancelled through the reference before deactivation, so it stays
            // cancelled even if the lookup below fails; an id from another POA or an inactive
            // object becomes INV_OBJREF.
            _eventHandlerPOA.deactivate_object(
            _eventHandlerPOA.reference_to_id(the_eventhandler));
		}
		catch(org.omg.PortableServer.POAPackage.WrongAdapter ex1){
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("WrongAdapter exception occured during unregister oprtation on TimerEventServiceImpl", ex1);
			throw new org.omg.CORBA.INV_OBJREF();
		}
		catch(org.omg.PortableServer.POAPackage.ObjectNotActive ex2){
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("ObjectNotActive exception occured during unregister oprtation on TimerEventServiceImpl", ex2);
			throw new org.omg.CORBA.INV_OBJREF();
		}
		catch(org.omg.PortableServer.POAPackage.WrongPolicy ex3){
            // WrongPolicy is only logged, so unregister returns normally with the handler still
            // active.
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
				LOG._logger.debug("WrongPolicy exception occured during unregister oprtation on TimerEventServiceImpl", ex3);
		}


    }


    /**
     * Returns a UTO for the time of the given timer event.
     */
    public org.omg.CosTime.UTO event_time(org.omg.CosTimerEvent.TimerEventT tet)
    {
		org.omg.TimeBase.UtcT	utc = tet.utc;
		UTO						newUTO = null;
		org.omg.CORBA.Object 	utoObject = null;

		// Wraps the event's UTC time as a UTO; if no reference can be created, the result is null.
		utoObject = CosTimeUtil.createUTOReference(_utoPOA,utc);
		if (utoObject != null)
		{
			newUTO = org.omg.CosTime.UTOHelper.narrow(utoObject);
		}
		return newUTO;
    }
}
