package com.borland.vbroker.CosTime;

import com.mivotro.j2se.util.StrUtil;
import com.mivotro.vbroker.Logging.BasicLoggingHandler;
import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.Logging.spi.Factory;
import com.mivotro.vbroker.properties.PropertyManager;

/**
 * The BasicLoggingHandler implementation can be used to create an instance of a
 * specific logger.
 *
 */
public class VisiTimeLoggingHandler extends BasicLoggingHandler
{
    public VisiTimeLoggingHandler (String     name,
                                   boolean    enabled,
                                   boolean    allowed,
                                   LogRegistry registry)
    {
        super(name, enabled, allowed, registry);
    }

    /**
     * This method is called to create a logger from the name, enabled,
     * allowed, catalog and outputs which have been initialized.  It
     * creates the logger using the registry's logger factory and
     * attaches the log output to it.
     */
    protected void createLogger()
    {
        // This can run again on an existing handler. The output is built once and then moved from
        // the old logger to the new one.
        PropertyManager pm = _registry.getPropertyManager();

        String catalog = pm.getString("vbroker.time.logger.catalog", null);
        Factory factory = _registry.getLoggerFactory();

        if (_logOutput == null)
        {
            String defaultedOutputs = pm.getString("vbroker.time.logger.output", null);
            // The outputs are a comma-separated list. If none are given, the root logger outputs
            // are used.
            String[] outputs = StrUtil.splitTrimed(defaultedOutputs, ",");
            if (outputs == null || outputs.length <= 0)
            {
                outputs = _registry.getRootLoggerOutputs();
            }
            _logOutput = factory.getLogOutput(outputs, _registry);
        }
        else
        {
            _logOutput.dettachFrom(_logger);
        }

        // Without vbroker.time.logger.catalog, the ORB catalog is used.
        _logger = factory.createLogger(_name, _enabledValue, _logLevel, catalog != null
                ? catalog : _registry.getOrbCataLog(), _registry.getStaticInfo());
        // The factory may give no output, in which case the logger is created without one.
        if (_logOutput != null)
        {
            _logOutput.attachTo(_logger);
        }
    }
}
