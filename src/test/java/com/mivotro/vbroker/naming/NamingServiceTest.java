/*
 * Starts a naming server ORB and a client ORB in this JVM and checks the naming service end to end
 * through the client's references. start() picks a free port, makes the server ORB listen on it,
 * builds the naming factory and registers its root context as the server's "NameService". It then
 * initialises a client ORB whose only link to the server is the naming service loader. All tests
 * but the start-failure one share the server, its single store and the client-side root, so the
 * names each test binds differ from those of every other test, and a repeated name would throw
 * AlreadyBound. member() supplies fresh object references to bind.
 */
package com.mivotro.vbroker.naming;

import static org.junit.Assert.*;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterManager;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryHelper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingIteratorPOA;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * A naming server (FactoryBuilder, in-memory store) and a client ORB that reaches it through the
 * naming.Init service loader, both on 127.0.0.1 in this JVM.
 */
public class NamingServiceTest {

    /** A plain object to bind: a servant of any interface will do. */
    static class Member extends BindingIteratorPOA {
        /**
         * Reports no bindings; the tests only bind a Member's reference and never iterate it.
         */
        public boolean next_one(BindingHolder b) {
            return false;
        }

        public boolean next_n(int how_many, BindingListHolder bl) {
            return false;
        }

        public void destroy() {
        }
    }

    /**
     * Found once in start(); the corbaloc and corbaname strings in the tests are built from it.
     */
    static int port;
    static org.omg.CORBA.ORB server;
    static org.omg.CORBA.ORB client;
    static FactoryBuilder builder;
    /**
     * The client ORB's proxy for the server's root context; member() also converts references into
     * the client ORB, so _is_equivalent compares proxies of one ORB.
     */
    static NamingContextExt root;

    @BeforeClass
    public static void start() throws Exception {
        File agent = Files.createTempDirectory("agent").toFile();
        System.setProperty("vbroker.agent.dir", agent.getPath());
        // Binding port 0 lets the system choose a free port; the socket is closed at once so the
        // server ORB can listen on that number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        // The plain and the persistent server port are both the chosen port, so URLs built from
        // port reach this server.
        p.setProperty("com.sun.corba.ee.ORBServerPort", Integer.toString(port));
        p.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", Integer.toString(port));
        p.setProperty("org.omg.CORBA.ORBServerId", "1");
        // The password that adminOperationsNeedThePassword passes as "secret".
        p.setProperty("vbroker.naming.adminPwd", "secret");
        server = org.omg.CORBA.ORB.init(new String[0], p);
        // The registration after this makes the factory's root context answer "NameService" on the
        // server, which corbaloc URLs to this port resolve.
        builder = new FactoryBuilder(null, server);
        ((com.sun.corba.ee.spi.orb.ORB) server).register_initial_reference("NameService",
                builder.getExtFactory().root_context());

        Properties c = new Properties();
        // The client properties carry no server host or port, so the client reaches the server
        // only through the naming Init loader and the root named by SVCnameroot.
        c.setProperty("vbroker.orb.dynamicLibs", "com.mivotro.vbroker.naming.Init");
        c.setProperty("SVCnameroot", "NameService");
        client = org.omg.CORBA.ORB.init(new String[0], c);
        root = NamingContextExtHelper.narrow(client.resolve_initial_references("NameService"));
    }

    @AfterClass
    public static void stop() {
        client.destroy();
        server.destroy();
    }

    /**
     * Parses through the remote root, so malformed strings throw InvalidName; "ops.ctx/inner"
     * gives ("ops","ctx") and ("inner",""), the dot splitting id from kind.
     */
    static NameComponent[] name(String s) throws InvalidName {
        return root.to_name(s);
    }

    /**
     * Activates the manager on every call so whichever test runs first finds it active; each call
     * activates a new servant, so every reference is a distinct object.
     */
    static org.omg.CORBA.Object member() throws Exception {
        POA poa = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        // Stringified on the server and read back on the client, so the result is a client-ORB
        // proxy.
        return client.string_to_object(server.object_to_string(poa.servant_to_reference(new Member())));
    }

    @Test
    public void serverRootIsReachableByCorbalocAndExtendedFactory() throws Exception {
        // This reference bypasses the client's loader; binding through it and resolving through
        // root shows both are the same context.
        NamingContextExt byUrl = NamingContextExtHelper.narrow(
                client.string_to_object("corbaloc::127.0.0.1:" + port + "/NameService"));
        org.omg.CORBA.Object obj = member();
        byUrl.rebind(name("viaUrl"), obj);
        assertTrue(root.resolve_str("viaUrl")._is_equivalent(obj));

        // Resolved on the server ORB, so it is the builder's own registration; its root must be
        // the client's root.
        ExtendedNamingContextFactory factory = ExtendedNamingContextFactoryHelper.narrow(
                server.resolve_initial_references("ExtendedFactory"));
        assertTrue(factory.root_context()._is_equivalent(root));
    }

    /** A roles file named but missing, or a read-only setting that is no boolean, stops the start. */
    @Test
    public void missingRolesFileOrReadOnlyOfOneStopsTheStart() throws Exception {
        // Each setting gets its own ORB on a port other than the shared server's, and finally
        // destroys that ORB whether the builder failed or not.
        for (String[] setting : new String[][] { { "vbroker.naming.security.requiredRolesFile", "nosuch.properties" },
                                                 { "vbroker.naming.readOnly", "1" } }) {
            int other = MasterSlaveTest.freePort();
            Properties p = new Properties();
            p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
            p.setProperty("com.sun.corba.ee.ORBServerPort", Integer.toString(other));
            p.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", Integer.toString(other));
            p.setProperty("org.omg.CORBA.ORBServerId", "1");
            p.setProperty(setting[0], setting[1]);
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], p);
            try {
                new FactoryBuilder(new String[] { "Other" }, orb);
                // The message names the setting that let the start succeed.
                fail(setting[0]);
            } catch (CannotStartException expected) {
            } finally {
                orb.destroy();
            }
        }
    }

    @Test
    public void clientFindsFactoryThroughTheLocationAgent() throws Exception {
        // The client is given no reference for this name; comparing the factory's root with root
        // shows the lookup reaches this server.
        ExtendedNamingContextFactory factory = ExtendedNamingContextFactoryHelper.narrow(
                client.resolve_initial_references("VisiNamingContextFactory"));
        assertTrue(factory.root_context()._is_equivalent(root));
        try {
            // An unregistered factory name ends in OBJECT_NOT_EXIST rather than a null reference.
            ExtendedNamingContextFactoryHelper.bind(client, "NoSuchFactory");
            fail();
        } catch (OBJECT_NOT_EXIST expected) {
        }
    }

    @Test
    public void bindResolveListUnbind() throws Exception {
        org.omg.CORBA.Object obj = member();
        root.bind(name("ops.obj"), obj);
        NamingContext sub = root.bind_new_context(name("ops.ctx"));
        NamingContext other = root.new_context();
        // Binds a context made apart from any name, so "ops.ctx/inner/leaf" resolves three levels
        // down.
        root.bind_context(name("ops.ctx/inner"), other);
        root.bind(name("ops.ctx/inner/leaf"), obj);
        // Rebinding an existing name replaces it without AlreadyBound.
        root.rebind(name("ops.obj"), obj);

        assertTrue(root.resolve_str("ops.ctx/inner/leaf")._is_equivalent(obj));
        assertTrue(root.resolve(name("ops.ctx"))._is_equivalent(sub));
        // A '/' in an id is escaped with a backslash and id and kind are joined by '.', with no
        // dot for an empty kind: ("a/b","c"),("d","") gives a\/b.c/d.
        assertEquals("a\\/b.c/d", root.to_string(new NameComponent[] { new NameComponent("a/b", "c"), new NameComponent("d", "") }));
        // The space in "a b" is percent-escaped to %20 and the address is prefixed with
        // corbaname:.
        assertEquals("corbaname::127.0.0.1:" + port + "#a%20b", root.to_url(":127.0.0.1:" + port, "a b"));

        // sub now holds four bindings: n0, n1, n2 and the context inner.
        for (int i = 0; i < 3; i++)
            sub.bind(name("n" + i), obj);
        BindingListHolder bl = new BindingListHolder();
        BindingIteratorHolder bi = new BindingIteratorHolder();
        // At most two bindings come back in bl and the other two through the iterator; the set
        // merges both since order is not fixed, with type value 0 for objects and 1 for contexts.
        sub.list(2, bl, bi);
        Set<String> names = new HashSet<String>();
        for (Binding b : bl.value)
            names.add(b.binding_name[0].id + "/" + b.binding_type.value());
        BindingHolder rest = new BindingHolder();
        while (bi.value.next_one(rest))
            names.add(rest.value.binding_name[0].id + "/" + rest.value.binding_type.value());
        assertEquals(2, bl.value.length);
        assertEquals(new HashSet<String>(java.util.Arrays.asList("n0/0", "n1/0", "n2/0", "inner/1")), names);

        // After unbind, resolve reports missing_node.
        root.unbind(name("ops.obj"));
        try {
            root.resolve(name("ops.obj"));
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.missing_node, e.why);
        }
    }

    @Test
    public void bindAndRebindOfAReferenceToAStoppedServerReturnAtOnce() throws Exception {
        int closed;
        // The port is closed again, so dead points at an address where nothing listens.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        org.omg.CORBA.Object dead = client.string_to_object("corbaloc::127.0.0.1:" + closed + "/Dead");
        long start = System.currentTimeMillis();
        root.bind(name("down.obj"), dead);
        root.rebind(name("down.obj"), dead);
        // Both calls together must finish within 5000 ms, so the server stores the reference
        // without waiting to reach it.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertTrue(root.resolve_str("down.obj")._is_equivalent(dead));
        // A live binding afterwards shows the server still answers.
        root.bind(name("down.next"), member());
    }

    @Test
    public void clusterResolvesRoundRobin() throws Exception {
        ExtendedNamingContextFactory factory = ExtendedNamingContextFactoryHelper.narrow(
                client.resolve_initial_references("VisiNamingContextFactory"));
        ClusterManager manager = factory.get_cluster_manager();
        // The cluster's members are three distinct objects under kind-less names m0 to m2.
        Cluster cluster = manager.create_cluster("RoundRobin");
        org.omg.CORBA.Object[] members = { member(), member(), member() };
        for (int i = 0; i < members.length; i++)
            cluster.bind(new NameComponent("m" + i, ""), members[i]);
        // Bound in root as "rr", resolving it returns a member rather than the cluster.
        root.bind(name("rr"), cluster);

        org.omg.CORBA.Object first = root.resolve(name("rr"));
        org.omg.CORBA.Object second = root.resolve(name("rr"));
        org.omg.CORBA.Object third = root.resolve(name("rr"));
        for (org.omg.CORBA.Object o : new org.omg.CORBA.Object[] { first, second, third })
            assertTrue(o._is_equivalent(members[0]) || o._is_equivalent(members[1]) || o._is_equivalent(members[2]));
        // Three resolves give three different members, and the fourth returns to the first: for an
        // order A, B, C the fourth gives A. Which member comes first is not fixed, so only
        // distinctness and wrap are asserted.
        assertFalse(first._is_equivalent(second));
        assertFalse(second._is_equivalent(third));
        assertFalse(first._is_equivalent(third));
        assertTrue(root.resolve(name("rr"))._is_equivalent(first));
        // find_cluster_str returns the cluster object itself, unlike resolve.
        assertTrue(manager.find_cluster_str(root, "rr")._is_equivalent(cluster));
        try {
            // An empty middle component makes the name invalid.
            manager.find_cluster(root, new NameComponent[] { new NameComponent("a", ""), new NameComponent("", ""), new NameComponent("c", "") });
            fail();
        } catch (InvalidName expected) {
        }
    }

    @Test
    public void cannotProceedNamesTheComponentThatFailed() throws Exception {
        POA poa = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        // The reference carries Cluster's repository id but no servant is ever activated for it.
        root.bind(name("gone"), client.string_to_object(server.object_to_string(
                poa.create_reference(com.mivotro.vbroker.CosNamingExt.ClusterHelper.id()))));
        try {
            root.resolve(name("gone"));
            fail();
        } catch (CannotProceed e) {
            // rest_of_name starts at the component that could not be resolved.
            assertEquals("gone", e.rest_of_name[0].id);
        }
    }

    @Test
    public void namingErrors() throws Exception {
        org.omg.CORBA.Object obj = member();
        root.bind(name("err.obj"), obj);
        try {
            root.bind(name("err.obj"), obj);
            fail();
        } catch (AlreadyBound expected) {
        }
        // err.obj is an object, so a name below it fails with not_context.
        try {
            root.resolve_str("err.obj/below");
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.not_context, e.why);
        }
        try {
            root.resolve_str("err.none/below");
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.missing_node, e.why);
            // rest_of_name holds both unresolved components, err.none and below.
            assertEquals(2, e.rest_of_name.length);
        }
        // An empty component, an empty string and a trailing dot with no kind are all invalid.
        for (String bad : new String[] { "a//b", "", "x." }) {
            try {
                root.to_name(bad);
                fail(bad);
            } catch (InvalidName expected) {
            }
        }
        try {
            root.resolve(new NameComponent[0]);
            fail();
        } catch (InvalidName expected) {
        }
        // A context is NotEmpty while it holds a binding; once emptied, destroy succeeds, but its
        // name stays bound in root until unbind.
        NamingContext full = root.bind_new_context(name("err.full"));
        full.bind(name("x"), obj);
        try {
            full.destroy();
            fail();
        } catch (NotEmpty expected) {
        }
        full.unbind(name("x"));
        full.destroy();
        root.unbind(name("err.full"));
    }

    @Test
    public void adminOperationsNeedThePassword() throws Exception {
        ExtendedNamingContextFactory factory = ExtendedNamingContextFactoryHelper.narrow(
                client.resolve_initial_references("VisiNamingContextFactory"));
        // A wrong password is refused with BAD_PARAM.
        try {
            factory.list_all_roots("wrong");
            fail();
        } catch (BAD_PARAM expected) {
        }
        // Destroying the context leaves its binding in root; remove_stale_contexts with the right
        // password drops that binding, so the name is then NotFound.
        NamingContext stale = root.bind_new_context(name("admin.stale"));
        stale.destroy();
        factory.remove_stale_contexts("secret");
        try {
            root.resolve_str("admin.stale");
            fail();
        } catch (NotFound expected) {
        }
        // The first root listed is the shared root context.
        NamingContext[] roots = factory.list_all_roots("secret");
        assertTrue(roots[0]._is_equivalent(root));
    }
}
