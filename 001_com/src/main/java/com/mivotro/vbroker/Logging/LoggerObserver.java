package com.mivotro.vbroker.Logging;

import com.mivotro.vbroker.util.VBLogger;

/**
 * Told the logger of the handler it is registered with, each time that logger changes; null
 * while logging is off.
 */
public interface LoggerObserver {

    void updateLogger(VBLogger logger);
}
