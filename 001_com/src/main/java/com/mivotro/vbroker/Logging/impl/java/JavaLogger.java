package com.mivotro.vbroker.Logging.impl.java;

import com.mivotro.vbroker.Logging.spi.Logger;
import com.mivotro.vbroker.orb.PseudoObject;
import com.mivotro.vbroker.util.VBLogLevel;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Wraps a java.util.logging.Logger. It adds an enabled flag, a catalog of message formats and a
 * static-info prefix.
 */
public class JavaLogger extends PseudoObject implements Logger {

    private String _name;
    private boolean _enabled;
    private ResourceBundle _catalog;
    private java.util.logging.Logger _logger;
    private String _staticInfo;

    private static final String SEPARATOR = ",";

    public JavaLogger(String           name,
		                  boolean          enabledFlag,
		                  VBLogLevel       level,
		                  String           catalog,
		                  String           staticInfo) {

	    _name = name;
	    _enabled = enabledFlag;
	    _staticInfo = staticInfo;
	
	    // A missing catalog throws MissingResourceException, so the logger cannot be built.
	    _catalog = ResourceBundle.getBundle(catalog);
	
	    // java.util.logging returns one shared Logger per name. JavaLoggers with the same name
	    // therefore share level and handlers, and a differing bundle name for an existing name
	    // throws IllegalArgumentException.
	    _logger = java.util.logging.Logger.getLogger(name, catalog);
        
	    // cannot have a null level
	    if (level != null) {
	        _logger.setLevel(VBJavaLevel.toLevel(level));
	    }
    }

    public java.util.logging.Logger
   getLogger() {
	    return _logger;
    }

    public ResourceBundle getResourceBundle() {
	    return _logger.getResourceBundle();
    }

    protected synchronized Level getLevel() {
	    Level ret = _logger.getLevel();
	    if (ret!=null) {
	        return ret;
	    }

	    return _logger.getLevel();
    }

    /**
     * Only this method consults _enabled. The log methods do not check it. A message passes when
     * its level's intValue is at least the logger's level. A null level, which means the level is
     * inherited, always passes.
     */
    public final boolean isLoggingAllowed(VBLogLevel lvl) {
	    // check if I am enabled :-)

	    if (!_enabled) {
	        return false;
	    }

	    VBJavaLevel testlvl = VBJavaLevel.toLevel(lvl);

	    // test if the current logger is in a state to log
	    if (getLevel() != null && testlvl.intValue() <  getLevel().intValue()) {
	        return false;
	    } else {
	        return true;
    	    }
    }

    /**
     * Sets the enable state of the logger.
     * <p>  
     * 
     * @param enabledFlag The boolean value for the enable flag of this logger
     */
   public synchronized void setEnableFlag(boolean enabledFlag) {
    _enabled = enabledFlag;
   }

    /**
     * Sets the log level of the logger.
     * <p>
     * 
     * @param lvl The value for the log level of this logger
     */
    public synchronized void setLevel(VBLogLevel lvl) {
	    // cannot have a null level
	    if (lvl != null) {
	        _logger.setLevel(VBJavaLevel.toLevel(lvl));
	    }
    }


    protected void
    _log(VBLogLevel lvl,String key, String message, Object[] values, Throwable exc)
    {
	    VBJavaLevel log4jlevel = VBJavaLevel.toLevel(lvl);
 	    _log(log4jlevel, key, message, values, exc);
    }

    protected void
    _log(Level lvl, String key, String message, Object[] values, Throwable exc)
    {
    	    // first prefix with static info
    	    String resultMessage =  _staticInfo + SEPARATOR + message;
    	    
    	    if (key != null) {
    	        String format = message;
    	    
    	        // NOTE: this can throw java.util.MissingResourceException
    	        // catch it !!!
    	        try {
    		        format = _catalog.getString(key);
    	        } catch (Exception e) {
    	    		// no such key
    	    		// just use message as the base format
    	        }
    	    
    	        if (values == null) {
    	    	    // Without values, the format is logged raw, so MessageFormat quoting, such as
    	    	    // doubled apostrophes, is not applied.
    	    	    resultMessage = format;
    	        } else {
    	    	    // A malformed pattern throws IllegalArgumentException, and it is not caught
    	    	    // here.
    	    	    resultMessage = MessageFormat.format(format, values);
    	        }
    	    }
    	    
    	    // Empty class and method names are passed, so the record carries no source class or
    	    // method.
    	    _logger.logp(lvl, "", "", resultMessage, exc);
    }

    /**
     * Logs a message in the specified format with optional arguments along with an exception.
     * <p>
     * The resource key string selects the format to log against.
     * If the key string is <I>null, </I> the <I>message</I> string is logged.
     * <p>
     *
     * @param lvl  The log level for this logged message
     * @param key The resource key of the message format
     * @param message The message used when there is no key or no format for the key
     * @param values An object[] array holding the values to insert into the format
     * @param exc The exception associated with this log. If any
     */

    public void
    log(VBLogLevel lvl, String key, String message, Object[] values, Throwable exc)
    {
	    _log(lvl, key, message, values, exc);
    }

    public void
    log(int iLevel, String key, String message, Object[] values, Throwable exc)
    {
	    _log((VBJavaLevel)VBJavaLevel.toLevel(iLevel), key, message, values, exc);
    }


    public void
    info(String key, String message, Object[] values, Throwable exc)
    {
	    _log(VBJavaLevel.INFO,key, message, values, exc);
    }

    public void
    info(String key, String message, Object[] values)
    {
	    _log(VBJavaLevel.INFO,key, message, values,null);
    }

    public void
    info(String key, String message)
    {
	    _log(VBJavaLevel.INFO,key, message,null,null);
    }

    public void
    notice(String key, String message, Object[] values)
    {
	    _log(VBJavaLevel.NOTICE,key, message,values,null);
    }

    public void
    notice(String key, String message)
    {
	    _log(VBJavaLevel.NOTICE,key, message,null,null);
    }


    public void
    err(String key, String message, Object[] values, Throwable exc)
    {
	    _log(VBJavaLevel.ERR,key, message, values, exc);
    }

    public void
    err(String key, String message, Object[] values)
    {
	    _log(VBJavaLevel.ERR,key, message, values,null);
    }

    public void
    err(String key, String message)
    {
	    _log(VBJavaLevel.ERR,key, message,null,null);
    }


    public void
    warning(String key, String message, Object[] values, Throwable exc)
    {
	    _log(VBJavaLevel.WARN,key, message, values, exc);
    }

    public void
    warning(String key, String message, Object[] values)
    {
	    _log(VBJavaLevel.WARN,key, message, values, null);
    }

    public void
    warning(String key, String message)
    {
	    _log(VBJavaLevel.WARN,key, message, null, null);
    }


    public void debug(String message)
    {
	    _log(VBJavaLevel.DEBUG,null,message,null,null);
    }

    /**
     * Logs a debugging exception message
     * <p>
     * The exception is included in the text.
     * <p>
     *
     * @param message The message to log
     * @param exc The exception to include in the log
     */

    public void debug(String message, Throwable exc)
    {
	    _log(VBJavaLevel.DEBUG,null,message, null, exc);
    }

    public void debug(String message,byte[]bytes)
    {

	// bytes {5, -1} with message "m" give "m 005 255 ", including a trailing space. bytes must not
	// be null.
	StringBuffer sb = new StringBuffer(message);
	sb.append(" ");

	NumberFormat nf = NumberFormat.getInstance();

	nf.setGroupingUsed(false);

	nf.setMinimumIntegerDigits(3);

	for(int i=0;i<bytes.length;i++) {
	    // just do this so then value in in unisgned 8 bit terms

	    // 0 to 127 is the same
	    // 128 to 255 is same as -128 to -1
	    int v = bytes[i]>=0?((int)bytes[i]):bytes[i]+256;
	    sb.append(nf.format(v)); sb.append(" ");
	}

	_log(VBJavaLevel.DEBUG,null,sb.toString(),null,null);
    }

    public void debug(String message,Object[] values)
    {
	    // values and each of its elements must be non-null. "call" with {1, "x"} gives "call(1,
	    // x)", and an empty array gives "call()".
	    StringBuffer resultMessage = new StringBuffer(message);
	    resultMessage.append("(");

	    for (int i = 0; i < values.length; i++) {
	        resultMessage.append(values[i].toString());
	        if (i != values.length - 1) {
        	    resultMessage.append(", ");
    	    }
    	}

	    resultMessage.append(")");

	    _log(VBJavaLevel.DEBUG,null,resultMessage.toString(),null,null);
    }
}
