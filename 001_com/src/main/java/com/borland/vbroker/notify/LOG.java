/*
 * Sets up, once per class loader, the logging handler for the "psa" filter and keeps the current
 * logger in a static field. initialize builds the handler name from the ORB's registry and binds
 * four properties to the handler. It registers the handler and then this observer under the same
 * "psaLogger" key, so the registry can later push a logger through updateLogger.
 */
package com.borland.vbroker.notify;

import com.mivotro.vbroker.Logging.BasicLoggingHandler;
import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.Logging.LoggerObserver;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogger;

public class LOG implements LoggerObserver {
  /**
   * Stays null until the registry calls updateLogger, which is why callers check it for null
   * before logging.
   */
  public static VBLogger _logger;
  private static LOG _log;

  public static LOG initialize(ORB orb, PropertyManager propertyManager)
  {
    // make sure to only init once
    if (_log != null)
    {
      // Later calls return the first instance and ignore their own orb and propertyManager
      // arguments.
      return _log;
    }
    
    LogRegistry logRegistry = orb.getRegistry();
    
    // For app name "App" and ORB id 0, the name is "App.orb_0.vbroker.log.default.filter.psa".
    StringBuffer name = new StringBuffer();
    name.append(logRegistry.getOrbAppName());
    name.append(".orb_");
    name.append(logRegistry.getOrbId());
    name.append(".vbroker.log.default.filter.psa");

    BasicLoggingHandler handler = new BasicLoggingHandler(name.toString(), true, true, logRegistry);

    // The debug and log4j-style properties use named accessor pairs, while the other two use the
    // default ones.
    propertyManager.registerObserver(handler, "vbroker.orb.psa.debug", (short) 0, "isEnable", "setEnable");
    propertyManager.registerObserver(handler, "vbroker.log.default.filter.psa.enable", (short) 0);
    propertyManager.registerObserver(handler, "vbroker.log.default.filter.psa.logLevel", (short) 0);
    propertyManager.registerObserver(handler, "log4j.logger.vbroker.log.default.filter.psa", (short) 0, "getLogLevel", "setLog4JStyleLogLevel");
    // The handler must be registered under "psaLogger" before the observer, because that key links
    // the two.
    logRegistry.registerLoggingHandler("psaLogger", handler);
    _log = new LOG();
    logRegistry.registerLoggerObserver("psaLogger", _log);
    return _log;
  }
  
  public void updateLogger(VBLogger logger) {
    _logger = logger;
  }
}
