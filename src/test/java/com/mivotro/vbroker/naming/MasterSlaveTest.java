/*
 * Tests a master/slave pair of nameserv processes sharing one Dx store file in a temporary folder,
 * with admin and client ORBs in this JVM. start launches only the master, creates ms and ms/x on
 * it, and gives client an unused reference to ms in ctx. The tests run in name order, and they
 * depend on it: aSlavePortOutOfRangeIsRefused needs no servers, the cluster test runs with the
 * master alone, the references test starts the slave, checks ctx and kills the master, and the
 * fresh-client test then reaches the slave alone. stop destroys whichever processes were started.
 */
package com.mivotro.vbroker.naming;

import static org.junit.Assert.*;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterManager;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryHelper;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ServiceId;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * A master/slave pair of naming servers (vbroker.naming.enableSlave=1) sharing a Dx store: the
 * master ("ns1") and the slave ("ns2"), each nameserv in a JVM of its own, both on 127.0.0.1, and a
 * client in this JVM. The slave starts, and the master stops, in referencesNameMasterAndSlave...
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MasterSlaveTest {

    /**
     * Chosen in start before either server runs, because both servers' settings name both ports.
     */
    static int masterPort, slavePort;
    static Process master, slave;
    static org.omg.CORBA.ORB admin, client;

    /**
     * Binds port 0 to get a free port and releases it when the socket closes.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The master/slave settings both servers read. */
    static Properties settings(String store) {
        // Reads masterPort and slavePort when called, so they must be set first.
        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        p.setProperty("org.omg.CORBA.ORBServerId", "1");
        p.setProperty("vbroker.naming.enableSlave", "1");
        p.setProperty("vbroker.naming.masterServer", "ns1");
        p.setProperty("vbroker.naming.masterHost", "127.0.0.1");
        p.setProperty("vbroker.naming.masterPort", Integer.toString(masterPort));
        p.setProperty("vbroker.naming.slaveServer", "ns2");
        p.setProperty("vbroker.naming.slaveHost", "127.0.0.1");
        p.setProperty("vbroker.naming.slavePort", Integer.toString(slavePort));
        p.setProperty("vbroker.naming.backingStoreType", "Dx");
        p.setProperty("vbroker.naming.url", store);
        p.setProperty(ClusterFailoverTest.CONNECT_TIMEOUTS, "100:1000:100:500");
        return p;
    }

    static File dir;
    static String store;

    /** nameserv name in a JVM of its own, on port, with the master/slave settings. */
    static Process nameserv(String name, int port) throws Exception {
        java.util.List<String> args = new java.util.ArrayList<String>();
        Properties m = settings(store);
        // Only the listen port and the agent folder differ from the shared settings.
        m.setProperty("com.sun.corba.ee.ORBServerPort", Integer.toString(port));
        m.setProperty("vbroker.agent.dir", dir.getPath());
        for (String key : m.stringPropertyNames())
            args.add("-D" + key + "=" + m.getProperty(key));
        args.add(nameserv.class.getName());
        args.add(name);
        return ClusterFailoverTest.startJVM(args.toArray(new String[0]));
    }

    /** The root context the nameserv process p serves on port, once it does (within a minute), for admin. */
    static NamingContextExt root(int port, Process p) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Until the server listens, resolving the corbaloc reference throws a SystemException,
            // which triggers a retry every 200 ms.
            try {
                return NamingContextExtHelper.narrow(admin.string_to_object("corbaloc::127.0.0.1:" + port + "/NameService"));
            } catch (org.omg.CORBA.SystemException e) {
                // A process that has exited fails the test at once with its exit code; after a
                // minute the last exception is rethrown.
                if (!p.isAlive())
                    fail("nameserv ended with " + p.exitValue());
                if (System.currentTimeMillis() > end)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        dir = Files.createTempDirectory("masterslave").toFile();
        store = new File(dir, "names.dx").getPath();
        masterPort = freePort();
        // Both ports are fixed before the master starts, since its settings include the slave's
        // port.
        slavePort = freePort();
        master = nameserv("ns1", masterPort);

        // admin makes the master's first contexts before the slave reads the store
        Properties c = new Properties();
        c.setProperty(ClusterFailoverTest.CONNECT_TIMEOUTS, "100:1000:100:500");
        admin = org.omg.CORBA.ORB.init(new String[0], c);
        // Blocks until the master answers.
        NamingContextExt root = root(masterPort, master);
        NamingContext ms = root.bind_new_context(root.to_name("ms"));
        ms.bind_new_context(root.to_name("x"));

        // the client has the context's reference and has not called it yet
        client = org.omg.CORBA.ORB.init(new String[0], c);
        // Only the stringified form crosses to client, so client has made no call on this
        // reference.
        ctx = NamingContextExtHelper.narrow(client.string_to_object(admin.object_to_string(ms)));
    }

    static NamingContextExt ctx;

    @AfterClass
    public static void stop() {
        master.destroy();
        if (slave != null)
            slave.destroy();
        admin.destroy();
        client.destroy();
    }

    @Test(timeout = 30000)
    public void clusterOfThePairSelectsAMemberAndResolvesByName() throws Exception {
        // the master alone runs yet; the cluster's reference has two profiles, which the cluster POA maps
        // back to its servant (select) and the context to the cluster (resolve)
        System.setProperty("vbroker.agent.dir", dir.getPath());
        Properties c = new Properties();
        c.setProperty("vbroker.orb.dynamicLibs", "com.mivotro.vbroker.naming.Init");
        // SVCnameroot names ns1 so that the initial references come from the master.
        c.setProperty("SVCnameroot", "ns1");
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], c);
        try {
            ExtendedNamingContextFactory factory = ExtendedNamingContextFactoryHelper.narrow(
                    orb.resolve_initial_references("VisiNamingContextFactory"));
            ClusterManager manager = factory.get_cluster_manager();
            Cluster cluster = manager.create_cluster("RoundRobin");
            // The factory and the manager serve as two arbitrary members of the cluster.
            cluster.bind(new NameComponent("f", ""), factory);
            cluster.bind(new NameComponent("m", ""), manager);
            assertNotNull(cluster.select());
            NamingContextExt root = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
            root.bind(root.to_name("rr"), cluster);
            assertNotNull(root.resolve_str("rr"));
        } finally {
            orb.destroy();
        }
    }

    @Test
    public void referencesNameMasterAndSlaveAndClientKeepsResolvingWhenMasterStops() throws Exception {
        // the slave starts while the master runs (it takes its root context in its own process)
        slave = nameserv("ns2", slavePort);
        // Blocks until the slave answers.
        root(slavePort, slave);
        IORValue ior = ((ORB) client).objectToIor(ctx);
        // Although the master made ms before the slave started, the reference has two profiles,
        // the master's first and the slave's second.
        assertEquals(2, ior.profiles.length);
        ProfileBodyValue first = (ProfileBodyValue) ior.profiles[0], second = (ProfileBodyValue) ior.profiles[1];
        assertEquals(masterPort, first.port);
        assertEquals("CONTEXT_POA_ns1", ((ServiceId) first.object_key).poa_name());
        assertEquals(slavePort, second.port);
        assertEquals("CONTEXT_POA_ns2", ((ServiceId) second.object_key).poa_name());
        // Both profiles carry the same object id, so either server's context POA maps it to the
        // same context.
        assertArrayEquals(((ServiceId) first.object_key).id(), ((ServiceId) second.object_key).id());

        master.destroy();
        // After the master exits, resolve has to reach the slave through the second profile.
        master.waitFor();
        NamingContext x = (NamingContext) ctx.resolve(ctx.to_name("x"));
        assertNotNull(x);
        // A second resolve gives the same x, so the slave returns the context the master created.
        assertTrue(ctx.resolve_str("x")._is_equivalent(x));
    }

    @Test(timeout = 30000)
    public void slaveServesAFreshClientThroughItsCorbalocWhileMasterIsDown() throws Exception {
        // the slave forwards it to the root's reference, the master's profile first
        Properties c = new Properties();
        c.setProperty(ClusterFailoverTest.CONNECT_TIMEOUTS, "100:1000:100:500");
        // A fresh ORB holds no reference made by the master, only the corbaloc address of the
        // slave.
        org.omg.CORBA.ORB fresh = org.omg.CORBA.ORB.init(new String[0], c);
        try {
            NamingContextExt root = NamingContextExtHelper.narrow(fresh.string_to_object("corbaloc::127.0.0.1:" + slavePort + "/NameService"));
            assertNotNull(root.resolve_str("ms/x"));
        } finally {
            fresh.destroy();
        }
    }

    @Test
    public void aSlavePortOutOfRangeIsRefused() {
        Properties p = new Properties();
        p.setProperty("vbroker.naming.masterHost", "127.0.0.1");
        p.setProperty("vbroker.naming.masterPort", Integer.toString(masterPort));
        p.setProperty("vbroker.naming.slaveHost", "127.0.0.1");
        // 70000 lies above the highest TCP port, 65535.
        p.setProperty("vbroker.naming.slavePort", "70000");
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], p);
        try {
            // The interceptor's constructor checks the pair's ports, and must reject this one with
            // BAD_PARAM naming the property.
            new NamingServiceLifeCycleInterceptor((ORB) orb);
            fail("slave port 70000 accepted");
        } catch (org.omg.CORBA.BAD_PARAM e) {
            assertTrue(e.getMessage(), e.getMessage().contains("vbroker.naming.slavePort"));
        } finally {
            orb.destroy();
        }
    }
}
