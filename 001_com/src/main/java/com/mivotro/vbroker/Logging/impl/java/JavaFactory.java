package com.mivotro.vbroker.Logging.impl.java;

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
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

/**
 * Creates JavaLogger instances and java.util.logging handlers from properties. Handlers are cached
 * by name in _handlerTable and formatters by type in _formatTable, and both caches are shared by
 * every logger this factory serves.
 */
public class JavaFactory implements Factory {
    private HashMap _handlerTable = new HashMap();
    private HashMap _formatTable = new HashMap();
    
    private static final String VBC_HANDLER_PREFIX = "vbroker.log.default.";
    private static final String JAVA_APPENDER_PREFIX= "java.";

    public Logger createLogger(String name,
				                        boolean enable,
				                        VBLogLevel logLevel,
				                        String catalog,
				                        String staticInfo)  {
        
        return new JavaLogger(name, enable, logLevel, catalog, staticInfo);
    }

    /**
     * With bLegacy, outputKey itself holds the comma-separated names, each a file name or
     * stdout/stderr. Otherwise outputKey+".handlers" does. For example, "x.handlers" = "stdout,
     * rolling" gives two components.
     */
    public LogOutput
    getLogOutput4RootLogger(String outputKey, LogRegistry reg, boolean bLegacy) {
	
        PropertyManager pm = reg.getPropertyManager();

        // get and attach the logger components to the logger
        String[] components = StrUtil.splitTrimed(
           pm.getString(bLegacy ? outputKey : outputKey+".handlers", null),",");
    
        // compute the output objects attached to the logger
        HashMap hashOutput = new HashMap();
    
        // get the handlers and add them
        for(int i = 0; components!=null && i<components.length; i++) {
    
            // Duplicate names collapse into one map entry. A name whose handler could not be built
            // is still kept, with a null value.
            Handler handler = createRootLoggerHandler(components[i], reg, bLegacy);
            
            // every listed component is stored, even when no handler could be created
            hashOutput.put(components[i], handler);
        }
    
        int size = hashOutput.size();
        if(size > 0) {
            // Key order follows the HashMap, not the order in which names were listed.
            return new JavaLogOutput((String[])(hashOutput.keySet().toArray(new String[size])), hashOutput);
        }
    
        // no handler was added for this logger !
        return null;
        
    }

    /**
     * With no registry, the result is a snapshot of every cached root handler. In that case
     * handlerNames is only used to key the ConsoleHandler added when the cache is empty, falling
     * back to "" when no names are given.
     */
    public LogOutput  getLogOutput(String[] handlerNames, LogRegistry registry) {
	Handler  handler;

	if (registry == null) {
	    HashMap hash;

	    // NON SUB LOGGER
	    synchronized (_handlerTable) {
		// The copy is taken under the lock so that later puts into the cache cannot disturb it.
		hash = new HashMap(_handlerTable);
	    }

	    int size = hash.size();
	    if (size <= 0) {
		hash.put((handlerNames != null && handlerNames.length > 0) ?
			 handlerNames[0] : "", new ConsoleHandler());
		++size;
	    }

	    return new JavaLogOutput((String[])(hash.keySet().toArray(new String[size])), hash);
	}

	// build the handlers listed for a sub logger or user defined logger,
	// skipping the root logger output components

	HashMap hash = new HashMap();

	for (int k = 0; handlerNames != null && k < handlerNames.length; k++) {

	    // Root output components are skipped here. The remaining handlers are built fresh on each
	    // call and are not cached.
	    if (registry.isRootLoggerOutputComponent(handlerNames[k])) {
		continue;
	    }
	    handler = getHandlerInstance(handlerNames[k],registry);

	    if (handler != null) {
		hash.put(handlerNames[k], handler);
	    }
	}

	int size = hash.size();
	if (size > 0) {
	    return new JavaLogOutput((String[])(hash.keySet().toArray(new String[size])), hash);
	}
	return null;
    }

    /**
     * The type is read from vbroker.log.default.handler.<name>.formatterType. It is "xml",
     * "simple" (also used when unset or empty), or a Formatter class name with a public no-arg
     * constructor.
     */
    private Formatter createFormatter(String handlerName, LogRegistry registry) {
         // formatters are cached by type and shared between handlers
	 PropertyManager pm = registry.getPropertyManager();
	 Formatter result = null;

	 // formatterType defaults to a SimpleFormatter
	 String formatterType = pm.getString(VBC_HANDLER_PREFIX +
		 "handler." + handlerName + "." + "formatterType", null);

	 if ((formatterType == null) || formatterType.equals("")) {

	     formatterType = "simple";
	 }

	 // see if a formatter of this type was already created
	 synchronized (_formatTable) {
	     result = (Formatter)_formatTable.get(formatterType);
	 }

	 if (result != null) {
	     return result;
	 }

	 if (formatterType.equals("xml")) {
	     result = new XMLFormatter();
	 } else if (formatterType.equals("simple")) {
	     result = new SimpleFormatter();
	 } else {
	     // try and load the class.
	     try {
		 Class c = Class.forName(formatterType);
		 result = (Formatter)c.newInstance();
	     } catch (Exception e) {
		 // fall back to the default formatter
		 return createFormatter("SimpleFormatter",registry);
	     }
	 }

	 synchronized(_formatTable) {
	     _formatTable.put(formatterType, result);
	 }

	 return result;
    }

     private Handler createRootLoggerHandler(String handlerName, LogRegistry registry, boolean bLegacy) {
         // see if the handler was already created
         Handler result = null;

	 synchronized (_handlerTable) {
	     result = (Handler)_handlerTable.get(handlerName);
	 }

         if (result != null) {
             return result;
         }

	 // In legacy mode the handler name is a log file name.
	 result = (bLegacy ? getLegacyHandlerInstance(handlerName, registry) :
		   getHandlerInstance(handlerName, registry));
	 
         // Failed creations are not cached, so the next lookup tries again.
         if (result == null) {
             // the handler could not be created
             return null;
         }

	 // cache the handler for later lookups
         synchronized (_handlerTable) {
	     _handlerTable.put(handlerName, result);
	 }

	 return result;
     }

     public Handler getHandlerInstance(String handlerName,LogRegistry registry) {
	 Handler result = null;
	 
	 Formatter formatter = createFormatter(handlerName,registry);

	 if (formatter == null) {

	     // didn't create the formatter.
	     return null;
	 }

	 PropertyManager pm = registry.getPropertyManager();

         // see if there is a listed vendor
	 String handlerVendor = pm.getString(JAVA_APPENDER_PREFIX+"handler."+handlerName,null);

        // java.util.logging's ConsoleHandler writes to System.err, so "stdout" goes there too.
        // This branch sets no formatter, so the handler keeps the ConsoleHandler default.
        if (handlerName.equals("stdout") ||
            handlerName.equals("stderr") ||
            (handlerVendor != null && handlerVendor.equals("java.util.logging.ConsoleHandler"))) {

	    result = new ConsoleHandler();
	} else if (handlerName.equals("rolling")) {
	    try {

		if (handlerName.equals("rolling")) {
		    String fileName = pm.getString(VBC_HANDLER_PREFIX+"handler.rolling.logDir", ".") + File.separatorChar +
			pm.getString(VBC_HANDLER_PREFIX+"handler.rolling.fileName", "vbrolling.log");

		    String maxBytes = pm.getString(VBC_HANDLER_PREFIX+"handler."+handlerName+".maxFileSize",
						   "10");
		    int max, maxFileSize;

		    // "10" and "10MB" both mean 10 * 1,000,000 bytes. Values above 2147 overflow int. A
		    // non-numeric value throws, which makes this method return null.
		    if (!maxBytes.endsWith("MB")) {
			max = Integer.parseInt(maxBytes);
		    } else {
			max = Integer.parseInt(maxBytes.substring(0, maxBytes.length()-2));
		    }
	    	    maxFileSize = max*1000000; // it's really a decimal system

		    // FileHandler rejects a count below 1 or a negative limit. That exception is caught
		    // and null is returned.
		    int maxReplaceFiles = pm.getInt(VBC_HANDLER_PREFIX+"handler."+handlerName+".maxBackupIndex", 1);
		    result = new FileHandler(fileName,maxFileSize, maxReplaceFiles);
		    result.setFormatter(formatter);
		}

	    } catch (Exception e) {
		return null;
	    }
        } else {
            try {
		Class logClass = null;
		// The class named by java.handler.<name> is used if set, otherwise the handler name
		// itself. Either way it must be a Handler with a public no-arg constructor.
		if (handlerVendor != null) {
		    logClass = Class.forName(handlerVendor);
		} else {
		    logClass = Class.forName(handlerName);
		}
		result = (Handler)logClass.newInstance();
		result.setFormatter(formatter); 
	    } catch (Exception e) {
	    	return null;
	    }
	}
	return result;
    }

    /**
     * Helper which creates the specified standard java logger.
     * <p>  
     * 
     * @param name The logger name
     * @param propPrefix The prefix used to define this logger
     * @param catalog The default catalog
     * @param staticInfo Static orb information that applies to any log created by this ORB.
     * @return The logger created. If the enable property is not set for this logger,
     * <I>null</I> is returned.
     * @see JavaLogger
     */
    private VBLogger createLogger(String name, String propPrefix, String catalog, String staticInfo) {

	// Reads system properties, not the registry's PropertyManager.
	boolean enable = Boolean.parseBoolean(System.getProperty(propPrefix+name+".enable"));

	if (!enable) {
	    // no logger was defined
	    return null;
	}

	String temp = System.getProperty(propPrefix+name+".logLevel");

	JavaLogger result = new JavaLogger("orb.vbroker.log.default.filter."+name, enable,
	    VBLogLevel.toLevel(temp, VBLogLevel.DEBUG), catalog,  staticInfo);

	setHandler(result);

	return result;
    }

    private void setHandler(JavaLogger logger) {

	// Every cached handler is attached. A ConsoleHandler is attached only when the cache is empty.
	int count = 0;
	synchronized (_handlerTable) {
	    Iterator it = _handlerTable.values().iterator();

	    while (it.hasNext()) {

		Handler h = (Handler)it.next();
		logger.getLogger().addHandler(h);
		++count;
	    }
	}

	if (count <= 0) {
	    logger.getLogger().addHandler(new ConsoleHandler());
	}
    }

    private Handler getLegacyHandlerInstance(String handlerName, LogRegistry registry) {

	Handler result = null;

	if (handlerName.equals("stdout") ||
		handlerName.equals("stderr")) {

	    return getHandlerInstance(handlerName,registry);

	}  else {
	    Formatter formatter = createFormatter(handlerName, registry);

	    if (formatter == null) {
		// didn't create the formatter.
		return null;
	    }

	    try {
		// a legacy handler name is the log file name
		result = new FileHandler(handlerName);
		result.setFormatter(formatter);
	    } catch (Exception e) {
		return null;
	    }
	}

	return result;
    }
}
