/*
 * Checks javax.rmi.PortableRemoteObject against this delegate with two ORBs in one JVM, both on
 * the loopback address. start creates the client ORB and then the server ORB, and every test
 * shares them. Each test exports its own HelloImpl and turns the stub into a client-side reference
 * by stringifying it. It then narrows that reference to Hello and checks calls, narrowing, and
 * unexporting, and each test unexports its object before it ends.
 */
package com.mivotro.vbroker.rmi.CORBA;

import static org.junit.Assert.*;

import com.mivotro.vbroker.rmi.CORBA.hello.Goodbye;
import com.mivotro.vbroker.rmi.CORBA.hello.Greeting;
import com.mivotro.vbroker.rmi.CORBA.hello.Hello;
import com.mivotro.vbroker.rmi.CORBA.hello.HelloImpl;
import com.mivotro.vbroker.rmi.CORBA.hello._Hello_Stub;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.util.Properties;

import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.PortableServer.POAHelper;

/**
 * javax.rmi.PortableRemoteObject with this delegate (the surefire configuration names it and
 * UtilImpl): a server ORB exports, a client ORB in the same JVM calls over IIOP on 127.0.0.1.
 */
public class PortableRemoteObjectImplTest {

    /**
     * The client and server ORBs are created once in start and destroyed in stop.
     */
    static org.omg.CORBA.ORB client;
    static org.omg.CORBA.ORB server;

    @BeforeClass
    public static void start() {
        Properties p = new Properties();
        // The server-host property makes the references written by these ORBs point at 127.0.0.1.
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        client = org.omg.CORBA.ORB.init(new String[0], p);
        // initialized last, so it is the ORB UtilImpl.orb() exports on
        server = org.omg.CORBA.ORB.init(new String[0], p);
    }

    @AfterClass
    public static void stop() {
        server.destroy();
        client.destroy();
    }

    /** Exports a new server object and hands its stub to the client ORB, narrowed to Hello. */
    static Hello exportAndConnect(HelloImpl impl) throws Exception {
        PortableRemoteObject.exportObject(impl);
        Remote stub = PortableRemoteObject.toStub(impl);
        assertTrue(stub instanceof _Hello_Stub);
        // Stringifying with the server ORB and reading the string back with the client ORB gives
        // the client its own reference, so calls go over IIOP.
        org.omg.CORBA.Object ref = client.string_to_object(server.object_to_string((org.omg.CORBA.Object) stub));
        return (Hello) PortableRemoteObject.narrow(ref, Hello.class);
    }

    @Test
    public void exportedObjectAnswersTheClientUntilUnexported() throws Exception {
        HelloImpl impl = new HelloImpl();
        Hello hello = exportAndConnect(impl);
        // Greeting("Ann", 2) repeats "hello Ann" twice, joined by ", ".
        assertEquals("hello Ann, hello Ann", hello.greet(new Greeting("Ann", 2)));
        // find_POA with false does not create the POA, so a non-null result shows that exporting
        // created vb_rmi_poa under the root POA.
        assertNotNull(POAHelper.narrow(server.resolve_initial_references("RootPOA")).find_POA("vb_rmi_poa", false));
        // a stub is its own stub
        assertSame(hello, PortableRemoteObject.toStub((Remote) hello));
        // After unexportObject, toStub must fail for this servant.
        PortableRemoteObject.unexportObject(impl);
        try {
            PortableRemoteObject.toStub(impl);
            fail("toStub of an unexported object");
        } catch (NoSuchObjectException expected) {
            assertEquals("Servant not exported.", expected.getMessage());
        }
    }

    @Test
    public void narrowRefusesWhatTheObjectIsNot() throws Exception {
        HelloImpl impl = new HelloImpl();
        Hello hello = exportAndConnect(impl);
        try {
            // The stub's ids hold only Hello's repository id, so narrowing to Goodbye raises
            // ClassCastException naming Goodbye.
            PortableRemoteObject.narrow(hello, Goodbye.class);
            fail("narrowed to an interface the object lacks");
        } catch (ClassCastException expected) {
            assertEquals("Cannot narrow to desired type: " + Goodbye.class.getName(), expected.getMessage());
        }
        try {
            // A plain Java object is not a CORBA reference at all, so this narrow fails with a
            // different message.
            PortableRemoteObject.narrow("not an object reference", Hello.class);
            fail("narrowed a plain Java object");
        } catch (ClassCastException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Can only narrow CORBA-based"));
        }
        // Narrowing null gives null rather than an exception.
        assertNull(PortableRemoteObject.narrow(null, Hello.class));
        PortableRemoteObject.unexportObject(impl);
    }

    @Test
    public void unexportedObjectCannotBeCalledOrUnexportedAgain() throws Exception {
        HelloImpl impl = new HelloImpl();
        Hello hello = exportAndConnect(impl);
        PortableRemoteObject.unexportObject(impl);
        try {
            // The call still reaches the server, and the stub maps the resulting system exception
            // to NoSuchObjectException.
            hello.greet(new Greeting("Bob", 1));
            fail("call on an unexported object");
        } catch (NoSuchObjectException expected) {
        }
        try {
            // A second unexport of the same servant also raises NoSuchObjectException.
            PortableRemoteObject.unexportObject(impl);
            fail("unexported twice");
        } catch (NoSuchObjectException expected) {
        }
    }
}
