package com.mivotro.vbroker.Logging;

import com.mivotro.j2se.util.StrUtil;
import com.mivotro.vbroker.Logging.core.RootLoggingHandler;
import com.mivotro.vbroker.Logging.spi.Factory;
import com.mivotro.vbroker.Logging.spi.Logger;
import com.mivotro.vbroker.properties.PropertyManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.INITIALIZE;

/**
 * The logging of one ORB: its back end, its root logger and the named logging handlers of its
 * services with their observers.
 * <p>
 * Properties: vbroker.log.enable (default false) turns all of this ORB's loggers on;
 * vbroker.log.factory.classname picks the back end (default the log4j one,
 * com.mivotro.vbroker.Logging.impl.log4j.Log4JFactory; com.mivotro.vbroker.Logging.impl.java.JavaFactory
 * is the java.util.logging one); vbroker.log.logLevel is the root logger's level (default DEBUG);
 * vbroker.log.default.appenders (log4j) or vbroker.log.default.handlers (java.util.logging) list the root
 * logger's outputs (default stdout), the legacy vbroker.orb.logger.output file names or stdout/stderr.
 * The root logger is named "&lt;appName&gt;.orb_&lt;id&gt;" (vbroker.orb.logger.appName, default
 * "vbroker"); the services' loggers are named below it and write to its outputs as well.
 */
public class LogRegistry {

    public static final String ROOT_OUTPUT_KEY = "vbroker.log.default";
    public static final String LEGACY_OUTPUT_KEY = "vbroker.orb.logger.output";
    public static final String ROOT_LOGGER = "rootLogger";

    private static final String SEPARATOR = ",";

    public String _staticInfo;

    private final PropertyManager _pm;
    private final int _orbId;
    private final String _appName;
    private final String _catalog;
    private Factory _factory;
    private boolean _enable;
    private final Map<String, BasicLoggingHandler> _handlers = new HashMap<String, BasicLoggingHandler>();
    private final Map<String, List<LoggerObserver>> _observers = new HashMap<String, List<LoggerObserver>>();
    private final Map<String, LoggerObserverImpl> _observerImpls = new HashMap<String, LoggerObserverImpl>();

    public LogRegistry(PropertyManager pm, int orbId) {
        _pm = pm;
        _orbId = orbId;
        _appName = pm.getString("vbroker.orb.logger.appName", "vbroker");
        _catalog = pm.getString("vbroker.orb.logger.catalog", "com.mivotro.vbroker.Logging.core.ORBMsgs");
        _staticInfo = getStaticInfo(pm.getInt("vbroker.orb.procId", -1)) + SEPARATOR + _appName;
        pm.addProperty(ROOT_OUTPUT_KEY + ".appenders", "stdout");
        pm.addProperty(ROOT_OUTPUT_KEY + ".handlers", "stdout");

        RootLoggingHandler root = new RootLoggingHandler(_appName + ".orb_" + orbId, true, pm, true, this,
                                                         LEGACY_OUTPUT_KEY, ROOT_OUTPUT_KEY);
        registerLoggingHandler(ROOT_LOGGER, root);
        pm.registerObserver(root, "vbroker.log.logLevel", (short) 0);
        pm.registerObserver(this, "vbroker.log.enable", (short) 0);
    }

    /** "&lt;local address&gt;,&lt;process id&gt;"; procId -1 stands for this JVM's process id. */
    public static String getStaticInfo(int procId) {
        String address;
        try {
            address = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            address = "127.0.0.1";
        }
        long pid = procId == -1 ? ProcessHandle.current().pid() : procId;
        return address + SEPARATOR + pid;
    }

    public String getStaticInfo() {
        return _staticInfo;
    }

    public PropertyManager getPropertyManager() {
        return _pm;
    }

    public String getOrbAppName() {
        return _appName;
    }

    public int getOrbId() {
        return _orbId;
    }

    public String getOrbCataLog() {
        return _catalog;
    }

    /**
     * The back end named by vbroker.log.factory.classname, made on first use; a class that
     * cannot be made a Factory throws INITIALIZE.
     */
    public synchronized Factory getLoggerFactory() {
        if (_factory == null) {
            String name = _pm.getString("vbroker.log.factory.classname",
                                        "com.mivotro.vbroker.Logging.impl.log4j.Log4JFactory");
            try {
                _factory = (Factory) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                throw new INITIALIZE("cannot make logging back end " + name + ": " + e);
            }
        }
        return _factory;
    }

    public boolean isEnable() {
        return _enable;
    }

    /** Turns this ORB's loggers on or off; every observer is told its new logger. */
    public void setEnable(boolean enable) {
        _enable = enable;
        List<BasicLoggingHandler> handlers;
        synchronized (this) {
            handlers = new ArrayList<BasicLoggingHandler>(_handlers.values());
        }
        for (BasicLoggingHandler handler : handlers) {
            loggerChanged(handler);
        }
    }

    /** The component names of the root logger's outputs. */
    public String[] getRootLoggerOutputs() {
        String[] names = StrUtil.splitTrimed(_pm.getString(LEGACY_OUTPUT_KEY), SEPARATOR);
        if (names == null) {
            boolean java = getLoggerFactory() instanceof com.mivotro.vbroker.Logging.impl.java.JavaFactory;
            names = StrUtil.splitTrimed(_pm.getString(ROOT_OUTPUT_KEY + (java ? ".handlers" : ".appenders")),
                                        SEPARATOR);
        }
        return names == null ? new String[0] : names;
    }

    public boolean isRootLoggerOutputComponent(String name) {
        String[] names = getRootLoggerOutputs();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isLoggingHandlerExist(String name) {
        return _handlers.containsKey(name);
    }

    public void registerLoggingHandler(String name, BasicLoggingHandler handler) {
        synchronized (this) {
            _handlers.put(name, handler);
        }
        loggerChanged(handler);
    }

    /** Adds an observer of the handler registered under name and tells it the present logger. */
    public void registerLoggerObserver(String name, LoggerObserver observer) {
        BasicLoggingHandler handler;
        synchronized (this) {
            List<LoggerObserver> list = _observers.get(name);
            if (list == null) {
                list = new ArrayList<LoggerObserver>();
                _observers.put(name, list);
            }
            list.add(observer);
            handler = _handlers.get(name);
        }
        observer.updateLogger(handler == null ? null : handler.currentLogger());
    }

    /** One shared observer per handler name, registered on first request. */
    public LoggerObserverImpl getLogObserverInstance(String name) {
        LoggerObserverImpl observer;
        synchronized (this) {
            observer = _observerImpls.get(name);
            if (observer != null) {
                return observer;
            }
            observer = new LoggerObserverImpl();
            _observerImpls.put(name, observer);
        }
        registerLoggerObserver(name, observer);
        return observer;
    }

    /** Tells the observers of every name handler is registered under its present logger. */
    void loggerChanged(BasicLoggingHandler handler) {
        List<LoggerObserver> observers = new ArrayList<LoggerObserver>();
        synchronized (this) {
            for (Map.Entry<String, BasicLoggingHandler> e : _handlers.entrySet()) {
                if (e.getValue() == handler && _observers.containsKey(e.getKey())) {
                    observers.addAll(_observers.get(e.getKey()));
                }
            }
        }
        Logger logger = handler.currentLogger();
        for (LoggerObserver observer : observers) {
            observer.updateLogger(logger);
        }
    }
}
