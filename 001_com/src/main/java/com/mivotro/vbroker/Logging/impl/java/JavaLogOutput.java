/*
 * Adds the java.util.logging handlers named by this output to a logger's underlying logger, or
 * removes them again, looking each name up in a map built elsewhere.
 */
package com.mivotro.vbroker.Logging.impl.java;

import com.mivotro.vbroker.Logging.spi.LogOutput;
import com.mivotro.vbroker.Logging.spi.Logger;

import java.util.HashMap;
import java.util.logging.Handler;

/**
 * java.util.logging handlers by component name; names whose handler could not be made map to
 * null and are skipped.
 */
public class JavaLogOutput extends LogOutput {

    private final String[] _names;
    /**
     * Component name to Handler, kept as given by the constructor.
     */
    private final HashMap _handlers;

    public JavaLogOutput(String[] names, HashMap handlers) {
        _names = names;
        _handlers = handlers;
    }

    /**
     * Casts to JavaLogger only when a name has a handler, so an empty or all-null lookup never
     * touches the logger's type.
     */
    public void attachTo(Logger logger) {
        for (int i = 0; i < _names.length; i++) {
            Handler handler = (Handler) _handlers.get(_names[i]);
            if (handler != null) {
                ((JavaLogger) logger).getLogger().addHandler(handler);
            }
        }
    }

    /**
     * Removes exactly the handlers attachTo adds for the same names, so calling it with the logger
     * attachTo got undoes that attachment; names absent from the map are skipped.
     */
    public void dettachFrom(Logger logger) {
        for (int i = 0; i < _names.length; i++) {
            Handler handler = (Handler) _handlers.get(_names[i]);
            if (handler != null) {
                ((JavaLogger) logger).getLogger().removeHandler(handler);
            }
        }
    }
}
