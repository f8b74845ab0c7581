/*
 * Plugs the naming service into the ORB's lookup of initial references. init reads the name root
 * and the SVCnameIOR property, registers this object as resolver for the "NameService" and
 * "VisiNamingContextFactory" identifiers, adds a fail-over bind interceptor when that property is
 * set, and registers a tagged-component factory. When the ORB later asks resolve for one of those
 * identifiers, the reference is located once and cached in a field. The name service comes from
 * the IOR string if one is set. Otherwise it comes from a factory bound through the name root,
 * with an optional sub-context path after the first colon. init must run before resolve, since
 * resolve reads the ORB stored there.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryHelper;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ComponentValueFactory;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;
import com.mivotro.vbroker.interceptor.BindInterceptorManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

public final class Init implements ServiceLoader, ServiceResolverInterceptor {

  private static String _serviceName = "NameService".intern();
  private static String _factoryName = "VisiNamingContextFactory".intern();

  /**
   * Name root in the form "factory" or "factory:context". It is null if reading it failed, and an
   * empty value turns both lookups off.
   */
  private String _nameroot;
  private String _nameIOR;

  /**
   * Cached results of resolve, where null means not found yet, so a failed lookup is tried again
   * on the next call.
   */
  private org.omg.CORBA.Object _serviceObject;
  private org.omg.CORBA.Object _factoryObject;

  private ORB _orb;


  // ServiceLoader
  public void init (org.omg.CORBA.ORB orb) {
    _orb = (ORB) orb;
    PropertyManager pm = _orb.getPropertyManager ();

    // initialize nameroot
    try {
      _nameroot = NamingRefactor.getSVCnameroot( pm );
      _nameIOR = pm.getString("SVCnameIOR");
    } catch (Exception ex) { }

    // register service resolver functionality
    InterceptorManagerControl imc = _orb.interceptorManager ();
    ServiceResolverInterceptorManager srim = (ServiceResolverInterceptorManager)
      imc.get_manager ("ServiceResolver");
    // One instance answers both identifiers, and resolve tells them apart by string comparison.
    srim.add (_serviceName, this);
    srim.add (_factoryName, this);

          // enable bind interceptor if name service fail-over is enabled
          if (pm.getBoolean ("vbroker.naming.enableClusterFailover")) {
              BindInterceptorManager bim = (BindInterceptorManager)
                        imc.get_manager ("Bind");
                bim.add (new NamingBindInterceptor (_orb));

                if(_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                    _orb._logger.debug
                    ("NameService fail-over activated.");

          }
    
        EntityRegistry registry = _orb.getEntityRegistry();      
        
        // register the factory for tagged component values
        registry.registerComponentFactory(
            1447645953, 
            new ComponentValueFactory() {
                public ComponentValue create(TaggedComponent comp) {
                    return new ComponentImpl(_orb, registry, comp);
                }
            }
        );

        if(_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            _orb._logger.debug
                ("INS package has been initialized");
  }

  public void init_complete (org.omg.CORBA.ORB orb) {
  }


  // ServiceLoader
  public void shutdown (org.omg.CORBA.ORB orb) {
    // Drops the cached naming context and the ORB reference, but keeps the cached factory.
    _serviceObject = null;
    _orb = null;
  }


  // ServiceResolverInterceptor
  public org.omg.CORBA.Object resolve (String identifier) {
      if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
          _orb._logger.debug("naming.Init.resolve: entered");

    if (identifier.equals (_serviceName)) {
      if (_serviceObject == null)
        _serviceObject = findNameService ();
      return _serviceObject;

    } else if (identifier.equals (_factoryName)) {
      if (_factoryObject == null)
        _factoryObject = findFactory ();
      return _factoryObject;

    } else {
      return null;
    }
  }


  private org.omg.CORBA.Object findNameService () {
      if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
          _orb._logger.debug("naming.Init.findNameService entered");

    // An empty name root turns the name service off even when SVCnameIOR is set, because this
    // check comes first.
    if ("".equals (_nameroot))
      return null;

    // try SVCnameIOR
    if (_nameIOR != null) {
        // The IOR takes precedence over the name root, and no factory is contacted in this case.
        return NamingContextHelper.narrow(_orb.string_to_object(_nameIOR));
    }

    // try SVCnameroot
    if (_nameroot == null)
      return null;
    String factName, contextName;
    // Splits at the first colon, so "*:apps/orders" gives factory "*" and context "apps/orders".
    // Without a colon the root context itself is returned. Here factName only goes to the debug
    // log, because findFactory splits the string again.
    int sep = _nameroot.indexOf (':');
    if (sep == -1) {
      factName = _nameroot;
      contextName = null;  // use root context
    } else {
      factName = _nameroot.substring (0, sep);
      contextName = _nameroot.substring (sep+1);
    }

      if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
          _orb._logger.debug("factName = " + factName);
          _orb._logger.debug("contextName = " + contextName);
      }
    // locate root context
    NamingContext rootCtxt = null;
    try {
      ExtendedNamingContextFactory factory = findFactory ();
      rootCtxt = factory.root_context();
      // Caches the factory as a side effect, so a later resolve of the factory identifier does not
      // bind again.
      _factoryObject = factory;
      if (contextName == null)
        return rootCtxt;

      // locate sub context
      return rootCtxt.resolve (NamingUtil.to_name(contextName));

    } catch (NO_PERMISSION e) {
        throw e;
    } catch (OBJECT_NOT_EXIST e) {
        throw e;
    } catch (Exception e) {
        if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            _orb._logger.debug
                ("INS.Init: cannot resolve root context: ", e);
    }

    // for some reason the root context could not be found
    return null;
  }


  /**
   * Binds the factory named before the first colon of the name root, or returns null when the name
   * root is null or empty.
   */
  private ExtendedNamingContextFactory findFactory () {
    if (_nameroot == null || "".equals (_nameroot))
      return null;
    String factName;
    int sep = _nameroot.indexOf (':');
    if (sep == -1)
      factName = _nameroot;
    else
      factName = _nameroot.substring (0, sep);

      if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
          _orb._logger.debug("factName = " + factName);

    // locate factory
    ExtendedNamingContextFactory factory = null;
    // "*" binds without giving a factory name, while for example "Main:ctx" binds the factory
    // named "Main".
    if (factName.equals ("*"))
      factory = ExtendedNamingContextFactoryHelper.bind (_orb);
    else
      factory = ExtendedNamingContextFactoryHelper.bind (_orb, factName);

    return factory;
  }


}
