package com.mivotro.vbroker.util;

/**
 * Hands out loggers by name.
 */
public interface LogFactory {

    VBLogger getLogger(String name);

    VBLogger createRMILogger();
}
