package com.mivotro.vbroker.orb;

import com.mivotro.j2se.util.StrUtil;
import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogger;

import com.sun.corba.ee.impl.presentation.rmi.PresentationManagerImpl;
import com.sun.corba.ee.spi.presentation.rmi.PresentationManager;

import java.util.HashMap;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * The ORB the services run on. It is the GlassFish ORB (select it with the system property
 * org.omg.CORBA.ORBClass=com.mivotro.vbroker.orb.ORB) with this ORB's own parts: a property
 * manager over the system properties and those given to ORB.init, interceptor managers, the
 * service loaders named by the property vbroker.orb.dynamicLibs, the initial reference
 * "VBRootPOA" and policies of the vendor types.
 */
public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl implements com.mivotro.vbroker.CORBA.ORB {

    static {
        // the ORB cannot start on JDK 13+ without it
        if (System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null) {
            System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
        }
        if (System.getProperty("org.omg.CORBA.ORBSingletonClass") == null) {
            System.setProperty("org.omg.CORBA.ORBSingletonClass", ORBSingleton.class.getName());
        }
    }

    private static int _nextOrbId;
    /** The initialized ORBs not shut down yet, oldest first. */
    private static final java.util.List<ORB> _liveORBs = new java.util.ArrayList<ORB>();

    /** The ORB's root logger; null while logging is off (vbroker.log.enable). */
    public VBLogger _logger;

    /** Set once shutdown has begun. */
    public volatile boolean _shutDownCalled;

    private int _orbId;
    private PropertyManager _propertyManager;
    private LogRegistry _registry;
    private final InterceptorManagers _interceptors = new InterceptorManagers();
    private final POACreationInterceptor _poaCreationInterceptor = new POACreationInterceptor();
    private ServiceLoader[] _services = new ServiceLoader[0];
    /** Calls the interceptor managers from the host ORB; set while the host ORB starts. */
    InterceptorBridge _bridge;

    /** The ORB initialized last among those not shut down, or null. */
    public static ORB lastORB() {
        synchronized (_liveORBs) {
            return _liveORBs.isEmpty() ? null : _liveORBs.get(_liveORBs.size() - 1);
        }
    }

    protected void set_parameters(String[] args, Properties props) {
        synchronized (ORB.class) {
            _orbId = _nextOrbId++;
        }
        // before the host ORB starts, since ORB initializers may use it
        _propertyManager = new PropertyManager(props);
        _registry = new LogRegistry(_propertyManager, _orbId);
        _registry.registerLoggerObserver(LogRegistry.ROOT_LOGGER, logger -> _logger = logger);
        // the host ORB reads ORB initializers from the ORB.init properties only: add the JVM's too
        Properties orbProps = props == null ? new Properties() : (Properties) props.clone();
        String initializers = "org.omg.PortableInterceptor.ORBInitializerClass.";
        for (java.util.Enumeration e = _propertyManager.propertyNames(initializers); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            orbProps.setProperty(key, _propertyManager.getString(key, ""));
        }
        super.set_parameters(args, InterceptorBridge.withInitializer(orbProps));
        setClientDelegateFactory(contactInfoList ->
            new PolicyClientDelegate(this, contactInfoList, new HashMap<Integer, Policy>()));
        setCorbaContactInfoListFactory(new com.sun.corba.ee.spi.transport.ContactInfoListFactory() {
            public void setORB(com.sun.corba.ee.spi.orb.ORB orb) {
            }

            public com.sun.corba.ee.spi.transport.ContactInfoList create(com.sun.corba.ee.spi.ior.IOR ior) {
                return _bridge.new Contacts(ior);
            }
        });
        StubFactories.install();
        synchronized (_liveORBs) {
            _liveORBs.add(this);
        }
        try {
            if (_propertyManager.getBoolean("vbroker.orb.enableServerManager", false)) {
                // the server manager's POA "p" is created on its first find_POA
                try {
                    org.omg.PortableServer.POAHelper.narrow(resolve_initial_references("RootPOA"))
                        .the_activator(new com.mivotro.vbroker.ServerManager.ContainerPOAActivator());
                } catch (InvalidName e) {
                    throw new INITIALIZE(e.toString());
                }
            }
            loadServices();
        } catch (RuntimeException e) {
            synchronized (_liveORBs) {
                _liveORBs.remove(this);
            }
            try {
                destroy();
            } catch (RuntimeException destroyError) {
                e.addSuppressed(destroyError);
            }
            throw e;
        }
    }

    /**
     * Creates the ServiceLoader classes listed (comma separated) in vbroker.orb.dynamicLibs, then
     * calls init on each, then init_complete on each. A class that cannot be created as a
     * ServiceLoader throws INITIALIZE.
     */
    private void loadServices() {
        String[] names = StrUtil.splitTrimed(_propertyManager.getString("vbroker.orb.dynamicLibs"), ",");
        if (names == null) {
            return;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ORB.class.getClassLoader();
        }
        ServiceLoader[] services = new ServiceLoader[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                services[i] = (ServiceLoader) Class.forName(names[i], true, loader)
                                                   .getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                INITIALIZE error = new INITIALIZE("cannot load service " + names[i] + ": " + e);
                error.initCause(e);
                throw error;
            }
        }
        for (int i = 0; i < services.length; i++) {
            _services = java.util.Arrays.copyOf(services, i + 1);
            services[i].init(this);
        }
        for (int i = 0; i < services.length; i++) {
            services[i].init_complete(this);
        }
    }

    public PropertyManager getPropertyManager() {
        return _propertyManager;
    }

    /** This ORB's logging: its back end, root logger (_logger) and the services' loggers. */
    public LogRegistry getRegistry() {
        return _registry;
    }

    public InterceptorManagerControl interceptorManager() {
        return _interceptors;
    }

    public POACreationInterceptor getPOACreationInterceptor() {
        return _poaCreationInterceptor;
    }

    /** The delegate of an object reference (or servant-made reference). */
    public org.omg.CORBA.portable.Delegate getDelegate(org.omg.CORBA.Object obj) {
        return ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
    }

    /** Whether stubs are looked up from the reference's type (vbroker.orb.autoLocateStubs, default false). */
    public boolean autoLocateStubs() {
        return _propertyManager.getBoolean("vbroker.orb.autoLocateStubs", false);
    }

    /** This ORB keeps no per-thread tables, so there is nothing to clean. */
    public void cleanThreadLocalTable() {
    }

    /**
     * "VBRootPOA" is the root POA. Other names go first to the interceptors of the
     * "ServiceResolver" manager added under that name, then to the host ORB's references.
     */
    public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
        if ("VBRootPOA".equals(name)) {
            name = "RootPOA";
        }
        org.omg.CORBA.Object result = _interceptors.serviceResolvers.resolve(name);
        if (result != null) {
            return result;
        }
        return super.resolve_initial_references(name);
    }

    /**
     * The interceptors of the "PolicyCreation" manager make the types they support; the host ORB
     * the rest. Vendor types (0x564953xx) and the relative timeouts 31/32 it has no factory for
     * become local policies that only carry their value.
     */
    public Policy create_policy(int type, Any value) throws PolicyError {
        Policy policy = _interceptors.policyCreators.create(type, value);
        if (policy != null) {
            return policy;
        }
        try {
            return super.create_policy(type, value);
        } catch (PolicyError e) {
            if ((type & 0xFFFFFF00) == 0x56495300 || type == 31 || type == 32) {
                return new LocalPolicy(type, value);
            }
            throw e;
        }
    }

    public void shutdown(boolean wait_for_completion) {
        shutdownServices();
        super.shutdown(wait_for_completion);
    }

    public void destroy() {
        shutdownServices();
        super.destroy();
    }

    /** Tells each service loader once, on the first shutdown or destroy. */
    private void shutdownServices() {
        ServiceLoader[] services;
        synchronized (this) {
            if (_shutDownCalled) {
                return;
            }
            _shutDownCalled = true;
            services = _services;
            if (_garbageCollector != null) {
                // let it see _shutDownCalled and end
                synchronized (_garbageCollector) {
                    _garbageCollector.notify();
                }
            }
        }
        synchronized (_liveORBs) {
            _liveORBs.remove(this);
        }
        for (int i = 0; i < services.length; i++) {
            services[i].shutdown(this);
        }
    }

    /** Looks the object up through the location agent (see stubs/com/mivotro/vbroker/agent). */
    public org.omg.CORBA.Object bind(String repId, String name, String host, com.mivotro.vbroker.CORBA.BindOptions options) {
        return com.mivotro.vbroker.agent.LocationAgent.bind(this, repId, name);
    }

    public org.omg.CORBA.Object bind(String name, byte[] key, String host, com.mivotro.vbroker.CORBA.BindOptions options) {
        return com.mivotro.vbroker.agent.LocationAgent.bind(this, null, name, key);
    }

    private final com.mivotro.vbroker.IOP.EntityRegistry _entityRegistry = new com.mivotro.vbroker.IOP.EntityRegistry();

    public com.mivotro.vbroker.IOP.EntityRegistry getEntityRegistry() {
        return _entityRegistry;
    }

    /**
     * The IOR of an object reference as a value whose IIOP profiles are
     * com.mivotro.vbroker.IIOP.ProfileBodyValue (the components made by getEntityRegistry()).
     */
    public com.mivotro.vbroker.IOP.IORValue objectToIor(org.omg.CORBA.Object obj) {
        org.omg.CORBA.portable.OutputStream out = create_output_stream();
        out.write_Object(obj);
        return iorValue(out.create_input_stream());
    }

    /** The object reference of an IOR value, with the IOR the value holds now. */
    public org.omg.CORBA.Object iorToObject(com.mivotro.vbroker.IOP.IORValue ior) {
        return iorToObject(ior.toIOR());
    }

    private org.omg.CORBA.Object iorToObject(com.mivotro.vbroker.IOP.IOR ior) {
        org.omg.IOP.TaggedProfile[] profiles = new org.omg.IOP.TaggedProfile[ior.profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            profiles[i] = new org.omg.IOP.TaggedProfile(ior.profiles[i].tag, ior.profiles[i].profile_data);
        }
        org.omg.CORBA.portable.OutputStream out = create_output_stream();
        org.omg.IOP.IORHelper.write(out, new org.omg.IOP.IOR(ior.type_id == null ? "" : ior.type_id, profiles));
        return out.create_input_stream().read_Object();
    }

    /** The IOR value of a stringified reference ("IOR:..." or a URL the ORB resolves). */
    public com.mivotro.vbroker.IOP.IORValue string_to_ior(String ior) {
        return objectToIor(string_to_object(ior));
    }

    public String ior_to_string(com.mivotro.vbroker.IOP.IORValue ior) {
        return ior == null ? null : object_to_string(iorToObject(ior));
    }

    com.mivotro.vbroker.IOP.IORValue iorValue(org.omg.CORBA.portable.InputStream in) {
        org.omg.IOP.IOR ior = org.omg.IOP.IORHelper.read(in);
        com.mivotro.vbroker.IOP.TaggedProfile[] profiles = new com.mivotro.vbroker.IOP.TaggedProfile[ior.profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            profiles[i] = new com.mivotro.vbroker.IOP.TaggedProfile(ior.profiles[i].tag, ior.profiles[i].profile_data);
        }
        return new com.mivotro.vbroker.IOP.IORValueImpl(this, new com.mivotro.vbroker.IOP.IOR(ior.type_id, profiles));
    }

    /** Streams of this ORB are its CDROutputStream. */
    public org.omg.CORBA.portable.OutputStream create_output_stream() {
        return new CDROutputStream(this);
    }

    /** The reference of that IOR as an instance of the reference class clz (an ObjectImpl with a public no-argument constructor). */
    public org.omg.CORBA.Object iorToObject(Class clz, com.mivotro.vbroker.IOP.IOR ior) throws ReflectiveOperationException {
        org.omg.CORBA.portable.OutputStream out = create_output_stream();
        out.write_string(ior.type_id);
        out.write_ulong(ior.profiles.length);
        for (int i = 0; i < ior.profiles.length; i++) {
            out.write_ulong(ior.profiles[i].tag);
            out.write_ulong(ior.profiles[i].profile_data.length);
            out.write_octet_array(ior.profiles[i].profile_data, 0, ior.profiles[i].profile_data.length);
        }
        org.omg.CORBA.portable.ObjectImpl obj = (org.omg.CORBA.portable.ObjectImpl) out.create_input_stream().read_Object();
        org.omg.CORBA.portable.ObjectImpl result = (org.omg.CORBA.portable.ObjectImpl) clz.getDeclaredConstructor().newInstance();
        result._set_delegate(obj._get_delegate());
        return result;
    }

    /**
     * A reference the host ORB made of its own type (com.sun.corba.ee.impl.corba.CORBAObjectImpl,
     * from a corbaloc: URL) is given as one of this ORB's own (ObjectImpl).
     */
    public org.omg.CORBA.Object string_to_object(String str) {
        org.omg.CORBA.Object obj = super.string_to_object(str);
        if (!(obj instanceof com.sun.corba.ee.impl.corba.CORBAObjectImpl))
            return obj;
        ObjectImpl own = new ObjectImpl();
        own._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return own;
    }

    /**
     * The host ORB's stub factories (static and dynamic), but a reference read from a stream whose
     * type has no stub class is this ORB's own ObjectImpl (a com.mivotro.vbroker.CORBA.Object)
     * instead of the host ORB's CORBAObjectImpl.
     */
    static class StubFactories implements PresentationManager.StubFactoryFactory {
        private final PresentationManager.StubFactoryFactory _factories;

        private StubFactories(PresentationManager.StubFactoryFactory factories) {
            _factories = factories;
        }

        static synchronized void install() {
            PresentationManagerImpl pm = (PresentationManagerImpl) getPresentationManager();
            if (!(pm.getStaticStubFactoryFactory() instanceof StubFactories)) {
                pm.setStaticStubFactoryFactory(new StubFactories(pm.getStaticStubFactoryFactory()));
                pm.setDynamicStubFactoryFactory(new StubFactories(pm.getDynamicStubFactoryFactory()));
            }
        }

        public PresentationManager.StubFactory createStubFactory(String className, boolean isIDLStub, String codebase,
                                                                 Class<?> expectedClass, ClassLoader classLoader) {
            try {
                return _factories.createStubFactory(className, isIDLStub, codebase, expectedClass, classLoader);
            } catch (RuntimeException noStub) {
                if (expectedClass != null)
                    throw noStub;
                return new PresentationManager.StubFactory() {
                    public org.omg.CORBA.Object makeStub() {
                        return new ObjectImpl();
                    }

                    public String[] getTypeIds() {
                        return new ObjectImpl()._ids();
                    }
                };
            }
        }

        public String getStubName(String className) {
            return _factories.getStubName(className);
        }

        public javax.rmi.CORBA.Tie getTie(Class<?> cls) {
            return _factories.getTie(cls);
        }

        public boolean createsDynamicStubs() {
            return _factories.createsDynamicStubs();
        }
    }

    private GarbageCollector _garbageCollector;

    /** The thread that lets caches release what they hold (vbroker.orb.gcTimeout), started on first use. */
    public synchronized GarbageCollector garbageCollector() {
        if (_garbageCollector == null)
            _garbageCollector = new GarbageCollector(this);
        return _garbageCollector;
    }
}
