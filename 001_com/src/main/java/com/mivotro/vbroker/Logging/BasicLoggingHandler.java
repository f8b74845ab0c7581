package com.mivotro.vbroker.Logging;

import com.mivotro.j2se.util.StrUtil;
import com.mivotro.vbroker.Logging.spi.Factory;
import com.mivotro.vbroker.Logging.spi.LogOutput;
import com.mivotro.vbroker.Logging.spi.Logger;
import com.mivotro.vbroker.util.VBLogLevel;

/**
 * Keeps one named logger of a registry up to date with its properties. It is a property observer
 * (attributes enable, logLevel and log4JStyleLogLevel); each change makes the logger again
 * (rebuild) or updates it in place, and the registry then tells the observers registered under
 * this handler's name. While the registry's logging is off, no logger is made and the observers
 * get null.
 */
public class BasicLoggingHandler {

    protected String _name;
    protected boolean _enabledValue;
    protected VBLogLevel _logLevel;
    protected LogOutput _logOutput;
    protected Logger _logger;
    protected LogRegistry _registry;

    /** Output component names from a log4j style level setting; null for none. */
    protected String[] _outputs;

    private final boolean _rebuild;

    public BasicLoggingHandler(String name, boolean enable, boolean rebuild, LogRegistry registry) {
        _name = name;
        _enabledValue = enable;
        _rebuild = rebuild;
        _registry = registry;
    }

    /**
     * Makes the logger through the registry's back end, with the outputs of a log4j style
     * setting, if any (the root logger's outputs reach it through the logger hierarchy).
     */
    protected void createLogger() {
        Factory factory = _registry.getLoggerFactory();
        if (_logOutput != null) {
            _logOutput.dettachFrom(_logger);
        }
        _logger = factory.createLogger(_name, _enabledValue, _logLevel,
                                       _registry.getOrbCataLog(), _registry.getStaticInfo());
        _logOutput = _outputs == null ? null : factory.getLogOutput(_outputs, _registry);
        if (_logOutput != null) {
            _logOutput.attachTo(_logger);
        }
    }

    /** The logger while the registry's logging is on, else null. */
    synchronized Logger currentLogger() {
        if (!_registry.isEnable()) {
            return null;
        }
        if (_logger == null) {
            createLogger();
        }
        return _logger;
    }

    private void changed() {
        synchronized (this) {
            if (_registry.isEnable()) {
                if (_rebuild || _logger == null) {
                    createLogger();
                } else {
                    _logger.setEnableFlag(_enabledValue);
                    _logger.setLevel(_logLevel);
                }
            }
        }
        _registry.loggerChanged(this);
    }

    public boolean isEnable() {
        return _enabledValue;
    }

    public void setEnable(boolean enable) {
        _enabledValue = enable;
        changed();
    }

    public String getLogLevel() {
        return _logLevel == null ? null : _logLevel.toString();
    }

    /** A level name or severity number; anything else leaves the level as it is. */
    public void setLogLevel(String level) {
        _logLevel = VBLogLevel.toLevel(level, _logLevel);
        changed();
    }

    /**
     * A log4j style setting "LEVEL, output1, output2...": the level, then the names of the
     * outputs this logger writes to besides the root logger's.
     */
    public void setLog4JStyleLogLevel(String value) {
        String[] parts = StrUtil.splitTrimed(value, ",");
        if (parts != null && parts.length > 0) {
            _logLevel = VBLogLevel.toLevel(parts[0], _logLevel);
            if (parts.length > 1) {
                String[] outputs = new String[parts.length - 1];
                System.arraycopy(parts, 1, outputs, 0, outputs.length);
                _outputs = outputs;
            } else {
                _outputs = null;
            }
        }
        changed();
    }
}
