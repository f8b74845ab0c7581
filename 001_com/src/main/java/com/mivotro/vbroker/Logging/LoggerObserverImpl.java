package com.mivotro.vbroker.Logging;

import com.mivotro.vbroker.util.VBLogger;

/**
 * A LoggerObserver that just keeps the logger for its owner to read.
 */
public class LoggerObserverImpl implements LoggerObserver {

    public VBLogger _logger;

    public void updateLogger(VBLogger logger) {
        _logger = logger;
    }
}
