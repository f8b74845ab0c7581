/*
 * Builds one IDL module by hand through the AST, with an enum, struct, union, sequence typedef,
 * exception and interface, and runs the Java back end on it under various command-line options.
 * Each test calls repository(...) to make a fresh repository with its options parsed, then
 * generate(...) to write Java sources under a temporary root and list them. Results are checked by
 * file names, by text in the generated files, by compiling them with the JDK compiler, and by the
 * error count on the reporter. The mapper and the option parser are also tested directly for name
 * escaping and option errors.
 */
package com.mivotro.vbroker.compiler.backends.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.EnumNameNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.ModuleNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaBeOptions;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaMapper;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaMapperDefs;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.PrintER;
import com.mivotro.vbroker.compiler.util.SerialBufferWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Java back end, fed a repository built the way the IDL parser builds it:
 * <pre>
 * module Bank {
 *   enum Color { RED, GREEN };
 *   struct Point { long x; string name; };
 *   union Value switch (long) { case 1: long num; default: string text; };
 *   typedef sequence&lt;Point&gt; Points;
 *   exception Failed { string reason; };
 *   interface Account {
 *     readonly attribute string owner;
 *     Color move(in Points from, out Value to, inout Point by) raises (Failed);
 *   };
 * };
 * </pre>
 */
public class JavaBackendTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so each test has its own reporter; it is not
     * replaced between two repository(...) calls in one test.
     */
    private final ErrorReporter er = new PrintER("com.mivotro.vbroker.compiler.Messages");
    private RepositoryNode repo;
    private ModuleNode bank;

    private void repository(String... options) {
        repo = JavaBase.makeNodeFactory(er)._repository;
        // Index 1 of the flags array reports a usage error; index 0 is not checked here.
        boolean[] usageError = new boolean[2];
        repo._options.parse(options, usageError);
        // Option dependencies are updated after parsing and before any definition is made.
        repo.updateOptionsDependencies();
        assertFalse(usageError[1]);

        bank = (ModuleNode) repo.define(Node.MODULE, "Bank", "IDL:Bank:1.0", "1.0", "");
        EnumNode color = (EnumNode) bank.define(Node.ENUM, "Color", "IDL:Bank/Color:1.0", "1.0", "");
        for (String name : new String[] {"RED", "GREEN"}) {
            // Enumerators are defined in the module scope and then linked to their enum, in the
            // order RED, GREEN.
            EnumNameNode en = (EnumNameNode) bank.define(Node.ENUMNAME, name, "", "", "");
            en._definingEnum = color;
            color.addMember(null, name);
        }
        StructNode point = (StructNode) bank.define(Node.STRUCT, "Point", "IDL:Bank/Point:1.0", "1.0", "");
        point.addMember(repo.LONG_TYPE, "x");
        point.addMember(repo.STRING_TYPE, "name");
        UnionNode value = (UnionNode) bank.define(Node.UNION, "Value", "IDL:Bank/Value:1.0", "1.0", "");
        // The discriminator is set before any label; each addLabel tags the member added right
        // after it, and the call with no argument makes the default branch, so num sits under case
        // 1 and text under default.
        value.discriminator(repo.LONG_TYPE);
        value.addLabel(Long.valueOf(1));
        value.addMember(repo.LONG_TYPE, "num");
        value.addLabel();
        value.addMember(repo.STRING_TYPE, "text");
        AliasNode points = (AliasNode) bank.define(Node.ALIAS, "Points", "IDL:Bank/Points:1.0", "1.0", "");
        points._type = repo.getSequence(point, 0, true);
        ExceptionNode failed = (ExceptionNode) bank.define(Node.EXCEPTION, "Failed", "IDL:Bank/Failed:1.0", "1.0", "");
        failed._originalName = "Failed";
        failed.addMember(repo.STRING_TYPE, "reason");

        // The interface is cached and marked defined before its attribute and operation are added;
        // its bases and contents are validated once all are in.
        InterfaceNode account = (InterfaceNode) bank.define(Node.INTERFACE, "Account", "IDL:Bank/Account:1.0", "1.0", "");
        account.cache();
        account._defined = true;
        AttributeNode owner = (AttributeNode) account.define(Node.ATTRIBUTE, "owner", "IDL:Bank/Account/owner:1.0", "1.0", "");
        owner._type = repo.STRING_TYPE;
        owner._readOnly = true;
        owner._accessorName = "owner";
        OperationNode move = (OperationNode) account.define(Node.OPERATION, "move", "IDL:Bank/Account/move:1.0", "1.0", "");
        move._originalName = "move";
        move._result = color;
        move.addParam(OperationNode.PARAM_IN, points, "from");
        move.addParam(OperationNode.PARAM_OUT, value, "to");
        move.addParam(OperationNode.PARAM_INOUT, point, "by");
        move.addRaise(failed);
        account.validateBases();
        account.validateContents();
        // A build without errors is a precondition of every test that uses this repository.
        assertEquals(0, er._numErrors);
    }

    /**
     * Constructing JavaBackend runs the generation through the writer; the root is then walked for
     * every .java file, wherever -root_dir and the package options placed it.
     */
    private List<File> generate(File root) throws Exception {
        new JavaBackend(repo, new SerialBufferWriter(er), "bank.idl", new Vector());
        assertEquals(0, er._numErrors);
        // Files.walk holds directories open, so the stream is closed by try-with-resources.
        try (Stream<java.nio.file.Path> s = Files.walk(root.toPath())) {
            return s.filter(p -> p.toString().endsWith(".java")).map(java.nio.file.Path::toFile)
                    .collect(Collectors.toList());
        }
    }

    private static List<String> names(List<File> files, File root) {
        List<String> names = new ArrayList<>();
        for (File f : files)
            names.add(root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/'));
        return names;
    }

    @Test
    public void generatedJavaCompilesAgainstTheOmgApi() throws Exception {
        File out = tmp.newFolder("out");
        repository("-root_dir", out.getPath());
        List<File> files = generate(out);

        List<String> names = names(files, out);
        // The interface yields its own set of files (operations, helper, holder, stub, POA, tie),
        // each user type its class with helper and holder, and the typedef only a helper and a
        // holder, all in the Bank package named after the module.
        for (String n : new String[] {"Account", "AccountOperations", "AccountHelper", "AccountHolder",
                "_AccountStub", "AccountPOA", "AccountPOATie", "Color", "ColorHelper", "ColorHolder",
                "Point", "PointHelper", "PointHolder", "Value", "ValueHelper", "ValueHolder",
                "PointsHelper", "PointsHolder", "Failed", "FailedHelper", "FailedHolder"})
            assertTrue(n + " in " + names, names.contains("Bank/" + n + ".java"));

        File classes = tmp.newFolder("classes");
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diags = new DiagnosticCollector<>();
        try (StandardJavaFileManager fm = javac.getStandardFileManager(diags, null, null)) {
            // Only ERROR diagnostics are gathered, so the failure message lists compile errors
            // without warnings; the class path is the test's own, against which the OMG API
            // references in the sources must resolve.
            boolean ok = javac.getTask(null, fm, diags,
                    Arrays.asList("-nowarn", "-d", classes.getPath(), "-cp", System.getProperty("java.class.path")),
                    null, fm.getJavaFileObjectsFromFiles(files)).call();
            StringBuilder errors = new StringBuilder();
            for (Diagnostic<? extends JavaFileObject> d : diags.getDiagnostics())
                if (d.getKind() == Diagnostic.Kind.ERROR)
                    errors.append(d).append('\n');
            assertTrue(errors.toString(), ok);
        }
        assertTrue(new File(classes, "Bank/_AccountStub.class").isFile());
    }

    @Test
    public void compileOptionRunsTheJdkCompiler() throws Exception {
        File out = tmp.newFolder("out");
        // With -compile the back end compiles what it wrote, and the class files are expected
        // beside the sources under the root directory.
        repository("-root_dir", out.getPath(), "-strict", "-compile");
        generate(out);
        assertTrue(new File(out, "Bank/_AccountStub.class").isFile());
        assertTrue(new File(out, "Bank/ValueHelper.class").isFile());
    }

    @Test
    public void failingExternalCompilerIsReported() throws Exception {
        // -compilerflags passes a source file that does not exist to the named javac, so the
        // compile step fails and the back end reports one error; the back end is built directly
        // because generate() would assert zero errors.
        repository("-root_dir", tmp.newFolder("out").getPath(), "-compile", "-compilerflags", "Missing.java",
                "-compiler", new File(System.getProperty("java.home"), "bin/javac").getPath());
        new JavaBackend(repo, new SerialBufferWriter(er), "bank.idl", new Vector());
        assertEquals(1, er._numErrors);
    }

    @Test
    public void javaKeywordsAndReservedSuffixesAreEscaped() throws Exception {
        repository("-root_dir", tmp.newFolder().getPath());
        JavaMapper mapper = (JavaMapper) repo._mapper;
        StructNode keyword = (StructNode) bank.define(Node.STRUCT, "class", "IDL:Bank/class:1.0", "1.0", "");
        StructNode helper = (StructNode) bank.define(Node.STRUCT, "PointHelper", "IDL:Bank/PointHelper:1.0", "1.0", "");
        StructNode twice = (StructNode) bank.define(Node.STRUCT, "PointHelperHolder", "IDL:Bank/PointHelperHolder:1.0", "1.0", "");
        // The expected results give one underscore to a Java keyword and to a name ending in
        // Helper, and two to PointHelperHolder.
        assertEquals("_class", mapper.mapIdentifier(keyword));
        assertEquals("_PointHelper", mapper.mapIdentifier(helper));
        assertEquals("__PointHelperHolder", mapper.mapIdentifier(twice));
        // operations keep a reserved suffix
        InterfaceNode account = (InterfaceNode) bank.lookup("Account", true);
        assertEquals("moveHelper", mapper.mapIdentifier(
                (OperationNode) account.define(Node.OPERATION, "moveHelper", "IDL:Bank/Account/moveHelper:1.0", "1.0", "")));
    }

    @Test
    public void holdersServeOutAndInoutParameters() throws Exception {
        File out = tmp.newFolder("out");
        repository("-root_dir", out.getPath(), "-no_bind");
        generate(out);
        String ops = new String(Files.readAllBytes(new File(out, "Bank/AccountOperations.java").toPath()));
        // An in parameter of the sequence typedef maps straight to the array Bank.Point[], while
        // out and inout parameters take the Holder class of their type; the raised exception
        // becomes a throws clause.
        assertTrue(ops, ops.contains("public Bank.Color move (Bank.Point[] from,"));
        assertTrue(ops, ops.contains("Bank.ValueHolder to,"));
        assertTrue(ops, ops.contains("Bank.PointHolder by) throws Bank.Failed;"));
        // The read-only attribute gives only a getter named by its accessor name, and the stub
        // requests it as _get_owner.
        assertTrue(ops, ops.contains("public java.lang.String owner ();"));
        String stub = new String(Files.readAllBytes(new File(out, "Bank/_AccountStub.java").toPath()));
        assertTrue(stub, stub.contains("_request(\"_get_owner\""));
        // Mapped in the INOUT direction, the typedef gives its own Holder class, PointsHolder,
        // rather than an array.
        assertEquals("Bank.PointsHolder",
                repo._mapper.map((AliasNode) bank.lookup("Points", true), JavaMapperDefs.INOUT, repo));
    }

    @Test
    public void packageOptionsPlaceTheGeneratedCode() throws Exception {
        File out = tmp.newFolder("mapped");
        // -idl2package maps the module ::Bank to the Java package com.acme.bank, which replaces
        // Bank in both the path and the package line.
        repository("-root_dir", out.getPath(), "-no_bind", "-idl2package", "::Bank", "com.acme.bank");
        List<String> names = names(generate(out), out);
        assertTrue(names.toString(), names.contains("com/acme/bank/Account.java"));
        assertFalse(names.toString(), names.contains("Bank/Account.java"));
        String account = new String(Files.readAllBytes(new File(out, "com/acme/bank/Account.java").toPath()));
        assertTrue(account, account.startsWith("package com.acme.bank;"));

        // A second, fresh repository writes into a new folder: -package puts the whole tree under
        // root.pkg, so the Bank package lies beneath root/pkg.
        out = tmp.newFolder("rooted");
        repository("-root_dir", out.getPath(), "-no_bind", "-package", "root.pkg");
        assertTrue(names(generate(out), out).contains("root/pkg/Bank/Point.java"));
    }

    @Test
    public void negatedFlagsAndOptionErrors() {
        JavaBeOptions options = new JavaBeOptions(er);
        boolean[] usageError = new boolean[2];
        // parse returns an array as long as its input, with each consumed argument set to null and
        // the unknown -frobnicate left in place; the -no_ prefix turns a flag off and the bare
        // name turns one on.
        String[] rest = options.parse(new String[] {"-no_bind", "-invoke_handler", "-no_Object_methods", "-frobnicate"}, usageError);
        assertFalse(options._bind);
        assertTrue(options._invokeHandler);
        assertFalse(options._ObjectMethods);
        assertFalse(usageError[1]);
        assertEquals("[null, null, null, -frobnicate]", Arrays.toString(rest));

        // the package map option without its second argument
        int errors = er._numErrors;
        options = new JavaBeOptions(er);
        usageError = new boolean[2];
        // -idl2package with only one argument sets the usage error flag and reports one error, and
        // the test still expects one entry in the package map.
        options.parse(new String[] {"-idl2package", "::Bank"}, usageError);
        assertTrue(usageError[1]);
        assertEquals(errors + 1, er._numErrors);
        assertEquals(1, options._packageMap.size());
    }
}
