/*
 * Drives the Pascal back end on repositories built through the AST's define(...) calls and checks
 * the Pascal units it writes into a temporary folder. newRepository resets the static
 * PascalBeOptions fields and makes a fresh reporter and repository before each test. generate()
 * parses -root_dir, updates option dependencies, runs PascalBackend and ends the writer, failing
 * on any error. unit() reads a written unit and checks its frame, and has() looks for expected
 * lines in it. Units are named after the IDL file given to generate(), with _i, _c, _s and _impl
 * endings, and nested modules add their path to that name.
 */
package com.mivotro.vbroker.compiler.backends.pascal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PascalBeOptions;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PascalMapper;
import com.mivotro.vbroker.compiler.tools.idl2pas;
import com.mivotro.vbroker.compiler.util.PrintER;
import com.mivotro.vbroker.compiler.util.SerialBufferWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Builds repositories through the AST's define(...) API, as the IDL parser does, and runs the
 * Pascal back end on them the way idl2XXX does.
 */
public class PascalBackendTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private PrintER er;
  private RepositoryNode repo;

  @Before
  public void newRepository() {
    // the options are static: back to their defaults
    PascalBeOptions.generateEmptyUnits = false;
    PascalBeOptions.generateStubs = true;
    PascalBeOptions.outputBDirectory = null;
    PascalBeOptions.overwriteImplementations = false;
    er = new PrintER("com.mivotro.vbroker.compiler.Messages");
    er.setToolName("idl2pas");
    repo = PascalBase.makeNodeFactory(er)._repository;
  }

  private String[] parse(String... args) {
    boolean[] flags = new boolean[2];
    String[] rest = repo._options.parse(args, flags);
    // Index 1 of the flags array marks a usage error; every parse through this helper must be free
    // of one.
    assertFalse(flags[1]);
    return rest;
  }

  private void generate(String idlFile) {
    // -root_dir is parsed here so every unit lands in the test's temporary folder; option
    // dependencies are updated only after that.
    parse("-root_dir", tmp.getRoot().getPath());
    repo.updateOptionsDependencies();
    SerialBufferWriter writer = new SerialBufferWriter(er);
    // The IDL file name gives the unit names: Bank.idl yields Bank_i, Bank_c, Bank_s and
    // Bank_impl.
    new PascalBackend(repo, writer, new File(tmp.getRoot(), idlFile).getPath(), new Vector());
    // done() ends the writer's work before the error count and the files are checked.
    writer.done();
    assertEquals(0, er._numErrors);
  }

  /** Reads a unit and checks its frame: heading, interface and implementation sections, end. */
  private String unit(String name) throws Exception {
    File f = new File(tmp.getRoot(), name + ".pas");
    assertTrue(f + " in " + Arrays.toString(tmp.getRoot().list()), f.isFile());
    String src = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(src, src.startsWith("unit " + name + ";"));
    // iface > 0 requires the interface line after the heading, and impl > iface keeps the sections
    // in order; indexOf gives -1 for an absent line, which fails both checks.
    int iface = src.indexOf("\ninterface\n");
    int impl = src.indexOf("\nimplementation\n");
    assertTrue(src, iface > 0 && impl > iface);
    assertTrue(src, src.trim().endsWith("\nend."));
    return src;
  }

  private static void has(String src, String... lines) {
    for (String line : lines)
      assertTrue(line + " in\n" + src, src.contains(line));
  }

  private Type prim(int kind) {
    return repo.getPrimitive(kind);
  }

  private static String id(String name) {
    // For example, id("Bank/Color") gives IDL:Bank/Color:1.0.
    return "IDL:" + name + ":1.0";
  }

  @Test
  public void generatesTheUnitsOfAModule() throws Exception {
    ModuleNode bank = (ModuleNode) repo.define(Node.MODULE, "Bank", id("Bank"), "1.0", "");
    EnumNode color = (EnumNode) bank.define(Node.ENUM, "Color", id("Bank/Color"), "1.0", "");
    for (String n : new String[] {"red", "green"}) {
      ((EnumNameNode) bank.define(Node.ENUMNAME, n, "", "", ""))._definingEnum = color;
      color.addMember(null, n);
    }
    StructNode account = (StructNode) bank.define(Node.STRUCT, "Account", id("Bank/Account"), "1.0", "");
    account.addMember(repo.getString(0), "name");
    account.addMember(prim(PrimitiveNode.FLOAT), "balance");
    account.addMember(color, "color");
    AliasNode list = (AliasNode) bank.define(Node.ALIAS, "AccountList", id("Bank/AccountList"), "1.0", "");
    list._type = repo.getSequence(account, 0, true);
    ExceptionNode noFunds = (ExceptionNode) bank.define(Node.EXCEPTION, "NoFunds", id("Bank/NoFunds"), "1.0", "");
    noFunds.addMember(prim(PrimitiveNode.FLOAT), "missing");
    InterfaceNode manager = (InterfaceNode) bank.define(Node.INTERFACE, "Manager", id("Bank/Manager"), "1.0", "", false);
    OperationNode open = (OperationNode) manager.define(Node.OPERATION, "open", id("Bank/Manager/open"), "1.0", "");
    open._result = account;
    open.addParam(OperationNode.PARAM_IN, repo.getString(0), "name");
    open.addRaise(noFunds);
    AttributeNode count = (AttributeNode) manager.define(Node.ATTRIBUTE, "count", id("Bank/Manager/count"), "1.0", "");
    count._type = prim(PrimitiveNode.LONG);
    count._readOnly = true;
    bank.define(Node.NATIVE, "Handle", id("Bank/Handle"), "1.0", "");

    generate("Bank.idl");

    // In the interface unit the enum becomes an enumerated type, the unbounded sequence typedef an
    // open array, struct members properties with getter and setter, and the read-only attribute a
    // property with read only; string maps to AnsiString, float to Single and long to Integer.
    has(unit("Bank_i"),
        "uses\n  CORBA;",
        "  Color = (red, green  );",
        "  AccountList = array of Bank_i.Account;",
        "    property  balance : Single read _get_balance write _set_balance;",
        "  Manager = interface\n",
        "    function  open (const name : AnsiString): Bank_i.Account;",
        "    property  count : Integer read _get_count;");
    // The client unit uses the interface unit and holds helpers, an E-prefixed exception class, a
    // stub that sends each operation and attribute getter by name, and registration lines for the
    // exception and the stub.
    has(unit("Bank_c"),
        "uses\n  CORBA,\n  Bank_i;",
        "  TAccountListHelper = class\n",
        "  ENoFunds = class(UserException)",
        "  TManagerStub = class(CORBA.TCORBAObject, Bank_i.Manager)",
        "  inherited _CreateRequest('_get_count',True, _Output);",
        "  inherited _CreateRequest('open',True, _Output);",
        "Bank_c.NoFundsDesc := RegisterUserException('NoFunds', 'IDL:Bank/NoFunds:1.0', @Bank_c.NoFunds_Factory);",
        "CORBA.StubManager.RegisterStub(Bank_i.Manager, Bank_c.TManagerStub);");
    // The skeleton unit uses both units before it and gives each operation a procedure whose name
    // starts with an underscore, reading from _Input.
    has(unit("Bank_s"),
        "uses\n  CORBA,\n  Bank_i,\n  Bank_c;",
        "  TManagerSkeleton = class(CORBA.TCorbaObject, Bank_i.Manager)",
        "    procedure _open(const _Input: CORBA.InputStream; _Cookie: Pointer);");
    has(unit("Bank_impl"),
        "  TManager = class(TInterfacedObject, Bank_i.Manager)");
  }

  @Test
  public void pascalKeywordsAndGeneratedSuffixesAreEscaped() throws Exception {
    PascalMapper mapper = (PascalMapper) repo._mapper;
    // A Pascal keyword and a name ending in Helper gain one underscore, FooStubHelper gains two,
    // and a plain name is kept.
    assertEquals("_Begin", mapper.mapIdentifier("Begin"));
    assertEquals("_AccountHelper", mapper.mapIdentifier("AccountHelper"));
    assertEquals("__FooStubHelper", mapper.mapIdentifier("FooStubHelper"));
    assertEquals("plain", mapper.mapIdentifier("plain"));

    StructNode rec = (StructNode) repo.define(Node.STRUCT, "Record", id("Record"), "1.0", "");
    rec.addMember(prim(PrimitiveNode.LONG), "type");
    InterfaceNode unit = (InterfaceNode) repo.define(Node.INTERFACE, "Block", id("Block"), "1.0", "", false);
    OperationNode begin = (OperationNode) unit.define(Node.OPERATION, "begin", id("Block/begin"), "1.0", "");
    begin._result = prim(PrimitiveNode.VOID);
    begin.addParam(OperationNode.PARAM_IN, rec, "End");
    // Lower-case begin, type, and capitalised End and Record are escaped just like Begin, so the
    // keyword match ignores case; the struct is written as a Pascal interface.
    generate("Keys.idl");

    has(unit("Keys_i"),
        "  _Record = interface\n",
        "    property  _type : Integer read _get_type write _set_type;",
        "    procedure _begin (const _End : Keys_i._Record);");
  }

  @Test
  public void unitNamesAndFiles() throws Exception {
    ModuleNode outer = (ModuleNode) repo.define(Node.MODULE, "Outer", id("Outer"), "1.0", "");
    ModuleNode inner = (ModuleNode) outer.define(Node.MODULE, "Inner", id("Outer/Inner"), "1.0", "");
    StructNode point = (StructNode) inner.define(Node.STRUCT, "Point", id("Outer/Inner/Point"), "1.0", "");
    point.addMember(prim(PrimitiveNode.SHORT), "x");
    InterfaceNode shape = (InterfaceNode) repo.define(Node.INTERFACE, "Shape", id("Shape"), "1.0", "", false);
    AttributeNode origin = (AttributeNode) shape.define(Node.ATTRIBUTE, "origin", id("Shape/origin"), "1.0", "");
    origin._type = point;
    // an implementation unit that exists is the user's: kept unless -overwrite_implementation_units
    File impl = new File(tmp.getRoot(), "Top_impl.pas");
    // The text written before generation stands for the user's unit; it must be the same after
    // generate().
    Files.write(impl.toPath(), "user code".getBytes(StandardCharsets.ISO_8859_1));
    generate("Top.idl");
    assertEquals("user code", new String(Files.readAllBytes(impl.toPath()), StandardCharsets.ISO_8859_1));

    // the file's own units, and the module's units under the file name, the three distinct
    has(unit("Top_i"), "uses\n  CORBA,\n  Top_Outer_Inner_i;",
        "    property  origin : Top_Outer_Inner_i.Point read _get_origin write _set_origin;");
    // The file's client and skeleton units only need a valid frame; Top_i draws Point from the
    // nested module's unit, Top_Outer_Inner_i.
    unit("Top_c");
    unit("Top_s");
    has(unit("Top_Outer_Inner_i"), "  Point = interface\n");
    has(unit("Top_Outer_Inner_c"), "  TPointHelper = class\n");
    // the module that holds only a module makes no (empty) units
    assertFalse(new File(tmp.getRoot(), "Top_Outer_i.pas").exists());
    // Inner holds a struct but no interface, and no skeleton unit is expected for it.
    assertFalse(new File(tmp.getRoot(), "Top_Outer_Inner_s.pas").exists());
  }

  @Test
  public void typeNamesRelativeToTheirScope() throws Exception {
    ModuleNode outer = (ModuleNode) repo.define(Node.MODULE, "Outer", id("Outer"), "1.0", "");
    ModuleNode inner = (ModuleNode) outer.define(Node.MODULE, "Inner", id("Outer/Inner"), "1.0", "");
    StructNode point = (StructNode) inner.define(Node.STRUCT, "Point", id("Outer/Inner/Point"), "1.0", "");
    // Generation runs before the mapper is asked, and Point's own scope is read from
    // inner._beFullName after it.
    generate("Top.idl");
    PascalMapper mapper = (PascalMapper) repo._mapper;
    // From Point's own scope the bare name is enough; from Outer the name is qualified one level,
    // as Inner.Point; from an unrelated scope the unit name Outer_Inner qualifies it.
    assertEquals("Point", mapper.mapScoped(point, 0, inner._beFullName));
    assertEquals("Inner.Point", mapper.mapScoped(point, 0, "Outer"));
    assertEquals("Outer_Inner.Point", mapper.mapScoped(point, 0, "Other"));
  }

  @Test
  public void options() {
    // Stub units off, empty units on, overwrite of implementation units on; x.idl is not an option
    // and comes back unconsumed.
    String[] rest = parse("-no_generate_stub_units", "-generate_empty_units", "-overwrite_stub_units",
                          "-overwrite_implementation_units", "x.idl");
    assertFalse(PascalBeOptions.generateStubs);
    assertTrue(PascalBeOptions.generateEmptyUnits);
    assertTrue(PascalBeOptions.overwriteImplementations);
    // the experimental overwrite flags count only after -dave
    assertEquals(Arrays.asList(null, null, "-overwrite_stub_units", null, "x.idl"), Arrays.asList(rest));

    boolean[] flags = new boolean[2];
    // -root_dir with no directory after it sets both entries of the flags array and leaves the
    // root directory unset.
    repo._options.parse(new String[] {"-root_dir"}, flags);
    assertTrue(flags[0] && flags[1]);
    assertNull(repo._options._rootDir);
  }

  @Test
  public void idl2pasWithoutFilesPrintsItsUsage() throws Exception {
    // idl2pas runs in its own JVM with the test's class path and no arguments, and must print the
    // no-input error followed by its usage lines.
    Process p = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), idl2pas.class.getName())
        .redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    // The whole output is read before waitFor so the child cannot stall on a full pipe; 20 is the
    // exit code the test expects.
    assertEquals(20, p.waitFor());
    has(out, "idl2pas: error: no input files", "-root_dir <dir>", "-[no_]generate_stub_units",
        "-[no_]generate_implementation_units", "-[no_]hints");
  }
}
