/*
 * Adapts the broker's Logger interface to a named log4j logger by converting VBLogLevel values and
 * localizing messages through a resource bundle. Each call resolves a keyed message from the
 * bundle, or else prefixes the plain message with static info, and passes the text to log4j.
 * Whether a call should log at all is decided separately by isLoggingAllowed.
 */
package com.mivotro.vbroker.Logging.impl.log4j;

import com.mivotro.vbroker.Logging.spi.Logger;
import com.mivotro.vbroker.orb.PseudoObject;
import com.mivotro.vbroker.util.VBLogLevel;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import org.apache.log4j.Level;

public class Log4JLogger extends PseudoObject
                         implements Logger
{
    /**
     * Name of the shared log4j logger; kept alongside the logger it selects.
     */
    private String _name;
    /**
     * Checked only by isLoggingAllowed; the log methods do not consult it.
     */
    private boolean _enabled;
    private ResourceBundle _catalog;
    /**
     * Obtained by name from log4j, so every instance created with the same name shares this
     * logger's level and appenders.
     */
    private org.apache.log4j.Logger _logger;
    /**
     * Prefixed, with a comma, to messages logged without a catalog key.
     */
    private String _staticInfo;
    private static final String SEPARATOR = ",";

    /**
     * Loads the bundle by base name; a missing bundle makes getBundle throw
     * MissingResourceException. A null level leaves log4j's inherited level in effect.
     */
    public Log4JLogger( String name,
                        final boolean enableFlag, 
		        final VBLogLevel level, 
			final String catalog,
			final String staticInfo)
    {
	super();
	_name = name;
	_enabled = enableFlag;
	_staticInfo = staticInfo;
	_logger = org.apache.log4j.Logger.getLogger(name);

	// VBLogLevel does NOT directly extend to Log4JLevel,
	// so it has to be converted
	if (level != null)
	    _logger.setLevel(VBLog4JLevel.toLevel(level));

        _catalog = ResourceBundle.getBundle(catalog);
	_logger.setResourceBundle(_catalog);
    }

    /**
     * Takes an already loaded bundle, so no lookup can fail here.
     */
    public Log4JLogger( String name,
		        final boolean enableFlag, 
		        final VBLogLevel level, 
		        final ResourceBundle catalog,
		        final String staticInfo)
    {
	super();
	_name = name;
	_enabled = enableFlag;
	_staticInfo = staticInfo;
	_logger = org.apache.log4j.Logger.getLogger(name);
	if (level != null)
	    _logger.setLevel(VBLog4JLevel.toLevel(level));
        _catalog = catalog;
	_logger.setResourceBundle(_catalog);
    }

    public org.apache.log4j.Logger getLogger() { return _logger; }

    public ResourceBundle getResourceBundle() { return _catalog; }

    protected synchronized Level getLevel() 
    {
	// Log4J use a dynamic tree to find out a specific
	// level for the given logger. If it's not set, then
	// use ancestor's value
	Level level = _logger.getLevel();
	if (level != null)
            return level;
	// The nearest ancestor with a level set is consulted.
	return _logger.getEffectiveLevel();
    }

    /**
     * Example: a logger at WARN refuses an INFO request, because INFO is not greater than or equal
     * to WARN, and allows an ERR request.
     */
    public final boolean isLoggingAllowed(VBLogLevel aLevel)
    {
	if (!_enabled)
	    return false;

        if (!VBLog4JLevel.toLevel(aLevel).isGreaterOrEqual(getLevel())) {
            return false;
        }

        return true;
    }

    public synchronized void setEnableFlag(boolean enable) 
    {
	_enabled = enable;
    }

    public synchronized void setLevel(VBLogLevel level) 
    {
	if ( level != null)
            _logger.setLevel(VBLog4JLevel.toLevel(level));
    }

    /**
     * Converts the level and delegates to the overload below.
     */
    protected void _log(VBLogLevel level, String key, 
                        String msg, Object[] params, Throwable t)
    {
        _log(VBLog4JLevel.toLevel(level), key, msg, params, t);
    }

    /**
     * Builds the text from the key, message and parameters, then hands it to log4j, which applies
     * its own level filtering.
     */
    protected void _log(Level level, String key, 
                        String msg, Object[] params, Throwable t)
    {
	// Example: static info "orb" and message "closed" give "orb,closed". When a key is present,
	// this prefixed text is replaced entirely.
	String buf = _staticInfo + SEPARATOR + msg;
	if (key != null)
        {
	    String parseBuf = msg;
            try {
                // A key missing from the catalog leaves msg as the template, so no exception
                // escapes.
                parseBuf = _catalog.getString(key);
            } catch (Exception cne) {
    		//we will use default string
            }

    	    // With parameters, the text is treated as a MessageFormat pattern. For example,
    	    // "Opened {0}" with ["a"] gives "Opened a".
    	    if (params == null)
    		buf = parseBuf; // no parameters, use the string as is
	    else
		buf = MessageFormat.format(parseBuf, params);
	}
	_logger.log(level, buf, t);
    }

    public void log( VBLogLevel level, 
                     String key, String msg, Object[] params, Throwable t )
    {
        // always need to check isLoggingAllowed first
        _log(level, key, msg, params, t);
    }

    public void log( int level, 
                     String key, String msg, Object[] params, Throwable t )
    {
        // always need to check isLoggingAllowed first
        _log((VBLog4JLevel)VBLog4JLevel.toLevel(level), key, msg, params, t);
    }

    public void info(String key, String msg, Object[] params, Throwable t) { 
        // Each convenience method fixes the level and passes null for the parameters or throwable
        // it omits.
        _log(VBLog4JLevel.INFO, key, msg, params, t); 
    }

    public void info(String key, String msg, Object[] params) { 
        _log(VBLog4JLevel.INFO, key, msg, params, null); 
    }

    public void info(String key, String msg) { 
        _log(VBLog4JLevel.INFO, key, msg, null, null); 
    }

    public void notice(String key, String msg, Object[] params) { 
        _log(VBLog4JLevel.NOTICE, key, msg, params, null); 
    }

    public void notice(String key, String msg) { 
        _log(VBLog4JLevel.NOTICE, key, msg, null, null); 
    }

    public void err(String key, String msg, Object[] params, Throwable t) 
    { 
        _log(VBLog4JLevel.ERR, key, msg, params, t); 
    }

    public void err(String key, String msg, Object[] params) 
    { 
        _log(VBLog4JLevel.ERR, key, msg, params, null); 
    }

    public void err(String key, String msg) 
    { 
        _log(VBLog4JLevel.ERR, key, msg, null, null); 
    }

    public void warning(String key, String msg, Object[] params, Throwable t) 
    { 
        _log(VBLog4JLevel.WARN, key, msg, params, t); 
    }

    public void warning(String key, String msg, Object[] params) 
    { 
        _log(VBLog4JLevel.WARN, key, msg, params, null); 
    }

    public void warning(String key, String msg) 
    { 
        _log(VBLog4JLevel.WARN, key, msg, null, null); 
    }

    /**
     * Debug calls pass no key, so their text always carries the static info prefix.
     */
    public void debug(String msg) 
    { 
        _log(VBLog4JLevel.DEBUG, null, msg, null, null); 
    }

    public void debug(String msg, Throwable t) 
    { 
        _log(VBLog4JLevel.DEBUG, null, msg, null, t); 
    }

    /**
     * Writes each byte as an unsigned, zero-padded decimal of at least three digits. For example,
     * bytes {5, -1} after "buf" give "buf 005 255 ".
     */
    public void debug(String msg, byte[] buffer) 
    {
        StringBuffer payload = new StringBuffer(msg);
        payload.append(" ");

        NumberFormat nfmt = NumberFormat.getInstance();
        nfmt.setGroupingUsed(false);
        nfmt.setMinimumIntegerDigits(3);
        for (int i = 0; i < buffer.length; i ++) {
            payload.append(nfmt.format(buffer[i] >= 0 ? (int)buffer[i] : buffer[i] + 256));
            payload.append(" ");
        }
        _log(VBLog4JLevel.DEBUG, null, payload.toString(), null, null); 
    }

    /**
     * Renders the parameters inline with toString, so every element must be non-null. For example,
     * "call" with ["a", 1] gives "call(a, 1)", and an empty array gives "call()".
     */
    public void debug(String msg, Object[] params) 
    { 
        StringBuffer input = new StringBuffer(msg);
        input.append("(");
        for (int i = 0; i < params.length; i ++) {
            input.append(params[i].toString());
            if (i != params.length - 1) {
                input.append(", ");
            }
        }
        input.append(")");
        _log(VBLog4JLevel.DEBUG, null, input.toString(), null, null); 
    }
}
