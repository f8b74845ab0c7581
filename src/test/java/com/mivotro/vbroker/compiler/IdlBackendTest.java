/*
 * Builds small IDL repositories by hand through define(...) calls, as the parser would, and checks
 * what IdlBackend writes for them. It also checks the type strings the repository's mapper gives,
 * one refusal by SerialBufferWriter, and two checks on labels and redefinitions. setUp makes a
 * fresh reporter and repository before every test. generate() runs the back end over that
 * repository into memory and collapses every run of whitespace to one space, so expected strings
 * are compared without layout. Error counts on the reporter are checked alongside the text.
 */
package com.mivotro.vbroker.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.EnumNameNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.ModuleNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.backends.idl.IdlBackend;
import com.mivotro.vbroker.compiler.util.PrintER;
import com.mivotro.vbroker.compiler.util.QName;
import com.mivotro.vbroker.compiler.util.SerialBufferWriter;
import com.mivotro.vbroker.compiler.util.StringBufferWriter;
import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.io.File;
import java.util.Vector;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The IDL back end, behind the parser's licence check: a repository built through the AST's
 * define(...) calls, as the parser makes them, turned into IDL text.
 */
public class IdlBackendTest {
  /**
   * Holds the messages of one test; the tests assert on its error count and summary, so setUp
   * replaces it before each test.
   */
  private PrintER er;
  private RepositoryNode repo;
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void setUp() {
    er = new PrintER("com.mivotro.vbroker.compiler.Messages");
    er.setToolName("idl2idl");
    // The factory comes from IdlBackend itself, so the repository it holds carries the mapper
    // whose output is IDL syntax, as nestedSequencesAndArraysMapToIdl checks through repo._mapper.
    NodeFactory factory = IdlBackend.makeNodeFactory(er);
    repo = factory._repository;
    // Same file name that generate() hands to IdlBackend.
    er.setFile("a.idl");
    er._currentLineNumber = 1;
  }

  private String generate() {
    StringBufferWriter out = new StringBufferWriter(er);
    // Constructing the back end runs the whole generation; nothing else is called on it before the
    // writer's text is read.
    new IdlBackend(repo, out, "a.idl", new Vector());
    // Example: "module Bank {\n  enum ..." becomes "module Bank { enum ...", so the expected
    // strings below carry single spaces only.
    return out.toString().replaceAll("\\s+", " ").trim();
  }

  @Test
  public void repositoryBecomesIdl() {
    ModuleNode m = (ModuleNode) repo.define(Node.MODULE, "Bank", "IDL:Bank:1.0", "1.0", "");
    EnumNode kind = (EnumNode) m.define(Node.ENUM, "Kind", "IDL:Bank/Kind:1.0", "1.0", "");
    // Each enumerator is defined in the module scope, where IDL puts enumerators, then linked to
    // its enum and appended to its member list; the loop order gives SAVING, CHECKING in the
    // output.
    for (String n : new String[] {"SAVING", "CHECKING"}) {
      EnumNameNode e = (EnumNameNode) m.define(Node.ENUMNAME, n, "", "", "");
      e._definingEnum = kind;
      kind.addMember(null, n);
    }
    AliasNode amount = (AliasNode) m.define(Node.ALIAS, "Amount", "IDL:Bank/Amount:1.0", "1.0", "");
    // fixed<10,2> is ten digits with two after the point, printed back as typedef fixed<10,2>
    // Amount.
    amount._type = repo.getFixed((short) 10, (short) 2);
    StructNode info = (StructNode) m.define(Node.STRUCT, "Info", "IDL:Bank/Info:1.0", "1.0", "");
    info.addMember(kind, "kind");
    // A bound of 0 gives an unbounded sequence, written sequence< string >; the array of 3 shorts
    // is written after the member name, as codes[3].
    info.addMember(repo.getSequence(repo.STRING_TYPE, 0, false), "owners");
    info.addMember(repo.getArray(repo.SHORT_TYPE, 3), "codes");
    ExceptionNode ex = (ExceptionNode) m.define(Node.EXCEPTION, "NoMoney", "IDL:Bank/NoMoney:1.0", "1.0", "");
    ex.addMember(amount, "missing");
    ConstantNode max = (ConstantNode) m.define(Node.CONSTANT, "MAX", "IDL:Bank/MAX:1.0", "1.0", "");
    max._type = repo.LONG_TYPE;
    max._value = new Long(100);

    InterfaceNode acct = (InterfaceNode) m.define(Node.INTERFACE, "Account", "IDL:Bank/Account:1.0", "1.0", "", false);
    // The interface is cached and marked defined before its members are added, and validated only
    // after the last of them; Savings below follows the same order.
    acct.cache();
    acct._defined = true;
    AttributeNode bal = (AttributeNode) acct.define(Node.ATTRIBUTE, "balance", "IDL:Bank/Account/balance:1.0", "1.0", "");
    bal._type = amount;
    bal._readOnly = true;
    OperationNode op = (OperationNode) acct.define(Node.OPERATION, "withdraw", "IDL:Bank/Account/withdraw:1.0", "1.0", "");
    op._result = repo.VOID_TYPE;
    op.addParam(OperationNode.PARAM_IN, amount, "sum");
    // The parameter named in is expected back as _in, since in is an IDL keyword.
    op.addParam(OperationNode.PARAM_OUT, info, "in");
    op.addRaise(ex);
    acct.validateBases();
    acct.validateContents();

    InterfaceNode sav = (InterfaceNode) m.define(Node.INTERFACE, "Savings", "IDL:Bank/Savings:1.0", "1.0", "", false);
    // Savings takes Account, already validated, as its base; the output names the base by its
    // scoped name ::Bank::Account.
    sav.addBase(acct);
    sav.cache();
    sav._defined = true;
    sav.validateBases();
    sav.validateContents();

    // Looking up BALANCE in Savings returns Account's attribute, so the lookup ignores case and
    // reaches into the base.
    assertSame(bal, sav.lookup("BALANCE", true));
    // An absolute scoped name resolves from the repository root down through the module.
    assertSame(info, repo.lookup(QName.make("::Bank::Info"), true));

    String idl = generate();
    // The reporter's summary must be 0 before the text is compared.
    assertEquals(0, er.getSummary());
    assertEquals("module Bank { enum Kind {SAVING, CHECKING}; typedef fixed<10,2> Amount; "
        + "struct Info { ::Bank::Kind kind; sequence< string > owners; short codes[3]; }; "
        + "exception NoMoney { ::Bank::Amount missing; }; const long MAX = 100; "
        + "interface Account { readonly attribute ::Bank::Amount balance; "
        + "void withdraw (in ::Bank::Amount sum, out ::Bank::Info _in) raises (::Bank::NoMoney); }; "
        + "interface Savings : ::Bank::Account { }; };", idl);
  }

  @Test
  public void nestedSequencesAndArraysMapToIdl() {
    StructNode s = (StructNode) repo.define(Node.STRUCT, "S", "IDL:S:1.0", "1.0", "");
    // The mapper writes nested type strings without the inner spaces the generated text has, e.g.
    // sequence<sequence<long>>; an array of a sequence puts [3] after the whole element type.
    assertEquals("sequence<sequence<long>>",
        repo._mapper.map(repo.getSequence(repo.getSequence(repo.LONG_TYPE, 0, false), 0, false), repo));
    assertEquals("sequence<long>[3]", repo._mapper.map(repo.getArray(repo.getSequence(repo.LONG_TYPE, 0, false), 3), repo));
    // A bound of 5 follows the element type after a comma, and the struct is named by its absolute
    // scoped name ::S.
    assertEquals("sequence<::S,5>", repo._mapper.map(repo.getSequence(s, 5, false), repo));
  }

  @Test
  public void aSecondWriteToAnOutputFileAlreadyClosedFails() {
    String out = new File(tmp.getRoot(), "out.idl").getPath();
    SerialBufferWriter files = new SerialBufferWriter(er);
    // The first write of the path succeeds; a second write to the same path returns false and
    // reports exactly one error.
    assertTrue(files.write(out, new SimpleStringBuffer("module A { };"), true, null, true));
    assertFalse(files.write(out, new SimpleStringBuffer("module B { };"), true, null, true));
    assertEquals(1, er._numErrors);
  }

  @Test
  public void idsLabelsAndRedefinitions() {
    repo.define(Node.STRUCT, "Foo", "IDL:x.org/MyFoo:1.0", "1.0", "");
    String idl = generate();
    assertTrue(idl, idl.startsWith("struct Foo { }; #pragma ID Foo \"IDL:x.org/MyFoo:1.0\""));
    UnionNode u = (UnionNode) repo.define(Node.UNION, "U", "IDL:U:1.0", "1.0", "");
    u._discriminator = repo.USHORT_TYPE;
    // 40000 is above the short range but within unsigned short (0 to 65535), so it is accepted as
    // a label for this discriminator.
    assertTrue(u.verifyLabelTypeMatch(Long.valueOf(40000)));
    // Foo already names a struct in the same scope, so defining an interface Foo reports one
    // error.
    repo.define(Node.INTERFACE, "Foo", "IDL:Foo:1.0", "1.0", "", false);
    assertEquals(1, er._numErrors);
  }
}
