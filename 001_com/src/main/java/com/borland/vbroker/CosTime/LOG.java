/*
 * Sets up the time service's single logger for the process. initialize builds, once, a logging
 * handler whose filter name joins the ORB's app name and id, binds it to three time log properties
 * and registers it as "timeLogger". It then registers a LOG instance, so the registry can push the
 * current logger into the static _logger that the other time classes read.
 */
package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.Logging.LoggerObserver;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogger;

/**
 * Holds the time service logger; the log registry pushes logger changes through updateLogger.
 */
public class LOG implements LoggerObserver
{
    /**
     * Null until the registry calls updateLogger, so readers check it for null before logging.
     */
    public static VBLogger _logger;
    private static LOG _log;

    /**
     * Only the first call builds the handler; later calls return that instance.
     */
    public static synchronized LOG initialize(ORB orb, PropertyManager propertyManager)
    {
        // A later call with another ORB or property manager also gets this first instance, and
        // that call registers nothing.
        if (_log != null)
            return _log;

        LogRegistry logRegistry = orb.getRegistry();
        VisiTimeLoggingHandler handler = new VisiTimeLoggingHandler(logRegistry.getOrbAppName()
                + ".orb_" + logRegistry.getOrbId() + ".vbroker.log.default.filter.time",
                true, true, logRegistry);

        propertyManager.registerObserver(handler, "vbroker.time.debug", (short) 0, "isEnable", "setEnable");
        propertyManager.registerObserver(handler, "vbroker.log.default.filter.time.enable", (short) 0);
        propertyManager.registerObserver(handler, "vbroker.log.default.filter.time.logLevel", (short) 0);
        logRegistry.registerLoggingHandler("timeLogger", handler);
        _log = new LOG();
        logRegistry.registerLoggerObserver("timeLogger", _log);
        return _log;
    }

    public void updateLogger(VBLogger logger)
    {
        _logger = logger;
    }
}
