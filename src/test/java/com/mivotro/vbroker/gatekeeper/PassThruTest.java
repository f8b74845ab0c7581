/*
 * Starts PassThruChannelFactoryServer.main in a daemon thread, configured through JVM system
 * properties, and waits for it to write its IOR file. A plain client ORB then narrows that
 * reference to a PassThruChannelFactory. A local echo server is the destination: each test obtains
 * a channel, or starts PassThruChannel.main directly, and checks that bytes sent to the listen
 * point come back unchanged. ContextWatcher, loaded into the server ORB by the initializer
 * property, records whether each incoming request carried a given service context. That lets a
 * plain client be compared with one that has ConnMultiplexORBInitializer installed. All state is
 * static and shared by the tests, set up once in start and released in stop.
 */
package com.mivotro.vbroker.gatekeeper;

import static org.junit.Assert.*;

import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.PortableInterceptor.ORBInitInfoExt;
import com.mivotro.vbroker.gatekeeper.orb.ConnMultiplexORBInitializer;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannel;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactory;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactoryHelper;
import com.mivotro.vbroker.gatekeeper.passthru.PassThruChannelFactoryServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInfo;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * PassThruChannelFactoryServer.main runs in a thread of this JVM on 127.0.0.1; the client ORBs and the
 * echo server the channels relay to are in the same JVM.
 */
public class PassThruTest {

    /** Set on the server ORB (through the JVM properties main's ORB.init reads): notes the multiplexing context. */
    public static class ContextWatcher extends LocalObject implements ORBInitializer, ServerRequestInterceptor {
        /**
         * The server ORB, captured in pre_init so that stop can shut it down. It is volatile
         * because the server thread writes it and the test thread reads it.
         */
        static volatile ORB orb;
        /**
         * Null until the first request arrives, then TRUE or FALSE for the most recent request
         * only.
         */
        static volatile Boolean lastHadContext;

        public void pre_init(ORBInitInfo info) {
            orb = new ORBInitInfoExt(info).orb();
            try {
                // A separate instance is registered as the interceptor. The checked exception from
                // registration is rethrown unchecked, because pre_init declares none.
                info.add_server_request_interceptor(new ContextWatcher());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void post_init(ORBInitInfo info) {
        }

        public void receive_request_service_contexts(ServerRequestInfo ri) {
            try {
                // BAD_PARAM from this call means the request has no service context with this id.
                ri.get_request_service_context(0x5649530C);
                lastHadContext = true;
            } catch (BAD_PARAM e) {
                lastHadContext = false;
            }
        }

        public void receive_request(ServerRequestInfo ri) {
        }

        public void send_reply(ServerRequestInfo ri) {
        }

        public void send_exception(ServerRequestInfo ri) {
        }

        public void send_other(ServerRequestInfo ri) {
        }

        public String name() {
            return "ContextWatcher";
        }

        public void destroy() {
        }
    }

    /**
     * These keys pair by index with the values array in start. The last one installs
     * ContextWatcher and takes an empty value.
     */
    static final String[] SERVER_PROPERTIES = {
        "com.sun.corba.ee.ORBServerPort", "com.sun.corba.ee.POA.ORBPersistentServerPort",
        "org.omg.CORBA.ORBServerId", "vbroker.gatekeeper.passthru.iorFile",
        "org.omg.PortableInterceptor.ORBInitializerClass." + ContextWatcher.class.getName()
    };

    static File iorFile;
    static ServerSocket echo;
    static ORB plainClient;
    static ORB multiplexClient;
    static PassThruChannelFactory factory;

    /**
     * Binding port 0 on the loopback address lets the system pick a port, which is returned after
     * the socket closes. It stays free only until something else binds it.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        echo = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        Thread echoThread = new Thread(() -> {
            try {
                // The loop ends when stop closes echo, which makes accept throw.
                while (true) {
                    Socket s = echo.accept();
                    new Thread(() -> {
                        try (Socket c = s) {
                            // Each connection copies its input back to its output until the client
                            // closes its side.
                            c.getInputStream().transferTo(c.getOutputStream());
                        } catch (IOException e) {
                        }
                    }).start();
                }
            } catch (IOException e) {
            }
        });
        echoThread.setDaemon(true);
        echoThread.start();

        iorFile = File.createTempFile("channel", ".ior");
        // Deleting the new file keeps its unique name but leaves it absent until the server writes
        // the IOR. length() is 0 for a missing file, so the wait below works either way.
        iorFile.delete();
        int port = freePort();
        // the ORB's host is the channels' host too
        System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        // Both server port properties get the same free port, the server id is 1, and the ORB
        // initializer property needs no value.
        String[] values = {"" + port, "" + port, "1", iorFile.getPath(), ""};
        for (int i = 0; i < values.length; i++) {
            System.setProperty(SERVER_PROPERTIES[i], values[i]);
        }
        Thread server = new Thread(() -> PassThruChannelFactoryServer.main(new String[0]));
        server.setDaemon(true);
        server.start();
        // Polls every 50 ms, up to 600 times, so it waits about 30 seconds at most.
        for (int i = 0; i < 600 && iorFile.length() == 0; i++) {
            Thread.sleep(50);
        }
        // The IOR file exists only after the server ORB has been initialised. Clearing the
        // properties now keeps the client ORBs below from taking the server port or
        // ContextWatcher.
        for (String key : SERVER_PROPERTIES) {
            System.clearProperty(key);
        }
        String ior = new String(Files.readAllBytes(iorFile.toPath())).trim();

        Properties props = new Properties();
        props.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        plainClient = ORB.init(new String[0], props);
        props.setProperty("org.omg.PortableInterceptor.ORBInitializerClass."
                          + ConnMultiplexORBInitializer.class.getName(), "");
        // The same properties plus ConnMultiplexORBInitializer, so the only difference between the
        // two clients is that initializer.
        multiplexClient = ORB.init(new String[0], props);
        factory = PassThruChannelFactoryHelper.narrow(plainClient.string_to_object(ior));
    }

    @AfterClass
    public static void stop() throws Exception {
        // The host property has stayed set for the whole run and is cleared only here.
        System.clearProperty("com.sun.corba.ee.ORBServerHost");
        plainClient.destroy();
        multiplexClient.destroy();
        if (ContextWatcher.orb != null) {
            // shutdown(true) waits for pending requests to finish before destroy.
            ContextWatcher.orb.shutdown(true);
            ContextWatcher.orb.destroy();
        }
        echo.close();
        iorFile.delete();
    }

    static void assertEchoed(String host, int port) throws IOException {
        try (Socket s = new Socket(host, port)) {
            s.setSoTimeout(10000);
            s.getOutputStream().write("ping through the channel".getBytes());
            // 24 is the byte length of "ping through the channel".
            byte[] got = new byte[24];
            InputStream in = s.getInputStream();
            // TCP may deliver the echo in pieces, so reads repeat until all 24 bytes arrive. A
            // non-positive read means the relay closed first.
            for (int n = 0; n < got.length; ) {
                int len = in.read(got, n, got.length - n);
                assertTrue("relay closed early", len > 0);
                n += len;
            }
            assertEquals("ping through the channel", new String(got));
        }
    }

    static ListenPoint local(int port) {
        // ListenPoint holds the port as a short, so ports above 32767 become negative; for
        // example, 50000 is stored as -15536. Callers undo this with & 0xFFFF.
        return new ListenPoint("127.0.0.1", (short) port);
    }

    @Test
    public void factoryCreatesAChannelThatRelaysToTheDestination() throws Exception {
        ListenPoint source = factory.create(local(echo.getLocalPort()), 0);
        assertEquals("127.0.0.1", source.host);
        // Masking the port brings it back to the unsigned range before connecting.
        assertEchoed(source.host, source.port & 0xFFFF);
    }

    @Test
    public void standaloneChannelRelaysALocalPort() throws Exception {
        int listenPort = freePort();
        // Called with the destination port first and the port to listen on second. It must return
        // before assertEchoed can connect.
        PassThruChannel.main(new String[] {"" + echo.getLocalPort(), "" + listenPort});
        assertEchoed("127.0.0.1", listenPort);
    }

    @Test
    public void multiplexInterceptorAddsItsContextToRequests() throws Exception {
        // The reference is turned into a string with the plain ORB and read back through
        // multiplexClient, so the second create goes through the multiplex ORB's interceptors.
        String ior = plainClient.object_to_string(factory);
        factory.create(local(echo.getLocalPort()), 0);
        // A call through the plain client must arrive without the context.
        assertEquals(Boolean.FALSE, ContextWatcher.lastHadContext);
        PassThruChannelFactoryHelper.narrow(multiplexClient.string_to_object(ior))
            .create(local(echo.getLocalPort()), 0);
        assertEquals(Boolean.TRUE, ContextWatcher.lastHadContext);
    }

    @Test
    public void channelToARefusingDestinationDropsTheConnection() throws Exception {
        // Nothing listens on the freshly freed port, so the channel's connection to it is refused.
        ListenPoint source = factory.create(local(freePort()), 0);
        try (Socket s = new Socket(source.host, source.port & 0xFFFF)) {
            s.setSoTimeout(10000);
            try {
                s.getOutputStream().write(1);
                // The client then sees end of stream, or a reset that the catch below accepts.
                assertEquals(-1, s.getInputStream().read());
            } catch (SocketException reset) {
                // dropped with a reset (the channel closes with linger 0)
            }
        }
    }
}
