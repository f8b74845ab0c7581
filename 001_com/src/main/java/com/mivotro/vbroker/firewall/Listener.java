/*
 * Builds a callback listener that depends on a gatekeeper. On construction it narrows the
 * gatekeeper from the stored reference string, applies two policy overrides, and takes the
 * gatekeeper's callback endpoint as its profile. It then opens one connection to that endpoint and
 * reads a stream id from it. The first call to accept hands out an adapter over that single
 * connection; every later call blocks until destroy. As an IOR creation interceptor, it replaces
 * IORs matching its profile with the gatekeeper's exported reference, tagged with the stream id.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.IIOP.Connection;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IIOP.ServerProtocolAdapter;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.ProtocolEngine.GenericSCM;
import com.mivotro.vbroker.ProtocolEngine.ProtocolAdapter;
import com.mivotro.vbroker.ProtocolEngine.ServerConnectionManager;
import com.mivotro.vbroker.gatekeeper.AliasManager;
import com.mivotro.vbroker.gatekeeper.AliasManagerHelper;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.DataInputStream;
import java.io.IOException;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.SetOverrideType;
import org.omg.PortableServer.POA;

public class Listener
    implements com.mivotro.vbroker.ProtocolEngine.Listener,
                   IORCreationInterceptor
{

    ORB                             _orb;

    AliasManager                    _gatekeeper;
    int                             _streamId;
    ProfileBodyValue                _profile;
    Connection                      _connection;
    boolean                         _shutdown;
    /**
     * Read by the constructor when narrowing the gatekeeper, so it must already hold the
     * gatekeeper reference string at that point.
     */
    String                          _ior;

    boolean                         _accepted = false;
   
    protected ServerConnectionManager _scm;

    Listener(ORB orb, ServerConnectionManager scm, String name) {
        _orb = orb;
        _scm = scm;
        _orb.getPropertyManager().registerOwner(this, name + "gatekeeper", (short) 1);
        _gatekeeper = AliasManagerHelper.narrow(_orb.string_to_object(_ior));

        Policy[] policies = new Policy[2];

        // If either create_policy throws PolicyError, no override is applied and the reference
        // narrowed above is kept.
        try {
            Any any = _orb.create_any();
            any.insert_short((short) 0);
            policies[0] = _orb.create_policy(1447645969, any);

            any = _orb.create_any();
            any.insert_boolean(true);
            policies[1] = _orb.create_policy(1447645957, any);

            org.omg.CORBA.Object o = _gatekeeper._set_policy_override(policies, SetOverrideType.SET_OVERRIDE);
            _gatekeeper = AliasManagerHelper.narrow(o);
        } catch (PolicyError pe) {
        }

        // The gatekeeper's callback endpoint becomes this listener's profile and is also handed to
        // the engine.
        _profile = new ProfileImpl(_orb, _orb.getEntityRegistry(), _gatekeeper.getCallbackEndpoint());
        scm.getEngine().profile(_profile);

        try {
            _connection = new Connection(_orb, _profile, true, 0L);
            // The stream id is the first four bytes read from the connection, decoded by readInt
            // in big-endian order. On IOException the connection is closed if it was opened, and
            // the error is rethrown as COMM_FAILURE.
            _streamId = new DataInputStream(_connection.getInputStream()).readInt();
        } catch (IOException ex) {
            if (_connection != null)
                _connection.close();
            throw new COMM_FAILURE(ex.toString());
        }

        if (((GenericSCM) scm).exportBiDir()) {
            _orb.listenpointTable().updateEndPoints(transport(), scm, _profile);
        }
        if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        	_orb._logger.debug(name + " has been started at " + _profile.host + ":" + _profile.port);
    } 

    /**
     * The timeout is not used. The first call returns an adapter over the one connection; every
     * later call waits until destroy, then closes the connection and returns null.
     */
    public synchronized ProtocolAdapter accept(long timeout) {
        if (!_accepted) {
            _accepted = true;
            return new ServerProtocolAdapter(_orb, _connection, _scm);
        }
        while (!_shutdown) {
            // Interrupts are ignored; the loop rechecks _shutdown after every wake-up.
            try { wait(); } catch (InterruptedException ex) {}
        }
        _connection.close();
        return null;
    }

    public synchronized void destroy() {
        _shutdown = true;
        notify();
    }

    public String getGatekeeper() {
        return _ior;
    }

    /**
     * An IOR with no profiles never matches.
     */
    boolean isListenerIOR(IORValue profile) {
        for(int i = 0; i < profile.profiles.length; i++)
            if (_profile.matchesTemplate(profile.profiles[i]))
                return true;
        return false;
    }

    public void create(POA poa, IORValueHolder holder) {
        IORValue iorv = holder.value;
        if (isListenerIOR(iorv)) {
            org.omg.CORBA.Object target = _orb.iorToObject(iorv);
            if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            	_orb._logger.debug("firewall.Listener.create:target=" + target);
            // The stream id read at construction is passed along so the gatekeeper can associate
            // the exported reference with this listener's connection.
            target = _gatekeeper.exportWebServerAs(target, new String[] { iorv.type_id }, _streamId);
            IORValue value = _orb.objectToIor(target);
            if (_orb._logger != null && _orb._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                _orb._logger.debug("Replace " + holder.value + " with " + value);
            holder.value = value;
        }
    }

    public void setGatekeeper(String url) {
        // A null, empty or literal "null" value leaves the previous reference unchanged.
        if (url == null || url.equals("") || url.equals("null")) {
            return;
        }
        _ior = url;
    }

    public String transport () {
        // Used as the transport key when endpoints are published to the listen-point table.
        return "iiop";
    }
}
