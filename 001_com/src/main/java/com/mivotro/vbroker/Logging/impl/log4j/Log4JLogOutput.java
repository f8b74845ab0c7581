/*
 * Adds the log4j appenders named by this output to a logger's underlying log4j logger, or removes
 * them again; names with no appender in the map are skipped.
 */
package com.mivotro.vbroker.Logging.impl.log4j;

import com.mivotro.vbroker.Logging.spi.LogOutput;
import com.mivotro.vbroker.Logging.spi.Logger;

import java.util.HashMap;

import org.apache.log4j.Appender;

/**
 * log4j appenders by component name.
 */
public class Log4JLogOutput extends LogOutput {

    private final String[] _names;
    /**
     * Component name to Appender, kept as given by the constructor.
     */
    private final HashMap _appenders;

    public Log4JLogOutput(String[] names, HashMap appenders) {
        _names = names;
        _appenders = appenders;
    }

    /**
     * The logger must be a Log4JLogger; the cast happens only for names that map to an appender.
     */
    public void attachTo(Logger logger) {
        for (int i = 0; i < _names.length; i++) {
            Appender appender = (Appender) _appenders.get(_names[i]);
            if (appender != null) {
                ((Log4JLogger) logger).getLogger().addAppender(appender);
            }
        }
    }

    /**
     * Removes the same appenders attachTo adds for these names, undoing that attachment on the
     * same logger.
     */
    public void dettachFrom(Logger logger) {
        for (int i = 0; i < _names.length; i++) {
            Appender appender = (Appender) _appenders.get(_names[i]);
            if (appender != null) {
                ((Log4JLogger) logger).getLogger().removeAppender(appender);
            }
        }
    }
}
