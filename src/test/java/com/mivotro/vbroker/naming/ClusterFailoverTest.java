package com.mivotro.vbroker.naming;

import static org.junit.Assert.*;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryHelper;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.orb.ORB;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Cluster fail-over: a naming server (also serving member "b"), a server of member "a" and a
 * client with vbroker.naming.enableClusterFailover, each an ORB on 127.0.0.1 in this JVM.
 */
public class ClusterFailoverTest {

    /** The servant of Echo: name() answers its name. */
    static class EchoServant extends Servant implements InvokeHandler {
        private final String _name;

        EchoServant(String name) {
            _name = name;
        }

        /**
         * Reports Echo.ID as the only interface, which becomes the type id of references made from
         * this servant; memberOfATypeTheServerHasNoStubForGetsTheComponent overrides it to get a
         * type with no stub.
         */
        public String[] _all_interfaces(POA poa, byte[] id) {
            return new String[] { Echo.ID };
        }

        /**
         * Answers every operation, not only name(), with a reply holding _name as a string;
         * neither the method name nor the arguments in the stream are read.
         */
        public OutputStream _invoke(String method, InputStream in, ResponseHandler rh) {
            OutputStream out = rh.createReply();
            out.write_string(_name);
            return out;
        }
    }

    /** How long the host ORB tries to connect before a member counts as stopped (README). */
    static final String CONNECT_TIMEOUTS = "com.sun.corba.ee.transport.ORBTCPConnectTimeouts";

    /**
     * Shared by the setup and every test: server is the naming server that also serves member b,
     * and client is the ORB with failover turned on.
     */
    static org.omg.CORBA.ORB server, client;
    /** The server of member "a": a JVM of its own (main below), so that it can stop. */
    static Process memberA;

    /** Serves an Echo named args[0] on 127.0.0.1 and prints its IOR. */
    public static void main(String[] args) throws Exception {
        org.omg.CORBA.ORB orb = serverORB(new Properties());
        POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        // The parent reads the IOR as the first line of output, so nothing may be printed before
        // it; the flush sends it through the pipe before run() blocks.
        System.out.println(orb.object_to_string(poa.servant_to_reference(new EchoServant(args[0]))));
        System.out.flush();
        // Blocks serving requests until the parent destroys the process.
        orb.run();
    }

    /** Starts this class's main in a JVM with the ORB properties of this one. */
    static Process startJVM(String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<String>();
        // Uses the launcher of the running JVM and the same class path, so the child loads this
        // test class and the same ORB classes.
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        // Passes on the ORB implementation class properties so that ORB.init in the child picks
        // the same ORB as this JVM.
        for (String p : new String[] { "org.omg.CORBA.ORBClass", "org.omg.CORBA.ORBSingletonClass",
                                       "org.glassfish.gmbal.no.multipleUpperBoundsException" })
            cmd.add("-D" + p + "=" + System.getProperty(p));
        cmd.addAll(java.util.Arrays.asList(args));
        // Standard error is inherited so the child's errors show in the test output, while
        // standard output stays a pipe for firstLine.
        return new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    static String firstLine(Process p) throws Exception {
        // Blocks until the child prints a line or closes its output, and returns null if the child
        // ends first; the reader is left open.
        return new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream())).readLine();
    }
    static NamingContextExt root;
    static Cluster cluster;

    static org.omg.CORBA.ORB serverORB(Properties p) throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed at once so the
        // ORB can listen on that number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        p.setProperty("com.sun.corba.ee.ORBServerPort", Integer.toString(port));
        p.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", Integer.toString(port));
        p.setProperty("org.omg.CORBA.ORBServerId", "1");
        p.setProperty(CONNECT_TIMEOUTS, "100:1000:100:500");
        return org.omg.CORBA.ORB.init(new String[0], p);
    }

    static Echo echo(String ior) throws Exception {
        // Converts through the client ORB, so calls on the result go out from the client with its
        // failover setting.
        org.omg.CORBA.Object obj = client.string_to_object(ior);
        _EchoStub stub = new _EchoStub();
        // Hands the delegate of the plain object to a _EchoStub, so the reference is typed as Echo
        // without a narrow and the stub still uses the object's IOR.
        stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
        return stub;
    }

    @BeforeClass
    public static void start() throws Exception {
        // A new temporary agent directory for each run, set as a system property before any ORB is
        // created.
        File agent = Files.createTempDirectory("agent").toFile();
        System.setProperty("vbroker.agent.dir", agent.getPath());
        server = serverORB(new Properties());
        // Registers the naming factory on the server under FailoverNS, the same name the client
        // gives as SVCnameroot below; the builder is not kept.
        FactoryBuilder builder = new FactoryBuilder(new String[] { "FailoverNS" }, server);
        // Starts member a in its own JVM; its IOR is read when the cluster is bound below.
        memberA = startJVM(ClusterFailoverTest.class.getName(), "A");

        Properties c = new Properties();
        c.setProperty("vbroker.orb.dynamicLibs", "com.mivotro.vbroker.naming.Init");
        c.setProperty("SVCnameroot", "FailoverNS");
        // Turns on the client-side failover that nextCallGoesToAnotherMemberWhenOneStops depends
        // on.
        c.setProperty("vbroker.naming.enableClusterFailover", "true");
        c.setProperty(CONNECT_TIMEOUTS, "100:1000:100:500");
        client = org.omg.CORBA.ORB.init(new String[0], c);
        root = NamingContextExtHelper.narrow(client.resolve_initial_references("NameService"));

        ExtendedNamingContextFactory factory = ExtendedNamingContextFactoryHelper.narrow(
                client.resolve_initial_references("VisiNamingContextFactory"));
        // A round-robin cluster hands out its members in turn, which the failover test uses to
        // reach member a.
        cluster = factory.get_cluster_manager().create_cluster("RoundRobin");
        // firstLine blocks until the child has printed its IOR, so member a is already serving
        // when it is bound.
        cluster.bind(new NameComponent("a", ""), echo(firstLine(memberA)));
        POA poa = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        // Activating the server's POA manager lets member b, which the naming server's own ORB
        // serves, take requests.
        poa.the_POAManager().activate();
        cluster.bind(new NameComponent("b", ""), echo(server.object_to_string(poa.servant_to_reference(new EchoServant("B")))));
        // Binds the cluster itself under svc; the tests show that resolving svc yields one of its
        // members.
        root.bind(root.to_name("svc"), cluster);
    }

    @AfterClass
    public static void stop() {
        // Process.destroy has no effect if the failover test has already ended member a.
        client.destroy();
        server.destroy();
        memberA.destroy();
    }

    /** The cluster component of a reference resolved through the cluster, read from its IOR. */
    static ComponentValue clusterComponent(org.omg.CORBA.Object obj) {
        // Reads the IOR on the client ORB's side; a null result means that no profile carries the
        // tag.
        IORValue ior = ((ORB) client).objectToIor(obj);
        // Scans every profile and returns the first component with the tag; every profile must be
        // a ProfileBodyValue or the cast fails.
        for (int i = 0; i < ior.profiles.length; i++) {
            ComponentValue[] components = ((ProfileBodyValue) ior.profiles[i]).components;
            for (int j = 0; j < components.length; j++)
                if (components[j].tag() == 0x56495301)
                    return components[j];
        }
        return null;
    }

    @Test
    public void referenceFromClusterCarriesComponentThatReadsBack() throws Exception {
        Echo e = (Echo) root.resolve_str("svc");
        ComponentValue component = clusterComponent(e);
        assertTrue(component instanceof ComponentImpl);
        // The component holds text of the form IOR:<hex>/<member>, where the member is a or b,
        // whichever the reference was resolved to.
        String text = ((ComponentImpl) component).ior();
        // A stringified IOR is hexadecimal after IOR:, so the first '/' is where the cluster's IOR
        // ends and the member name begins.
        assertTrue(text, text.startsWith("IOR:") && (text.endsWith("/a") || text.endsWith("/b")));
        // the cluster before the '/' is the one the name is bound to
        assertTrue(client.string_to_object(text.substring(0, text.indexOf('/')))._is_equivalent(cluster));

        // written out and read back (stringified), the IOR keeps the component's bytes
        ORB orb = (ORB) client;
        // Goes from reference to IOR, to string and back to IOR, then compares the raw
        // component_data, decoded with the platform charset, with the text read before.
        IORValue back = orb.string_to_ior(orb.ior_to_string(orb.objectToIor(e)));
        assertEquals(text, new String(clusterComponent(orb.iorToObject(back)).toTaggedComponent().component_data));
    }

    @Test
    public void nextCallGoesToAnotherMemberWhenOneStops() throws Exception {
        // the member the reference is bound to is the one its cluster component names
        Echo e = (Echo) root.resolve_str("svc");
        // With two members handed out in turn, a first resolve that named b is followed by one
        // naming a; the assertion below checks that this holds.
        if (!((ComponentImpl) clusterComponent(e)).ior().endsWith("/a"))
            e = (Echo) root.resolve_str("svc");
        assertTrue(((ComponentImpl) clusterComponent(e)).ior().endsWith("/a"));
        // waitFor makes sure the child has ended before the call, so the call cannot still reach
        // member a.
        memberA.destroy();
        memberA.waitFor();
        // The reference still names member a, so the client must send the call on to b; the second
        // call checks that it stays there.
        assertEquals("B", e.name());
        assertEquals("B", e.name());
    }

    @Test
    public void memberOfATypeTheServerHasNoStubForGetsTheComponent() throws Exception {
        POA poa = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        // A servant whose only interface id is one the server has no stub for, served from the
        // naming server's root POA.
        org.omg.CORBA.Object member = poa.servant_to_reference(new EchoServant("U") {
            public String[] _all_interfaces(POA poa, byte[] id) {
                return new String[] { "IDL:mivotro.test/Unknown:1.0" };
            }
        });
        Cluster unknown = ExtendedNamingContextFactoryHelper.narrow(client.resolve_initial_references("VisiNamingContextFactory"))
            .get_cluster_manager().create_cluster("RoundRobin");
        // Bound through a reference converted on the client ORB, as the other members are.
        unknown.bind(new NameComponent("u", ""), client.string_to_object(server.object_to_string(member)));
        // The member resolved from the cluster still gets the cluster component despite its
        // unknown type.
        assertNotNull(clusterComponent(unknown.resolve(new NameComponent("u", ""))));
    }

    /**
     * Fails after 60 seconds if the call hangs instead of ending.
     */
    @Test(timeout = 60000)
    public void callOnReferenceWhoseProfilesAreAllDownEnds() throws Exception {
        // Builds two IIOP profiles, each on a port that had a listener only while the ServerSocket
        // below was open.
        com.mivotro.vbroker.IOP.TaggedProfile[] profiles = new com.mivotro.vbroker.IOP.TaggedProfile[2];
        for (int i = 0; i < profiles.length; i++) {
            ProfileBodyValue profile = new ProfileBodyValue();
            profile.host = "127.0.0.1";
            try (ServerSocket closed = new ServerSocket(0)) {
                profile.port = closed.getLocalPort();
            }
            profile.object_key = com.mivotro.vbroker.orb.ObjectKey.create(client, "dead".getBytes());
            profiles[i] = profile.toTaggedProfile();
        }
        ORB orb = (ORB) client;
        // The IOR is made by hand with Echo's type id, stringified, and wrapped by echo on the
        // client ORB.
        Echo e = echo(orb.ior_to_string(new com.mivotro.vbroker.IOP.IORValueImpl(orb, new com.mivotro.vbroker.IOP.IOR(Echo.ID, profiles))));
        long start = System.currentTimeMillis();
        try {
            e.name();
            fail();
        } catch (org.omg.CORBA.COMM_FAILURE | org.omg.CORBA.TRANSIENT expected) {
            // Either failure type is accepted, but it must arrive within 10 seconds under the
            // client's short connect timeouts.
            assertTrue(System.currentTimeMillis() - start < 10000);
        }
    }
}
