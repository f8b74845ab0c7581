/*
 * Registers three names with the ORB's service resolver, each resolving lazily to one shared
 * object: a bind interceptor manager, a client interceptor factory chain or a server interceptor
 * factory chain. Resolving the client chain also installs a bind interceptor that adds client
 * request interceptors from the chain's factories after each successful bind. Resolving the server
 * chain installs a POA life-cycle interceptor that adds one ServerInterceptorImpl per server
 * factory to each created POA. After registration, init copies the ORB's properties and hands them
 * to the subclass's abstract init.
 */
package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptor;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptorManager;
import com.mivotro.vbroker.interceptor.BindInterceptor;
import com.mivotro.vbroker.interceptor.BindInterceptorManager;
import com.mivotro.vbroker.interceptor.ClientRequestInterceptorManager;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.ServerRequestInterceptorManager;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;
import com.mivotro.vbroker.orb.ORB;

import java.util.Enumeration;
import java.util.Properties;

import org.omg.CORBA.Environment;
import org.omg.CORBA.PolicyListHolder;
import org.omg.IOP.TAG_INTERNET_IOP;

abstract public class ServiceInit 
implements ServiceLoader 
{

	private ORB _orb;
	private InterceptorManagerControl _control;
	/**
	 * Static, so these are shared by every ServiceInit instance and built with the ORB of
	 * whichever instance resolves the name first; volatile so the unlocked null check sees a fully
	 * built object.
	 */
	private static volatile BindInterceptorManagerImpl _bind;
	private static volatile ChainClientInterceptorFactoryImpl _client;
	private static volatile ChainServerInterceptorFactoryImpl _server;
	private static final String chainBindInterceptor =
"ChainBindInterceptor";
	private static final String chainClientInterceptorFactory =
"ChainClientInterceptorFactory";
	private static final String chainServerInterceptorFactory =
"ChainServerInterceptorFactory";

	public void init(org.omg.CORBA.ORB orb) {
		_orb = (ORB) orb;
		_control = _orb.interceptorManager();
		// Each resolver added here answers only its own name and returns null for any other.
		ServiceResolverInterceptorManager ssm = ((ServiceResolverInterceptorManager)_control.get_manager("ServiceResolver"));
		ssm.add(chainBindInterceptor,new ServiceResolverInterceptor() {
			public org.omg.CORBA.Object resolve(String s) {
				if(s.equals(chainBindInterceptor)) {
					// Double-checked creation: the unlocked check skips locking once built, and
					// the locked check ensures concurrent resolves build only one object. The lock
					// is the implementation's Class object, loaded and cached on first use.
					if(_bind==null) {
							synchronized(bindInterceptorManagerImplClass!=null?bindInterceptorManagerImplClass:(bindInterceptorManagerImplClass=classForName("com.mivotro.vbroker.interceptor.migration.BindInterceptorManagerImpl"))) {
							if(_bind==null)
								_bind = new BindInterceptorManagerImpl(_orb,(BindInterceptorManager)_control.get_manager("Bind"));
						}
					}
					return _bind;
				} else
					return null;
			}
		});

		ssm.add(chainClientInterceptorFactory,new ServiceResolverInterceptor() {
			public org.omg.CORBA.Object resolve(String s) {
				if(s.equals(chainClientInterceptorFactory)) {
					if(_client==null) {
							synchronized(chainClientInterceptorFactoryImplClass!=null?chainClientInterceptorFactoryImplClass:(chainClientInterceptorFactoryImplClass=classForName("com.mivotro.vbroker.interceptor.migration.ChainClientInterceptorFactoryImpl"))) {
							// The chain and its ClientInstallInterceptor are created together, so
							// the bind interceptor is added only once however often the name is
							// resolved.
							if(_client==null) {
								_client = new ChainClientInterceptorFactoryImpl(_orb);
								((BindInterceptorManager) _control.get_manager("Bind")).add(new ClientInstallInterceptor());
							}
						}
					}
					return _client;
				} else
					return null;
			}
		});

		ssm.add(chainServerInterceptorFactory,new ServiceResolverInterceptor() {
			public org.omg.CORBA.Object resolve(String s) {
				if(s.equals(chainServerInterceptorFactory)) {
					if(_server==null) {
						synchronized(chainServerInterceptorFactoryImplClass!=null?chainServerInterceptorFactoryImplClass:(chainServerInterceptorFactoryImplClass=classForName("com.mivotro.vbroker.interceptor.migration.ChainServerInterceptorFactoryImpl"))) {
							if(_server==null) {
								// As with the client chain, the life-cycle interceptor is
								// installed only when the server chain is first built.
								_server = new ChainServerInterceptorFactoryImpl(_orb);
								((POALifeCycleInterceptorManager) _control.get_manager("POALifeCycle")).add(new ServerInstallInterceptor());
							}
						}
					}
					return _server;
				} else
					return null;  
			}
		});
		// Copies each listed property whose value is non-null; a property whose lookup throws is
		// skipped.
		final Properties ps = new Properties();
		Enumeration items = _orb.getPropertyManager().propertyNames(null); 
		while(items.hasMoreElements()) {
			String prop = (String)items.nextElement();
			try {
				String val = _orb.getPropertyManager().getString(prop);
				if(val!=null)
					ps.put(prop,val);
			} catch(java.lang.Throwable t) {}
		}			
		// The subclass gets a separate Properties object, so changes to it do not reach the
		// property manager.
		init(orb,ps);
	}
 
	public abstract void init(org.omg.CORBA.ORB orb, Properties ps);

	public void shutdown(org.omg.CORBA.ORB orb) {
		// not much state, hence shutdown nothing
	}

	public void init_complete(org.omg.CORBA.ORB orb) {
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the resolvers need
	 * no checked-exception handling.
	 */
	static Class classForName (String s) {
		try {
			return Class.forName(s);
		} catch(java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Used only as locks by the resolvers; each is filled on first use.
	 */
	static Class bindInterceptorManagerImplClass;
	static Class chainClientInterceptorFactoryImplClass;
	static Class chainServerInterceptorFactoryImplClass;

	class ServerInstallInterceptor 
	implements POALifeCycleInterceptor
	{
		public void create(
			org.omg.PortableServer.POA poa,
			PolicyListHolder pl, IORValueHolder iorHolder,
			InterceptorManagerControl parent) {
			// _server is assigned before this interceptor is installed.
			if(_server==null)
				throw new org.omg.CORBA.INTERNAL();
			try {
				ServerRequestInterceptorManager m =
				(ServerRequestInterceptorManager) parent.get_manager("ServerRequest");
				// Picks the first IIOP profile in the new POA's IOR; when none has that tag, every
				// factory's create receives null.
				TaggedProfile p = null;
				for (int i = 0; i < iorHolder.value.profiles.length; i++) {
					if (iorHolder.value.profiles[i].tag() ==
						TAG_INTERNET_IOP.value) {
						p =
						    iorHolder.value.profiles[i].toTaggedProfile();
						break;
					}
				}
				// One ServerInterceptorImpl per factory, in enumeration order; any exception ends
				// the loop and is printed, so later factories are skipped for this POA.
				Enumeration elements = _server.factories();
				while(elements.hasMoreElements()) {
					ServerInterceptorFactory f = (ServerInterceptorFactory)
					elements.nextElement();
					m.add(new ServerInterceptorImpl(_orb, f.create(p)));
				}
			} catch(java.lang.Exception a) {
				a.printStackTrace();
			}
		}

		public void destroy(org.omg.PortableServer.POA poa) {
		}

	}

	class ClientInstallInterceptor 
	implements BindInterceptor
	{

		/**
		 * bind and bind_failed do nothing and return null; this interceptor acts only in
		 * bind_succeeded.
		 */
		public IORValue bind(
			IORValue reference, org.omg.CORBA.Object target, boolean used_iiop,
			Closure closure) {
			return null;
		}

		public IORValue bind_failed(
			IORValue reference, org.omg.CORBA.Object target,
			Closure closure) {
			return null;
		}

		public void bind_succeeded(
			IORValue reference, org.omg.CORBA.Object object, int port,
			InterceptorManagerControl parent, Closure closure) {
			if(_client==null)
				throw new org.omg.CORBA.INTERNAL();
			// Only this ORB's own object class gets client interceptors.
			if(!(object instanceof com.mivotro.vbroker.CORBA.Object))
				return; // can't support others
			com.mivotro.vbroker.CORBA.Object obj =
			(com.mivotro.vbroker.CORBA.Object) object;
			_orb.getDelegate(obj);
			try {
				ClientRequestInterceptorManager m =
				(ClientRequestInterceptorManager)
				parent.get_manager("ClientRequest");
				// A failing factory is reported and skipped; the remaining factories are still added.
				Enumeration elements =_client.factories();
				while(elements.hasMoreElements()) {
					ClientInterceptorFactory f = (ClientInterceptorFactory) elements.nextElement();
					try {
						m.add(new ClientInterceptorImpl(_orb,f.create(object)));
					} catch(java.lang.Exception e) {
						e.printStackTrace();
					}
				}
			} catch(java.lang.Throwable t) {
				t.printStackTrace();
			}

		}

		public void exception_occurred(
			IORValue reference, org.omg.CORBA.Object target, Environment error,
			Closure closure) {
		}

	}


}
