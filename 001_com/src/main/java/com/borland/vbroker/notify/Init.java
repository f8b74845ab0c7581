/*
 * ORB service plug-in that answers initial-reference lookups for two service names. init must run
 * first: it stores the ORB, sets up LOG, registers this object as the ServiceResolver for both
 * names and fetches the ObjectKeyAliasing manager. resolve matches the requested name and
 * dispatches to one of two builders. For any other name it returns null. shutdown drops the ORB,
 * the key manager and the cached service object.
 */
package com.borland.vbroker.notify;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.InterceptorExt.ObjectKeyAliasInterceptorManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;
import com.mivotro.vbroker.orb.CDROutputStream;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.poa.POAImpl;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.CurrentHelper;

public final class Init implements ServiceLoader, ServiceResolverInterceptor, PSAConstants {
    
    /**
     * resolve and resolveNotificationService refer to these by index, so index 0 must stay the
     * notification service and index 1 the event dispatcher.
     */
    private String [] _serviceNames= { "NotificationService", "VISEventDispatcher" };
    
    private ORB _orb;
    private ObjectKeyAliasInterceptorManager _keyManager;
    /**
     * Guards the key alias so it is added at most once per instance.
     */
    private boolean _registered;
    private org.omg.CORBA.Object _serviceObject;
    
    public final void init(org.omg.CORBA.ORB argORB) {
        
        _orb=(ORB)argORB;
        
        LOG.initialize(_orb, _orb.getPropertyManager());
        
        InterceptorManagerControl imc = _orb.interceptorManager();
        ServiceResolverInterceptorManager sim = (ServiceResolverInterceptorManager)imc.get_manager("ServiceResolver");
        sim.add(_serviceNames[0],this);
        sim.add(_serviceNames[1],this);
        _keyManager = (ObjectKeyAliasInterceptorManager)imc.get_manager("ObjectKeyAliasing");
        if(_orb._logger != null &&
                _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            _orb._logger.debug("Notification service initialized.");
        }
    }
    
    public final void init_complete(org.omg.CORBA.ORB argORB) {
    }
    
    public void shutdown(org.omg.CORBA.ORB argORB) {
        _keyManager = null;
        _serviceObject = null;
        _orb = null;
    }
    
    public final org.omg.CORBA.Object resolve(String adaptorName) {
        org.omg.CORBA.Object ret = null;
        if( adaptorName.equals(_serviceNames[0]) ) {
            ret = resolveNotificationService(adaptorName);
        } else if( adaptorName.equals(_serviceNames[1]) ) {
            ret = resolveEventDispatcher(adaptorName);
        }
        return ret;
    }
    
    
    /**
     * Builds a reference whose object key encodes the POA full name and object id taken from
     * POACurrent, so it only works while a request is being dispatched. Any failure inside the
     * try, including the NO_IMPLEMENT below, reaches the caller as INTERNAL.
     */
    private org.omg.CORBA.Object resolveEventDispatcher(String identifier) {
        
        try {
            boolean eventBatch = _orb.getPropertyManager().getBoolean("vbroker.orb.consumer.eventBatch", true);
            if(!eventBatch) {
                throw new NO_IMPLEMENT();
            }
            Current pao = CurrentHelper.narrow(_orb.resolve_initial_references("POACurrent"));
            CDROutputStream os = (CDROutputStream)_orb.create_output_stream();
            
            // Key layout: the bytes of "VBI", a false flag, the long 2, the POA full name, then
            // the object id prefixed by its length.
            os.write_octet_array("VBI".getBytes(),0,("VBI").length());
            os.write_boolean(false);
            os.write_long(2);
            os.write_string(new POAImpl(pao.get_POA()).the_full_name());
            byte [] objectId = pao.get_object_id();
            os.write_long( objectId.length );
            os.write_octet_array( objectId, 0, objectId.length );
            // The key is turned into a reference on the handler POA under the generic CORBA Object
            // repository id.
            org.omg.CORBA.Object ret = PSAImpl._get_handler_poa(_orb).create_reference_with_id( os.toByteArray(), "IDL:omg.org/CORBA/Object:1.0");
            // The stream is destroyed only after toByteArray has copied out the key.
            os.destroy();
            TaggedProfile tp = new TaggedProfile(1447645955, new byte[] { 0x00});
            
            IOR ior = _orb.objectToIor(ret).toIOR();
            TaggedProfile [] stp = ior.profiles;
            // Copies the existing profiles into an array one slot longer and appends tp last;
            // after the loop, k equals the old length. For example, 2 profiles fill slots 0 and 1,
            // and tp goes into slot 2.
            TaggedProfile []dtp = new TaggedProfile[ior.profiles.length + 1];
            int k = 0;
            for (k = 0; k < ior.profiles.length ;k++) {
                dtp[k] = ior.profiles[k];
            }
            dtp[k] = tp;
            ior.profiles = dtp;
            // The ObjectImpl class is loaded on first use and cached in the static objectImplClass
            // field for later calls.
            return _orb.iorToObject(objectImplClass == null ? objectImplClass = classForName("com.mivotro.vbroker.orb.ObjectImpl") : objectImplClass , ior);
        } catch(Exception ae) {
            throw new INTERNAL();
        }
    }
    
    private org.omg.CORBA.Object resolveNotificationService(String identifier) {
        if(_orb._logger != null &&
                _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            _orb._logger.debug("com.borland.vbroker.notify.Init.resolve entered.");
        }
        
        if(!identifier.equals(_serviceNames[0]))
            return null;
        
        // Only a non-null result is kept, so a null lookup is retried on the next resolve. The
        // first object found is also aliased under the bytes of the service name.
        if(_serviceObject == null) {
            _serviceObject = findNotificationService();
            if(!_registered && _serviceObject != null) {
                _keyManager.addAlias(_serviceNames[0].getBytes(), _orb.object_to_string(_serviceObject));
                _registered = true;
            }
        }
        
        return _serviceObject;
    }
    
    private org.omg.CORBA.Object findNotificationService() {
        throw new NO_IMPLEMENT();
    }
    static Class objectImplClass;
    
    /**
     * Turns a missing class into NoClassDefFoundError and keeps the ClassNotFoundException as its
     * cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }
}
