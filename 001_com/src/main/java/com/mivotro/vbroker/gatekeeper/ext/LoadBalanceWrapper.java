package com.mivotro.vbroker.gatekeeper.ext;

import com.mivotro.vbroker.gatekeeper.LOG;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.Firewall.GIOPProxy;
import org.omg.Firewall.ProxyMode;

/**
 * Purpose of this class is to bridge between the load
 * balancer manager and instance of the distributor
 * algorithms
 */
public class LoadBalanceWrapper
{
    /**
     * proper implementation of the distribution algorithms
     */
    private Distributor _manager;

    /**
     * used for lazy binding, in case of not being complete
     * at init time of this class, this wrapper can complete
     * its initialisation at first use by calling a method of
     * LoadBalanceManager
     */
    private LoadBalanceManager _master;

    /**
     * keep a copy of ORB
     */
    private ORB _orb;

    /**
     * distributor may be null; the master is then asked to build one on first use.
     */
    public LoadBalanceWrapper (Distributor distributor,
                               LoadBalanceManager master,
                               ORB orb)
    {
        _manager = distributor;
        _master = master;
        _orb = orb;
    }

    // returns the next slave, building the distributor
    // first if none is installed
    /*package*/ GIOPProxy next()
    {
        if (null == _manager)
        {
            _master.update_wrapper_distributor();
        }
        // update_wrapper_distributor either installs a distributor or throws BAD_PARAM or
        // INITIALIZE, and that exception reaches the caller.
        return _manager.next();
    }

    /**
     * Uses the same lock that new_target and new_callback hold, so a reset cannot land between
     * their null check and the call to next().
     */
    public synchronized void setDistributor (Distributor distributor)
    {
        _manager = distributor;
    }

    /**
     * Implementation of new_target method from GIOPProxy.
     * Delegates to the next slave; returns null when
     * this gatekeeper handles the request itself.
     */
    public org.omg.CORBA.Object new_target (org.omg.CORBA.Object key,
                                            org.omg.Firewall.ProxyMode mode)
    {
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
            LOG._logger.info("", "Load balancing is handled using new_target()");
        org.omg.CORBA.Object retval = null;

        // a single synch with the distributor at a time
        GIOPProxy slave;
        // The lock covers both the lazy build and next(), so each request advances the distributor
        // exactly once.
        synchronized (this)
        {
            if (null == _manager)
            {
                _master.update_wrapper_distributor();
            }
            slave = _manager.next();
        }

        // An identity compare against null. The distributor hands back THIS_GATEKEEPER when it is
        // the master's turn, and retval then stays null.
        if (LoadBalanceManager.THIS_GATEKEEPER == slave)
        {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                LOG._logger.info("", "Doing the job itself this time, no new_target() on any slave");
        }
        else
        {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                LOG._logger.info("",
                        "Delegating new_target() to a slave for this round: \n" +
                        slave);
            // The remote call runs outside the lock, so a slow slave does not hold up other
            // requests.
            retval = slave.new_target(key, mode);
        }

        return retval;
    }

    /**
     * Implementation of new_callback method from GIOPProxy.
     * Delegates to the next slave; returns null when
     * this gatekeeper handles the request itself.
     */
    public org.omg.CORBA.Object new_callback (org.omg.CORBA.Object target)
    {
        org.omg.CORBA.Object retval = null;

        // a single synch with the distributor at a time
        GIOPProxy slave;
        synchronized (this)
        {
            if (null == _manager)
            {
                _master.update_wrapper_distributor();
            }
            slave = _manager.next();
        }

        // Same rule as new_target: this gatekeeper's turn returns null.
        if (LoadBalanceManager.THIS_GATEKEEPER == slave)
        {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                LOG._logger.info("", "Doing the job itself this time, no new_callback() on any slave");
        }
        else
        {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                LOG._logger.info("",
                        "Delegating new_callback() to a slave for this round: \n" +
                        slave);
            retval = slave.new_callback(target);
        }

        return retval;
    }
}
