/*
 * Sets up the firewall service when the ORB loads it: default properties, a factory for one
 * tagged-component tag, bind, POA life-cycle and policy-creation interceptors, a client engine
 * named "firewall", and the bidirectional listen-point converter and factories registered under
 * "proxy". It also registers two callback listener factories, one built directly and one SSL
 * variant loaded by class name at runtime. The one piece of shared state is the POA life-cycle
 * interceptor. It is created before either listener factory is registered, and every listener
 * those factories build is added to it so the listener can rewrite newly created IORs.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.IIOP.BiDirIIOPServiceContext;
import com.mivotro.vbroker.IIOP.BiDirIIOPServiceContextHelper;
import com.mivotro.vbroker.IIOP.BiDirListenpointTable;
import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptorManager;
import com.mivotro.vbroker.ProtocolEngine.ClientEngine;
import com.mivotro.vbroker.ProtocolEngine.ClientEngineBidFactory;
import com.mivotro.vbroker.ProtocolEngine.EngineManager;
import com.mivotro.vbroker.ProtocolEngine.ListenerFactory;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapterFactory;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.interceptor.BindInterceptorManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.PolicyCreationInterceptor;
import com.mivotro.vbroker.interceptor.PolicyCreationInterceptorManager;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.util.VBLogLevel;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.omg.CORBA.Any;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.Firewall.FirewallPolicyValueHelper;

public class Init implements ServiceLoader {
    private final String _ceName = "firewall";
    private final String _bidirBidder = "proxy";
    /**
     * Assigned inside init before the listener factories are registered, so both factories always
     * find it set when they add a new listener as an IOR interceptor.
     */
    private FirewallLifeCycleInterceptor _poaInterceptor = null;

    @Override
    public void init(final ORB baseOrb) {
        // The ORB passed in must be the com.mivotro.vbroker.orb.ORB implementation, or the cast
        // throws ClassCastException.
        final com.mivotro.vbroker.orb.ORB    orb = (com.mivotro.vbroker.orb.ORB) baseOrb;

        // register the default properties
        orb.getPropertyManager().addProperties(this.getClass(), "firewall.properties");
        orb.propertyHandler().setEnableKeyId(false);

        final EntityRegistry registry = orb.getEntityRegistry();
        // Components carrying tag 23 are turned into ComponentImpl objects bound to this ORB and
        // its registry.
        registry.registerComponentFactory(23, new ComponentValueFactory() {
            public ComponentValue create(TaggedComponent tag) {
                return new ComponentImpl(orb, registry, tag);
            }
        });

        InterceptorManagerControl imc = orb.interceptorManager();
        ((BindInterceptorManager) imc.get_manager("Bind")).add(new BindInterceptor(orb));
        ((POALifeCycleInterceptorManager) imc.get_manager("POALifeCycle")).add(_poaInterceptor = new FirewallLifeCycleInterceptor(orb));
        // If the PolicyCreation manager cannot be fetched or cast, or the add throws, the
        // exception is swallowed and init carries on without the firewall policy factory.
        try {
            PolicyCreationInterceptorManager pcim = (PolicyCreationInterceptorManager) imc.get_manager("PolicyCreation");
            pcim.add (new PolicyCreationInterceptor() {
                // The type argument is not checked; the manager routes here only the types listed
                // by supported_policy_types.
                public Policy create_policy (int type, Any val) {
                    short lifespan = FirewallPolicyValueHelper.extract(val);
                    return new FirewallPolicyImpl(lifespan);
                }
                public int [] supported_policy_types () {
                    return new int [] { 36 };
                }
            });
        } catch (Exception ex) {
        }

        EngineManager mgr = orb.protocolManager();
        // The Bidder receives the manager itself; the client-engine bid factory registered at the
        // end of init casts engines back to Bidder.
        mgr.addCE(_ceName, new Bidder(orb, mgr));

        BiDirListenpointTable lpt = orb.listenpointTable();

        // The two convert methods are inverses: outgoing profile bodies become one service
        // context, and an incoming context is decoded back into profile bodies.
        lpt.registerConverter(_bidirBidder, new BiDirListenpointTable.ListenPointConverter() {
            public ServiceContext convert(ProfileBodyValue[] profiles) {
                ListenPoint[] ln = new ListenPoint[profiles.length];
                if (orb._logger != null && orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                	orb._logger.debug("Ready-to-send firewall IIOP listen points: {");
                for(int i = 0; i < ln.length; i++) {
                    // The port is narrowed to short, so ports above 32767 are stored as negatives
                    // with the same 16 bits, for example 40000 becomes -25536.
                    ln[i] = new ListenPoint(profiles[i].host, (short) profiles[i].port);
            		// Debug output is one line per listen point, with separate "," lines between
            		// entries and "{" and "}" lines around the set.
            		if (orb._logger != null && orb._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {    
            			orb._logger.debug("(" + profiles[i].host + "," + profiles[i].port + ")");
            			if (i < ln.length - 1) {
            				orb._logger.debug(",");
            			}
            		}
                }
                if (orb._logger != null && orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                	orb._logger.debug("}");

                com.mivotro.vbroker.CORBA.portable.OutputStream sout = (com.mivotro.vbroker.CORBA.portable.OutputStream) orb.create_cdr_output_stream();
                boolean isEncaps = false;
                // This leading boolean is the byte-order flag that the reverse convert reads first
                // to decode the rest of the data.
                sout.write_boolean(isEncaps);
                BiDirIIOPServiceContextHelper.write(sout, new BiDirIIOPServiceContext(ln));

                // The bytes are taken with toByteArray before destroy releases the stream; 5 is
                // the context id paired with this data.
                ServiceContext sc = new ServiceContext(5, sout.toByteArray());
                sout.destroy();

                return sc;
            }

            public ProfileBodyValue[] convert(ServiceContext sc) {
                InputStream sin = orb.create_cdr_input_stream(sc.context_data);
                // The first boolean selects the byte order used for every read that follows; it
                // matches the flag written when encoding.
                sin.byteOrder(sin.read_boolean());

                BiDirIIOPServiceContext bidir = BiDirIIOPServiceContextHelper.read(sin);
                ListenPoint[] ln = bidir.listen_points;
                sin.destroy();

                ProfileBodyValue[] profiles = new ProfileBodyValue[ln.length];

                if (orb._logger != null && orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                	orb._logger.debug("Received firewall IIOP BiDir listen points: {");
                for(int i = 0; i < profiles.length; i++) {
                    // ListenPoint host and port are used unchanged; the last constructor argument
                    // is null.
                    profiles[i] =  new ProfileImpl(orb, ln[i].host, ln[i].port, null);
            		if (orb._logger != null && orb._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {    
            			orb._logger.debug("(" + profiles[i].host + "," + profiles[i].port + ")");
            			if (i < profiles.length - 1) {
            				orb._logger.debug(",");
            			}
            		}
                }
                if (orb._logger != null && orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                	orb._logger.debug("}");

                return profiles;
            }
        });

        mgr.addListener("Callback-IIOP", new ListenerFactory() {
            public com.mivotro.vbroker.ProtocolEngine.Listener create(ServerConnectionManager scm, String ns, String options) {
                // The new listener is also registered as an IOR interceptor, so IORs created
                // afterwards that match its profile can be replaced.
                Listener l = new Listener(orb, scm, ns);
                _poaInterceptor.addIORInterceptor(l);
                return l;
            }
        });
        mgr.addListener("Callback-SSL", new ListenerFactory() {
            public com.mivotro.vbroker.ProtocolEngine.Listener create(ServerConnectionManager scm, String ns, String options) {
              try {
                // Any failure here becomes INITIALIZE with the cause text: a missing class, a
                // missing constructor, a throwing constructor, or a failed cast below.
                Class c = Class.forName("com.borland.security.csiv2.ClientSSLCallbackListener");
                // The constructor is looked up by the parameter types (ORB,
                // ServerConnectionManager, String). Each Class is resolved on first use and cached
                // in a static field, then the constructor is invoked with orb, scm and ns under
                // doPrivileged.
                Object x = newInstance(
                    c.getConstructor( new Class[] { orbClass == null ? (orbClass = classForName("com.mivotro.vbroker.orb.ORB")) : orbClass,
                                                    serverConnectionManagerClass == null ? (serverConnectionManagerClass = classForName("com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager")) : serverConnectionManagerClass,
                                                    stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass}),
                    new Object[] { orb, scm, ns });
                // The loaded object must implement both IORCreationInterceptor and the engine
                // Listener interface; otherwise a cast throws.
                _poaInterceptor.addIORInterceptor((IORCreationInterceptor) x);
                return (com.mivotro.vbroker.ProtocolEngine.Listener)x;
              } catch (Exception e) {
                throw new INITIALIZE( "No SSL package is available: " + e.toString());
              }
            }
        });
        lpt.registerFactory(_bidirBidder, new ProtocolAdapterFactory() {
            public ProtocolAdapter create(ProtocolConnection pc, ServerConnectionManager sc) {
                // A FirewallConnection is unwrapped to its inner connection before being adapted;
                // any other connection is adapted as is.
                if (pc instanceof FirewallConnection) {
                	FirewallConnection fc = (FirewallConnection) pc;
                	return new com.mivotro.vbroker.firewall.FirewallProtocolAdapter(orb, fc._connection, sc );
                }
                return new com.mivotro.vbroker.firewall.FirewallProtocolAdapter(orb, pc, sc);
            }
        });

        lpt.registerFactory(_bidirBidder, new ClientEngineBidFactory() {
            public ManagedClientEngineBid create(ClientEngine ce, ProfileValue p) {
                // This assumes the engine is the Bidder added above and the profile is a
                // ProfileBodyValue; otherwise the casts throw ClassCastException.
                return ((Bidder) ce).create((ProfileBodyValue) p);
            }
        });
        if (orb._logger != null && orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        	orb._logger.debug("Firewall package has been initialized");
    }

    @Override
    public void init_complete(final ORB orb) {
    }

    @Override
    public void shutdown(final ORB orb) {
    }

    /**
     * The constructor runs inside doPrivileged, and PrivilegedActionException is unwrapped, so
     * callers see the exception the constructor itself threw.
     */
    static Object newInstance (final Constructor ctor, final Object[] args) throws Exception {
      try {
        return AccessController.doPrivileged(new PrivilegedExceptionAction() {
            public Object run() throws Exception { return ctor.newInstance(args); }
        });
      } catch (PrivilegedActionException paex) {
        throw paex.getException();
      }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original cause, so the lookup can be used inside an expression.
     */
    static Class classForName (String name) {
        try {
          return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
          throw (NoClassDefFoundError)
             new NoClassDefFoundError().initCause(cnfe);
        }
    }
    
    /**
     * Filled lazily by the Callback-SSL factory and reused on later calls.
     */
    static Class orbClass,
                 serverConnectionManagerClass,
                 stringClass;
}
