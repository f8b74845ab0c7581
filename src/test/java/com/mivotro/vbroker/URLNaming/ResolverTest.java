/*
 * Starts one HTTP server and one ORB shared by all tests. The server's single handler stores each
 * PUT body by path in stored, answers GET from it, and notes the X-Test and VSGN headers of the
 * latest request per method. Tests call the ORB's URLNamingResolver and check the stored bytes and
 * the headers seen; some put bytes straight into stored to control what locate receives.
 * References are compared by their stringified IOR text.
 */
package com.mivotro.vbroker.URLNaming;

import static org.junit.Assert.*;

import com.mivotro.vbroker.orb.ORB;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The resolver of an ORB started with the URL naming service loader, against an HTTP server on
 * 127.0.0.1 that stores what is PUT under its path and serves it on GET (paths under /ro/ refuse
 * the PUT), and against files.
 */
public class ResolverTest {

    static ORB orb;
    static Resolver resolver;
    static HttpServer server;
    static String base;
    /**
     * Written by the server on PUT and by tests directly; keys are request paths such as /a.ior.
     */
    static final Map<String, byte[]> stored = new HashMap<String, byte[]>();
    /**
     * Keyed by method plus header name, so a GET does not overwrite what the PUT sent.
     */
    static final Map<String, String> headers = new HashMap<String, String>();

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 picks a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            synchronized (headers) {
                headers.put(method + " X-Test", exchange.getRequestHeaders().getFirst("X-Test"));
                headers.put(method + " VSGN", exchange.getRequestHeaders().getFirst("VSGN"));
            }
            byte[] body = null;
            int code;
            // Paths under /ro/ refuse writes with 403; a GET for an unknown path gets 404.
            if (method.equals("PUT") && !path.startsWith("/ro/")) {
                try (InputStream in = exchange.getRequestBody()) {
                    stored.put(path, in.readAllBytes());
                }
                code = 200;
            } else if (method.equals("GET") && stored.containsKey(path)) {
                body = stored.get(path);
                code = 200;
            } else {
                code = method.equals("PUT") ? 403 : 404;
            }
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        // dynamicLibs loads the URL naming Init class, which makes the resolver available as the
        // initial reference URLNamingResolver.
        p.setProperty("vbroker.orb.dynamicLibs", Init.class.getName());
        // Properties under vbroker.URLNaming.property. become request headers; the tests expect
        // X-Test: sent on both PUT and GET.
        p.setProperty("vbroker.URLNaming.property.X-Test", "sent");
        orb = (ORB) org.omg.CORBA.ORB.init(new String[0], p);
        resolver = (Resolver) orb.resolve_initial_references("URLNamingResolver");
    }

    @AfterClass
    public static void stop() {
        orb.destroy();
        server.stop(0);
    }

    static org.omg.CORBA.Object object(String key) {
        // A corbaloc reference to a fixed address; the key only makes references differ when their
        // text is compared.
        return orb.string_to_object("corbaloc::127.0.0.1:2809/" + key);
    }

    static String ior(org.omg.CORBA.Object obj) {
        return orb.object_to_string(obj);
    }

    @Test
    public void registersAndLocatesOverHttpAndLocatesFromAFile() throws Exception {
        // no .NET handler here: the plain resolver, and the .NET adapter serves no protocol
        assertSame(ResolverImpl.class, resolver.getClass());
        assertEquals(0, new DotnetURLIntAdapter(orb).supportedProtocols().length);

        org.omg.CORBA.Object obj = object("A");
        resolver.register_url(base + "/a.ior", obj);
        // register_url PUTs the reference's IOR string as US-ASCII text.
        assertEquals(ior(obj), new String(stored.get("/a.ior"), "US-ASCII"));
        assertEquals("sent", headers.get("PUT X-Test"));
        // A registration marks its request with VSGN set to URLNaming/register/1.0.
        assertEquals("URLNaming/register/1.0", headers.get("PUT VSGN"));
        // locate fetches the same URL by GET and turns the text back into a reference.
        assertEquals(ior(obj), ior(resolver.locate(base + "/a.ior")));
        assertEquals("sent", headers.get("GET X-Test"));

        File file = File.createTempFile("urlnaming", ".ior");
        try {
            Files.write(file.toPath(), ior(obj).getBytes("US-ASCII"));
            // A file URL can be read by locate, though it cannot be registered to.
            assertEquals(ior(obj), ior(resolver.locate(file.toURI().toURL().toString())));
        } finally {
            file.delete();
        }
    }

    @Test
    public void registerRefusesABoundUrlAndForceReplacesIt() throws Exception {
        org.omg.CORBA.Object first = object("First");
        org.omg.CORBA.Object second = object("Second");
        resolver.register_url(base + "/b.ior", first);
        try {
            // A URL that already holds a reference refuses a plain register with AlreadyExists and
            // keeps the first reference.
            resolver.register_url(base + "/b.ior", second);
            fail();
        } catch (AlreadyExists expected) {
        }
        assertEquals(ior(first), ior(resolver.locate(base + "/b.ior")));
        // force_register_url replaces the bound reference.
        resolver.force_register_url(base + "/b.ior", second);
        assertEquals(ior(second), ior(resolver.locate(base + "/b.ior")));
    }

    @Test
    public void invalidUrls() throws Exception {
        File file = File.createTempFile("urlnaming", ".ior");
        // The file is deleted so that only its file: URL is used; the refusal comes from the
        // scheme.
        file.delete();
        try {
            // only http takes a registration
            resolver.register_url(file.toURI().toURL().toString(), object("C"));
            fail();
        } catch (InvalidURL expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Only HTTP URL"));
        }
        try {
            // An unknown scheme is refused with InvalidURL.
            resolver.locate("nosuch://127.0.0.1/c.ior");
            fail();
        } catch (InvalidURL expected) {
        }
    }

    @Test
    public void missingOrRefusedIsReqFailureAndNoServerIsCommFailure() throws Exception {
        try {
            // A 404 from the server gives ReqFailure.
            resolver.locate(base + "/none.ior");
            fail();
        } catch (ReqFailure expected) {
        }
        try {
            // A 403 on a refused PUT also gives ReqFailure.
            resolver.force_register_url(base + "/ro/d.ior", object("D"));
            fail();
        } catch (ReqFailure expected) {
        }
        stored.put("/junk.ior", "not a reference".getBytes("US-ASCII"));
        try {
            resolver.locate(base + "/junk.ior");
            fail();
        } catch (ReqFailure expected) {
        }
        // Text that starts with IOR: but has a non-hex digit, or nothing after the prefix, must
        // also give ReqFailure and not some other exception.
        for (String text : new String[] { "IOR:0g", "IOR:" }) {
            stored.put("/bad.ior", text.getBytes("US-ASCII"));
            try {
                resolver.locate(base + "/bad.ior");
                fail(text);
            } catch (ReqFailure expected) {
            }
        }
        int closedPort;
        // Binds and closes a socket to learn a local port that nothing listens on, so the
        // connection is refused and locate raises CommFailure.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        try {
            resolver.locate("http://127.0.0.1:" + closedPort + "/e.ior");
            fail();
        } catch (CommFailure expected) {
        }
    }

    @Test
    public void locateReadsABodyWithoutLengthToItsEnd() throws Exception {
        String ior = ior(object("Slow"));
        // A more specific context, so HttpServer routes /slow.ior here instead of to the shared
        // handler.
        server.createContext("/slow.ior", exchange -> {
            exchange.sendResponseHeaders(200, 0);   // chunked: no Content-Length
            OutputStream out = exchange.getResponseBody();
            // Sends the first 20 characters, pauses 300 ms, then sends the rest, so a resolver
            // that stopped after its first read would get a cut-off IOR.
            out.write(ior.substring(0, 20).getBytes("US-ASCII"));
            out.flush();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            out.write(ior.substring(20).getBytes("US-ASCII"));
            out.close();
        });
        assertEquals(ior, ior(resolver.locate(base + "/slow.ior")));
    }
}
