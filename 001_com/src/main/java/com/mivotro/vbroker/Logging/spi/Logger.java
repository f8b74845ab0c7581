package com.mivotro.vbroker.Logging.spi;

import com.mivotro.vbroker.util.VBLogLevel;
import com.mivotro.vbroker.util.VBLogger;

import java.util.ResourceBundle;

/**
 * A logger made by a back end's Factory.
 */
public interface Logger extends VBLogger {

    ResourceBundle getResourceBundle();

    void setEnableFlag(boolean enable);

    void setLevel(VBLogLevel level);
}
