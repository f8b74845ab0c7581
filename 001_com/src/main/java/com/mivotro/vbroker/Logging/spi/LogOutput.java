package com.mivotro.vbroker.Logging.spi;

/**
 * The outputs (appenders, handlers) a back end made for a set of component names; they are
 * attached to loggers and detached again.
 */
public abstract class LogOutput {

    public abstract void attachTo(Logger logger);

    public abstract void dettachFrom(Logger logger);
}
