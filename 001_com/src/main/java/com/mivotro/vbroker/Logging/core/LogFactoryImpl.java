package com.mivotro.vbroker.Logging.core;

import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.Logging.spi.Factory;
import com.mivotro.vbroker.Logging.spi.Logger;
import com.mivotro.vbroker.orb.PseudoObject;
import com.mivotro.vbroker.util.LogFactory;
import com.mivotro.vbroker.util.VBLogLevel;
import com.mivotro.vbroker.util.VBLogger;

import java.util.Hashtable;

import org.omg.CORBA.INITIALIZE;

/**
 * Hands out VBLogger instances by name and caches each one it creates in _loggerTable. The
 * concrete logger type comes from a Factory class that is loaded by name on first use.
 */
public class LogFactoryImpl extends PseudoObject implements LogFactory {

    public LogFactoryImpl() {
        super();
    }

    protected Hashtable _loggerTable = new Hashtable();

    String _propPrefix = "vbroker.log.default.filter.";
    /**
     * The process id property is parsed when the object is built, with -1 used when it is unset. A
     * non-numeric value makes the constructor throw NumberFormatException.
     */
    String _staticInfo = LogRegistry.getStaticInfo(Integer.parseInt(System.getProperty("vbroker.orb.procId", "-1")));
    String _catalog = System.getProperty("vbroker.orb.logger.catalog", "com.mivotro.vbroker.Logging.core.ORBMsgs");

    Factory _realFactory;

    /**
     * Any failure to load, instantiate or cast the factory class is rethrown as CORBA INITIALIZE,
     * which carries only the original exception's message.
     */
    private Factory getRealFactory() {
        if (_realFactory == null) {
            try {
                String loggerFactoryClassName = System.getProperty(
                                    "vbroker.log.factory.classname",
                                    "com.mivotro.vbroker.Logging.impl.log4j.Log4JFactory");
                _realFactory = (Factory)Class.forName(loggerFactoryClassName).newInstance();
            } catch (Exception e) {
                throw new INITIALIZE(e.getMessage());
            }
        }

        return _realFactory;
    }

    public VBLogger getLogger(String name) {
        if (name == null) {
            // nothing we can do
            return null;
        }

        Logger result = (Logger)_loggerTable.get(name);
        if (result != null) {
            // already have the logger in cache
            return result;
        }

        // "rmi" is matched ignoring case, but the cache key is the name as given. So "RMI" and
        // "rmi" get separate cache entries. When RMI tracing is off, nothing is cached and the
        // properties are read again on the next call.
        if (name.equalsIgnoreCase("rmi")) {
            result = (Logger)createRMILogger();
            if (result != null) {
                _loggerTable.put(name, result);
            }
            return result;
        }

        /**
         * We don't have a logger for the name that was given.
         * If the .enable property is not set to true, the logger
         * object will not be created.
         */

        boolean enable = Boolean.parseBoolean(System.getProperty(_propPrefix+name+".enable"));

        // Disabled names are never cached, so a later change to the enable property takes effect
        // on the next call.
        if (!enable) {
            // no logger was defined
            return null;
        }

        // For name "orb" this reads vbroker.log.default.filter.orb.logLevel, with DEBUG passed as
        // the default. The logger created is named "orb.vbroker.log.default.filter.orb".
        String temp = System.getProperty(_propPrefix+name+".logLevel");

        // create the logger
        result = getRealFactory().createLogger("orb.vbroker.log.default.filter."+name,
                                        enable,
                                        VBLogLevel.toLevel(temp, VBLogLevel.DEBUG),
                                        _catalog,
                                        _staticInfo);

        // now attach the collected logger default output to the logger
        getRealFactory().getLogOutput(null, null).attachTo(result);

        // in any case store the logger reference in the hashtable
        _loggerTable.put(name, result);

        return result;
    }

    /**
     * Builds a new logger on every call. Only getLogger caches the result.
     */
    public VBLogger createRMILogger() {
        // The warn level is parsed before the enable check, so a non-numeric vbroker.rmi.warn
        // throws even when RMI tracing is off.
        int logLevel = Integer.parseInt(System.getProperty("vbroker.rmi.warn", "-1"));
        boolean enable = Boolean.parseBoolean(System.getProperty("vbroker.rmi.debug"));
        if (!enable) {
            // no RMI tracing desired
            return null;
        }
        Logger result = getRealFactory().createLogger(
                                            "orb.vbroker.log.default.filter.rmi",
                                            enable,
                                            VBLogLevel.toLevel(logLevel, VBLogLevel.DEBUG),
                                            _catalog,
                                            _staticInfo);
        // now attach the collected logger default output to the logger
        getRealFactory().getLogOutput(null, null).attachTo(result);

        return result;
    }
}
