/*
 * Checks that interceptors registered by a ServiceInit subclass run on a single ORB that is both
 * client and server. Every interceptor hook appends an entry to the static `calls` list, and the
 * tests compare that list with the sequence they expect. Some tests set the static IORs `moved`,
 * `edited` and `dead`, and `Binds` reads them to send the bind to the echo servant's reference
 * instead. `clear` resets the list, the `refuse` flag and both latches before each test. The
 * servant's `wait` operation blocks on `release`, which keeps one request open while another runs.
 */
package com.mivotro.vbroker.interceptor.migration;

import static org.junit.Assert.*;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.CORBA.portable.OutputStream;
import com.mivotro.vbroker.GIOP.ReplyHeader;
import com.mivotro.vbroker.GIOP.ReplyHeaderHolder;
import com.mivotro.vbroker.GIOP.RequestHeader;
import com.mivotro.vbroker.GIOP.RequestHeaderHolder;
import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORHolder;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.migration.ServerInterceptorDelegatePackage.ShutdownReason;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Environment;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * An application's ServiceInit subclass, named in vbroker.orb.dynamicLibs, registers a bind
 * interceptor and client and server interceptor factories; one ORB on 127.0.0.1 is client and
 * server.
 */
public class OlderInterceptorsTest {

    /**
     * Each interceptor hook adds one entry naming the hook and its operation or IOR type id, so
     * `toString` gives the order in which they fired.
     */
    static final List<String> calls = new ArrayList<String>();
    /**
     * The client interceptor sends a context with this id and two bytes of data, and the server
     * answers with id CONTEXT + 1 and no data. `contexts` prints these as "7a7a:2" and "7a7b:0".
     */
    static final int CONTEXT = 0x7A7A;
    /**
     * The test thread sets this flag and the server interceptor reads it on whichever thread
     * dispatches the request, so it is volatile to make the write visible there.
     */
    static volatile boolean refuse;

    /** The application's initializer. */
    public static class Init extends ServiceInit {
        /**
         * The ORB runs this because `start` names the class in vbroker.orb.dynamicLibs. An
         * InvalidName is rethrown as an AssertionError so that a missing initial reference is
         * reported instead of being skipped.
         */
        public void init(org.omg.CORBA.ORB orb, Properties ps) {
            try {
                BindInterceptorManagerHelper.narrow(orb.resolve_initial_references("ChainBindInterceptor")).add(new Binds());
                // The factory ignores its target and builds a fresh Client each time the ORB asks
                // for one.
                ChainClientInterceptorFactoryHelper.narrow(orb.resolve_initial_references("ChainClientInterceptorFactory"))
                    .add(target -> new Client());
                ChainServerInterceptorFactoryHelper.narrow(orb.resolve_initial_references("ChainServerInterceptorFactory"))
                    .add(profile -> new Server(profile));
            } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends the moved reference to the echo object instead. */
    static class Binds implements BindInterceptorDelegate {
        /**
         * Sets the closure's object to "bound", and the later `rebind` and `bind_succeeded`
         * entries print it, which shows the closure is carried across hooks of one bind. For
         * `edited` only the profiles are swapped and the holder keeps its IOR and type id. For
         * `moved` the whole IOR in the holder is replaced. In both cases it returns true, and any
         * other IOR returns false unchanged.
         */
        public boolean bind(IORHolder ior, org.omg.CORBA.Object group_ref, Closure args) {
            calls.add("bind " + ior.value.type_id);
            args.object = "bound";
            // `edited` and `moved` stay null until the test that uses them sets them.
            if (ior.value.equals(edited)) {
                ior.value.profiles = iorOf(echo).profiles;
                return true;
            }
            if (!ior.value.equals(moved)) {
                return false;
            }
            ior.value = iorOf(echo);
            return true;
        }

        /**
         * The failed-bind test expects "rebind IDL:Test/Echo:1.0 bound", which shows the closure
         * object set in `bind` is still present here.
         */
        public boolean rebind(IORHolder ior, org.omg.CORBA.Object group_ref, Closure args) {
            calls.add("rebind " + ior.value.type_id + " " + args.object);
            return false;
        }

        /** Sends the dead reference to the echo object. */
        public boolean bind_failed(IORHolder ior, org.omg.CORBA.Object group_ref, Closure args) {
            // Only the reference built in the failed-bind test is sent elsewhere; any other failed
            // bind returns false with its IOR unchanged.
            calls.add("bind_failed");
            if (!ior.value.equals(dead)) {
                return false;
            }
            ior.value = iorOf(echo);
            return true;
        }

        public boolean rebind_failed(IORHolder ior, org.omg.CORBA.Object group_ref, Closure args) {
            return false;
        }

        public void bind_succeeded(IOR finalIOR, org.omg.CORBA.Object group_ref, Closure args) {
            calls.add("bind_succeeded " + finalIOR.type_id + " " + args.object);
        }

        public void rebind_succeeded(IOR finalIOR, org.omg.CORBA.Object group_ref, Closure args) {
        }

        public void exception_occurred(IOR finalIOR, org.omg.CORBA.Object group_ref, Environment env, Closure args) {
        }
    }

    static class Client implements ClientInterceptorDelegate {
        /**
         * Replaces all outgoing service contexts with a single entry, which the server interceptor
         * then records as "7a7a:2".
         */
        public void prepare_request(RequestHeaderHolder hdr, Closure args) {
            calls.add("prepare_request " + hdr.value.operation);
            hdr.value.service_context = new ServiceContext[] {new ServiceContext(CONTEXT, new byte[] {4, 2})};
        }

        public OutputStream send_request(RequestHeader hdr, OutputStream output, Closure args) {
            calls.add("send_request " + hdr.operation);
            return output;
        }

        public void send_request_succeeded(RequestHeader hdr, Closure args) {
            calls.add("send_request_succeeded " + hdr.operation);
        }

        public void send_request_failed(RequestHeader hdr, Environment env, Closure args) {
        }

        public void receive_reply_failed(int status, Environment env, Closure args) {
        }

        /**
         * Records the contexts that `prepare_reply` put on the reply, expected as "7a7b:0".
         */
        public InputStream receive_reply(ReplyHeader hdr, InputStream input, Environment env, Closure args) {
            calls.add("receive_reply " + contexts(hdr.service_context));
            return input;
        }

        public void exception_occurred(int status, Environment env, Closure args) {
            // Records only the simple class name of the exception, for example "NO_PERMISSION"
            // when the server interceptor refuses the request.
            calls.add("client exception_occurred " + env.exception().getClass().getSimpleName());
        }
    }

    static class Server implements ServerInterceptorDelegate {
        /**
         * The assertion runs inside the factory lambda, so a non-IIOP profile fails when the ORB
         * creates the interceptor.
         */
        Server(TaggedProfile profile) {
            assertEquals(org.omg.IOP.TAG_INTERNET_IOP.value, profile.tag);
        }

        public IOR locate(int key_size, byte[] key, Closure args) {
            return null;
        }

        public void locate_succeeded(int key_size, Closure args) {
        }

        public IOR locate_failed(int key_size, byte[] key, Closure args) {
            return null;
        }

        public void locate_forwarded(int key_size, IORHolder trans, Closure args) {
        }

        /**
         * When `refuse` is set, it throws before returning the input stream. The refusal test
         * expects the servant's count to stay the same, followed by server and then client
         * `exception_occurred` entries and no reply hooks.
         */
        public InputStream receive_request(RequestHeader hdr, org.omg.CORBA.ObjectHolder object, InputStream input, Closure args) {
            calls.add("receive_request " + hdr.operation + " " + contexts(hdr.service_context));
            if (refuse) {
                throw new NO_PERMISSION("refused");
            }
            return input;
        }

        /**
         * Sets the reply's contexts to one entry of id CONTEXT + 1 with empty data.
         */
        public void prepare_reply(RequestHeader hdr, ReplyHeaderHolder reply_hdr, org.omg.CORBA.Object servant, Closure args) {
            calls.add("prepare_reply " + hdr.operation);
            reply_hdr.value.service_context = new ServiceContext[] {new ServiceContext(CONTEXT + 1, new byte[0])};
        }

        public OutputStream send_reply(RequestHeader hdr, ReplyHeader servant_hdr, org.omg.CORBA.Object servant,
                                       OutputStream output, Environment env, Closure args) {
            calls.add("send_reply " + hdr.operation);
            return output;
        }

        public void send_reply_failed(RequestHeader hdr, ReplyHeader servant_hdr, org.omg.CORBA.Object servant, Environment env, Closure args) {
        }

        public void exception_occurred(RequestHeader hdr, Environment env, Closure args) {
            calls.add("server exception_occurred " + hdr.operation);
        }

        public void request_completed(RequestHeader hdr, org.omg.CORBA.Object servant, Closure args) {
        }

        public void shutdown(ShutdownReason reason) {
        }
    }

    /**
     * Marshals the reference into a CDR stream and reads it back as an org.omg.IOP.IOR. Only the
     * type id and the first profile are copied into this ORB's IOR type. Bind comparisons and
     * replacements all use this single-profile form.
     */
    static IOR iorOf(org.omg.CORBA.Object obj) {
        org.omg.CORBA.portable.OutputStream out = orb.create_output_stream();
        out.write_Object(obj);
        org.omg.IOP.IOR ior = org.omg.IOP.IORHelper.read(out.create_input_stream());
        return new IOR(ior.type_id, new TaggedProfile[] {new TaggedProfile(ior.profiles[0].tag, ior.profiles[0].profile_data)});
    }

    /**
     * Prints each context as its hex id, a colon and its data length, separated by spaces, with
     * the trailing space trimmed. For example, {0x7A7A, [4, 2]} gives "7a7a:2", and an empty array
     * gives "".
     */
    static String contexts(ServiceContext[] list) {
        StringBuilder sb = new StringBuilder();
        for (ServiceContext sc : list) {
            sb.append(Integer.toHexString(sc.context_id)).append(':').append(sc.context_data.length).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * The servant counts down `waiting` when a wait request reaches it; the test counts down
     * `release` to let that request finish. Both are recreated in `clear` because a latch that has
     * reached zero cannot be reset.
     */
    static CountDownLatch waiting, release;

    /** echo(string) returns its argument (wait(string) once release is counted down); the servant counts its calls. */
    static class EchoServant extends org.omg.PortableServer.DynamicImplementation {
        /**
         * Incremented only after the argument is read and any wait is over, so a request refused
         * by an interceptor leaves it unchanged.
         */
        int invoked;

        /**
         * Declares one string in-argument so that `arguments` can unmarshal it, then returns that
         * same string as the result.
         */
        public void invoke(ServerRequest request) {
            org.omg.CORBA.Any s = orb.create_any();
            s.type(orb.get_primitive_tc(TCKind.tk_string));
            NVList args = orb.create_list(1);
            args.add_value("s", s, org.omg.CORBA.ARG_IN.value);
            request.arguments(args);
            if (request.operation().equals("wait")) {
                waiting.countDown();
                try {
                    // If `release` is never counted down, the wait ends after 10 seconds. The
                    // timeout result and any interrupt are ignored, and the call still completes.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            invoked++;
            org.omg.CORBA.Any result = orb.create_any();
            result.insert_string(s.extract_string());
            request.set_result(result);
        }

        /**
         * The POA takes the reference's type id from this list, which is why bind entries show
         * "IDL:Test/Echo:1.0".
         */
        public String[] _all_interfaces(POA poa, byte[] oid) {
            return new String[] {"IDL:Test/Echo:1.0"};
        }
    }

    /** A stub as the ORB's generated ones are: a com.mivotro.vbroker.CORBA.Object. */
    static class EchoStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements com.mivotro.vbroker.CORBA.Object {
        /**
         * Shares the delegate of `ref`, so calls through the stub use that reference's binding.
         * The first test shows its second call binds no more.
         */
        EchoStub(org.omg.CORBA.Object ref) {
            _set_delegate(((org.omg.CORBA.portable.ObjectImpl) ref)._get_delegate());
        }

        public String[] _ids() {
            return new String[] {"IDL:Test/Echo:1.0"};
        }

        String echo(String s) {
            return call("echo", s);
        }

        /**
         * Sends the request with a response expected, writes the one string argument and reads a
         * string reply. A RemarshalException repeats the whole call through recursion, and an
         * ApplicationException becomes an AssertionError carrying its repository id. `in` stays
         * null if `_request` or `_invoke` throws before a reply is read.
         */
        String call(String operation, String s) {
            org.omg.CORBA.portable.InputStream in = null;
            try {
                org.omg.CORBA.portable.OutputStream out = _request(operation, true);
                out.write_string(s);
                in = _invoke(out);
                return in.read_string();
            } catch (RemarshalException e) {
                return call(operation, s);
            } catch (ApplicationException e) {
                throw new AssertionError(e.getId());
            } finally {
                _releaseReply(in);
            }
        }
    }

    static org.omg.CORBA.ORB orb;
    static POA root;
    /**
     * One servant serves every test, so `invoked` accumulates; tests compare before and after
     * values, not absolute counts.
     */
    static EchoServant servant = new EchoServant();
    static org.omg.CORBA.Object echo;
    /**
     * `moved`, `edited` and `dead` are set by their own tests and read by `Binds`.
     */
    static IOR moved;
    static IOR edited;
    static IOR dead;

    @BeforeClass
    public static void start() throws Exception {
        // Pins the server host to loopback, sets the connect timeouts and names `Init`, so
        // interceptors are registered while the ORB initialises. Starting the root POA manager and
        // calling `servant_to_reference` makes `echo` usable, because the root POA activates the
        // servant implicitly.
        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        p.setProperty("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "20:100:20");
        p.setProperty("vbroker.orb.dynamicLibs", Init.class.getName());
        orb = org.omg.CORBA.ORB.init(new String[0], p);
        root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        root.the_POAManager().activate();
        echo = root.servant_to_reference(servant);
    }

    @AfterClass
    public static void stop() {
        orb.destroy();
    }

    @Before
    public void clear() {
        // Resets the shared state that earlier tests or their leftover threads may have changed.
        calls.clear();
        refuse = false;
        waiting = new CountDownLatch(1);
        release = new CountDownLatch(1);
    }

    @Test
    public void callRunsClientAndServerInterceptorsInOrder() {
        EchoStub stub = new EchoStub(orb.string_to_object(orb.object_to_string(echo)));
        assertEquals("hi", stub.echo("hi"));
        assertEquals("[bind IDL:Test/Echo:1.0, bind_succeeded IDL:Test/Echo:1.0 bound, "
                     + "prepare_request echo, send_request echo, receive_request echo 7a7a:2, "
                     + "prepare_reply echo, send_reply echo, send_request_succeeded echo, receive_reply 7a7b:0]",
                     calls.toString());
        calls.clear();
        assertEquals("again", stub.echo("again"));
        assertFalse("bound once", calls.toString().contains("bind"));
    }

    @Test
    public void serverInterceptorThatThrowsFailsTheCallBeforeTheServant() {
        EchoStub stub = new EchoStub(orb.string_to_object(orb.object_to_string(echo)));
        // The warm-up call binds first, so the entries checked afterwards start at
        // `prepare_request`; `invoked` is captured before the refused call.
        stub.echo("warm up");
        calls.clear();
        int invoked = servant.invoked;
        refuse = true;
        try {
            stub.echo("no");
            fail();
        } catch (NO_PERMISSION e) {
            assertEquals(invoked, servant.invoked);
        }
        assertEquals("[prepare_request echo, send_request echo, receive_request echo 7a7a:2, "
                     + "server exception_occurred echo, client exception_occurred NO_PERMISSION]", calls.toString());
    }

    @Test
    public void serverInterceptorTellsEachOfTwoConcurrentRequestsItsOwnHeader() throws Exception {
        // The wait request is sent on its own thread through the DII with a separate reference.
        // The test waits until the servant has it blocked, then completes a full echo call through
        // another reference while the wait request is still open. After release, the entries for
        // the wait request must still carry its own operation name.
        org.omg.CORBA.Request wait = orb.string_to_object(orb.object_to_string(echo))._request("wait");
        wait.add_in_arg().insert_string("w");
        wait.set_return_type(orb.get_primitive_tc(TCKind.tk_string));
        Thread t = new Thread(wait::invoke);
        t.start();
        assertTrue(waiting.await(10, TimeUnit.SECONDS));
        assertEquals("hi", new EchoStub(orb.string_to_object(orb.object_to_string(echo))).echo("hi"));
        release.countDown();
        t.join();
        assertTrue(calls.toString(), calls.containsAll(java.util.Arrays.asList("prepare_reply wait", "send_reply wait")));
    }

    @Test
    public void clientInterceptorTellsEachOfTwoConcurrentCallsThroughOneReferenceItsOwnHeader() throws Exception {
        // Both calls share one stub and its binding. The blocked wait call must still report its
        // own operation in `send_request_succeeded` after the echo call has finished.
        EchoStub stub = new EchoStub(orb.string_to_object(orb.object_to_string(echo)));
        Thread t = new Thread(() -> stub.call("wait", "w"));
        t.start();
        assertTrue(waiting.await(10, TimeUnit.SECONDS));
        assertEquals("hi", stub.echo("hi"));
        release.countDown();
        t.join();
        assertTrue(calls.toString(), calls.contains("send_request_succeeded wait"));
    }

    @Test
    public void bindInterceptorThatReplacesTheIorSendsTheCallElsewhere() throws Exception {
        // A USER_ID POA with no servant activated for "nowhere" has nothing to serve the
        // reference. The call returns its argument only because `bind` replaced the IOR with
        // echo's. The first five entries show the call arriving as an echo request.
        POA users = root.create_POA("users", root.the_POAManager(), new org.omg.CORBA.Policy[] {
            root.create_id_assignment_policy(org.omg.PortableServer.IdAssignmentPolicyValue.USER_ID)});
        org.omg.CORBA.Object nowhere = users.create_reference_with_id("nowhere".getBytes(), "IDL:Test/Echo:1.0");
        moved = iorOf(nowhere);
        EchoStub stub = new EchoStub(orb.string_to_object(orb.object_to_string(nowhere)));
        assertEquals("moved", stub.echo("moved"));
        assertEquals("[bind IDL:Test/Echo:1.0, bind_succeeded IDL:Test/Echo:1.0 bound, "
                     + "prepare_request echo, send_request echo, receive_request echo 7a7a:2]", calls.subList(0, 5).toString());
    }

    @Test
    public void bindInterceptorThatEditsTheIorInPlaceSendsTheCallElsewhere() throws Exception {
        // The root POA can make a reference with no servant behind it, and `bind` then changes its
        // profiles in place.
        org.omg.CORBA.Object nowhere = root.create_reference("IDL:Test/Echo:1.0");
        edited = iorOf(nowhere);
        assertEquals("edited", new EchoStub(orb.string_to_object(orb.object_to_string(nowhere))).echo("edited"));
    }

    @Test
    public void failedBindIsBoundAgainWhereBindFailedSendsIt() throws Exception {
        // Binds a socket to a free loopback port and closes it, so the profile points at a port
        // with no listener. The profile's object key is built from "dead". The expected entries
        // show the bind succeeding, then `bind_failed`, then `rebind` with the closure object
        // still set, and a second `bind_succeeded` once `bind_failed` has sent the reference to
        // echo.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        com.mivotro.vbroker.IIOP.ProfileBodyValue profile = new com.mivotro.vbroker.IIOP.ProfileBodyValue();
        profile.host = "127.0.0.1";
        profile.port = closed.getLocalPort();
        profile.object_key = com.mivotro.vbroker.orb.ObjectKey.create(orb, "dead".getBytes());
        closed.close();
        dead = new IOR("IDL:Test/Echo:1.0", new TaggedProfile[] {profile.toTaggedProfile()});
        // `read_Object` needs a marshalled reference, so the IOR is written to a stream with the
        // org.omg.IOP types first.
        org.omg.CORBA.portable.OutputStream out = orb.create_output_stream();
        org.omg.IOP.IORHelper.write(out, new org.omg.IOP.IOR(dead.type_id, new org.omg.IOP.TaggedProfile[] {
            new org.omg.IOP.TaggedProfile(dead.profiles[0].tag, dead.profiles[0].profile_data)}));
        EchoStub stub = new EchoStub(out.create_input_stream().read_Object());
        assertEquals("alive", stub.echo("alive"));
        assertEquals("[bind IDL:Test/Echo:1.0, bind_succeeded IDL:Test/Echo:1.0 bound, bind_failed, "
                     + "rebind IDL:Test/Echo:1.0 bound, bind_succeeded IDL:Test/Echo:1.0 bound]", calls.subList(0, 5).toString());
    }

    /** An older-style dynamic servant: echo(string), served through ORB.connect. */
    static class OldEcho extends com.mivotro.vbroker.CORBA.portable.DynamicImplementation {
        /**
         * Built with the name "old" and the Echo repository id.
         */
        OldEcho() {
            super("old", "IDL:Test/Echo:1.0");
        }

        public void invoke(ServerRequest request) {
            // Delegates to a fresh EchoServant, so these calls do not change the shared servant's
            // `invoked` count.
            new EchoServant().invoke(request);
        }

        /**
         * Forwards to the delegate's `set_policy_override`, passing this object as the target.
         */
        public org.omg.CORBA.Object _set_policy_overrides(org.omg.CORBA.Policy[] policies, org.omg.CORBA.SetOverrideType set_add) {
            return _get_delegate().set_policy_override(this, policies, set_add);
        }
    }

    @Test
    public void olderDynamicServantServesCallsAndAnswersTheExtendedOperations() {
        OldEcho old = new OldEcho();
        orb.connect(old);
        assertFalse(old._is_bound());
        assertEquals("old", new EchoStub(old).echo("old"));
        assertTrue(old._is_bound());
        assertEquals("IDL:Test/Echo:1.0", old._repository_id());
        assertEquals(iorOf(old), old._ior());
        assertFalse(old._is_persistent());
        org.omg.CORBA.PolicyListHolder refused = new org.omg.CORBA.PolicyListHolder();
        assertTrue(old._validate_connection(refused));
        assertEquals(0, refused.value.length);
    }
}
