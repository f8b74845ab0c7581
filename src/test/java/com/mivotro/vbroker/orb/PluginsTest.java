/*
 * Exercises one ORB with a one-second collector timeout, the server manager on, gatekeeper name
 * "gk1" and two service loaders, whose VBRootPOA is activated once for all tests. Servants made in
 * the tests are activated on that POA, and calls go through generated stubs and back to the
 * servants, so each test checks a dispatch path and not only local objects. The loaders are
 * checked by resolving their names, and the collector by a collectable counting its calls.
 */
package com.mivotro.vbroker.orb;

import static org.junit.Assert.*;

import com.mivotro.vbroker.PortableServerExt.BindSupportPolicy;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyHelper;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyOperations;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyPOATie;
import com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValue;
import com.mivotro.vbroker.ServerManager.ContainerHelper;
import com.mivotro.vbroker.ServerManager.Storage;
import com.mivotro.vbroker.ServerManager.StorageHelper;
import com.mivotro.vbroker.ServerManager.StoragePOA;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Policy;
import org.omg.CosTransactions.InvocationPolicy;
import org.omg.CosTransactions.InvocationPolicyHelper;
import org.omg.CosTransactions.InvocationPolicyOperations;
import org.omg.CosTransactions.InvocationPolicyPOATie;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/** The ORB plug-ins and internals of 001_com on one ORB. */
public class PluginsTest {

    static ORB orb;
    static POA root;

    @BeforeClass
    public static void start() throws Exception {
        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        // Read back as 1 by garbageCollectorCollectsOnItsTimeout.
        p.setProperty("vbroker.orb.gcTimeout", "1");
        p.setProperty("vbroker.orb.enableServerManager", "true");
        // Appears in the gatekeeper container's object id, "GateKeeper-gk1".
        p.setProperty("vbroker.gatekeeper.name", "gk1");
        p.setProperty("vbroker.orb.dynamicLibs", "com.mivotro.vbroker.gatekeeper.manager.Init,com.borland.vbroker.notify.Init");
        orb = (ORB) org.omg.CORBA.ORB.init(new String[0], p);
        // Activated here, so references from servant_to_reference can be called at once.
        root = POAHelper.narrow(orb.resolve_initial_references("VBRootPOA"));
        root.the_POAManager().activate();
    }

    @AfterClass
    public static void stop() {
        orb.destroy();
    }

    /**
     * One object serves both ties; copy and destroy do nothing since no test needs them.
     */
    static class Policies implements BindSupportPolicyOperations, InvocationPolicyOperations {
        public BindSupportPolicyValue value() {
            return BindSupportPolicyValue.BY_POA;
        }

        /**
         * (short) 40000 wraps to -25536; the test compares with the same cast, so it checks the
         * value crosses the wire unchanged.
         */
        public short ipv() {
            return (short) 40000;
        }

        public int policy_type() {
            return 0x56495301;
        }

        public Policy copy() {
            return null;
        }

        public void destroy() {
        }
    }

    /**
     * Stores nothing; read_property always throws NameInvalid, so a user exception crosses the
     * stub.
     */
    static class MemoryStorage extends StoragePOA {
        public void open() {
        }

        public void close() {
        }

        public Property[] read_properties() {
            return new Property[0];
        }

        public Property read_property(String name) throws NameInvalid {
            throw new NameInvalid();
        }

        public void write_properties(Property[] list) {
        }

        public void write_property(Property prop) {
        }
    }

    /** Calls through the generated stubs reach the ties' operations through the POAs' static _invoke. */
    @Test
    public void policySkeletonsDispatchThroughTheirStaticInvoke() throws Exception {
        Policies impl = new Policies();
        BindSupportPolicy bind = BindSupportPolicyHelper.narrow(
            root.servant_to_reference(new BindSupportPolicyPOATie(impl)));
        assertSame(BindSupportPolicyValue.BY_POA, bind.value());
        assertEquals(0x56495301, bind.policy_type());   // through PolicyPOA._invoke
        // Reaches the no-op destroy of Policies.
        bind.destroy();

        InvocationPolicy ipv = InvocationPolicyHelper.narrow(
            root.servant_to_reference(new InvocationPolicyPOATie(impl)));
        assertEquals((short) 40000, ipv.ipv());

        Storage storage = StorageHelper.narrow(root.servant_to_reference(new MemoryStorage()));
        assertEquals(0, storage.read_properties().length);
        try {
            storage.read_property("x");
            fail();
        } catch (NameInvalid expected) {
        }
    }

    /** The loader answers "GateKeeperManager" with a container on POA "p", made once. */
    @Test
    public void gatekeeperManagerLoaderResolvesItsContainer() throws Exception {
        org.omg.CORBA.Object manager = orb.resolve_initial_references("GateKeeperManager");
        assertTrue(manager._is_a(ContainerHelper.id()));
        // find_POA with false finds only a POA that already exists.
        assertEquals("GateKeeper-gk1", new String(root.find_POA("p", false).reference_to_id(manager)));
        // A second resolve returns the same Java object, so the container is made once.
        assertSame(manager, orb.resolve_initial_references("GateKeeperManager"));
    }

    /**
     * The notification loader answers its two names: the notification service itself is not
     * implemented; the event dispatcher, resolved while a request is served (POACurrent), is a
     * reference on the PSA handler POA whose calls are forwarded to the object of that request.
     */
    @Test
    public void notificationLoaderResolvesItsNames() throws Exception {
        // The notification service name fails with NO_IMPLEMENT.
        try {
            orb.resolve_initial_references("NotificationService");
            fail();
        } catch (org.omg.CORBA.NO_IMPLEMENT expected) {
        }
        // Outside any request the dispatcher cannot be resolved and fails with INTERNAL.
        try {
            orb.resolve_initial_references("VISEventDispatcher");
            fail();
        } catch (org.omg.CORBA.INTERNAL expected) {
        }
        // One-element arrays let the anonymous servant store its results.
        final org.omg.CORBA.Object[] dispatcher = new org.omg.CORBA.Object[1];
        final int[] calls = new int[1];
        Storage storage = StorageHelper.narrow(root.servant_to_reference(new MemoryStorage() {
            public void open() {
                calls[0]++;
                try {
                    // Resolved only on the first open, while the request is being served.
                    if (dispatcher[0] == null)
                        dispatcher[0] = orb.resolve_initial_references("VISEventDispatcher");
                } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
                    throw new AssertionError(e);
                }
            }
        }));
        storage.open();
        com.mivotro.vbroker.IOP.ProfileValue[] profiles = orb.objectToIor(dispatcher[0]).profiles;
        assertEquals(0x56495303, profiles[profiles.length - 1].tag());   // the vendor profile added last
        // The call through the dispatcher reaches the same servant, so open has run twice: once
        // direct, once forwarded.
        StorageHelper.narrow(dispatcher[0]).open();
        assertEquals(2, calls[0]);
    }

    /** With vbroker.orb.gcTimeout=1 the collector thread calls each collectable about every second. */
    @Test
    public void garbageCollectorCollectsOnItsTimeout() throws Exception {
        GarbageCollector gc = orb.garbageCollector();
        assertEquals(1, gc.getGcTimeout());
        // Three collect calls must arrive within 10 seconds.
        CountDownLatch passes = new CountDownLatch(3);
        gc.addCollectable(now -> passes.countDown());
        assertTrue(passes.await(10, TimeUnit.SECONDS));
    }
}
