package com.mivotro.vbroker.compiler.frontends.idl;

import static org.junit.Assert.assertEquals;

import com.mivotro.vbroker.compiler.util.ErrorReporter;

import java.io.StringReader;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;

/**
 * The IDL lexer on the preprocessor's output.
 */
public class ParserTokenManagerTest implements ParserConstants {
  /** Records the message keys instead of printing them. */
  static final class KeysER extends ErrorReporter {
    final Vector keys = new Vector();

    KeysER() {
      super("com.mivotro.vbroker.compiler.Messages");
    }

    protected void process(String mesg, int type, String s, int file, long line, Object[] args) {
      // Only the key and the line are kept; the message text and its arguments are dropped.
      keys.addElement(s + "@" + line);
    }
  }

  private KeysER er;
  private ParserTokenManager tm;

  @Before
  public void setUp() {
    er = new KeysER();
    er.setToolName("idl2idl");
  }

  private void lex(String text) {
    tm = new ParserTokenManager(new ASCII_CharStream(new StringReader(text), 1, 1));
    // The reporter is set after construction but before the first getNextToken, so errors from the
    // very first token are recorded.
    tm._ER = er;
    tm._fileNumber = er.setFile("main.idl");
  }

  @Test
  public void keywordsIdentifiersAndPunctuation() {
    lex("local interface _in : ::A::B { sequence<long> x[3]; }; TRUE truex >> <<");
    // _in lexes as ID, so a leading underscore turns a keyword spelling into an identifier. truex
    // stays one ID rather than KW_TRUE followed by x, and >> and << each come out as a single
    // shift token.
    int[] kinds = {KW_LOCAL, KW_INTERFACE, ID, 1, 3, ID, 3, ID, LBRACE, KW_SEQUENCE, 7, KW_LONG, 8,
                   ID, LBRACKET, INTEGER_LIT, 4, SEMI, RBRACE, SEMI, KW_TRUE, ID, RSHFT, LSHFT, EOF};
    for (int i = 0; i < kinds.length; i++) {
      Token t = tm.getNextToken();
      assertEquals("token " + i + " " + t.image, kinds[i], t.kind);
      // The image of _in has the underscore stripped.
      if (i == 2)
        assertEquals("in", t.image);
    }
  }

  @Test
  public void literals() {
    lex("0x1F 017 42 3.5e2 .5 1.25d '\\n' L'a' \"a\\tb\\101\" L\"w\" '\\q'");
    int[] kinds = {INTEGER_LIT, INTEGER_LIT, INTEGER_LIT, FLOAT_LIT, FLOAT_LIT, FIXED_LIT, CHAR_LIT,
                   WCHAR_LIT, STRING_LIT, WSTRING_LIT, CHAR_LIT};
    // Character and string images are the decoded values. \n becomes a newline, the octal escape
    // \101 becomes A, and quotes and the L prefix are dropped. The unrecognised escape \q yields ?
    // instead of failing.
    String[] images = {"0x1F", "017", "42", "3.5e2", ".5", "1.25d", "\n", "a", "a\tbA", "w", "?"};
    for (int i = 0; i < kinds.length; i++) {
      Token t = tm.getNextToken();
      assertEquals(kinds[i], t.kind);
      assertEquals(images[i], t.image);
    }
    assertEquals(1, er.keys.size());
    assertEquals("Util.CharLit.unrecognizedEscape@1", er.keys.elementAt(0));
  }

  @Test
  public void commentsAreCollected() {
    lex("/* first */ module // second\n M");
    assertEquals(KW_MODULE, tm.getNextToken().kind);
    assertEquals(ID, tm.getNextToken().kind);
    // The bodies of the block comment and the line comment are joined with a newline, with their
    // delimiters removed.
    assertEquals(" first \n second", tm._comment);
    // lex replaces the lexer, so comments from the previous text do not carry over. An unclosed
    // comment ends the input with EOF and one report.
    lex("/* open");
    assertEquals(EOF, tm.getNextToken().kind);
    assertEquals("Comp.FE.IDL.unterminatedComment@1", er.keys.lastElement());
  }

  @Test
  public void lineDirectivesSetLineAndFile() {
    // After a #line directive, beginLine holds the directive's line numbering and endLine holds
    // the file number that er.setFile returns for the named file.
    lex("#line 1 \"main.idl\"\nmodule\n#line 7 \"inc.idl\"\n\n  long\n# 3 \"main.idl\"\nM $ N");
    Token t = tm.getNextToken();
    assertEquals(1, t.beginLine);
    assertEquals(er.setFile("main.idl"), t.endLine);
    t = tm.getNextToken();
    assertEquals(KW_LONG, t.kind);
    assertEquals(8, t.beginLine);
    assertEquals(er.setFile("inc.idl"), t.endLine);
    t = tm.getNextToken();
    assertEquals("M", t.image);
    // The short form "# 3" sets the line and file the same way #line does.
    assertEquals(3, t.beginLine);
    assertEquals(er.setFile("main.idl"), t.endLine);
    // a bad character is reported at its line and skipped
    assertEquals("N", tm.getNextToken().image);
    // $ is not a valid character. It is reported at its line and skipped, so lexing continues with
    // N.
    assertEquals("Comp.FE.IDL.lexicalError@3", er.keys.lastElement());
  }

  @Test
  public void pragmaLinesAreNoTokens() {
    lex("#pragma prefix \"omg.org\"\n  #pragma version A 2.1\nmodule A {};");
    Token t = tm.getNextToken();
    assertEquals(KW_MODULE, t.kind);
    assertEquals(3, t.beginLine);
    assertEquals(0, er.keys.size());
  }
}
