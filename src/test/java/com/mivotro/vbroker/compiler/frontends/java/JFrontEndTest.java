package com.mivotro.vbroker.compiler.frontends.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.frontends.idl.IdlFeOptions;
import com.mivotro.vbroker.compiler.preprocessor.IDLppOptions;
import com.mivotro.vbroker.compiler.tools.tool;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.PrintER;
import com.mivotro.vbroker.compiler.util.SerialBufferWriter;
import com.mivotro.vbroker.compiler.util.StringBufferWriter;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.rmi.Remote;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.stream.Collectors;
import javax.rmi.PortableRemoteObject;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * java2XXX stops at its licence check (the stand-in always refuses), so these tests do what its
 * constructor does after the check: parse the options, run JFrontEnd over the classes into the
 * back end's repository, then construct the back end on that repository.
 */
public class JFrontEndTest {
    private static final String IDL_BACKEND = "com.mivotro.vbroker.compiler.backends.idl.IdlBackend";
    private static final String JAVA_BACKEND = "com.mivotro.vbroker.compiler.backends.java.JavaBackend";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ErrorReporter er;

    private void java2XXX(String backend, String[] args, BufferWriter bw, String... classes) throws Exception {
        Class bC = Class.forName(backend);
        RepositoryNode repository = ((NodeFactory) bC.getMethod("makeNodeFactory", ErrorReporter.class)
                .invoke(null, er))._repository;
        IDLppOptions preproOptions = new IDLppOptions(er);
        JavaFeOptions javaFeOptions = new JavaFeOptions(er);
        boolean[] eu = new boolean[] { false, false };
        String[] ae = new IdlFeOptions(er).parse(preproOptions.parse(args, eu), eu);
        ae = repository._options.parse(javaFeOptions.parse(ae, eu), eu);
        preproOptions.checkForUnusedFlags(ae, eu);
        repository.updateOptionsDependencies();
        assertEquals(false, eu[1]);

        JFrontEnd frontEnd = new JFrontEnd("java2idl", "reverse mapped from Java", null, javaFeOptions);
        frontEnd.root(repository);
        frontEnd.parse(new Vector(Arrays.asList(classes)));
        assertEquals(0, er.getSummary());
        tool.construct(bC, bC.getName(), new Object[] { repository, bw, "reverse mapped from Java", null }, er);
        assertEquals(0, er._numErrors);
    }

    private String java2idl(String cls) throws Exception {
        er = new PrintER("com.mivotro.vbroker.compiler.Messages");
        StringBufferWriter out = new StringBufferWriter(er);
        java2XXX(IDL_BACKEND, new String[0], out, cls);
        return out.toString();
    }

    @Test
    public void remoteInterfaceToIdl() throws Exception {
        String idl = java2idl("jfetest.Account");
        assertTrue(idl, idl.contains("module jfetest {"));
        assertTrue(idl, idl.contains("interface Account {"));
        assertTrue(idl, idl.contains("float balance (in ::CORBA::WStringValue arg0,"));
        assertTrue(idl, idl.contains("in ::org::omg::boxedRMI::seq1_long arg1,"));
        assertTrue(idl, idl.contains("in ::jfetest::Money arg2)"));
        assertTrue(idl, idl.contains("raises (::jfetest::NoFundsEx);"));
        assertTrue(idl, idl.contains("void deposit (in long arg0);"));
        assertTrue(idl, idl.contains("const long LIMIT = 100;"));
        assertTrue(idl, idl.contains("#pragma ID Account \"RMI:jfetest.Account:0000000000000000\""));
        // String is the box ::CORBA::WStringValue; an int[] the box of a sequence in boxedRMI
        assertTrue(idl, idl.contains("valuetype WStringValue wstring;"));
        assertTrue(idl, idl.contains("valuetype seq1_long sequence< long >;"));
        assertTrue(idl, idl.contains("typedef any Serializable;"));
        // the value class with its public and private state, the exception around the Java one
        assertTrue(idl, idl.contains("valuetype Money  {"));
        assertTrue(idl, idl.contains("public  long cents;"));
        assertTrue(idl, idl.contains("private ::CORBA::WStringValue currency;"));
        assertTrue(idl, idl.contains("exception NoFundsEx {"));
        assertTrue(idl, idl.contains("::jfetest::NoFundsException value;"));
        assertTrue(idl, idl.contains("valuetype NoFundsException : ::java::lang::_Exception {"));
    }

    /** java2iiop of cls into the folder "gen". */
    private File java2iiop(String cls) throws Exception {
        er = new PrintER("com.mivotro.vbroker.compiler.Messages");
        File out = tmp.newFolder("gen");
        // -no_bind leaves out the bind() helpers (com.mivotro.vbroker.CORBA.ORB.bind); the output compiles with them too
        java2XXX(JAVA_BACKEND, new String[] { "-no_bind", "-root_dir", out.getPath() }, new SerialBufferWriter(er),
                cls);
        return out;
    }

    /** Compiles the sources under out into the folder "classes", which it returns. */
    private File compile(File out) throws Exception {
        File classes = tmp.newFolder("classes");
        Vector<String> args = new Vector<>(Arrays.asList("-d", classes.getPath(), "-nowarn",
                "-cp", System.getProperty("java.class.path")));
        for (File f : Files.walk(out.toPath()).map(p -> p.toFile()).filter(f -> f.getName().endsWith(".java"))
                .collect(Collectors.toList())) {
            args.add(f.getPath());
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        return classes;
    }

    @Test
    public void remoteInterfaceToJavaStubsThatCompile() throws Exception {
        File out = java2iiop("jfetest.Account");
        // the stub and the tie (skeleton) of the remote interface, named as RMI over IIOP names them
        assertTrue(new File(out, "jfetest/_Account_Stub.java").exists());
        assertTrue(new File(out, "jfetest/_Account_Tie.java").exists());
        compile(out);
    }

    @Test
    public void booleanIsXPropertyToJava() throws Exception {
        File out = java2iiop("jfetest.Echo");
        // the attribute open keeps its Java getter isOpen; the files after it get written too
        assertTrue(new String(Files.readAllBytes(new File(out, "jfetest/_Echo_Stub.java").toPath()))
                .contains("public boolean isOpen ()"));
        assertTrue(new File(out, "jfetest/_Echo_Tie.java").exists());
    }

    @Test
    public void overloadWithArrayParameterKeepsTheBoxedRMIPath() throws Exception {
        String idl = java2idl("jfetest.Echo");
        assertTrue(idl, idl.contains("long store__org_omg_boxedRMI_seq1_long_long (in ::org::omg::boxedRMI::seq1_long_long arg0);"));
    }

    @Test
    public void methodNamedLikeItsInterfaceGetsAnUnderscore() throws Exception {
        String idl = java2idl("jfetest.Echo");
        assertTrue(idl, idl.contains("::CORBA::WStringValue echo_ (in ::CORBA::WStringValue arg0);"));
    }

    @Test(timeout = 30000)
    public void java2iiopStubCallsAnObjectOfTheSameOrb() throws Exception {
        File out = java2iiop("jfetest.Echo");
        Files.write(new File(out, "jfetest/EchoImpl.java").toPath(), ("package jfetest; public class EchoImpl implements Echo {"
                + " public boolean isOpen() { return true; } public int store(long[] ids) { return ids.length; }"
                + " public int store(int id) { return id; } public String echo(String s) { return s + s; } }").getBytes());
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        Properties p = new Properties();
        p.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], p);
        try (URLClassLoader loader = new URLClassLoader(new URL[] { compile(out).toURI().toURL() }, getClass().getClassLoader())) {
            // the stub is loaded through the context class loader
            Thread.currentThread().setContextClassLoader(loader);
            Remote impl = (Remote) loader.loadClass("jfetest.EchoImpl").getDeclaredConstructor().newInstance();
            PortableRemoteObject.exportObject(impl);
            jfetest.Echo echo = (jfetest.Echo) PortableRemoteObject.toStub(impl);
            assertEquals("_Echo_Stub", echo.getClass().getSimpleName());
            // the servant is the RMI tie, whose target is no EchoOperations
            assertEquals("hihi", echo.echo("hi"));
            assertEquals(2, echo.store(new long[] { 1, 2 }));
            PortableRemoteObject.unexportObject(impl);
        } finally {
            Thread.currentThread().setContextClassLoader(context);
            orb.destroy();
        }
    }

    @Test
    public void mappingRules() throws Exception {
        String idl = java2idl("jfetest.Mapping");
        // overloaded names get the IDL names of their parameter types
        assertTrue(idl, idl.contains("void put__long (in long arg0);"));
        assertTrue(idl, idl.contains("void put__CORBA_WStringValue (in ::CORBA::WStringValue arg0);"));
        assertTrue(idl, idl.contains("#pragma original_name put__long \"put\""));
        // a getter with its setter is an attribute, a getter alone a readonly one, a setter alone an operation
        assertTrue(idl, idl.contains("  attribute ::CORBA::WStringValue owner;"));
        assertTrue(idl, idl.contains("readonly attribute boolean open;"));
        assertTrue(idl, idl.contains("void setLimit (in long arg0);"));
        // names that differ only in case get the positions of their capitals
        assertTrue(idl, idl.contains("void count_ ();"));
        assertTrue(idl, idl.contains("void Count_0 ();"));
        // a two-dimensional array is a box of a sequence of boxes
        assertTrue(idl, idl.contains("valuetype seq2_long_long sequence< ::org::omg::boxedRMI::seq1_long_long >;"));
        assertTrue(idl, idl.contains("::org::omg::boxedRMI::seq2_long_long history ();"));
    }

    @Test
    public void classThatCannotBeLoadedIsFatal() throws Exception {
        er = new PrintER("com.mivotro.vbroker.compiler.Messages");
        er._print = false;
        er.setExitHandler(status -> {
            throw new IllegalStateException("exit " + status);
        });
        try {
            java2XXX(IDL_BACKEND, new String[0], new StringBufferWriter(er), "jfetest.NoSuchClass");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("exit 1", e.getMessage());
        }
        assertEquals(1, er._numErrors);
    }
}
