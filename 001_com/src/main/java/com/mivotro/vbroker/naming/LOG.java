/*
 * Holds the naming package's shared logger, plus helpers that format CORBA name components for log
 * text. initialize() sets up a logging handler bound to the naming log properties and registers a
 * LOG instance as its observer. The registry later passes the logger to updateLogger(), which
 * stores it in the static field that all callers read; until then that field is null.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.Logging.BasicLoggingHandler;
import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.Logging.LoggerObserver;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogger;

import org.omg.CosNaming.NameComponent;

class LOG implements LoggerObserver
{
	protected static VBLogger _logger;	

	public static LOG initialize(ORB orb, PropertyManager pmgr)
    {				
		LogRegistry _registry = orb.getRegistry();		
		
		// The handler name joins the ORB application name, the ORB id and the naming filter key;
		// for example, app "svc" with id 1 gives "svc.orb_1.vbroker.log.default.filter.naming".
		BasicLoggingHandler _handler = new BasicLoggingHandler(_registry.getOrbAppName()+".orb_"+_registry.getOrbId()+".vbroker.log.default.filter.naming",true,true,_registry);
														 														 
		pmgr.registerObserver(_handler,"vbroker.naming.logLevel", (short) 0);
		pmgr.registerObserver(_handler,"vbroker.log.default.filter.naming.enable", (short) 0);
		pmgr.registerObserver(_handler,"vbroker.log.default.filter.naming.logLevel", (short) 0);
		pmgr.registerObserver(_handler,"log4j.logger.vbroker.log.default.filter.naming", (short) 0,"getLogLevel","setLog4JStyleLogLevel");
 														 
		_registry.registerLoggingHandler("namingLogger",_handler);
			
		LOG log = new LOG();														 
		_registry.registerLoggerObserver("namingLogger",log);
		return log;    			
	}
	
    public static final void printNameComponent( StringBuffer b, NameComponent[] nc )
    { 
        b.append("[");
        // Output looks like [(a.b),(c.d)] for two components, or [<null>] for a null array.
        if( nc != null )      
        {
            for (int i=0;nc != null && i<nc.length; i++)
            {
                printNameComponent(b,nc[i]);
                if (i<nc.length-1)
                    b.append(',');
            }
        }
        else 
            b.append("<null>");
        b.append("]");
    }

    public static final void printNameComponent( StringBuffer b, NameComponent nc )
    {
        if (nc!=null)
            b.append("("+nc.id+"."+nc.kind+")");
        else
            b.append("(null)");                
    }

	public void updateLogger(VBLogger logger) 
	{
		_logger = logger;						
	}
}
