/*
 * Builds log4j-backed loggers and log outputs for the broker's logging registry from property
 * settings. Each appender name is resolved first under "vbroker.log.default." keys and then under
 * log4j-style "log4j." keys. A layout is always built before the appender that uses it, and the
 * named appenders are wrapped together in a Log4JLogOutput. Root logger appenders are cached by
 * name in _appenderTable and reused both for outputs requested without a registry and by
 * setAppender. Layouts are cached by layout name in _layoutTable, and both tables are read and
 * written only while locked on themselves.
 */
package com.mivotro.vbroker.Logging.impl.log4j;

import com.mivotro.j2se.util.StrUtil;
import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.Logging.spi.Factory;
import com.mivotro.vbroker.Logging.spi.LogOutput;
import com.mivotro.vbroker.Logging.spi.Logger;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;
import com.mivotro.vbroker.util.VBLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.net.SyslogAppender;
import org.apache.log4j.xml.XMLLayout;
import org.omg.CORBA.INITIALIZE;

/**
 * A specific log implementation based on the log4J API.
 * Appenders and layouts can be configured either through the
 * "vbroker.log.default." properties or through log4J style
 * "log4j." properties.
 */
public class Log4JFactory implements Factory
{

    /**
     * Root logger appenders keyed by component name. Only createRootLoggerAppender fills this
     * table; getLogOutput without a registry and setAppender read it.
     */
    private HashMap _appenderTable  = new HashMap();
    /**
     * Layouts keyed by resolved layout name rather than by component. The first component to
     * resolve a name such as "PatternLayout" fixes the conversion pattern that every later
     * component with that name receives.
     */
    private HashMap _layoutTable    = new HashMap();

    private static final String VBC_APPENDER_PREFIX = 
			                "vbroker.log.default.";
    private static final String LOG4J_APPENDER_PREFIX = "log4j.";

    public Logger createLogger(String id,
	                       boolean enableFlag, 
			       VBLogLevel level, 
			       String catalog,
                               String staticInfo)
    {
	// Any failure while building the logger, such as a catalog with no resource bundle, is
	// rethrown as a CORBA INITIALIZE that carries only the cause's message.
	try
        {
            return new Log4JLogger(id, enableFlag, level, catalog, staticInfo);
        }
	catch (Exception e)
	{
	    throw new INITIALIZE(e.getMessage());
	}
    }

    /**
     * Returns null when the list yields no names, because there is then nothing to log to. For
     * example, "stdout, rolling" yields two appenders keyed "stdout" and "rolling".
     */
    public LogOutput getLogOutput4RootLogger(String property, 
                              LogRegistry registry, boolean isLegacy)
    {
	// legacy settings name the appenders directly in the property,
	// otherwise they are listed under "<property>.appenders"
        String[] appenders = StrUtil.splitTrimed(
	    registry.getPropertyManager().getString(
			isLegacy ? property : property + ".appenders", null),
	    ","); 
        // The table is keyed by name, so a name repeated in the list collapses into one entry.
        HashMap appenderTable = new HashMap();
        for (int i=0; appenders != null && i < appenders.length; i++) {
            Appender ai = createRootLoggerAppender(appenders[i], registry, isLegacy);
	    appenderTable.put(appenders[i], ai);
	}

        // The names handed to the output follow HashMap iteration order, not the order in the
        // property.
        int size = appenderTable.size();
	if (size > 0) 
            return new Log4JLogOutput(
		     (String[])appenderTable.keySet().toArray(new String[size]), 
		     appenderTable);
        return null;
    }

    public LogOutput getLogOutput(String[] metaComponentNames, 
                              LogRegistry registry)
    {
	// With no registry, the properties cannot be read, so the cached root appenders are the only
	// source.
	if (registry == null) {
	    // no registry: reuse a copy of the root logger appenders
	    HashMap appenderTable = null;
	    // Copying under the lock gives this output a snapshot that later additions to the cache do
	    // not change.
	    synchronized (_appenderTable) {
                appenderTable = new HashMap(_appenderTable);
	    }
	    int size = appenderTable.size();
            // An empty cache still gets one console appender. It is keyed by the first component
            // name, or by "" when names are null or empty.
            if (size <= 0) {
		// we need to create a default output
		String name = "";
		if (metaComponentNames != null && 
                    metaComponentNames.length > 0) {	
		    name = metaComponentNames[0];
                }
		appenderTable.put(name, 
				  new ConsoleAppender(new PatternLayout()));
		size++;
            }
            return new Log4JLogOutput(
		     (String[])appenderTable.keySet().toArray(new String[size]), 
		     appenderTable);
	}

	// general use case
        HashMap appenderTable = new HashMap();
        // An appender that cannot be built is simply left out. If every name drops out, the method
        // returns null instead of an empty output.
        for (int i=0; metaComponentNames != null && i < metaComponentNames.length; i++) {
	    // don't create for preset root logger appenders
            if (!registry.isRootLoggerOutputComponent(
                                      metaComponentNames[i])) {
                Appender ai = getAppenderInstance(metaComponentNames[i], registry);
		if (ai != null)
		    appenderTable.put(metaComponentNames[i], ai);
	    }
	}

        int size = appenderTable.size();
	if (size > 0) 
            return new Log4JLogOutput(
		     (String[])appenderTable.keySet().toArray(new String[size]), 
		     appenderTable);
        return null;
    }

    /**
     * Resolves the layout name in three steps: "vbroker.log.default.appender.<name>.layoutType",
     * then "log4j.appender.<name>.layout", then the default "PatternLayout". The prefix and suffix
     * chosen here also decide which key supplies the conversion pattern.
     */
    private Layout createLayout(String metaComponentName,
		 	        LogRegistry registry)
    {
	PropertyManager pm = registry.getPropertyManager();
	String property = null;
	String propertyPrefix = VBC_APPENDER_PREFIX;
	String layoutSuffix = "layoutType";

        // first resolve the layout name
	String layoutName = pm.getString(propertyPrefix +
                     "appender." + metaComponentName + "." + 
		     layoutSuffix, null);

	// otherwise look for a log4J style layout property
	if (layoutName == null || layoutName.length() == 0) {
	    // Only reached when "vbroker.log.default.appender.<name>.layoutType" is unset or empty. The
	    // pattern key then follows this prefix. For component "x" it is
	    // "log4j.appender.x.layoutConversionPattern", and otherwise
	    // "vbroker.log.default.appender.x.layoutTypeConversionPattern".
	    layoutName = pm.getString(LOG4J_APPENDER_PREFIX + "appender."
                     + metaComponentName + "." + "layout", null);

 	    // a layout property is found
	    if (layoutName != null && layoutName.length() != 0) {
		// change to log4J style parameter now
	        propertyPrefix = LOG4J_APPENDER_PREFIX;
	        // Switching the suffix together with the prefix makes the pattern key match log4j
	        // naming, "log4j.appender.<name>.layoutConversionPattern".
	        layoutSuffix = "layout";
	    } else {
                // With neither property set, the vbroker prefix and "layoutType" suffix stay in
                // place for the pattern lookup below.
                layoutName = "PatternLayout";
	    }
	}

        // a layout object has already created, reuse it
        Layout layout = null;
        synchronized (_layoutTable) {
            layout = (Layout)_layoutTable.get(layoutName);
	}
        // A cached layout is returned before any pattern property is read, so a different pattern
        // configured for this component is not applied.
        if (layout != null) 
            return layout;
            
        // "xml" and "simple" are short forms. Pattern layouts accept both the short and the fully
        // qualified class name.
        if (layoutName.equals("xml")) {
            layout = new XMLLayout();
        } else if (layoutName.equals("simple")) {
            layout = new SimpleLayout();
        } else if (layoutName.equals("PatternLayout") ||
                   layoutName.equals("org.apache.log4j.PatternLayout")) {
            layout = new PatternLayout();
	    // This default pattern applies only when no conversion-pattern key is set for the resolved
	    // prefix and suffix.
	    String conversionPattern = pm.getString(
		         propertyPrefix + "appender." + metaComponentName + "." 
		            + layoutSuffix + "ConversionPattern",
		    "%d{ABSOLUTE} [%t] %5p %c - %m (%x)%n");
            ((PatternLayout)layout).setConversionPattern(conversionPattern);
        } else {
            try {
                // Any other name is loaded as a class by reflection and needs a public no-argument
                // constructor. On failure, resolution is retried under the component name
                // "PatternLayout", and the failed name is not cached.
                layout = (Layout)Class.forName(layoutName).newInstance();
	    }
	    catch (Exception e) {
		// a customized layout failed. Fall back
		return createLayout("PatternLayout", registry);
            }
        }

        // Only successfully built layouts reach the cache, so later calls with the same name
        // return this instance.
        synchronized (_layoutTable) {
            _layoutTable.put(layoutName, layout);
	}
        return layout;
    }


    /**
     * Cache-first lookup. A null result is not stored, so a name that failed once is built again
     * on the next call.
     */
    private Appender createRootLoggerAppender(String metaComponentName,
					      LogRegistry registry,
                                              boolean isLegacy) 
    {
	Appender appender = null;	
	// check if the Appender has already been created
	synchronized (_appenderTable) {
            appender = (Appender)_appenderTable.get(metaComponentName);
	}
	if (appender != null)
	    return appender;

	// the internal interface to get instance of Appender
	// so different between the rootLogger and general Log support
	appender = isLegacy ? getLegacyAppenderInstance(metaComponentName, registry) :
		         getAppenderInstance(metaComponentName, registry);
        // Returning before the put keeps null out of the shared table, which setAppender iterates
        // without null checks.
        if (appender == null)
            return null;

	// looks fine, save the appender for future use
	synchronized (_appenderTable) {
            _appenderTable.put(metaComponentName, appender);
	}
	return appender;
    }


    /**
     * Builds an uncached appender in a fixed precedence. Console comes first, for the names
     * "stdout" or "stderr" or a log4j ConsoleAppender class. Rolling file comes next, for the name
     * "rolling" or a RollingFileAppender class. Socket and any other class follow. Returns null
     * when the layout or the appender cannot be created.
     */
    public Appender getAppenderInstance(String metaComponentName,
			                LogRegistry registry)
    {
	// layout first
	Layout layout = createLayout(metaComponentName, registry); 
        if (layout == null)
            return null;

	// Appender creation	
	PropertyManager pm = registry.getPropertyManager();
	// The log4j-style class name, such as "log4j.appender.x=org.apache.log4j.ConsoleAppender",
	// decides the appender kind when the component name itself does not.
	String appenderStyle = pm.getString(
	    LOG4J_APPENDER_PREFIX + "appender." + metaComponentName,
						    null);

        String propertyPrefix = VBC_APPENDER_PREFIX;
	String property = null;
	if (metaComponentName.equals("stdout") ||
	    metaComponentName.equals("stderr") ||
	    (appenderStyle != null 
          && appenderStyle.equals("org.apache.log4j.ConsoleAppender"))) {
	    // Only "stderr" switches the target. activateOptions is called after the target is set so
	    // the appender writes to the chosen stream.
	    Appender appender =  new ConsoleAppender(layout);
	    // check which stream
	    if (metaComponentName.equals("stderr"))
                ((ConsoleAppender)appender).setTarget(
		    ConsoleAppender.SYSTEM_ERR);
	    ((ConsoleAppender)appender).activateOptions();
	    return appender;
	} else if (metaComponentName.equals("rolling") ||
	    (appenderStyle != null &&
	    appenderStyle.equals("org.apache.log4j.RollingFileAppender"))) {
            try {
	        String filename = null;
	        // The vbroker-style file name is built as logDir + separator + fileName. With both
	        // unset, this gives "./vbrolling.log" on a system using '/'.
	        if (metaComponentName.equals("rolling")) {
		    filename = 
		        pm.getString(propertyPrefix + 
			 "appender.rolling.logDir", ".") +
			File.separatorChar +
			pm.getString(propertyPrefix + 
			 "appender.rolling.fileName", "vbrolling.log");
	        }
	        else { // a log4J style
		    // A component that is not named "rolling" can only reach this branch with a class name
		    // set, so this null check never triggers here.
		    if (appenderStyle == null)
		        return null;
		    filename = pm.getString(LOG4J_APPENDER_PREFIX +
				 "appender." + metaComponentName + ".file",
				 "." +  File.separatorChar + "vbrolling.log");
		    // The prefix switches so that the size and backup keys below are also read from the
		    // log4j namespace.
		    propertyPrefix = LOG4J_APPENDER_PREFIX;
	        }
                RollingFileAppender appender = 
	            new RollingFileAppender(layout, filename,false);
	        String value = pm.getString(propertyPrefix + 
			  "appender." + metaComponentName +  
		          ".maxFileSize", "10MB");
	        // A bare number is taken as megabytes. For example, "5" becomes "5MB", while "512KB"
	        // is kept as is.
	        if (!value.endsWith("B"))
		    value += "MB";
	        appender.setMaxFileSize(value);
	        int number = pm.getInt(propertyPrefix + 
			  "appender." + metaComponentName +
			  ".maxBackupIndex", 1);
	        // With the default index of 1, at most one backup file is kept beside the active log.
	        appender.setMaxBackupIndex(number);
			
	        return appender;
            } catch (Exception e) {
		// A file that cannot be opened, or a size that cannot be parsed, yields null rather than
		// an exception.
		return null;
	    }
   	} else if (appenderStyle != null &&
	    appenderStyle.equals("org.apache.log4j.net.SocketAppender")) {
            // Socket settings exist only in log4j style and default to localhost:4445 without
            // location info.
            String hostname  = pm.getString(LOG4J_APPENDER_PREFIX +
				 "appender." + metaComponentName + ".remoteHost",
                                 "localhost");
	    int port = pm.getInt(LOG4J_APPENDER_PREFIX +
				 "appender." + metaComponentName + ".port",
                                 4445);
	    boolean locationInfo = pm.getBoolean(LOG4J_APPENDER_PREFIX +
                                 "appender." + metaComponentName + 
			         ".locationInfo", false);
            SocketAppender appender = new SocketAppender(hostname, port);
            appender.setLocationInfo(locationInfo);
            return appender;
        } else {
      	    // Without a log4j class property, the component name itself is tried as a class name.
      	    // The class must have a public no-argument constructor.
      	    try {
		Class appenderClass = null;
		if (appenderStyle != null)
                    appenderClass = Class.forName(appenderStyle);
		else 
                    appenderClass = Class.forName(metaComponentName);

	        Appender  appender = (Appender)appenderClass.newInstance(); 	
                // A syslog appender also gets its host from "<name>.SyslogHost", defaulting to
                // localhost.
                if (appenderStyle != null && appenderStyle.equals("org.apache.log4j.net.SyslogAppender")) {
      	            ((SyslogAppender)appender).setSyslogHost(
			 pm.getString(LOG4J_APPENDER_PREFIX + "appender." +
			    metaComponentName + ".SyslogHost", "localhost"));
	        }
	        appender.setLayout(layout);
                return appender;
            }
            catch (Exception e) {
		return null;
            }		
        }
    }
           
    /**
     * Reads its switches from JVM system properties rather than the registry. Example: with prefix
     * "p." and component "x", "p.x.enable=true" enables the logger and "p.x.logLevel" sets the
     * level, with DEBUG as fallback. The logger is then named "orb.vbroker.log.default.filter.x".
     * Returns null when the component is disabled.
     */
    private VBLogger createLogger(String componentName, 
			         String aPropertyPrefix,
				 String catalog,
                                 String staticInfo)
    {
	String enablePrefix = aPropertyPrefix + componentName + ".enable";
	boolean enableFlag = Boolean.valueOf(
		          System.getProperty(enablePrefix)).booleanValue();
	if (!enableFlag) 
	    return null;

	// create the appropriate logger first
	String logLevel = System.getProperty(
	        aPropertyPrefix + componentName + ".logLevel");
        Log4JLogger appenderImpl = new Log4JLogger
	    ("orb." + VBC_APPENDER_PREFIX + "filter." + componentName, 
	     enableFlag, VBLogLevel.toLevel(logLevel, VBLogLevel.DEBUG),
             catalog, staticInfo);

	// set up all available appenders
	setAppender(appenderImpl);	
        return appenderImpl;
    }

    /**
     * Attaches every cached root appender to the wrapped log4j logger, counting them while the
     * table is locked.
     */
    private void setAppender(Log4JLogger vbLogger)
    {
	int i = 0;
	synchronized (_appenderTable)
        {
            for (Iterator j = _appenderTable.values().iterator(); 
			  j.hasNext(); )
            {
                Appender appender = (Appender) j.next();
                vbLogger.getLogger().addAppender(appender);
		i++; 
	    }
	}

	// With no cached root appenders, a console appender is added so the logger still produces
	// output.
	if (i <= 0) {
	    // need to add a default
            vbLogger.getLogger().addAppender(new ConsoleAppender(new PatternLayout()));
	}
    }
    
    /**
     * In the legacy model, "stdout" and "stderr" behave as before. Every other name is used
     * directly as a log file path.
     */
    private Appender getLegacyAppenderInstance(String metaComponentName,
			                LogRegistry registry)
    {
	// emulate the use case while supporting the old logging model
	// RootLogger use the same model
        if (metaComponentName.equals("stdout") ||
	    metaComponentName.equals("stderr"))
            return getAppenderInstance(metaComponentName, registry);

        // layout first
	Layout layout = createLayout(metaComponentName, registry);
	if (layout == null)
	    return null;

	// any other metaComponentName is treated as a file name
	// with the appropriate layout
	String propertyPrefix = VBC_APPENDER_PREFIX;

	try {
            // The file opens with append false, so existing content is truncated. Any failure to
            // open it yields null.
            return new RollingFileAppender(layout, metaComponentName, false); 
	}
        catch (Exception e) {
            return null;
        }
    }
}
