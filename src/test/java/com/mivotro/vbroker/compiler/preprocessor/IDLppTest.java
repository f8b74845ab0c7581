/*
 * Runs IDLpp.VisiBrokerPreprocess over small texts written to temporary files and checks the
 * output together with the message keys reported. pp prepends -P to the given options, parses
 * them, preprocesses, then normalises the output so that assertions compare only the remaining
 * tokens. KeysER keeps just the key of each report. Keys accumulate across pp calls within one
 * test unless cleared, which is why later assertions use contains rather than exact positions.
 */
package com.mivotro.vbroker.compiler.preprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.SerialBufferReader;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The preprocessor: conditionals with arithmetic, and the errors of macros and directives.
 */
public class IDLppTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  /** Records the message keys instead of printing them. */
  static final class KeysER extends ErrorReporter {
    /**
     * A new reporter per test comes from setUp, so keys collected here never leak between tests.
     */
    final Vector keys = new Vector();

    KeysER() {
      super("com.mivotro.vbroker.compiler.Messages");
    }

    protected void process(String mesg, int type, String s, int file, long line, Object[] args) {
      keys.addElement(s);
    }
  }

  private KeysER er;

  @Before
  public void setUp() {
    er = new KeysER();
    er.setToolName("idl2idl");
  }

  /** Preprocesses text with -P and the given options; returns the output, blank lines dropped. */
  private String pp(String text, String... args) throws Exception {
    File f = dir.newFile();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    IDLppOptions options = new IDLppOptions(er);
    String[] all = new String[args.length + 1];
    all[0] = "-P";
    System.arraycopy(args, 0, all, 1, args.length);
    // The two-element flag array filled by parse is not checked here.
    options.parse(all, new boolean[2]);
    IDLpp.Result r = IDLpp.VisiBrokerPreprocess(options, f.getPath(), new SerialBufferReader(er), new Vector());
    // The multiline pattern removes lines holding only whitespace, the second pattern collapses
    // runs of spaces and tabs to one space, and trim removes what is left at both ends.
    return r._output.replaceAll("(?m)^\\s*\\n", "").replaceAll("[ \\t]+", " ").trim();
  }

  @Test
  public void conditionals() throws Exception {
    String text = "#define N 3\n"
      + "#if N * 4 - 2 == 10 && !defined(M)\nA\n#else\nB\n#endif\n"
      + "#if 0\nC\n#elif N > 5 ? 0 : 1\nD\n#else\nE\n#endif\n"
      + "#ifdef M\nF\n#if 1\nG\n#endif\n#endif\n"
      + "#ifndef M\nH\n#endif\n"
      + "#if (N << 2) % 5 != 2 || 077 != 0x3F\nI\n#endif\n";
    // With N defined as 3, the first test is 3 * 4 - 2 == 10 and M undefined, which gives A. #elif
    // picks 1 because 3 > 5 is false, giving D. #ifdef M skips its nested #if, and #ifndef M gives
    // H. The last test is false: 12 % 5 is 2, and 077 equals 0x3F, which is 63.
    assertEquals("A\nD\nH", pp(text));
    // Defining M flips the first block to B, enables F and the nested G, and drops H.
    assertEquals("B\nD\nF\nG", pp(text, "-DM"));
    assertEquals(0, er.keys.size());
  }

  @Test
  public void badExpressionsAreReportedAndAssumed() throws Exception {
    // Division by zero is reported and the conditional is taken as true, so A is kept.
    assertEquals("A", pp("#if 1 / 0\nA\n#endif\n"));
    assertEquals("Comp.Arith.divisionByZero", er.keys.elementAt(0));
    assertTrue(er.keys.contains("Comp.PP.Directive.conditional.assumedTrue"));
    er.keys.clear();
    // "1 +" is a syntax error, and the undefined name X is a lexical error in a constant
    // expression. Both conditionals are taken as false, so neither A nor B appears.
    assertEquals("", pp("#if 1 +\nA\n#endif\n#if X\nB\n#endif\n"));
    assertEquals("Comp.PP.ConstExprParser.syntaxError", er.keys.elementAt(0));
    assertTrue(er.keys.contains("Comp.PP.ConstExprParser.lexicalError"));
    assertTrue(er.keys.contains("Comp.PP.Directive.conditional.assumedFalse"));
  }

  @Test
  public void macroAndDirectiveErrors() throws Exception {
    // F is declared with two formals but called with one argument.
    pp("#define F(a, b) a + b\nF(1)\n");
    assertTrue(er.keys.toString(), er.keys.contains("Comp.PP.MacroUse.argNumberMismatch"));
    pp("#define G(a, a) a\n");
    assertTrue(er.keys.toString(), er.keys.contains("Comp.PP.Directive.define.formals.dupName"));
    pp("#define H 1\n#define H 2\n");
    assertTrue(er.keys.toString(), er.keys.contains("Comp.PP.Directive.define.exists"));
    pp("#define __LINE__ 1\n");
    assertTrue(er.keys.toString(), er.keys.contains("Comp.PP.Directive.define.builtin"));
    // An #else and an #endif with no open #if are each reported, and an #if still open at end of
    // file is reported too.
    pp("#else\n#endif\n#if 1\n");
    assertTrue(er.keys.toString(), er.keys.contains("Comp.PP.Directive.else.unmatched"));
    assertTrue(er.keys.toString(), er.keys.contains("Comp.PP.Directive.endif.unmatched"));
    assertTrue(er.keys.toString(), er.keys.contains("Comp.PP.Directive.OpenConditional"));
    pp("#include \"none.idl\"\n#bogus\n");
    assertTrue(er.keys.toString(), er.keys.contains("Comp.PP.Directive.include.cantopen"));
    assertTrue(er.keys.toString(), er.keys.contains("Comp.PP.Directive.unknown"));
  }

  @Test
  public void concatenationJoinsTokens() throws Exception {
    assertEquals("foobar", pp("#define CAT(a,b) a##b\nCAT(foo,bar)\n"));
    // Pasting chains through a ## b ## c to give foobarbaz, while d is substituted on its own
    // before it.
    assertEquals("qux foobarbaz", pp("#define C(a,b,c,d) d a ## b ## c\nC(foo,bar,baz,qux)\n"));
    // Only x and the argument of b are pasted; c and a stay separate tokens.
    assertEquals("baz foo xbar", pp("#define C(a,b,c) c a x ## b\nC(foo,bar,baz)\n"));
    assertEquals(0, er.keys.size());
  }

  @Test
  public void backslashAtTheEndOfTheFile() throws Exception {
    // A backslash as the last character of the file is dropped with a single report, and the line
    // before it is kept.
    assertEquals("const long a = 1;", pp("const long a = 1;\\"));
    assertEquals(er.keys.toString(), "[Comp.PP.LonelyBackslash]", er.keys.toString());
  }

  @Test
  public void nestedParenthesesDifferenceAndWideChar() throws Exception {
    // Parentheses inside an argument do not split it, so (1)+2 is one argument to F.
    assertEquals("[ (1)+2 ]", pp("#define F(a) [a]\nF((1)+2)\n"));
    // 3 - 3 is zero and L'a' has the value 97, so both blocks are dropped. "#line -" is the only
    // thing reported.
    assertEquals("", pp("#if 3 - 3\nA\n#endif\n#if L'a' != 97\nB\n#endif\n#line -\n"));
    assertEquals(er.keys.toString(), "[Comp.PP.Directive.line.malformed]", er.keys.toString());
  }
}
