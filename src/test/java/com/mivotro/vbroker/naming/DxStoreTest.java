package com.mivotro.vbroker.naming;

import static org.junit.Assert.*;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterManager;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * A naming server with the Dx store (backingStoreType Dx, the store file vbroker.naming.url) on
 * 127.0.0.1, reached from a client ORB of this JVM, which also serves the objects bound.
 */
public class DxStoreTest {

    /**
     * Stays the same across restarts: each startServer opens this same file.
     */
    static File store;
    static org.omg.CORBA.ORB server;
    static org.omg.CORBA.ORB client;
    /**
     * Replaced on each startServer, so after a restart a test must read them again; root is the
     * client's reference to the current server's root context.
     */
    static FactoryBuilder builder;
    static NamingContextExt root;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("vbroker.agent.dir", Files.createTempDirectory("agent").toString());
        store = new File(Files.createTempDirectory("dx").toFile(), "naming.jds");
        Properties c = new Properties();
        c.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        client = org.omg.CORBA.ORB.init(new String[0], c);
        startServer();
    }

    static void startServer() throws Exception {
        int port;
        // A new free port on every start; closing the probe socket lets the ORB take the number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        p.setProperty("com.sun.corba.ee.ORBServerPort", Integer.toString(port));
        p.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", Integer.toString(port));
        p.setProperty("org.omg.CORBA.ORBServerId", "1");
        p.setProperty("vbroker.naming.backingStoreType", "Dx");
        // Passing the same path on a restart reopens the data written before.
        p.setProperty("vbroker.naming.url", store.getPath());
        // The admin password that the tests pass to remove_stale_contexts and list_all_roots.
        p.setProperty("vbroker.naming.adminPwd", "secret");
        server = org.omg.CORBA.ORB.init(new String[0], p);
        // No names are given, so stopServer finds the factory's POA under
        // FactoryBuilder.DEFAULT_NAME.
        builder = new FactoryBuilder(null, server);
        // Stringified on the server and read back on the client, so calls on root go over IIOP.
        root = NamingContextExtHelper.narrow(client.string_to_object(
                server.object_to_string(builder.getExtFactory().root_context())));
    }

    /** Shuts the factory down as its shutdown operation does, which closes the store. */
    static void stopServer() throws Exception {
        // find_POA with false never creates the POA; the factory's servant is taken from it
        // in-process and shut down before the ORB is destroyed.
        POA factoryPOA = POAHelper.narrow(server.resolve_initial_references("RootPOA"))
                .find_POA("FACTORY_POA_" + FactoryBuilder.DEFAULT_NAME, false);
        ((FactoryWrapper) factoryPOA.reference_to_servant(builder.getExtFactory())).shutdown();
        server.destroy();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Closes the store of whichever server is running at the end.
        stopServer();
        client.destroy();
    }

    static NameComponent[] name(String s) throws Exception {
        // to_name splits at '/' and '.', so keep.obj becomes one component with id keep and kind
        // obj.
        return root.to_name(s);
    }

    static org.omg.CORBA.Object member() throws Exception {
        // Activates the client's POA manager on each call, so the client can take requests for the
        // members it serves.
        POA poa = POAHelper.narrow(client.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        return poa.servant_to_reference(new NamingServiceTest.Member());
    }

    static Set<String> list(NamingContext ctx) {
        BindingListHolder bl = new BindingListHolder();
        // Only the first 10 bindings come back in the list; any further ones go to the iterator,
        // which is dropped.
        ctx.list(10, bl, new BindingIteratorHolder());
        Set<String> names = new HashSet<String>();
        // Each entry is id/type with the kind left out, 0 for an object and 1 for a context;
        // keep.obj and keep.ctx give keep/0 and keep/1.
        for (Binding b : bl.value)
            names.add(b.binding_name[0].id + "/" + b.binding_type.value());
        return names;
    }

    @Test
    public void bindResolveListUnbindClusterAndRestart() throws Exception {
        org.omg.CORBA.Object obj = member();
        root.bind(name("keep.obj"), obj);
        root.bind(name("gone"), obj);
        NamingContext sub = root.bind_new_context(name("keep.ctx"));
        sub.bind(name("leaf"), obj);
        // rebind over an existing object binding replaces it without raising AlreadyBound.
        root.rebind(name("keep.obj"), obj);
        assertTrue(root.resolve_str("keep.ctx/leaf")._is_equivalent(obj));
        // Uses containsAll rather than equals because other tests add bindings to the same root.
        assertTrue(list(root).containsAll(java.util.Arrays.asList("keep/0", "keep/1", "gone/0")));
        root.unbind(name("gone"));
        try {
            root.resolve(name("gone"));
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.missing_node, e.why);
        }

        // The cluster manager comes from the server's factory in-process, not through the client.
        ClusterManager manager = builder.getExtFactory().get_cluster_manager();
        Cluster cluster = manager.create_cluster("RoundRobin");
        org.omg.CORBA.Object[] members = { member(), member() };
        cluster.bind(new NameComponent("m0", ""), members[0]);
        cluster.bind(new NameComponent("m1", ""), members[1]);
        root.bind(name("rr"), cluster);
        // Two resolves in a row must return different members, since the cluster takes them in
        // turn.
        org.omg.CORBA.Object first = root.resolve(name("rr"));
        assertTrue(first._is_equivalent(members[0]) || first._is_equivalent(members[1]));
        assertFalse(root.resolve(name("rr"))._is_equivalent(first));

        // Restarts over the same store file; root now refers to the new server.
        stopServer();
        startServer();

        assertTrue(root.resolve_str("keep.ctx/leaf")._is_equivalent(obj));
        assertTrue(root.resolve_str("keep.obj")._is_equivalent(obj));
        // The unbind made before the restart is kept.
        assertFalse(list(root).contains("gone/0"));
        org.omg.CORBA.Object again = root.resolve(name("rr"));
        // The cluster and its members survive the restart and are still handed out in turn.
        assertTrue(again._is_equivalent(members[0]) || again._is_equivalent(members[1]));
        assertFalse(root.resolve(name("rr"))._is_equivalent(again));
        // the index counter came back too: a new context does not take the index of an old one
        NamingContext fresh = root.bind_new_context(name("fresh"));
        fresh.bind(name("x"), obj);
        // keep.ctx must still hold only leaf/0, so x, which was bound in fresh, must not show up
        // in it.
        assertEquals(new HashSet<String>(java.util.Arrays.asList("leaf/0")), list(sub(root, "keep.ctx")));
    }

    static NamingContext sub(NamingContextExt ctx, String n) throws Exception {
        return NamingContextExtHelper.narrow(ctx.resolve_str(n));
    }

    @Test
    public void errorsTheDxContextReports() throws Exception {
        org.omg.CORBA.Object obj = member();
        NamingContext ctx = root.bind_new_context(name("err"));
        ctx.bind(name("obj"), obj);
        try {
            ctx.bind(name("obj"), obj);
            fail();
        } catch (AlreadyBound expected) {
        }
        NamingContext inner = ctx.bind_new_context(name("inner"));
        try {
            // Rebinding an object over a name bound to a context is refused with not_object.
            ctx.rebind(name("inner"), obj);
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.not_object, e.why);
        }
        try {
            // Rebinding a context over a name bound to an object is refused with not_context.
            ctx.rebind_context(name("obj"), inner);
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.not_context, e.why);
        }
        try {
            ctx.unbind(name("none"));
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.missing_node, e.why);
        }
        try {
            // ctx still holds obj and inner, so destroy fails with NotEmpty.
            ctx.destroy();
            fail();
        } catch (NotEmpty expected) {
        }

        ClusterManager manager = builder.getExtFactory().get_cluster_manager();
        try {
            // err/obj names a plain object and not a cluster.
            manager.find_cluster_str(root, "err/obj");
            fail();
        } catch (ClusterNotFound e) {
            assertEquals(ClusterNotFoundReason.not_cluster_context, e.why);
        }
        // An empty cluster has no member to hand out, so resolving it reports missing_node.
        ctx.bind(name("empty"), manager.create_cluster("RoundRobin"));
        try {
            ctx.resolve(name("empty"));
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.missing_node, e.why);
        }
    }

    @Test
    public void staleContextsAndRootsOfTheStore() throws Exception {
        ExtendedNamingContextFactory factory = builder.getExtFactory();
        // lone is bound nowhere; child is bound in another new context, and that context is itself
        // bound nowhere.
        NamingContext lone = factory.create_context();
        NamingContext child = factory.create_context();
        factory.create_context().bind_context(name("child"), child);
        NamingContext stale = root.bind_new_context(name("admin.stale"));
        // Destroying the context leaves the binding admin.stale in root; the NotFound below checks
        // that remove_stale_contexts has removed it.
        stale.destroy();
        factory.remove_stale_contexts("secret");
        try {
            root.resolve_str("admin.stale");
            fail();
        } catch (NotFound expected) {
        }
        // The first root listed must be the root context itself.
        NamingContext[] roots = factory.list_all_roots("secret");
        assertTrue(roots[0]._is_equivalent(root));
        int lones = 0;
        // Other roots may appear, but lone must be listed exactly once and child, which is bound
        // in another context, never.
        for (NamingContext r : roots)
            if (r._is_equivalent(lone))
                lones++;
            else
                assertFalse(r._is_equivalent(child));
        assertEquals(1, lones);
    }

    @Test
    public void concurrentClientsBindWithoutFailures() throws Exception {
        final org.omg.CORBA.Object obj = member();
        final NamingContext load = root.bind_new_context(name("load"));
        // Reached through the client ORB, so the create_context calls from several threads go over
        // IIOP.
        final ExtendedNamingContextFactory factory = com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryHelper
                .narrow(client.string_to_object(server.object_to_string(builder.getExtFactory())));
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(4);
        java.util.List<java.util.concurrent.Future<Object>> clients = new java.util.ArrayList<java.util.concurrent.Future<Object>>();
        // Four threads of 50 rounds each make 200 calls of each kind in all.
        for (int t = 0; t < 4; t++) {
            // A prefix per thread keeps the names apart, so bind_new_context never meets
            // AlreadyBound from another thread.
            final String prefix = "load" + t + "-";
            clients.add(pool.submit(() -> {
                for (int i = 0; i < 50; i++) {
                    factory.create_context();
                    // The same id with kind obj here and kind ctx below makes two distinct names.
                    load.rebind(new NameComponent[] { new NameComponent(prefix + i, "obj") }, obj);
                    load.bind_new_context(new NameComponent[] { new NameComponent(prefix + i, "ctx") });
                }
                return null;
            }));
        }
        try {
            // get rethrows a failure in a thread as ExecutionException, or throws TimeoutException
            // after 60 seconds, and either one fails the test.
            for (java.util.concurrent.Future<Object> f : clients)
                f.get(60, java.util.concurrent.TimeUnit.SECONDS);
        } finally {
            // shutdownNow in finally stops the pool even when a thread has failed.
            pool.shutdownNow();
        }
    }
}
