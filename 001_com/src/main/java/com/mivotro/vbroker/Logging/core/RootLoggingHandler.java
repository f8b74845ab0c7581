/*
 * Creates the root logger through the registry's factory, using the name, enable flag and level
 * held by the inherited handler state. Each call replaces the previous logger and moves the output
 * onto the new one.
 */
package com.mivotro.vbroker.Logging.core;

import com.mivotro.vbroker.Logging.BasicLoggingHandler;
import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.Logging.spi.Factory;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

/**
 * Builds the root logger through the registry's factory. Output is looked up first under the
 * legacy orbOutputKey, as LogRegistry.getRootLoggerOutputs does, and under defaultOutputKey only
 * when that lookup gives nothing.
 */
public class RootLoggingHandler extends BasicLoggingHandler {

    private PropertyManager _pm;

    private String _orbOutputKey;
    private String _defaultOutputKey;

    public RootLoggingHandler(String name,
                              boolean enable,
                              PropertyManager pm,
                              boolean rebuild,
                              LogRegistry reg,
                              String orbOutputKey,
                              String defaultOutputKey) {
        super(name, enable, rebuild, reg);
        _pm = pm;
        _orbOutputKey = orbOutputKey;
        _defaultOutputKey = defaultOutputKey;
    }

    protected void createLogger() {
        Factory realLoggerFactory;

        // An unset level becomes DEBUG and is stored in the field, so later rebuilds keep that
        // level.
        if (_logLevel == null) {
            _logLevel = VBLogLevel.DEBUG;
        }

        realLoggerFactory = _registry.getLoggerFactory();

        // This detaches the old output from the previous logger before that logger is replaced, so
        // the output does not stay attached to it.
        if (_logOutput != null) {
            // dettach previous output first
            _logOutput.dettachFrom(_logger);
        }

        _logger = realLoggerFactory.createLogger(
                                       _name,
                                       _enabledValue,
                                       _logLevel,
                                       _registry.getOrbCataLog(),
                                       _registry._staticInfo);

        // The boolean marks a legacy lookup. In JavaFactory, a legacy lookup reads the key's own
        // value as a comma list of components, and otherwise it reads key + ".handlers".
        _logOutput = realLoggerFactory.getLogOutput4RootLogger(_orbOutputKey, _registry,true);

        if (_logOutput == null) {
            _logOutput = realLoggerFactory.getLogOutput4RootLogger(_defaultOutputKey, _registry,false);
        }

        // If both lookups give null, the new logger has no output attached.
        if (_logOutput != null) {
            _logOutput.attachTo(_logger);
        }
    }
}
