package com.mivotro.vbroker.gatekeeper.ext;

import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptorManager;
import com.mivotro.vbroker.gatekeeper.LOG;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.PseudoObject;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.StringFunctions;
import com.mivotro.vbroker.util.UnGuardedVector;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;
import org.omg.Firewall.GIOPProxy;
import org.omg.Firewall.GIOPProxyHelper;

/**
 * Owns the load-balancing properties. It rebuilds the distributor from the slave list and the
 * distributor class name, and installs the POA life cycle interceptor that uses the wrapper.
 */
public class LoadBalanceManager extends PseudoObject
{
    /**
     * Null marker put in the slave set when this master also serves requests. Callers compare by
     * identity, and slaves that fail to narrow are never added, so a null entry can only mean this
     * gatekeeper.
     */
    public static final GIOPProxy THIS_GATEKEEPER = null;

    private ORB _orb;
    private boolean _masterOnly;

    /**
     * installed POA life cycle interceptor
     */
    private IORGenerator _iorGenerator;

    /**
     * wrapper to bridge between this master
     * and the actual LB algorithm
     */
    private LoadBalanceWrapper _wrapper;

    /**
     * Value of the property:
     * vbroker.gatekeeper.load.slaves
     */
    private String _slaves;

    /**
     * Value of the property:
     * vbroker.gatekeeper.load.distributor
     */
    private String _distributor;

    /**
     * Builds a new Distributor from _slaves and _distributor and installs it in the wrapper. A
     * null or empty class name, or an empty slave set, throws BAD_PARAM. Failing to load, cast or
     * initialise the class throws INITIALIZE. In every failure case the wrapper keeps the
     * distributor it had before.
     */
    public void update_wrapper_distributor ()
    {
        if (_distributor != null && _distributor.length() > 0)
        {
            // extract list of slaves
            // notice that each slave is a nick name
            // which is mapped in ORB's properties
            // and the actual ior is pointed by a construct like:
            // vbroker.gatekeeper.load.slave.NICK_NAME
            // convert them into array of strings, then
            // load them with their friendly nick name
            // into string
            String[] slaves = StringFunctions.toStringArray(_slaves, ",");

            // the capacity of the vector is the number of slaves
            // NOTICE: vector is unguarded because it
            // is only used locally
            UnGuardedVector slaveVector =
                    ((null == slaves) ? (new UnGuardedVector()) :
                            (new UnGuardedVector(slaves.length)));

            // add them into the vector
            GIOPProxy otmp;
            String stmp;
            // The null check in the condition turns a null slave list into zero entries. For
            // example "a,b" reads vbroker.gatekeeper.load.slave.a and then
            // vbroker.gatekeeper.load.slave.b.
            for (int i = 0;
                 (null != slaves) && (i < slaves.length); i++)
            {
                 stmp = _orb.getPropertyManager().
                        getString("vbroker.gatekeeper.load.slave." + slaves[i]);
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                    LOG._logger.info("",
                            "Instantiating object for slave[" + i + "]" +
                            "from string ior=\"" + stmp + "\"");
                // Reset on each pass so that a failed narrow is not taken for the previous slave's
                // object.
                otmp = null;
                try
                {
                    // Any failure to parse or narrow this IOR drops only this slave, and the
                    // remaining slaves are still tried.
                    otmp = GIOPProxyHelper.narrow(_orb.string_to_object(stmp));
                }
                catch (Exception e)
                {
                    // ignored
                    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                    {
                        LOG._logger.info("", "Failure: " + e + "\nIgnored!");
                        e.printStackTrace();
                    }
                }
                // Skipping null here keeps null reserved for THIS_GATEKEEPER.
                if (null != otmp)
                {
                    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                        LOG._logger.info("", "Adding to the slave set, object: " + otmp);
                    slaveVector.addElement(otmp);
                }
            }
            // next add this master, if required
            if (!_masterOnly)
            {
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                    LOG._logger.info("", "Adding to the slave set, object: " + "THIS_GATEKEEPER");
                // When the master is not master-only the set always holds at least this entry, so
                // the size check below can only fail in master-only mode.
                slaveVector.addElement(THIS_GATEKEEPER);
            }

            // if no slave was left over after
            // the slave set construction, then this is the right
            // time to report a problem: fail the master
            if (slaveVector.size() <= 0)
            {
                // Reached in master-only mode when no slaves are listed or every slave IOR failed.
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                    LOG._logger.info("", "Slave set contains too litle number of slaves");
                throw new BAD_PARAM("Too litle number of slaves");
            }

            try
            {
                // instantiate via reflection based on name
                if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                    LOG._logger.info("",
                            "Installing distributor object of class: " +
                            _distributor);
                // The class must implement Distributor and have a public no-argument constructor.
                // A failed cast or reflection error is turned into INITIALIZE below.
                Distributor distr =
                        (Distributor) Class.forName(_distributor).newInstance();

                // initialise it as well
                distr.init(_orb, slaveVector);

                // now I can use the distributor
                // set it at the wrapper
                _wrapper.setDistributor(distr);
            }
            catch (Exception e)
            {
                // This also wraps exceptions thrown by distr.init, so a failing init leaves the
                // wrapper unchanged.
                throw new INITIALIZE("Failed to load Distributor: " +
                        _distributor + "\n" +
                        "For slaves: " + _slaves + "\n" +
                        "Failure: " + e.toString());
            }
        }
        else
        {
            // either set properly on instantiation or
            // reset at run time never should get an
            // empty value
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                LOG._logger.info("",
                        "Invalid value for _distributor=\"" +
                        _distributor + "\"");
            throw new BAD_PARAM("Invalid value for _distributor = " +
                    _distributor);
        }
    }

    /*package*/ LoadBalanceManager (org.omg.CORBA.ORB orb)
    {
        // remember the orb
        _orb = (ORB) orb;

        // get access to properties
        PropertyManager pm = _orb.getPropertyManager();

        // read the main property if master
        // is meant as master only or not
        if (pm.getString("vbroker.gatekeeper.load.balancer").
                equals("master"))
        {
            // Only the exact value "master" gives master-only mode. Any other value makes this
            // master one of its own slaves.
            _masterOnly = true;
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                LOG._logger.info("", "This master gatekeeper is acting as a MASTER ONLY");
        }
        else
        {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                LOG._logger.info("", "This master gatekeeper is also acting as a SLAVE");
            _masterOnly = false;
        }

        // instantiation of wrapper that uses
        // distributor object to get next slave
        // IOR to delegate to
        _wrapper = new LoadBalanceWrapper(
                // no distributor at this point
                null,       // Distributor distributor,
                this,       // used to force late binding
                _orb);

        // register this object as owner of the load balancing properties
        pm.registerOwner(this, "vbroker.gatekeeper.load.slaves", (short) 1);
        pm.registerOwner(this, "vbroker.gatekeeper.load.distributor", (short) 1);

        // register POA life cycle interceptor
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
            LOG._logger.info("", "Installing POA life cycle interceptor");
        // Created after the wrapper because the interceptor is handed it. The wrapper starts with
        // no distributor and asks this manager to build one on first use.
        _iorGenerator = new IORGenerator(
                        // wrapper
                        _wrapper,
                        // the orb
                        _orb);

        // do now the registration
        ((POALifeCycleInterceptorManager) _orb.interceptorManager().
                get_manager("POALifeCycle")).
                add(_iorGenerator);

        // install the distributor for the start up slaves
        update_wrapper_distributor();
    }

    // attributes for this bean style property owner

    public void setSlaves (String slaves)
    {
        // keep new slaves
        _slaves = slaves;

        // reset the distributor, so it is rebuilt on next use
        _wrapper.setDistributor(null);
    }

    public String getSlaves()
    {
        return _slaves;
    }

    /**
     * Changing the class name only clears the current distributor. The new class is loaded on next
     * use, so a bad name shows up then as BAD_PARAM or INITIALIZE.
     */
    public void setDistributor (String distributor)
    {
        // keep new distributor
        _distributor = distributor;

        // reset the distributor, so it is rebuilt on next use
        _wrapper.setDistributor(null);
    }

    public String getDistributor()
    {
        return _distributor;
    }

    public LoadBalanceWrapper getWrapper()
    {
        return _wrapper;
    }

}
