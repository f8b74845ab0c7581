package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.IOP.IORValueImpl;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.ServiceContextListHolder;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptor;
import com.mivotro.vbroker.interceptor.BindInterceptor;
import com.mivotro.vbroker.interceptor.ClientRequestInterceptor;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.ForwardRequestException;
import com.mivotro.vbroker.interceptor.GenericManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.ServerRequestInterceptor;

import com.sun.corba.ee.impl.misc.ORBUtility;
import com.sun.corba.ee.impl.transport.ContactInfoListImpl;
import com.sun.corba.ee.spi.legacy.interceptor.IORInfoExt;
import com.sun.corba.ee.spi.legacy.interceptor.ORBInitInfoExt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import org.omg.CORBA.Any;
import org.omg.CORBA.Environment;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyListHolder;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.ULongSeqHelper;
import org.omg.CORBA.UnknownUserException;
import org.omg.IOP.Codec;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.ClientRequestInfo;
import org.omg.PortableInterceptor.ForwardRequest;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor_3_0;
import org.omg.PortableInterceptor.NON_EXISTENT;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ObjectReferenceFactory;
import org.omg.PortableInterceptor.ObjectReferenceFactoryHelper;
import org.omg.PortableInterceptor.ObjectReferenceTemplate;
import org.omg.PortableInterceptor.SUCCESSFUL;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.USER_EXCEPTION;
import org.omg.PortableServer.POA;

/**
 * Makes the host ORB call this ORB's interceptor managers. ORB.set_parameters names this class
 * as an ORB initializer; it registers portable interceptors that call the "ClientRequest"
 * interceptors around each request a client sends, the "ServerRequest" ones around each request
 * an object of a POA receives and the "POALifeCycle" ones when a POA is created or destroyed.
 * The client delegate calls the "Bind" interceptors before the first request of an object
 * reference. Bindings and POAs have managers of their own (given to bind_succeeded and
 * POALifeCycleInterceptor.create), called after the ORB's. Streams are not given to the
 * interceptors (null). The service contexts the interceptors add are sent as service contexts
 * of the request or reply, and CONTEXT_IDS lists their ids for the other side.
 */
public class InterceptorBridge extends LocalObject implements ORBInitializer {

    /** The service context that lists the ids of the contexts the interceptors added. */
    static final int CONTEXT_IDS = 0x5649531F;

    private static final String KEY = "org.omg.PortableInterceptor.ORBInitializerClass." + InterceptorBridge.class.getName();

    /** The request the client delegate is making on this thread: its object, binding, delegate and IORs tried. */
    private static final ThreadLocal<Object[]> _current = new ThreadLocal<Object[]>();

    private ORB _orb;
    private Codec _codec;
    private final Map<Object, Object[]> _calls = Collections.synchronizedMap(new IdentityHashMap<Object, Object[]>());
    private final Map<List<String>, Managers> _poas = Collections.synchronizedMap(new HashMap<List<String>, Managers>());

    /** The ORB properties with this class added as an ORB initializer. */
    static Properties withInitializer(Properties props) {
        Properties result = new Properties(props);
        result.setProperty(KEY, "");
        return result;
    }

    public void pre_init(ORBInitInfo info) {
    }

    public void post_init(ORBInitInfo info) {
        _orb = (ORB) ((ORBInitInfoExt) info).getORB();
        _orb._bridge = this;
        try {
            _codec = info.codec_factory().create_codec(new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2));
            info.add_client_request_interceptor(new Client());
            info.add_server_request_interceptor(new Server());
            info.add_ior_interceptor(new POAs());
        } catch (org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName
                 | org.omg.IOP.CodecFactoryPackage.UnknownEncoding e) {
            throw new org.omg.CORBA.INITIALIZE(e.toString());
        }
    }

    /** A control with the one manager of a binding ("ClientRequest") or POA ("ServerRequest"). */
    static class Managers implements InterceptorManagerControl {
        final String _name;
        final InterceptorManagers.List _manager;
        POA _poa;
        /** A binding's "Bind" interceptors, their closures and the IOR bound to. */
        Object[] _binds;
        Closure[] _closures;
        IORValue _ior;
        /** A POA's "IORCreation" interceptors. */
        final InterceptorManagers.IORCreations _iorCreations = new InterceptorManagers.IORCreations();

        Managers(String name, InterceptorManagers.List manager) {
            _name = name;
            _manager = manager;
        }

        public GenericManager get_manager(String name) {
            return _name.equals(name) ? _manager : "IORCreation".equals(name) && _poa != null ? _iorCreations : null;
        }
    }

    /**
     * Makes a request of the client delegate d for self: binds it first if it is not bound yet
     * (the "Bind" interceptors: bind, then bind_succeeded; exception_occurred when one throws). A
     * bind interceptor that returns (or leaves) another IOR sends the reference's requests there.
     * When no connection could be made (COMM_FAILURE, TRANSIENT, completed NO), the next IIOP
     * profile of the IOR not tried yet in this request, else bind_failed of each; if one gives
     * another IOR, the reference is bound again there (bind with rebind set) and the request made
     * again.
     */
    org.omg.CORBA.portable.OutputStream request(PolicyClientDelegate d, org.omg.CORBA.Object self,
                                                Supplier<org.omg.CORBA.portable.OutputStream> request) {
        Managers binding = self == null ? null : bound(d, self);
        Object[] previous = _current.get();
        List<IOR> tried = new ArrayList<IOR>();
        _current.set(new Object[] {self, binding, d, tried});
        try {
            while (true) {
                try {
                    return request.get();
                } catch (org.omg.CORBA.COMM_FAILURE | org.omg.CORBA.TRANSIENT e) {
                    if (binding == null || e.completed != org.omg.CORBA.CompletionStatus.COMPLETED_NO
                        || !(nextProfile(d, tried) || rebind(d, self, binding, tried))) {
                        throw e;
                    }
                }
            }
        } finally {
            _current.set(previous);
        }
    }

    /** The binding of d, which binds it first if it is not bound yet. */
    Managers bound(PolicyClientDelegate d, org.omg.CORBA.Object self) {
        synchronized (d) {
            if (d._binding == null) {
                Managers binding = new Managers("ClientRequest", new InterceptorManagers.ClientRequests());
                binding._binds = all(_orb.interceptorManager().get_manager("Bind"), null);
                binding._closures = closures(binding._binds.length);
                if (binding._binds.length > 0) {
                    binding._ior = new IORValueImpl(_orb, toIOR(self));
                    bind(d, self, binding, false);
                }
                d._binding = binding;
            }
            return d._binding;
        }
    }

    /** bind (or rebind) of each interceptor, then bind_succeeded; the reference goes to the IOR they leave. */
    private void bind(PolicyClientDelegate d, org.omg.CORBA.Object self, Managers b, boolean rebind) {
        IOR start = b._ior.toIOR();
        try {
            for (int i = 0; i < b._binds.length; i++) {
                IORValue other = ((BindInterceptor) b._binds[i]).bind(b._ior, self, rebind, b._closures[i]);
                if (other != null) {
                    b._ior = other;
                }
            }
            IOR last = b._ior.toIOR();
            if (rebind || !last.equals(start)) {
                d.getContactInfoList().setEffectiveTargetIOR(_orb.getIOR(toObject(last), false));
            }
            for (int i = 0; i < b._binds.length; i++) {
                ((BindInterceptor) b._binds[i]).bind_succeeded(b._ior, self, 0, b, b._closures[i]);
            }
        } catch (RuntimeException e) {
            Environment env = environment(e);
            for (int i = 0; i < b._binds.length; i++) {
                ((BindInterceptor) b._binds[i]).exception_occurred(b._ior, self, env, b._closures[i]);
            }
            throw e;
        }
    }

    /**
     * Sends d's requests to its IOR's profiles turned by one, the failed first profile last, when
     * that IOR was not tried in this request yet. Both the IOR read back and the one set are
     * recorded: after the set one fails the host ORB gives back the IOR it started from.
     */
    private boolean nextProfile(PolicyClientDelegate d, List<IOR> tried) {
        org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) _orb.create_output_stream();
        d.getContactInfoList().getEffectiveTargetIOR().write(out);
        IORValue ior = _orb.iorValue(out.create_input_stream());
        tried.add(ior.toIOR());
        ProfileValue[] profiles = ior.profiles;
        for (int i = 1; i < profiles.length; i++) {
            IORValue next = new IORValueImpl(_orb, ior.toIOR());
            for (int j = 0; j < profiles.length; j++) {
                next.profiles[j] = profiles[(i + j) % profiles.length];
            }
            if (!tried.contains(next.toIOR())) {
                tried.add(next.toIOR());
                d.getContactInfoList().setEffectiveTargetIOR(_orb.getIOR(toObject(next.toIOR()), false));
                return true;
            }
        }
        return false;
    }

    /**
     * The host ORB's addresses of a reference. When the IOR a reply forwarded its request to
     * cannot be reached, the host ORB goes back to the reference's own IOR, which may forward it
     * there again (a slave naming server's corbaloc address hands out the root's IOR, the
     * master's profile first), on and on; in a request of the client delegate, the next IIOP
     * profile of the forwarded IOR not tried yet in it comes first (nextProfile).
     */
    class Contacts extends ContactInfoListImpl {
        Contacts(com.sun.corba.ee.spi.ior.IOR ior) {
            super(_orb, ior);
        }

        @SuppressWarnings("unchecked")
        public synchronized void setEffectiveTargetIOR(com.sun.corba.ee.spi.ior.IOR ior) {
            Object[] current = _current.get();
            if (ior != targetIOR || effectiveTargetIOR == null || effectiveTargetIOR == ior || current == null
                || ((PolicyClientDelegate) current[2]).getContactInfoList() != this
                || !nextProfile((PolicyClientDelegate) current[2], (List<IOR>) current[3])) {
                super.setEffectiveTargetIOR(ior);
            }
        }
    }

    /** bind_failed of each interceptor; true when one gave another IOR not tried yet, which is then bound. */
    private boolean rebind(PolicyClientDelegate d, org.omg.CORBA.Object self, Managers b, List<IOR> tried) {
        synchronized (d) {
            IORValue next = null;
            for (int i = 0; i < b._binds.length; i++) {
                IORValue other = ((BindInterceptor) b._binds[i]).bind_failed(b._ior, self, b._closures[i]);
                if (other != null) {
                    next = other;
                }
            }
            if (next == null || next.toIOR().equals(b._ior.toIOR()) || tried.contains(next.toIOR())) {
                return false;
            }
            b._ior = next;
            bind(d, self, b, true);
            return true;
        }
    }

    class Client extends LocalObject implements org.omg.PortableInterceptor.ClientRequestInterceptor {
        public String name() {
            return "";
        }

        public void destroy() {
        }

        /** preinvoke_premarshal, then preinvoke_postmarshal of each interceptor. */
        public void send_request(ClientRequestInfo ri) {
            Object[] current = _current.get();
            Managers binding = current == null ? null : (Managers) current[1];
            org.omg.CORBA.Object target = current == null ? ri.target() : (org.omg.CORBA.Object) current[0];
            Object[] list = all(_orb.interceptorManager().get_manager("ClientRequest"),
                                binding == null ? null : binding._manager);
            if (list.length == 0) {
                return;
            }
            Closure[] closures = closures(list.length);
            int started = 0;
            try {
                ServiceContextListHolder contexts = new ServiceContextListHolder(new ServiceContext[0]);
                for (; started < list.length; started++) {
                    ((ClientRequestInterceptor) list[started]).preinvoke_premarshal(target, ri.operation(), contexts, closures[started]);
                }
                int[] ids = new int[contexts.value.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = contexts.value[i].context_id;
                    ri.add_request_service_context(new org.omg.IOP.ServiceContext(ids[i], contexts.value[i].context_data), true);
                }
                ri.add_request_service_context(new org.omg.IOP.ServiceContext(CONTEXT_IDS, encode(ids)), true);
                for (int i = 0; i < list.length; i++) {
                    ((ClientRequestInterceptor) list[i]).preinvoke_postmarshal(target, null, closures[i]);
                }
            } catch (RuntimeException e) {
                Environment env = environment(e);
                for (int i = 0; i < list.length && i <= started; i++) {
                    ((ClientRequestInterceptor) list[i]).exception_occurred(target, env, closures[i]);
                }
                throw e;
            }
            _calls.put(ri, new Object[] {target, list, closures});
        }

        public void send_poll(org.omg.PortableInterceptor.ClientRequestInfo ri) {
        }

        /** postinvoke of each interceptor with the reply's service contexts. */
        public void receive_reply(ClientRequestInfo ri) {
            postinvoke(ri, _calls.remove(ri), _orb.create_environment());
        }

        /** A user exception is a reply (postinvoke); a system exception is exception_occurred. */
        public void receive_exception(ClientRequestInfo ri) {
            Object[] call = _calls.remove(ri);
            if (call == null) {
                return;
            }
            Environment env = environment(exception(ri.received_exception(), ri.reply_status()));
            if (ri.reply_status() == USER_EXCEPTION.value) {
                postinvoke(ri, call, env);
                return;
            }
            Object[] list = (Object[]) call[1];
            for (int i = 0; i < list.length; i++) {
                ((ClientRequestInterceptor) list[i]).exception_occurred((org.omg.CORBA.Object) call[0], env, ((Closure[]) call[2])[i]);
            }
        }

        /** A oneway request that was sent is done (postinvoke); a forwarded one is sent again. */
        public void receive_other(ClientRequestInfo ri) {
            Object[] call = _calls.remove(ri);
            if (ri.reply_status() == SUCCESSFUL.value) {
                postinvoke(ri, call, _orb.create_environment());
            }
        }

        private void postinvoke(ClientRequestInfo ri, Object[] call, Environment env) {
            if (call == null) {
                return;
            }
            ServiceContext[] contexts = received(ri, false);
            Object[] list = (Object[]) call[1];
            for (int i = 0; i < list.length; i++) {
                ((ClientRequestInterceptor) list[i]).postinvoke((org.omg.CORBA.Object) call[0], contexts, null, env, ((Closure[]) call[2])[i]);
            }
        }
    }

    class Server extends LocalObject implements org.omg.PortableInterceptor.ServerRequestInterceptor {
        public String name() {
            return "";
        }

        public void destroy() {
        }

        public void receive_request_service_contexts(ServerRequestInfo ri) {
        }

        /**
         * preinvoke of the ORB's, then the POA's interceptors, with the object the request is for;
         * a ForwardRequestException forwards the request.
         */
        public void receive_request(ServerRequestInfo ri) throws ForwardRequest {
            Managers poa = _poas.get(Arrays.asList(ri.adapter_name()));
            Object[] list = all(_orb.interceptorManager().get_manager("ServerRequest"),
                                poa == null ? null : poa._manager);
            if (list.length == 0) {
                return;
            }
            org.omg.CORBA.Object target = poa == null ? null
                : poa._poa.create_reference_with_id(ri.object_id(), ri.target_most_derived_interface());
            Object[] call = new Object[] {target, list, closures(list.length), 0};
            _calls.put(ri, call);
            ServiceContext[] contexts = received(ri, true);
            try {
                for (int i = 0; i < list.length; i++) {
                    call[3] = i + 1;
                    ((ServerRequestInterceptor) list[i]).preinvoke(target, ri.operation(), contexts, null, ((Closure[]) call[2])[i]);
                }
            } catch (ForwardRequestException e) {
                throw new ForwardRequest(e.forward_reference);
            }
            call[3] = list.length + 1;
        }

        public void send_reply(ServerRequestInfo ri) {
            reply(ri, _calls.remove(ri), _orb.create_environment());
        }

        /**
         * After the object was called (every preinvoke returned), the exception is its reply
         * (postinvoke_premarshal and postinvoke_postmarshal); else exception_occurred of the
         * interceptors whose preinvoke was called.
         */
        public void send_exception(ServerRequestInfo ri) {
            Object[] call = _calls.remove(ri);
            if (call == null) {
                return;
            }
            Environment env = environment(exception(ri.sending_exception(), ri.reply_status()));
            Object[] list = (Object[]) call[1];
            if ((Integer) call[3] > list.length) {
                reply(ri, call, env);
                return;
            }
            for (int i = 0; i < (Integer) call[3]; i++) {
                ((ServerRequestInterceptor) list[i]).exception_occurred((org.omg.CORBA.Object) call[0], env, ((Closure[]) call[2])[i]);
            }
        }

        public void send_other(ServerRequestInfo ri) {
            _calls.remove(ri);
        }

        private void reply(ServerRequestInfo ri, Object[] call, Environment env) {
            if (call == null) {
                return;
            }
            Object[] list = (Object[]) call[1];
            org.omg.CORBA.Object target = (org.omg.CORBA.Object) call[0];
            Closure[] closures = (Closure[]) call[2];
            ServiceContextListHolder contexts = new ServiceContextListHolder(new ServiceContext[0]);
            for (int i = 0; i < list.length; i++) {
                ((ServerRequestInterceptor) list[i]).postinvoke_premarshal(target, contexts, env, closures[i]);
            }
            int[] ids = new int[contexts.value.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = contexts.value[i].context_id;
                ri.add_reply_service_context(new org.omg.IOP.ServiceContext(ids[i], contexts.value[i].context_data), true);
            }
            ri.add_reply_service_context(new org.omg.IOP.ServiceContext(CONTEXT_IDS, encode(ids)), true);
            for (int i = 0; i < list.length; i++) {
                ((ServerRequestInterceptor) list[i]).postinvoke_postmarshal(target, null, closures[i]);
            }
        }
    }

    /** Gives each POA its "ServerRequest" manager and calls the "POALifeCycle" interceptors. */
    class POAs extends LocalObject implements IORInterceptor_3_0 {
        public String name() {
            return "";
        }

        public void destroy() {
        }

        public void establish_components(IORInfo info) {
        }

        /**
         * create of each interceptor with the POA's policies and IOR template (an InvalidPolicy
         * becomes INV_POLICY, which the host ORB logs).
         */
        public void components_established(IORInfo info) {
            if (!(((IORInfoExt) info).getObjectAdapter() instanceof POA)) {
                return;
            }
            Managers poa = new Managers("ServerRequest", new InterceptorManagers.ServerRequests());
            poa._poa = (POA) ((IORInfoExt) info).getObjectAdapter();
            ObjectReferenceTemplate template = info.adapter_template();
            _poas.put(Arrays.asList(template.adapter_name()), poa);
            Object[] list = all(_orb.interceptorManager().get_manager("POALifeCycle"), null);
            if (list.length == 0) {
                return;
            }
            List<Policy> policies = new ArrayList<Policy>();
            for (int type = org.omg.PortableServer.THREAD_POLICY_ID.value;
                 type <= org.omg.PortableServer.REQUEST_PROCESSING_POLICY_ID.value; type++) {
                Policy policy = info.get_effective_policy(type);
                if (policy != null) {
                    policies.add(policy);
                }
            }
            PolicyListHolder policyList = new PolicyListHolder(policies.toArray(new Policy[policies.size()]));
            IORValueHolder ior = new IORValueHolder(new IORValueImpl(_orb, toIOR(template.make_object("", new byte[0]))));
            IOR made = ior.value.toIOR();
            try {
                for (int i = 0; i < list.length; i++) {
                    ((POALifeCycleInterceptor) list[i]).create(poa._poa, policyList, ior, poa);
                }
            } catch (org.omg.PortableServer.POAPackage.InvalidPolicy e) {
                throw new org.omg.CORBA.INV_POLICY("policy " + e.index + " refused");
            }
            if (!made.equals(ior.value.toIOR()) || poa._iorCreations.length() > 0) {
                info.current_factory(new Factory(poa, ior.value, info.current_factory()));
            }
        }

        public void adapter_manager_state_changed(int id, short state) {
        }

        /** destroy of each interceptor for each POA destroyed. */
        public void adapter_state_changed(ObjectReferenceTemplate[] templates, short state) {
            if (state != NON_EXISTENT.value) {
                return;
            }
            Object[] list = all(_orb.interceptorManager().get_manager("POALifeCycle"), null);
            for (int t = 0; t < templates.length; t++) {
                Managers poa = _poas.remove(Arrays.asList(templates[t].adapter_name()));
                for (int i = 0; poa != null && i < list.length; i++) {
                    ((POALifeCycleInterceptor) list[i]).destroy(poa._poa);
                }
            }
        }
    }

    /**
     * Makes a POA's references with the profiles its "POALifeCycle" interceptors gave its IOR
     * template (each IIOP profile with the reference's object key), then lets the POA's
     * "IORCreation" interceptors change each one. As the host's own factory it gives the host POA
     * the IOR templates of the references it makes, against which reference_to_id and
     * reference_to_servant check a reference (BAD_PARAM for any other factory).
     */
    class Factory extends com.sun.corba.ee.impl.ior.ObjectReferenceProducerBase implements ObjectReferenceFactory {
        private final Managers _poa;
        private final IORValue _template;
        private final ObjectReferenceFactory _factory;

        Factory(Managers poa, IORValue template, ObjectReferenceFactory factory) {
            super(_orb);
            _poa = poa;
            _template = template;
            _factory = factory;
        }

        public org.omg.CORBA.Object make_object(String repositoryId, byte[] id) {
            IORValue made = _orb.objectToIor(_factory.make_object(repositoryId, id));
            IORValue value = new IORValueImpl(_orb, _template.toIOR());
            value.type_id = made.type_id;
            for (int i = 0; i < made.profiles.length; i++) {
                for (int j = 0; made.profiles[i] instanceof ProfileBodyValue && j < value.profiles.length; j++) {
                    if (value.profiles[j] instanceof ProfileBodyValue) {
                        ((ProfileBodyValue) value.profiles[j]).object_key = ((ProfileBodyValue) made.profiles[i]).object_key;
                    }
                }
            }
            IORValueHolder holder = new IORValueHolder(value);
            Object[] list = all(_poa._iorCreations, null);
            for (int i = 0; i < list.length; i++) {
                ((IORCreationInterceptor) list[i]).create(_poa._poa, holder);
            }
            return _orb.iorToObject(holder.value);
        }

        public String[] _truncatable_ids() {
            return new String[] {ObjectReferenceFactoryHelper.id()};
        }

        public com.sun.corba.ee.spi.ior.IORTemplateList getIORTemplateList() {
            return _orb.getIOR(make_object("", new byte[0]), false).getIORTemplates();
        }

        public com.sun.corba.ee.spi.ior.IORFactory getIORFactory() {
            return getIORTemplateList();
        }
    }

    /** The interceptors of the ORB's manager, then those of the binding's or POA's. */
    private static Object[] all(GenericManager orbManager, GenericManager own) {
        List<Object> all = new ArrayList<Object>();
        for (GenericManager m : new GenericManager[] {orbManager, own}) {
            if (m != null) {
                Object[] list = new Object[m.length()];
                m.copy(list);
                all.addAll(Arrays.asList(list));
            }
        }
        all.removeAll(Collections.singleton(null));
        return all.toArray();
    }

    private static Closure[] closures(int n) {
        Closure[] closures = new Closure[n];
        for (int i = 0; i < n; i++) {
            closures[i] = new Closure();
        }
        return closures;
    }

    private Environment environment(Exception e) {
        Environment env = _orb.create_environment();
        env.exception(e);
        return env;
    }

    private static Exception exception(Any any, short replyStatus) {
        if (replyStatus == USER_EXCEPTION.value) {
            return new UnknownUserException(any);
        }
        return ORBUtility.extractSystemException(any);
    }

    private byte[] encode(int[] ids) {
        Any any = _orb.create_any();
        ULongSeqHelper.insert(any, ids);
        try {
            return _codec.encode_value(any);
        } catch (org.omg.IOP.CodecPackage.InvalidTypeForEncoding e) {
            throw new org.omg.CORBA.MARSHAL(e.toString());
        }
    }

    /** The service contexts that CONTEXT_IDS of the request (or reply) lists. */
    private ServiceContext[] received(org.omg.PortableInterceptor.RequestInfo ri, boolean request) {
        int[] ids;
        try {
            org.omg.IOP.ServiceContext list = request ? ((ServerRequestInfo) ri).get_request_service_context(CONTEXT_IDS)
                                                      : ri.get_reply_service_context(CONTEXT_IDS);
            ids = ULongSeqHelper.extract(_codec.decode_value(list.context_data, ULongSeqHelper.type()));
        } catch (org.omg.CORBA.BAD_PARAM | org.omg.CORBA.BAD_INV_ORDER e) {
            // none listed, or no reply (a oneway request)
            return new ServiceContext[0];
        } catch (org.omg.IOP.CodecPackage.FormatMismatch | org.omg.IOP.CodecPackage.TypeMismatch e) {
            throw new org.omg.CORBA.MARSHAL(e.toString());
        }
        ServiceContext[] contexts = new ServiceContext[ids.length];
        for (int i = 0; i < ids.length; i++) {
            org.omg.IOP.ServiceContext sc = request ? ((ServerRequestInfo) ri).get_request_service_context(ids[i])
                                                    : ri.get_reply_service_context(ids[i]);
            contexts[i] = new ServiceContext(sc.context_id, sc.context_data);
        }
        return contexts;
    }

    /** The IOR of an object reference. */
    IOR toIOR(org.omg.CORBA.Object obj) {
        org.omg.CORBA.portable.OutputStream out = _orb.create_output_stream();
        out.write_Object(obj);
        org.omg.IOP.IOR ior = org.omg.IOP.IORHelper.read(out.create_input_stream());
        TaggedProfile[] profiles = new TaggedProfile[ior.profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            profiles[i] = new TaggedProfile(ior.profiles[i].tag, ior.profiles[i].profile_data);
        }
        return new IOR(ior.type_id, profiles);
    }

    /** The object reference of an IOR. */
    private org.omg.CORBA.Object toObject(IOR ior) {
        org.omg.IOP.TaggedProfile[] profiles = new org.omg.IOP.TaggedProfile[ior.profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            profiles[i] = new org.omg.IOP.TaggedProfile(ior.profiles[i].tag, ior.profiles[i].profile_data);
        }
        org.omg.CORBA.portable.OutputStream out = _orb.create_output_stream();
        org.omg.IOP.IORHelper.write(out, new org.omg.IOP.IOR(ior.type_id, profiles));
        return out.create_input_stream().read_Object();
    }
}
