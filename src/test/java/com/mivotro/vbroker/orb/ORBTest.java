/*
 * Tests the ORB's service loaders, initial-reference resolution, interceptor managers and policy
 * creation. A class-wide ORB is built with RecordingLoader listed as a dynamic library; some tests
 * initialise further ORBs with other loader lists to watch the order of init, init_complete and
 * shutdown and the handling of a failing init. RecordingLoader keeps its call log and its answer
 * in static fields shared by every ORB it is loaded into, so tests clear the log before making the
 * ORB they check and reset the answer afterwards.
 */
package com.mivotro.vbroker.orb;

import static org.junit.Assert.*;

import com.mivotro.vbroker.interceptor.GenericManager;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.interceptor.PolicyCreationInterceptor;
import com.mivotro.vbroker.interceptor.PolicyCreationInterceptorManager;
import com.mivotro.vbroker.interceptor.ServiceLoader;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptor;
import com.mivotro.vbroker.interceptor.ServiceResolverInterceptorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** One ORB for the class; the life-cycle test makes a second, cheap one in the same JVM. */
public class ORBTest {

    /** A service loader as a property lists it: records its calls, resolves "TestService". */
    public static class RecordingLoader implements ServiceLoader, ServiceResolverInterceptor {
        /**
         * Shared by every instance, including the class-wide ORB's loader.
         */
        static final List<String> calls = new ArrayList<String>();
        /**
         * Null unless a test sets it; returned for any name this resolver is asked.
         */
        static org.omg.CORBA.Object answer;

        public void init(org.omg.CORBA.ORB orb) {
            calls.add("init");
            // Registers this loader with the ServiceResolver manager under "TestService", so
            // resolving that name on this ORB reaches resolve().
            ORB vb = (ORB) orb;
            ((ServiceResolverInterceptorManager) vb.interceptorManager().get_manager("ServiceResolver"))
                .add("TestService", this);
        }

        public void init_complete(org.omg.CORBA.ORB orb) {
            calls.add("init_complete");
        }

        public void shutdown(org.omg.CORBA.ORB orb) {
            calls.add("shutdown");
        }

        public org.omg.CORBA.Object resolve(String name) {
            return answer;
        }
    }

    /** A service loader whose init fails. */
    public static class FailingLoader implements ServiceLoader {
        public void init(org.omg.CORBA.ORB orb) {
            // Fails during ORB init; the message reaches the caller unchanged.
            throw new INITIALIZE("init failed");
        }

        public void init_complete(org.omg.CORBA.ORB orb) {
        }

        public void shutdown(org.omg.CORBA.ORB orb) {
        }
    }

    static ORB orb;

    /**
     * The list goes into vbroker.orb.dynamicLibs as given, blanks and empty entries included.
     */
    static Properties props(String services) {
        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        p.setProperty("vbroker.orb.dynamicLibs", services);
        return p;
    }

    @BeforeClass
    public static void start() {
        orb = (ORB) org.omg.CORBA.ORB.init(new String[0], props(RecordingLoader.class.getName()));
    }

    @AfterClass
    public static void stop() {
        orb.destroy();
    }

    @Test
    public void serviceLoadersFollowTheOrbLifeCycle() {
        RecordingLoader.calls.clear();
        // The leading " , " gives a blank and an empty entry that load nothing, so only one loader
        // records calls.
        ORB second = (ORB) org.omg.CORBA.ORB.init(new String[0], props(" , " + RecordingLoader.class.getName()));
        assertEquals("[init, init_complete]", RecordingLoader.calls.toString());
        second.shutdown(true);
        second.destroy();
        // shutdown(true) followed by destroy records a single shutdown.
        assertEquals("[init, init_complete, shutdown]", RecordingLoader.calls.toString());
        assertTrue(second._shutDownCalled);
    }

    @Test
    public void aServiceClassThatIsNoServiceLoaderStopsTheInit() {
        try {
            // String is no ServiceLoader, so init fails with INITIALIZE naming the class.
            org.omg.CORBA.ORB.init(new String[0], props(String.class.getName()));
            fail();
        } catch (INITIALIZE e) {
            assertTrue(e.getMessage(), e.getMessage().contains("java.lang.String"));
        }
    }

    @Test
    public void aServiceInitThatFailsShutsDownTheServicesInitializedBefore() {
        RecordingLoader.calls.clear();
        try {
            // RecordingLoader's init runs first, FailingLoader's init then throws.
            org.omg.CORBA.ORB.init(new String[0],
                                   props(RecordingLoader.class.getName() + "," + FailingLoader.class.getName()));
            fail();
        } catch (INITIALIZE e) {
            assertEquals("init failed", e.getMessage());
        }
        // RecordingLoader gets shutdown but never init_complete, since the later init failed.
        assertEquals("[init, shutdown]", RecordingLoader.calls.toString());
    }

    @Test
    public void serviceResolverAnswersInitialReferencesAlsoThroughTheSingleton() throws Exception {
        // "VBRootPOA" resolves to the POA whose name is "RootPOA".
        POA root = POAHelper.narrow(orb.resolve_initial_references("VBRootPOA"));
        assertEquals("RootPOA", root.the_name());
        RecordingLoader.answer = root;
        try {
            // The no-argument ORB.init() also answers "TestService" with the same object.
            assertSame(root, orb.resolve_initial_references("TestService"));
            assertSame(root, org.omg.CORBA.ORB.init().resolve_initial_references("TestService"));
        } finally {
            // Reset so no later test resolves this POA by that name.
            RecordingLoader.answer = null;
        }
    }

    @Test
    public void managersByName() {
        InterceptorManagerControl control = orb.interceptorManager();
        String[] names = { "ServiceResolver", "Bind", "POALifeCycle", "PolicyCreation",
                           "ObjectKeyAliasing", "ClientRequest", "ServerRequest" };
        for (int i = 0; i < names.length; i++) {
            assertNotNull(names[i], control.get_manager(names[i]));
        }
        // An unknown manager name gives null rather than an exception.
        assertNull(control.get_manager("NoSuchManager"));
    }

    @Test
    public void createPolicyAsksInterceptorsThenKeepsVendorTypes() throws Exception {
        final Any value = orb.create_any();
        value.insert_long(10000);
        // This type is created by the ORB itself, with no interceptor added.
        Policy vendor = orb.create_policy(0x56495303, value);
        assertEquals(0x56495303, vendor.policy_type());
        try {
            // No interceptor claims 0x7777 yet, so creation fails with PolicyError.
            orb.create_policy(0x7777, value);
            fail();
        } catch (PolicyError expected) {
        }
        PolicyCreationInterceptorManager pcim =
            (PolicyCreationInterceptorManager) orb.interceptorManager().get_manager("PolicyCreation");
        PolicyCreationInterceptor pci = new PolicyCreationInterceptor() {
            public int[] supported_policy_types() {
                return new int[] { 0x7777 };
            }
            public Policy create_policy(int type, Any any) {
                return new LocalPolicy(type, any);
            }
        };
        // After this, the ORB hands 0x7777 to this interceptor; removing it in finally leaves the
        // shared ORB's manager as before.
        pcim.add(pci);
        try {
            assertEquals(0x7777, orb.create_policy(0x7777, value).policy_type());
        } finally {
            ((GenericManager) pcim).remove(pci);
        }
    }

    @Test
    public void referencesKeepPolicyOverridesAndReleaseANullReply() throws Exception {
        POA root = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        // A reference to an object never activated, read back from its string.
        org.omg.CORBA.Object ref = orb.string_to_object(
            orb.object_to_string(root.create_reference("IDL:test/Thing:1.0")));
        ((org.omg.CORBA.portable.ObjectImpl) ref)._releaseReply(null);

        Any zero = orb.create_any();
        zero.insert_ulonglong(0);
        // The override returns a new reference holding this exact policy object, still equivalent
        // to ref.
        Policy timeout = orb.create_policy(32, zero);
        org.omg.CORBA.Object overridden =
            ref._set_policy_override(new Policy[] { timeout }, org.omg.CORBA.SetOverrideType.SET_OVERRIDE);
        assertSame(timeout, overridden._get_policy(32));
        assertTrue(overridden._is_equivalent(ref));
    }
}
