/*
 * Runs naming-service tests against a JDBC backing store on an embedded H2 database in a temporary
 * folder. start creates that folder, a client ORB and a first server whose FactoryBuilder is built
 * in this JVM, and every test uses the shared static root, which is the server's root context
 * stringified and read back through the client ORB. startServer can be called again to replace
 * server, port and root, and the restart test does so, so whichever test runs after it uses the
 * restarted server. The master/slave and cluster tests instead launch separate nameserv JVMs, each
 * pair on its own H2 file opened with AUTO_SERVER.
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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * A naming server (FactoryBuilder) with the JDBC store on an embedded H2 database in a temporary
 * folder, and a client ORB, both on 127.0.0.1 in this JVM.
 */
public class JdbcNamingTest {

    /**
     * Port of the current server, chosen anew by every startServer call.
     */
    static int port;
    /**
     * URL of the H2 file ns in the temporary folder; other tests get separate databases by
     * appending a suffix (bad, pair, cluster) to it.
     */
    static String url;
    /**
     * Replaced on restart; root always comes from the latest server but is called through the
     * single client ORB.
     */
    static org.omg.CORBA.ORB server;
    static org.omg.CORBA.ORB client;
    static NamingContextExt root;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("jdbcns").toFile();
        // Child JVMs started by pairServer get the same folder, because it passes this system
        // property on.
        System.setProperty("vbroker.agent.dir", dir.getPath());
        url = "jdbc:h2:file:" + new File(dir, "ns").getPath();
        client = org.omg.CORBA.ORB.init(new String[0], new Properties());
        // The first server runs with the name caches off; the restart test brings up the second
        // with them on.
        startServer("0");
    }

    /**
     * A server as the README starts it with the JDBC properties, on a free port, with or without
     * (vbroker.naming.cacheOn 1 or 0) the caches of resolved names; root is its root context.
     */
    static void startServer(String cacheOn) throws Exception {
        // Binding port 0 yields a free port; the socket is closed before the server ORB is told to
        // use it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        p.setProperty("com.sun.corba.ee.ORBServerPort", Integer.toString(port));
        // The listen port and the persistent server port are set to the same free port.
        p.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", Integer.toString(port));
        p.setProperty("org.omg.CORBA.ORBServerId", "1");
        p.setProperty("vbroker.naming.backingStoreType", "JDBC");
        p.setProperty("vbroker.naming.jdbcDriver", "org.h2.Driver");
        p.setProperty("vbroker.naming.url", url);
        p.setProperty("vbroker.naming.loginName", "sa");
        p.setProperty("vbroker.naming.loginPwd", "");
        p.setProperty("vbroker.naming.poolSize", "2");
        p.setProperty("vbroker.naming.cacheOn", cacheOn);
        server = org.omg.CORBA.ORB.init(new String[0], p);
        // With a store whose statements cannot be prepared, this throws CannotStartException, as
        // tablesTheStatementsCannotUseStopTheStart expects.
        FactoryBuilder builder = new FactoryBuilder(null, server);
        // Converting through a string makes root a reference held by the client ORB rather than
        // the server's own object.
        root = NamingContextExtHelper.narrow(client.string_to_object(server.object_to_string(builder.getExtFactory().root_context())));
    }

    @AfterClass
    public static void stop() {
        // The client goes first, then the server it was talking to.
        client.destroy();
        server.destroy();
    }

    /**
     * Parses the CosNaming string form: "err.obj" gives id "err" and kind "obj", and
     * "keep.ctx/leaf" gives two components.
     */
    static NameComponent[] name(String s) throws Exception {
        return root.to_name(s);
    }

    /** A reference to bind: a servant of any interface on the server's root POA. */
    static org.omg.CORBA.Object member() throws Exception {
        POA poa = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        // Activating a POA manager that is already active has no effect, so calling member
        // repeatedly is fine.
        poa.the_POAManager().activate();
        return client.string_to_object(server.object_to_string(poa.servant_to_reference(new NamingServiceTest.Member())));
    }

    /** The server ORB's copy of a client reference. */
    static org.omg.CORBA.Object local(org.omg.CORBA.Object ref) {
        // reference_to_id on the server's POAs needs a reference the server ORB holds, so
        // indexesComeFromTheMetaRow passes client references through here.
        return server.string_to_object(client.object_to_string(ref));
    }

    static ClusterManager clusterManager() throws Exception {
        // Resolves the server's ExtendedFactory initial reference and hands it to the client ORB
        // before asking for the cluster manager.
        return ExtendedNamingContextFactoryHelper.narrow(
                client.string_to_object(server.object_to_string(server.resolve_initial_references("ExtendedFactory"))))
                .get_cluster_manager();
    }

    static Connection db() throws SQLException {
        // A separate connection on the same database and login as the server, used to inspect the
        // tables directly.
        return DriverManager.getConnection(url, "sa", "");
    }

    @Test
    public void bindAndRebindOfAReferenceToAStoppedServerReturnAtOnce() throws Exception {
        int closed;
        // Opening and closing an ephemeral socket yields a port where nothing listens, so the
        // reference built on it points to a stopped server.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        com.mivotro.vbroker.orb.ORB orb = (com.mivotro.vbroker.orb.ORB) client;
        com.mivotro.vbroker.IOP.IORValue ior = orb.string_to_ior("corbaloc::127.0.0.1:" + closed + "/Dead");
        // A type id is set so the reference names an interface even though no object answers for
        // it.
        ior.type_id = "IDL:Test/Dead:1.0";
        org.omg.CORBA.Object dead = client.string_to_object(orb.ior_to_string(ior));
        long start = System.currentTimeMillis();
        root.bind(name("down.obj"), dead);
        root.rebind(name("down.obj"), dead);
        // Both calls together must take under five seconds, so neither may wait on contacting the
        // unreachable object.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertTrue(root.resolve_str("down.obj")._is_equivalent(dead));
        // A later bind of a live member shows the server still serves requests after the two
        // calls.
        root.bind(name("down.next"), member());
    }

    @Test
    public void namesSurviveARestartOnTheSameDatabase() throws Exception {
        org.omg.CORBA.Object obj = member();
        root.bind(name("keep.obj"), obj);
        NamingContext sub = root.bind_new_context(name("keep.ctx"));
        sub.bind(name("leaf"), obj);
        // gone is bound and unbound so that, after the restart, the listing of keep.ctx must show
        // leaf alone.
        sub.bind(name("gone"), obj);
        sub.unbind(name("gone"));

        Cluster cluster = clusterManager().create_cluster("RoundRobin");
        org.omg.CORBA.Object[] members = { member(), member() };
        for (int i = 0; i < members.length; i++)
            cluster.bind(new NameComponent("m" + i, ""), members[i]);
        root.bind(name("keep.rr"), cluster);
        // Two resolves of the bound cluster must give different members, which shows that resolve
        // selects through the cluster instead of returning the cluster reference.
        org.omg.CORBA.Object first = root.resolve(name("keep.rr"));
        org.omg.CORBA.Object second = root.resolve(name("keep.rr"));
        assertFalse(first._is_equivalent(second));
        assertTrue(first._is_equivalent(members[0]) || first._is_equivalent(members[1]));

        BindingListHolder bl = new BindingListHolder();
        BindingIteratorHolder bi = new BindingIteratorHolder();
        // With a limit of 100, every binding of root fits in the list, including those made by
        // other tests.
        root.list(100, bl, bi);
        Set<String> names = new HashSet<String>();
        for (Binding b : bl.value)
            names.add(b.binding_name[0].id + "." + b.binding_name[0].kind + "/" + b.binding_type.value());
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("keep.obj/0", "keep.ctx/1", "keep.rr/0")));

        // The new server uses the same database with caches on, so everything below must be read
        // back from the tables.
        server.destroy();
        startServer("1");

        assertTrue(root.resolve_str("keep.obj")._is_equivalent(obj));
        assertTrue(root.resolve_str("keep.ctx/leaf")._is_equivalent(obj));
        BindingHolder one = new BindingHolder();
        // how_many 0 puts every binding into the iterator, so exactly one next_one succeeds: leaf
        // is present and gone is not.
        NamingContextExtHelper.narrow(root.resolve_str("keep.ctx")).list(0, bl, bi);
        assertTrue(bi.value.next_one(one));
        assertEquals("leaf", one.value.binding_name[0].id);
        assertFalse(bi.value.next_one(one));
        org.omg.CORBA.Object after = root.resolve(name("keep.rr"));
        assertTrue(after._is_equivalent(members[0]) || after._is_equivalent(members[1]));
        // The round-robin choice still alternates after the restart.
        assertFalse(after._is_equivalent(root.resolve(name("keep.rr"))));
        assertNotNull(clusterManager().find_cluster_str(root, "keep.rr").select());
    }

    /** Tables made beforehand with a column named otherwise: the store's statements cannot be prepared, so no server starts. */
    @Test
    public void tablesTheStatementsCannotUseStopTheStart() throws Exception {
        // Uses a separate database, url plus "bad", so the shared store is untouched.
        try (Connection db = DriverManager.getConnection(url + "bad", "sa", ""); Statement st = db.createStatement()) {
            Schema.create(db);
            // Renaming one column of the cluster table leaves the tables present but unusable by
            // the store's statements.
            st.executeUpdate("alter table " + Schema.TABLE_CLUSTER_NAME + " alter column CRITERION_TYPE rename to CRITERION");
        }
        Properties p = new Properties();
        // Store type OptJDBC is used here rather than JDBC.
        p.setProperty("vbroker.naming.backingStoreType", "OptJDBC");
        p.setProperty("vbroker.naming.jdbcDriver", "org.h2.Driver");
        p.setProperty("vbroker.naming.url", url + "bad");
        p.setProperty("vbroker.naming.loginName", "sa");
        p.setProperty("vbroker.naming.loginPwd", "");
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], p);
        try {
            new FactoryBuilder(null, orb);
            fail("started");
        } catch (CannotStartException expected) {
        } finally {
            // The ORB is destroyed whether or not the builder threw.
            orb.destroy();
        }
    }

    /**
     * Each new context or cluster takes the next index of the meta row as its object id and gets a
     * row of its type (1 context, 3 cluster); a cluster's criterion is kept by its type's number.
     */
    @Test
    public void indexesComeFromTheMetaRow() throws Exception {
        POA rootPoa = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        // The object id of a new context is the decimal text of its index, so the parsed bytes
        // give the index.
        int a = Integer.parseInt(new String(rootPoa.find_POA("CONTEXT_POA_NameService", false).reference_to_id(local(root.new_context()))));
        int b = Integer.parseInt(new String(rootPoa.find_POA("CONTEXT_POA_NameService", false).reference_to_id(local(root.new_context()))));
        Cluster smart = clusterManager().create_cluster("SmartRoundRobin");
        // Clusters take their index from the same counter as contexts, but live on a different
        // POA.
        int c = Integer.parseInt(new String(rootPoa.find_POA("CLUSTER_POANameService", false).reference_to_id(local(smart))));
        // Only a lower bound is checked for a, since other tests may have created contexts
        // earlier; b and c must each follow the previous index with no gap.
        assertTrue(a >= 3);
        assertEquals(a + 1, b);
        assertEquals(b + 1, c);
        try (Connection db = db(); Statement st = db.createStatement()) {
            ResultSet rs = st.executeQuery("select INDEX_VALUE from " + Schema.TABLE_META_NAME + " where C_TYPE = 'CTX_INDEX'");
            assertTrue(rs.next());
            // The meta row holds the last index handed out, not the next free one: after c was
            // allocated it reads c.
            assertEquals(c, rs.getInt(1));
            // Rows from b onward: b is a context (type 1) and c is the cluster (type 3).
            rs = st.executeQuery("select CTX_INDEX, CTX_TYPE from " + Schema.TABLE_CTX_NAME + " where CTX_INDEX >= " + b + " order by CTX_INDEX");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(2));
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(2));
            rs = st.executeQuery("select CRITERION_TYPE from " + Schema.TABLE_CLUSTER_NAME + " where CLUSTER_INDEX = " + c);
            assertTrue(rs.next());
            // The SmartRoundRobin criterion is stored as 1.
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    public void notFoundAndAlreadyBound() throws Exception {
        org.omg.CORBA.Object obj = member();
        root.bind(name("err.obj"), obj);
        try {
            root.bind(name("err.obj"), obj);
            fail();
        } catch (AlreadyBound expected) {
        }
        NamingContext ctx = root.bind_new_context(name("err.ctx"));
        try {
            // Binding a context under a name already bound also raises AlreadyBound.
            root.bind_context(name("err.ctx"), ctx);
            fail();
        } catch (AlreadyBound expected) {
        }
        try {
            // rebind of an object over a context binding raises NotFound with reason not_object,
            // because the existing binding has the other type.
            root.rebind(name("err.ctx"), obj);
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.not_object, e.why);
        }
        try {
            root.resolve(name("err.none"));
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.missing_node, e.why);
        }
        try {
            // unbind of an absent name gives missing_node, the same reason as resolve.
            root.unbind(name("err.none"));
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.missing_node, e.why);
        }
        try {
            // A path that continues below an object binding fails with not_context.
            root.resolve_str("err.obj/below");
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.not_context, e.why);
        }
    }

    /**
     * For a driver other than SQL Server's or Sybase's (the H2 URL here) the store reads the meta
     * row "for update": another connection cannot change it until the reader's transaction ends.
     */
    @Test
    public void embeddedDriverLocksTheMetaRowForUpdate() throws Exception {
        try (Connection reader = db(); Connection other = db()) {
            // prepare replaces the static psArray that the running server uses, so it is saved
            // here and restored in finally to keep the server's statements in place.
            PreparedStatement[][] serverStatements = PreparedStatements.psArray;
            PreparedStatement read;
            try {
                PreparedStatements.prepare(new Connection[] { reader });
                // psArray is indexed first by connection and then by statement, so row 0 holds the
                // statements just prepared on reader.
                read = PreparedStatements.psArray[0][PreparedStatements.SEL_META_TBL];
            } finally {
                PreparedStatements.psArray = serverStatements;
            }
            // With autocommit off, the lock taken by the select lasts until the commit below.
            reader.setAutoCommit(false);
            assertTrue(read.executeQuery().next());
            try (Statement st = other.createStatement()) {
                // In H2 this makes the blocked update fail after 200 ms instead of waiting for the
                // default lock timeout.
                st.execute("set lock_timeout 200");
                try {
                    // A no-op update still needs the row lock, so it must fail while reader holds
                    // it.
                    st.executeUpdate("update " + Schema.TABLE_META_NAME + " set INDEX_VALUE = INDEX_VALUE where C_TYPE = 'CTX_INDEX'");
                    fail("the meta row was not locked");
                } catch (SQLException expected) {
                }
            }
            reader.commit();
            try (Statement st = other.createStatement()) {
                // After the commit the same update succeeds and changes exactly one row, so there
                // is a single CTX_INDEX meta row.
                assertEquals(1, st.executeUpdate("update " + Schema.TABLE_META_NAME + " set INDEX_VALUE = INDEX_VALUE where C_TYPE = 'CTX_INDEX'"));
            }
        }
    }

    /** The settings of ns1 (port m) and ns2 (port s) of a master/slave pair. */
    static String[] masterSlave(int m, int s) {
        // The same array is given to both servers; each tells from its own name whether it is the
        // master or the slave.
        return new String[] { "vbroker.naming.enableSlave=1", "vbroker.naming.masterServer=ns1", "vbroker.naming.slaveServer=ns2",
                "vbroker.naming.masterHost=127.0.0.1", "vbroker.naming.masterPort=" + m,
                "vbroker.naming.slaveHost=127.0.0.1", "vbroker.naming.slavePort=" + s };
    }

    /**
     * nameserv name in a JVM of its own on port, one of a pair with the settings mode, on database db,
     * once it answers orb (within a minute).
     */
    static Process pairServer(String name, int port, String db, org.omg.CORBA.ORB orb, String... mode) throws Exception {
        // Base settings every pair server gets; the mode settings are appended after them as
        // further -D arguments.
        String[] d = { "com.sun.corba.ee.ORBServerHost=127.0.0.1", "com.sun.corba.ee.ORBServerPort=" + port,
                "org.omg.CORBA.ORBServerId=1", "vbroker.agent.dir=" + System.getProperty("vbroker.agent.dir"),
                "vbroker.naming.backingStoreType=JDBC", "vbroker.naming.jdbcDriver=org.h2.Driver", "vbroker.naming.url=" + db,
                "vbroker.naming.loginName=sa", "vbroker.naming.loginPwd=" };
        java.util.List<String> args = new java.util.ArrayList<String>();
        for (String p : d)
            args.add("-D" + p);
        for (String p : mode)
            args.add("-D" + p);
        args.add(nameserv.class.getName());
        args.add(name);
        Process p = ClusterFailoverTest.startJVM(args.toArray(new String[0]));
        // Polls every 200 ms for up to a minute; _non_existent returning at all, true or false,
        // counts as started.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try {
                orb.string_to_object("corbaloc::127.0.0.1:" + port + "/NameService")._non_existent();
                return p;
            } catch (org.omg.CORBA.SystemException e) {
                // A process that has exited, or that is still not answering after the deadline, is
                // destroyed and fails the test.
                if (!p.isAlive() || System.currentTimeMillis() > end) {
                    p.destroy();
                    fail(name + " did not start");
                }
            }
        }
    }

    /**
     * A master/slave pair on one database (H2 with AUTO_SERVER): both keep the master's tables, and
     * the factory has the master's object id in both, so once the master stops, the slave serves
     * the context and the factory the master made.
     */
    @Test
    public void aSlaveServesTheContextsAndFactoryItsMasterMade() throws Exception {
        int m, s;
        // Both ports are reserved together so they differ, then released for the servers.
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            m = a.getLocalPort();
            s = b.getLocalPort();
        }
        // AUTO_SERVER=TRUE lets both server JVMs open the same H2 file at once.
        String db = url + "pair;AUTO_SERVER=TRUE";
        Properties c = new Properties();
        c.setProperty(ClusterFailoverTest.CONNECT_TIMEOUTS, "100:1000:100:500");
        c.setProperty("vbroker.orb.dynamicLibs", "com.mivotro.vbroker.naming.Init");
        // admin resolves NameService and VisiNamingContextFactory through initial references, and
        // these settings are supplied for that.
        c.setProperty("SVCnameroot", "ns1");
        org.omg.CORBA.ORB admin = org.omg.CORBA.ORB.init(new String[0], c), user = null;
        Process master = null, slave = null;
        try {
            // The master starts first and must answer before the slave is launched.
            master = pairServer("ns1", m, db, admin, masterSlave(m, s));
            slave = pairServer("ns2", s, db, admin, masterSlave(m, s));
            NamingContextExt top = NamingContextExtHelper.narrow(admin.resolve_initial_references("NameService"));
            NamingContext ms = top.bind_new_context(top.to_name("ms"));
            ms.bind(top.to_name("x"), top);
            // Both references are stringified while the master still runs, so they are the ones
            // the master made.
            String ctx = admin.object_to_string(ms), fac = admin.object_to_string(admin.resolve_initial_references("VisiNamingContextFactory"));

            // user gets the same settings minus the dynamic library and only uses the stringified
            // references.
            c.remove("vbroker.orb.dynamicLibs");
            user = org.omg.CORBA.ORB.init(new String[0], c);
            master.destroy();
            // Waiting for the exit ensures the calls below cannot reach the master.
            master.waitFor();
            assertTrue(NamingContextExtHelper.narrow(user.string_to_object(ctx)).resolve_str("x")._is_equivalent(top));
            ExtendedNamingContextFactory f = ExtendedNamingContextFactoryHelper.narrow(user.string_to_object(fac));
            // The factory's root context must still contain ms, now served by the slave.
            assertTrue(NamingContextExtHelper.narrow(f.root_context()).resolve_str("ms")._is_equivalent(ms));
        } finally {
            if (master != null)
                master.destroy();
            if (slave != null)
                slave.destroy();
            admin.destroy();
            if (user != null)
                user.destroy();
        }
    }

    /**
     * Two servers of a cluster (vbroker.naming.slaveMode=cluster) on one database: each profile of a
     * reference names the POA of the server at its address and both keep the same tables, so once the
     * server that made a context stops, the other lists it and binds into it.
     */
    @Test
    public void aClusterServerServesTheContextsAnotherMade() throws Exception {
        int a = MasterSlaveTest.freePort(), b = MasterSlaveTest.freePort();
        String db = url + "cluster;AUTO_SERVER=TRUE";
        // serverNames and serverAddresses are given in the same order: ns1 at port a, ns2 at port
        // b.
        String[] mode = { "vbroker.naming.enableSlave=1", "vbroker.naming.slaveMode=cluster", "vbroker.naming.serverNames=ns1:ns2",
                "vbroker.naming.serverAddresses=127.0.0.1:" + a + ";127.0.0.1:" + b };
        Properties c = new Properties();
        c.setProperty(ClusterFailoverTest.CONNECT_TIMEOUTS, "100:1000:100:500");
        org.omg.CORBA.ORB user = org.omg.CORBA.ORB.init(new String[0], c), holder = null;
        Process ns1 = null, ns2 = null;
        try {
            ns1 = pairServer("ns1", a, db, user, mode);
            ns2 = pairServer("ns2", b, db, user, mode);
            // The context ms is created through ns2, at port b.
            NamingContextExt top = NamingContextExtHelper.narrow(user.string_to_object("corbaloc::127.0.0.1:" + b + "/NameService"));
            NamingContext ms = top.bind_new_context(top.to_name("ms"));
            ms.bind(top.to_name("x"), top);
            NamingContextExt other = NamingContextExtHelper.narrow(user.string_to_object("corbaloc::127.0.0.1:" + a + "/NameService"));
            // ns1 resolves ms/x from the shared tables.
            assertNotNull(other.resolve_str("ms/x"));

            // a client that holds the context's reference and has not called it yet
            holder = org.omg.CORBA.ORB.init(new String[0], c);
            ms = NamingContextExtHelper.narrow(holder.string_to_object(user.object_to_string(ms)));
            ns2.destroy();
            // The server that created ms is gone, so the calls below must reach ns1 through the
            // other profile of the reference.
            ns2.waitFor();
            BindingListHolder list = new BindingListHolder();
            ms.list(10, list, new BindingIteratorHolder());
            // The listing must show exactly x, the binding made before ns2 stopped.
            assertEquals(1, list.value.length);
            assertEquals("x", list.value[0].binding_name[0].id);
            ms.bind_new_context(top.to_name("y"));
            // A context bound through the surviving server is visible through ns1's root.
            assertNotNull(other.resolve_str("ms/y"));
        } finally {
            if (ns1 != null)
                ns1.destroy();
            if (ns2 != null)
                ns2.destroy();
            user.destroy();
            if (holder != null)
                holder.destroy();
        }
    }
}
