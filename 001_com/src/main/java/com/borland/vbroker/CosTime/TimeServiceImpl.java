package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CosTime.TIO;
import org.omg.CosTime.TIOHelper;
import org.omg.CosTime.TimeUnavailable;
import org.omg.FriendlyTime.TimeServicePOA;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * CORBA CosTime::TimeService implementation
 *
 * <code>TimeService</code> will support all the required operations.
 * It contains operations for the creation of UTO and TIO objects.
 *
 */

public class TimeServiceImpl extends TimeServicePOA
{
    private ORB	      _orb;
    private POA        _rootPOA;
    private POA        _utoPOA;
    private POA        _tioPOA;

    private TimeSource _timeSource;
    private boolean    _securedTime = false;

	/**
	 * Fails with INITIALIZE if the root POA cannot be resolved, so no instance exists without the
	 * _rootPOA that time() relies on.
	 */
	public TimeServiceImpl(POA utoPOA,POA tioPOA, ORB orb )
	{
	    _utoPOA = utoPOA;
	    _tioPOA = tioPOA;
	    _orb = orb;

        _timeSource = CosTimeFactory.getTimeSource(_orb);

        // Register with the time source type property handler
        _orb.getPropertyManager().registerOwner(this,
                               "vbroker.time.source.secured",
                               (short) 1);
        // Get the root POA of this ORB
        try
        {
            // The root POA activates the TimeiImpl servants made by time(). UTO and TIO objects go
            // through the POAs passed in.
            _rootPOA = POAHelper.narrow(_orb.resolve_initial_references("VBRootPOA"));
        }
        catch(Exception e)
        {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("Failed to create TimeServiceImpl", e);

            throw(new org.omg.CORBA.INITIALIZE(e.toString()));
        }
	}

	/**
	 * Returns a reference to a UTO
	 * @exception TimeUnavailable
	 */

	public org.omg.CosTime.UTO universal_time()
	    throws TimeUnavailable
	{
        org.omg.TimeBase.UtcT	now;
        org.omg.CosTime.UTO     currentTimeUTO;

        // The tdf from the time source is replaced by the local zone offset before the UTO is
        // built.
        now = _timeSource.getTime();
	    // Set the time zone
	    now.tdf = CosTimeUtil.getTimeZoneOffset();

    	// Create a UTOImpl object with the current UTC
    	currentTimeUTO = getUTO(now);
        // getUTO returns null when no reference could be created. That case is reported as
        // TimeUnavailable rather than returned.
        if (currentTimeUTO == null)
    		throw new TimeUnavailable("Could not create UTO");

        return currentTimeUTO;
	}

	/**
	 * @exception TimeUnavailable
	 */

	public org.omg.CosTime.UTO secure_universal_time()
	    throws TimeUnavailable
	{
    	org.omg.CosTime.UTO             currentTimeUTO = null;

        // _securedTime starts false and changes only through setSecured. Until then this operation
        // always throws TimeUnavailable.
        if (_securedTime)
        {
            currentTimeUTO = universal_time();
        }
        else
            throw(new TimeUnavailable("TimeSource not secured"));

        return currentTimeUTO;
	}

	/**
	 * @param low
	 * @param high
	 * @param tdf
	 */
	public org.omg.CosTime.UTO new_universal_time(long low, long high, short tdf)
	{
       long   time_low;
	   int    time_mid;
	   short  time_high_and_version;

       if((high & 0xFFFF000000000000l) != 0)
    	    throw new BAD_PARAM();

	   time_low                = low;
	   // The low 32 bits of high become time_mid and the next 16 bits become
	   // time_high_and_version. For example, high 0x0000_0001_0000_0002 gives time_mid 2 and
	   // time_high_and_version 1.
	   time_mid                = (int) high;
	   time_high_and_version   = (short) (high >>> 32);

       org.omg.TimeBase.UtcT utcTime =
           new org.omg.TimeBase.UtcT(time_low,
                                     time_mid,
                                     time_high_and_version,
                                     tdf);

       // Create a UTOImpl object with the given UTC
       return getUTO(utcTime);
	}


	public org.omg.CosTime.UTO uto_from_utc(org.omg.TimeBase.UtcT uuto)
	{

	    // The UtcT is passed on unchecked. The result is null if the reference cannot be created.
	    org.omg.CosTime.UTO newUTO = getUTO(uuto);
        return newUTO;
	}

	/**
	 * @param lower
	 * @param upper
	 */
	public org.omg.CosTime.TIO new_interval(long lower, long upper)
	{
        TIO    newTIO = null;
        org.omg.CORBA.Object interval = null;

        // Equal bounds are accepted and give a zero-length interval. The result is null if the
        // reference cannot be created.
        if(upper < lower)
            throw(new BAD_PARAM());

        interval = CosTimeUtil.createTIOReference(_tioPOA,lower,upper);
        if(interval != null)
        {
            newTIO = TIOHelper.narrow(interval);
        }

        return newTIO;
	}

    /**
     * interface: TimeService
     * operation: time
     * creates a TimeI object
     */

	public org.omg.FriendlyTime.TimeI time()
	{
	    TimeiImpl	t = null;

	    t = new TimeiImpl();
	    // Any activation or narrowing failure yields null instead of an exception, so callers must
	    // check the result.
	    try
        {
        	// Register the implementation with the RootPOA
            org.omg.CORBA.Object timeIObject = _rootPOA.servant_to_reference(t);
            return org.omg.FriendlyTime.TimeIHelper.narrow(timeIObject);
        }
    	catch(Exception e)
    	{
        	return(null);
        }
	}




	//  Private Methods
	//  ---------------
	/**
	 * Creates a UTO reference.
	 * @param time
	 */
	private org.omg.CosTime.UTO getUTO(org.omg.TimeBase.UtcT time)
	{
	    org.omg.CosTime.UTO newUTO = null;
	    org.omg.CORBA.Object utoObject = null;
	    utoObject = CosTimeUtil.createUTOReference(_utoPOA,time);
	    if (utoObject != null)
	    {
	        newUTO = org.omg.CosTime.UTOHelper.narrow(utoObject);
	    }
	    return newUTO;
	}

    public boolean getSecured()
    {
        return _securedTime;
    }

    public void setSecured(boolean secured)
    {
        _securedTime = secured;
    }
}
