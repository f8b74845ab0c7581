package com.mivotro.vbroker.Logging.spi;

import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.util.VBLogLevel;

/**
 * A logging back end, chosen by class name in vbroker.log.factory.classname.
 */
public interface Factory {

    Logger createLogger(String name, boolean enable, VBLogLevel level, String catalog, String staticInfo);

    /** The outputs for these component names; with no registry, the root logger's outputs. */
    LogOutput getLogOutput(String[] componentNames, LogRegistry registry);

    /**
     * The root logger's outputs listed under property (legacy: the property itself lists file
     * names or stdout/stderr); null when it lists none.
     */
    LogOutput getLogOutput4RootLogger(String property, LogRegistry registry, boolean isLegacy);
}
