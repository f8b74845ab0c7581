package com.mivotro.vbroker.naming;

import static org.junit.Assert.*;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryHelper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.schema.Schema;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * A naming server with vbroker.naming.backingStoreType=JNDI over an in-memory LDAP directory, both
 * on 127.0.0.1 in this JVM, and a client ORB reaching the root by corbaloc.
 */
public class JNDIStoreTest {

    /**
     * Base DN of the directory and the last part of the JNDI provider URL.
     */
    static final String BASE = "o=vbroker";

    static InMemoryDirectoryServer directory;
    /**
     * The server's current IIOP port; root() reads it so that its references follow a restart.
     */
    static int port;
    static org.omg.CORBA.ORB server;
    static org.omg.CORBA.ORB client;

    /** The directory of a Netscape-style server: its schema already holds nsValueInt. */
    @BeforeClass
    public static void start() throws Exception {
        // A new temporary agent directory for each run, set before any ORB is created.
        System.setProperty("vbroker.agent.dir", Files.createTempDirectory("agent").toFile().getPath());
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), 0, null));
        // The bind DN and password the server logs in with; they match loginName and loginPwd in
        // serverProperties.
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        // The default standard schema plus one integer attribute, nsValueInt, which the entry
        // cn=version uses.
        Entry schema = Schema.getDefaultStandardSchema().getSchemaEntry().duplicate();
        schema.addAttribute("attributeTypes", "( 1.3.6.1.4.1.32473.1.9.1 NAME 'nsValueInt' "
                + "EQUALITY integerMatch SYNTAX 1.3.6.1.4.1.1466.115.121.1.27 )");
        config.setSchema(new Schema(schema));
        directory = new InMemoryDirectoryServer(config);
        directory.startListening();
        // The directory starts empty, so the base entry is added before the server writes below
        // it.
        directory.add("dn: " + BASE, "objectClass: top", "objectClass: organization", "o: vbroker");
        startServer();
        client = org.omg.CORBA.ORB.init(new String[0], new Properties());
    }

    /** Each start takes a new port: the ORB keeps its listener after destroy(). */
    static void startServer() throws Exception {
        port = freePort();
        // The server takes this port for IIOP and the directory's listen port for JNDI.
        server = org.omg.CORBA.ORB.init(new String[0], serverProperties(port, directory.getListenPort()));
        // Building the factory opens the JNDI store and throws CannotStartException if the
        // directory cannot be reached; the root context is then registered as NameService for the
        // corbaloc key that root() uses.
        FactoryBuilder builder = new FactoryBuilder(null, server);
        ((com.sun.corba.ee.spi.orb.ORB) server).register_initial_reference("NameService",
                builder.getExtFactory().root_context());
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            // The port is free at this moment only; the socket is closed before the number is
            // used.
            return s.getLocalPort();
        }
    }

    static Properties serverProperties(int port, int ldapPort) {
        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        p.setProperty("com.sun.corba.ee.ORBServerPort", Integer.toString(port));
        p.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", Integer.toString(port));
        p.setProperty("org.omg.CORBA.ORBServerId", "1");
        p.setProperty("vbroker.naming.backingStoreType", "JNDI");
        // JNDI uses the standard LDAP context factory with simple authentication under the base
        // DN.
        p.setProperty("vbroker.naming.jndiInitialFactory", "com.sun.jndi.ldap.LdapCtxFactory");
        p.setProperty("vbroker.naming.jndiProviderURL", "ldap://127.0.0.1:" + ldapPort + "/" + BASE);
        p.setProperty("vbroker.naming.jndiAuthentication", "simple");
        p.setProperty("vbroker.naming.loginName", "cn=Directory Manager");
        p.setProperty("vbroker.naming.loginPwd", "secret");
        // The admin password that the tests pass to remove_stale_contexts and list_all_roots.
        p.setProperty("vbroker.naming.adminPwd", "secret");
        return p;
    }

    @AfterClass
    public static void stop() {
        client.destroy();
        server.destroy();
        // true also closes the connections that are still open.
        directory.shutDown(true);
    }

    static NamingContextExt root() {
        // Builds a new reference on each call from the current port, so after a restart it reaches
        // the running server.
        return NamingContextExtHelper.narrow(client.string_to_object("corbaloc::127.0.0.1:" + port + "/NameService"));
    }

    static NameComponent[] name(String s) throws Exception {
        return root().to_name(s);
    }

    /**
     * Members are served by the server ORB and converted for the client; after a restart they are
     * only compared with _is_equivalent.
     */
    static org.omg.CORBA.Object member() throws Exception {
        POA poa = POAHelper.narrow(server.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        return client.string_to_object(server.object_to_string(poa.servant_to_reference(new NamingServiceTest.Member())));
    }

    static int definitions(String attribute, String name) throws Exception {
        int n = 0;
        // Counts the definitions whose text names the given type; a count above 1 would mean a
        // definition was added twice.
        for (String def : directory.getSchema().getSchemaEntry().getAttributeValues(attribute))
            if (def.contains("NAME '" + name + "'"))
                n++;
        return n;
    }

    @Test
    public void schemaOnceThenBindResolveListUnbindAndRestart() throws Exception {
        // After the first start the naming schema is written once and the version entry holds 2.
        assertEquals(1, definitions("objectClasses", "namingObject"));
        assertEquals(1, definitions("objectClasses", "nsValueItem"));
        for (String a : JNDISchema.attrNames)
            assertEquals(a, 1, definitions("attributeTypes", a));
        assertEquals("2", directory.getEntry("cn=version," + BASE).getAttributeValue("nsValueInt"));

        NamingContextExt root = root();
        org.omg.CORBA.Object obj = member();
        root.bind(name("job.obj"), obj);
        NamingContext sub = root.bind_new_context(name("job.ctx"));
        sub.bind(name("leaf"), obj);
        sub.bind(name("other.k"), obj);
        assertTrue(root.resolve_str("job.ctx/leaf")._is_equivalent(obj));
        assertTrue(root.resolve_str("job.ctx/other.k")._is_equivalent(obj));

        BindingListHolder bl = new BindingListHolder();
        sub.list(10, bl, new BindingIteratorHolder());
        Set<String> names = new HashSet<String>();
        // Gives id.kind for each binding: leaf has an empty kind and gives leaf., while other.k
        // gives other.k.
        for (Binding b : bl.value)
            names.add(b.binding_name[0].id + "." + b.binding_name[0].kind);
        assertEquals(new HashSet<String>(java.util.Arrays.asList("leaf.", "other.k")), names);

        sub.unbind(name("leaf"));
        try {
            sub.resolve(name("leaf"));
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.missing_node, e.why);
        }

        // a new server process over the same directory: schema kept as it was, bindings still there
        server.destroy();
        // Same directory, new server: the schema counts stay at 1 and the stored bindings still
        // resolve.
        startServer();
        assertEquals(1, definitions("objectClasses", "namingObject"));
        assertEquals(1, definitions("attributeTypes", "corbaIor"));
        assertTrue(root().resolve_str("job.obj")._is_equivalent(obj));
        NamingContextExt again = NamingContextExtHelper.narrow(root().resolve_str("job.ctx"));
        assertTrue(again.resolve_str("other.k")._is_equivalent(obj));
    }

    /** A directory left by a version 1 store: the schema is there, bindings without a kind have namekind "". */
    @Test
    public void schemaAlreadyPresentUpgradesVersionOneBindings() throws Exception {
        org.omg.CORBA.Object obj = member();
        String ns = "binding=NameSpaceRoot,cn=NameSpace," + BASE;
        // An object binding under the namespace root with an empty namekind, written straight into
        // the directory.
        directory.add("dn: binding=old900," + ns, "objectClass: namingObject", "nameid: old", "namekind:",
                "binding: old900", "parentctxindex: 2", "ctxtype: 0", "deleted: 0",
                "corbaIor: " + server.object_to_string(obj));
        // Setting the version back to 1 makes the next start read the directory as a version 1
        // store.
        directory.modify("dn: cn=version," + BASE, "changetype: modify", "replace: nsValueInt", "nsValueInt: 1");

        server.destroy();
        startServer();
        // The start raises the version to 2 and replaces binding old900 with oldVisiNamingNULL900,
        // whose namekind is VisiNamingNULL.
        assertEquals("2", directory.getEntry("cn=version," + BASE).getAttributeValue("nsValueInt"));
        assertEquals(1, definitions("objectClasses", "nsValueItem"));
        assertNull(directory.getEntry("binding=old900," + ns));
        assertEquals("VisiNamingNULL", directory.getEntry("binding=oldVisiNamingNULL900," + ns).getAttributeValue("namekind"));
        // The upgraded binding still resolves under the name old.
        assertTrue(root().resolve_str("old")._is_equivalent(obj));
    }

    /** A directory that cannot be reached stops the start, as a store that cannot open does. */
    @Test
    public void unreachableDirectoryStopsTheStart() throws Exception {
        // Calls freePort() twice, giving a server port and a directory port with no listener.
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], serverProperties(freePort(), freePort()));
        try {
            new FactoryBuilder(null, orb);
            fail();
        } catch (CannotStartException expected) {
        } finally {
            // The ORB is destroyed whether or not the start failed.
            orb.destroy();
        }
    }

    /** A directory whose schema has no nsValueInt refuses the entry cn=version: create says so. */
    @Test
    public void schemaTheDirectoryRefusesIsReported() throws Exception {
        // A directory with only the default schema, in which nsValueInt is unknown.
        InMemoryDirectoryServer plain = new InMemoryDirectoryServer(new InMemoryDirectoryServerConfig(BASE));
        plain.startListening();
        plain.add("dn: " + BASE, "objectClass: top", "objectClass: organization", "o: vbroker");
        // An anonymous JNDI connection to that directory, without the server's credentials.
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + plain.getListenPort() + "/" + BASE);
        try {
            // create must fail with a NamingException rather than go on without cn=version.
            new JNDISchema().create(new InitialDirContext(env));
            fail();
        } catch (NamingException expected) {
        } finally {
            plain.shutDown(true);
        }
    }

    /** Without the counter entry no context index is handed out (it was 0, every time). */
    @Test
    public void noContextWithoutTheCounter() throws Exception {
        String counter = "cn=counter,cn=lookup," + BASE;
        // The counter entry is saved before the delete and put back in finally, since later tests
        // need it to create contexts.
        Entry saved = directory.getEntry(counter);
        directory.delete(counter);
        try {
            // The factory comes in-process from the server ORB's initial references; without the
            // counter create_context returns null.
            assertNull(ExtendedNamingContextFactoryHelper.narrow(
                    server.resolve_initial_references("ExtendedFactory")).create_context());
        } finally {
            directory.add(saved);
        }
    }

    /** A binding of a context flagged deleted=1 is moved once, to a new binding no longer flagged. */
    @Test
    public void cleanupMovesAFlaggedContextBindingOnce() throws Exception {
        String ns = "binding=NameSpaceRoot,cn=NameSpace," + BASE;
        // A context binding under the namespace root that is flagged deleted=1.
        directory.add("dn: binding=lost901," + ns, "objectClass: namingObject", "nameid: lost", "namekind: VisiNamingNULL",
                "binding: lost901", "parentctxindex: 2", "ctxtype: 3", "deleted: 1");
        ExtendedNamingContextFactory factory = ExtendedNamingContextFactoryHelper.narrow(
                server.resolve_initial_references("ExtendedFactory"));
        factory.remove_stale_contexts("secret");
        // Found by its binding attribute: the entry that was moved holds deleted 0.
        Entry moved = directory.searchForEntry(ns, SearchScope.ONE, "(binding=lost901)");
        assertEquals("0", moved.getAttributeValue("deleted"));
        // A second cleanup leaves the same DN, so the binding was not moved again.
        factory.remove_stale_contexts("secret");
        assertEquals(moved.getDN(), directory.searchForEntry(ns, SearchScope.ONE, "(binding=lost901)").getDN());
    }

    /** Of a chain of contexts, each bound in the next one made, only the last is a root. */
    @Test
    public void listAllRootsReportsTheHeadOfAChainOnly() throws Exception {
        ExtendedNamingContextFactory factory = ExtendedNamingContextFactoryHelper.narrow(
                server.resolve_initial_references("ExtendedFactory"));
        NamingContext[] chain = new NamingContext[6];
        for (int i = 0; i < chain.length; i++)
            chain[i] = factory.create_context();
        // chain[i] holds chain[i-1] as below, so every context but chain[5] is bound in another
        // one.
        for (int i = 1; i < chain.length; i++)
            chain[i].bind_context(name("below"), chain[i - 1]);
        int heads = 0;
        // Each listed root found in the chain must be its last element, and exactly one such root
        // must be found.
        for (NamingContext r : factory.list_all_roots("secret"))
            for (int i = 0; i < chain.length; i++)
                if (r._is_equivalent(chain[i])) {
                    assertEquals(chain.length - 1, i);
                    heads++;
                }
        assertEquals(1, heads);
    }

    @Test
    public void missingNamesAndDestroyedContextsAreNotFound() throws Exception {
        NamingContextExt root = root();
        try {
            root.resolve_str("none/below");
            fail();
        } catch (NotFound e) {
            assertEquals(NotFoundReason.missing_node, e.why);
            // Neither component could be resolved, so both are returned in rest_of_name.
            assertEquals(2, e.rest_of_name.length);
        }
        NamingContext gone = root.new_context();
        // A call on the destroyed context raises OBJECT_NOT_EXIST rather than NotFound.
        gone.destroy();
        try {
            gone.resolve(name("x"));
            fail();
        } catch (OBJECT_NOT_EXIST expected) {
        }
    }

    /** The binding of a cluster and the cluster's own entry carry the same ctxindex. */
    @Test
    public void clusterInTheDirectoryResolvesItsMembersInTurn() throws Exception {
        ExtendedNamingContextFactory factory = ExtendedNamingContextFactoryHelper.narrow(
                server.resolve_initial_references("ExtendedFactory"));
        Cluster cluster = factory.get_cluster_manager().create_cluster("RoundRobin");
        org.omg.CORBA.Object[] members = { member(), member() };
        for (int i = 0; i < members.length; i++)
            cluster.bind(new NameComponent("m" + i, ""), members[i]);
        root().bind(name("rr"), cluster);

        // Two resolves in a row must give two different members of the round-robin cluster.
        org.omg.CORBA.Object first = root().resolve(name("rr"));
        org.omg.CORBA.Object second = root().resolve(name("rr"));
        assertTrue(first._is_equivalent(members[0]) || first._is_equivalent(members[1]));
        assertTrue(second._is_equivalent(members[0]) || second._is_equivalent(members[1]));
        assertFalse(first._is_equivalent(second));
    }
}
