/*
 * Builds a naming-context factory for this ORB and, when a root is wanted, makes it reachable
 * through the ORB's service resolver. The constructor does all the work in one pass. It loads the
 * naming properties when running in process and initialises logging. It then picks a store
 * delegate from vbroker.naming.backingStoreType and wraps it in a factory servant. It records the
 * criterion manager and, with a root, the extended factory and root context, then starts a
 * ServerManager. Every startup failure goes through _exit, which either ends the JVM
 * (vbroker.naming.outProcess=1) or throws CannotStartException.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.CriterionManager;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.DriverUsage;
import com.mivotro.vbroker.util.DynamicLoader;
import com.mivotro.vbroker.util.JavaVM;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.ORB;

public class FactoryBuilder {

	/**
	 * Key under which installFactoryResolver registers the extended factory with the
	 * ServiceResolver manager.
	 */
	private final String FACTORY_NAME = "ExtendedFactory";
    ORB orb;

    static final String DEFAULT_NAME = "NameService";

    String         _factory_name;
    String         _config_fileName;

    CriterionManager            _critMgr;
	ExtendedNamingContextFactory   _extFactory;
	org.omg.CosNaming.NamingContext _rootContext;
	
	/**
	 * Defaults to true; the two-argument constructor also passes true, so only the three-argument
	 * form can build a factory without a root.
	 */
	boolean _hasRoot = true;
	
    public FactoryBuilder(String[] args, ORB orb) throws CannotStartException
	{
		this(args, orb, true);
	}
	
    public FactoryBuilder(String[] args, ORB orb, boolean hasRoot) throws CannotStartException {
        try {
			_hasRoot			= hasRoot;
            // A null args gives "NameService"; otherwise the first element is the factory name,
            // and an empty array throws here and ends in the generic catch, so _exit runs.
            _factory_name       = (args == null ? DEFAULT_NAME : args[0]);
            _config_fileName    = null;

            this.orb = orb;

            PropertyManager propMgr = ((com.mivotro.vbroker.orb.ORB)this.orb).getPropertyManager();

            // Only an in-process service (property unset or "0") merges naming.properties and
            // records the factory name; if setting the name fails, it is added as a new property
            // instead.
            if (System.getProperty("vbroker.naming.outProcess", "0").equals("0")) {
                // Add Naming properties
                propMgr.addProperties(this.getClass(), "naming.properties");
                try {
                    propMgr.setProperty("vbroker.naming.extFactoryName", _factory_name);
                } catch (Exception ex) {
                    // Fall back to adding the property
                    propMgr.addProperty("vbroker.naming.extFactoryName", _factory_name );
                }
            }

            // Initialise the core-level loggers only
            LOG.initialize((com.mivotro.vbroker.orb.ORB)this.orb, propMgr);

            // Retrive the backingStore type i.e InMemory, JDBC
            String backingStoreType = propMgr.getString("vbroker.naming.backingStoreType");

            // LOG._logger can be null until logging is set up, so every log call checks it first.
            if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
            {
                LOG._logger.info(null, "Name Service backingStore type: " + backingStoreType);
                LOG._logger.info(null, "Name of context factory selected: " + _factory_name);
            }

			// Create the appropriate Delegate Factory based on the backingStoreType  
            NamingContextFactoryDelegate delegateFactory = null;
            if (backingStoreType.equals("InMemory"))
            {
				// The InMemory backing store cannot be used with props enableSlave=1.
				checkIfSlaveEnabled(propMgr);

                delegateFactory = new InMemoryFactory(_factory_name, this.orb);
            }
            else
            {
                // Only the InMemory store is accepted on a J2ME CDC VM; _exit either exits or
                // throws, so no other delegate is created there.
                if(JavaVM.isJ2meCDC())
                {
                    System.err.println("Unsupported value for vbroker.naming.backingStoreType - " + backingStoreType + " in J2ME VisiBroker");
                    _exit();
                }

            	// JDBC and JNDI create a SoftCache for the ORB before their delegate, while
            	// OptJDBC uses the same JDBCFactory without one.
            	if (backingStoreType.equals("JDBC")) 
            	{
            		new SoftCache((com.mivotro.vbroker.orb.ORB)orb);
            		delegateFactory = new JDBCFactory(_factory_name, this.orb);
            	}
            	else if (backingStoreType.equals("JNDI"))
            	{
            		new SoftCache((com.mivotro.vbroker.orb.ORB)orb);
            		delegateFactory = new JNDIFactory(_factory_name, this.orb);
            	}
            	else if (backingStoreType.equals("OptJDBC"))
            	{
            		delegateFactory = new JDBCFactory(_factory_name, this.orb);
            	}
            	else if (backingStoreType.equals("InMemoryDB"))
                {
                	// InMemoryDB builds the same delegate as InMemory but skips the enableSlave
                	// check.
                	delegateFactory = new InMemoryFactory(_factory_name, this.orb);
                }
                else if (backingStoreType.equals("Dx"))
                {
                    delegateFactory = new DxFactory(_factory_name, this.orb);
                }
                else if (backingStoreType.equals("UDF"))
                {
                    delegateFactory = new UDFFactory(_factory_name);
                }
                else
                {
                    System.err.println("No such backing store type: [" + backingStoreType + "]");
                    _exit();
                }
            }

            // Instantiate the factory and install its service resolver
			if(_hasRoot)
			{
				// With a root, the extended wrapper supplies the extended factory and root
				// context, and the factory is then published to the service resolver.
				ExtFactoryWrapper factoryImpl = new ExtFactoryWrapper(_factory_name, delegateFactory, this.orb);
				
				_critMgr = factoryImpl.get_criterion_manager();
				_extFactory = factoryImpl.getExtFactory();
				_rootContext = factoryImpl.root_context();
				installFactoryResolver(_extFactory);
			}
			else
			{
				// Without a root, _extFactory and _rootContext stay null, so getExtFactory and
				// getRootContext return null and ServerManager is given a null factory.
				FactoryWrapper factoryImpl = new FactoryWrapper(_factory_name, delegateFactory, this.orb);

				_critMgr = factoryImpl.get_criterion_manager();
			}
			
			// Initialize Server manager
			new ServerManager(orb,_extFactory);
        }
        catch(CannotStartException csex) {
            // Rethrown as is, so an earlier _exit in the try block reaches the caller unchanged
            // instead of running _exit a second time.
            throw csex;
        } catch(Exception e) {
            // The stack trace is printed only when INFO logging is allowed; _exit then exits or
            // throws CannotStartException.
            System.err.println("Unable to initialise FactoryBuilder! ");
            if (LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
                e.printStackTrace();
            _exit();
        }
    }

    /**
     * Retrieve the Core Package NamingLoader
     */
    private DynamicLoader getNamingLoader() throws Exception {
        return DynamicLoader.getInstance("com.mivotro.vbroker.naming.NamingLoader");
    }

    /**
     * Answers every resolve call with the same factory, whatever service name is passed.
     */
    class ExtendedFactoryInterceptor implements ServiceResolverInterceptor
    {
    	private ExtendedNamingContextFactory factory;
    	
    	ExtendedFactoryInterceptor(ExtendedNamingContextFactory factory)
    	{
    		super();
    		this.factory = factory;	
    	}
    	public org.omg.CORBA.Object resolve(String svc)
    	{
    	    return factory;	
    	}
    }
    
	/**
	 * Casts the ORB to the vendor ORB to reach its interceptor manager and adds the factory under
	 * FACTORY_NAME.
	 */
	private void installFactoryResolver(ExtendedNamingContextFactory factory)
	{
		
		ServiceResolverInterceptorManager manager;
		
		manager = (ServiceResolverInterceptorManager)((com.mivotro.vbroker.orb.ORB)orb).interceptorManager().get_manager("ServiceResolver");
		 
		manager.add(FACTORY_NAME, new ExtendedFactoryInterceptor(factory));
	}
	
	
	public ExtendedNamingContextFactory getExtFactory() {
		return _extFactory;
	}

	/**
	 * The root context as this process made it (null without a root or when the store could not
	 * make it); no call through the factory's reference, whose first profile may be another server's.
	 */
	public org.omg.CosNaming.NamingContext getRootContext() {
		return _rootContext;
	}

    public CriterionManager get_criterion_manager() {
        return _critMgr;
    }
    
    /**
     * Uses prefix matching, so "-hx" counts as help. Example: {"-config","a.cfg","F1"} sets the
     * config name to a.cfg and the factory to F1 and returns true. {"-config"} throws when reading
     * args[1] (i is already 1), so it prints "Missing value for argument: -config" and returns
     * false. A bare word before the last argument is rejected.
     */
    private boolean _parseArgs(String[] args) {
        if(args == null) {
            return true;
        }

        int i=0;

        try {
            for( ; i<args.length; i++) {
                if (args[i].startsWith("-config")) {
                    _config_fileName = new String(args[++i]);
                }
                else if (args[i].startsWith("-help") ||
                         args[i].startsWith("-?")    ||
                         args[i].startsWith("-h")    ||
                         args[i].startsWith("-options") ||
                         args[i].startsWith("-usage")) {
                    return false;
                }
                else if (i == (args.length-1)) {
                    _factory_name = args[i];
                }
                else {
                    System.err.println("Invalid argument '" + args[i] + "'");
                    return false; // invalid argument
                }
            }
        }
        catch(ArrayIndexOutOfBoundsException e) {
            System.err.println("Missing value for argument: " + args[i-1]);
            return false;
        }

        return true;
    }

    /**
     * Out of process the JVM ends with status 1; in process the caller gets CannotStartException
     * instead.
     */
    private void _exit() 
	throws CannotStartException
    {
        if (System.getProperty("vbroker.naming.outProcess", "0").equals("1")) {
            System.exit(1);
        }
        else {
            throw new CannotStartException();
        }
    }

    private void _printUsage() {
        System.out.println("Usage: nameserv [<driver options>] [<nameserv options>] <factory name>");
        DriverUsage.printUsage("nameserv");
        System.out.println("");
        System.out.println("where <nameserv options> are:");
        System.out.println("    -?, -h, -help, -usage    Prints usage information\n" +
                           "    -config                  Configuration file name\n");
    }
	
	/**
	 * Rejects the InMemory store when vbroker.naming.enableSlave is 1, through _exit.
	 */
	void checkIfSlaveEnabled(PropertyManager propMgr) 
	throws CannotStartException 
	{
		int val = propMgr.getInt("vbroker.naming.enableSlave");
		if (val == 1) {
			System.err.println("The InMemory backing store cannot be used with property vbroker.naming.enableSlave equals to `1`");
			_exit();
		}
	}
}
