/*
 * Registers seven interceptor managers under fixed names so get_manager can hand them out, each
 * one a Vector-backed list that keeps interceptors in the order they were added. ORB also uses two
 * of them directly: resolve_initial_references asks ServiceResolvers before the host ORB, and
 * create_policy asks PolicyCreators before the host ORB's factories. Both of these walk a snapshot
 * array of their list, so an add or remove during a walk does not change which interceptors that
 * walk sees.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.InterceptorExt.ObjectKeyAliasInterceptorManager;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptor;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptorManager;
import com.mivotro.vbroker.interceptor.BindInterceptor;
import com.mivotro.vbroker.interceptor.BindInterceptorManager;
import com.mivotro.vbroker.interceptor.ClientRequestInterceptor;
import com.mivotro.vbroker.interceptor.ClientRequestInterceptorManager;
import com.mivotro.vbroker.interceptor.GenericManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.PolicyCreationInterceptor;
import com.mivotro.vbroker.interceptor.PolicyCreationInterceptorManager;
import com.mivotro.vbroker.interceptor.ServerRequestInterceptor;
import com.mivotro.vbroker.interceptor.ServerRequestInterceptorManager;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;

/**
 * The interceptor managers of one ORB, by name: "ServiceResolver", "Bind", "POALifeCycle",
 * "PolicyCreation", "ObjectKeyAliasing", "ClientRequest" and "ServerRequest".
 */
class InterceptorManagers implements InterceptorManagerControl {

    /**
     * Kept in fields as well as in _managers so ORB can reach their package-private resolve and
     * create without looking them up by name and casting.
     */
    final ServiceResolvers serviceResolvers = new ServiceResolvers();
    final PolicyCreators policyCreators = new PolicyCreators();
    private final Map<String, GenericManager> _managers = new HashMap<String, GenericManager>();

    /**
     * The map is filled only here, so each name stays bound to one manager instance for as long as
     * this object lives.
     */
    InterceptorManagers() {
        _managers.put("ServiceResolver", serviceResolvers);
        _managers.put("Bind", new Binds());
        _managers.put("POALifeCycle", new POALifeCycles());
        _managers.put("PolicyCreation", policyCreators);
        _managers.put("ObjectKeyAliasing", new ObjectKeyAliases());
        _managers.put("ClientRequest", new ClientRequests());
        _managers.put("ServerRequest", new ServerRequests());
    }

    /**
     * Names must match exactly: "Bind" finds the Binds list, while "bind" or any unregistered name
     * gives null.
     */
    public GenericManager get_manager(String name) {
        return _managers.get(name);
    }

    /** An ordered list of interceptors. */
    static class List implements GenericManager {
        /**
         * Insertion order here is the order in which resolve and create ask interceptors; Vector's
         * own locking keeps single adds and removes consistent across threads.
         */
        final Vector<Object> _list = new Vector<Object>();

        public int length() {
            return _list.size();
        }

        /**
         * Copies at most target.length entries: with three interceptors and a two-slot target,
         * only the first two are written, and a larger target keeps its trailing slots unchanged.
         */
        public void copy(Object[] target) {
            Object[] all = _list.toArray();
            System.arraycopy(all, 0, target, 0, Math.min(all.length, target.length));
        }

        /**
         * Removes only the first equal entry, so an interceptor added twice through a plain add is
         * still listed once afterwards.
         */
        public void remove(Object interceptor) {
            _list.removeElement(interceptor);
        }
    }

    static class ServiceResolvers extends List implements ServiceResolverInterceptorManager {
        /**
         * Maps each resolver to the names it was added under, while the resolver itself sits once
         * in _list however many names it has.
         */
        private final Map<ServiceResolverInterceptor, Vector<String>> _names =
            new HashMap<ServiceResolverInterceptor, Vector<String>>();

        /**
         * Adding resolver R under "A" then "B" puts R in _list once with names [A, B]; adding it
         * under "A" again appends a duplicate name, which contains still matches.
         */
        public synchronized void add(String name, ServiceResolverInterceptor interceptor) {
            Vector<String> names = _names.get(interceptor);
            if (names == null) {
                names = new Vector<String>();
                _names.put(interceptor, names);
                _list.addElement(interceptor);
            }
            names.addElement(name);
        }

        /**
         * Drops the resolver along with all its names, so a later add under one name starts a
         * fresh entry at the end of the order.
         */
        public synchronized void remove(Object interceptor) {
            super.remove(interceptor);
            _names.remove(interceptor);
        }

        /**
         * Asks, in installation order, the interceptors added under name; the first non-null
         * answer wins. Null when none answers.
         */
        org.omg.CORBA.Object resolve(String name) {
            Object[] all;
            synchronized (this) {
                // Snapshot taken under the lock, so sri.resolve below runs without holding this
                // monitor and a concurrent add or remove cannot disturb the loop.
                all = _list.toArray();
            }
            for (int i = 0; i < all.length; i++) {
                ServiceResolverInterceptor sri = (ServiceResolverInterceptor) all[i];
                Vector<String> names;
                synchronized (this) {
                    names = _names.get(sri);
                }
                // A resolver removed after the snapshot has no entry in _names any more, so it is
                // skipped here.
                if (names != null && names.contains(name)) {
                    org.omg.CORBA.Object result = sri.resolve(name);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return null;
        }
    }

    static class PolicyCreators extends List implements PolicyCreationInterceptorManager {
        public void add(PolicyCreationInterceptor interceptor) {
            _list.addElement(interceptor);
        }

        /** The policy made by the first interceptor supporting type, or null when none does. */
        Policy create(int type, Any value) throws PolicyError {
            // Snapshot array, so an interceptor added during this walk is only asked on later
            // calls.
            Object[] all = _list.toArray();
            for (int i = 0; i < all.length; i++) {
                PolicyCreationInterceptor pci = (PolicyCreationInterceptor) all[i];
                // A null array counts as supporting no type.
                int[] types = pci.supported_policy_types();
                for (int j = 0; types != null && j < types.length; j++) {
                    if (types[j] == type) {
                        // The first matching interceptor decides: its PolicyError propagates, and
                        // a null result is returned as is instead of asking later interceptors.
                        return pci.create_policy(type, value);
                    }
                }
            }
            return null;
        }
    }

    static class Binds extends List implements BindInterceptorManager {
        public void add(BindInterceptor interceptor) {
            _list.addElement(interceptor);
        }
    }

    static class POALifeCycles extends List implements POALifeCycleInterceptorManager {
        public void add(POALifeCycleInterceptor interceptor) {
            _list.addElement(interceptor);
        }
    }

    static class IORCreations extends List implements com.mivotro.vbroker.PortableServerExt.IORCreationInterceptorManager {
        public void add(com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor interceptor) {
            _list.addElement(interceptor);
        }
    }

    static class ClientRequests extends List implements ClientRequestInterceptorManager {
        public void add(ClientRequestInterceptor interceptor) {
            _list.addElement(interceptor);
        }
    }

    static class ServerRequests extends List implements ServerRequestInterceptorManager {
        public void add(ServerRequestInterceptor interceptor) {
            _list.addElement(interceptor);
        }
    }

    /** Keeps each alias with its object key; the list holds the aliases. */
    static class ObjectKeyAliases extends List implements ObjectKeyAliasInterceptorManager {
        private final Map<String, byte[]> _keys = new HashMap<String, byte[]>();

        /**
         * Synchronized so the map put and the list add go together; two threads adding the same
         * alias at once still list it only once.
         */
        public synchronized void addAlias(byte[] objectKey, String alias) {
            // Re-adding an existing alias replaces its key but leaves the alias's single place in
            // the list unchanged.
            if (_keys.put(alias, objectKey) == null) {
                _list.addElement(alias);
            }
        }

        public synchronized void remove(Object alias) {
            super.remove(alias);
            _keys.remove(alias);
        }
    }
}
