/*
 * Reads a backend schema and fills a BackendGenerator with its language settings, imports, passes
 * and template entries. file() accepts optional LANGUAGE, CLASS_PREFIX, FIELD_PREFIX and CLASS
 * settings in that order, then IMPORT lines, then one or more entries, each optionally preceded by
 * PASS and DIR. parse() drives file(), which calls one rule method per construct; each rule
 * consumes tokens through jj_consume_token and writes into the generator. A syntax error inside
 * one entry is reported and skipped up to the next semicolon so later entries still parse, while
 * an error elsewhere ends the parse after one report. The lookahead state jj_ntk, jj_la1 and
 * jj_gen is shared by every rule method and is reset by each constructor and ReInit.
 */
package com.mivotro.vbroker.compiler.backends.common;

import com.mivotro.vbroker.compiler.frontends.idl.ErrorFormat;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.InputStream;
import java.io.Reader;
import java.util.Vector;

final public
class SchemaParser
    implements SchemaParserConstants {
  /**
   * The error-reporting object
   */
  private ErrorReporter _ER;

  /**
   * The stored first token, which is part of a dummy token which makes all other
   * tokens protected against spurious error messages. Another reference to this
   * variable is in tokenToLexeme method.
   */
  private Token _firstToken;

  /**
   * Receives every parsed setting; only the three-argument constructor assigns it (and _ER), so a
   * parser must be built that way before parse() is called.
   */
  private BackendGenerator
      _backendGen;

  /**
   * Spelling of the keyword last matched by dispatch(); it is read only to build the
   * DispatchMismatch message.
   */
  private String _lastDispatchMode;

  /**
   * Becomes true at the first PASS and is never cleared, so every entry after any PASS must name a
   * type and a dispatch mode.
   */
  private boolean _dispatchIsMandatory;

  public SchemaParserTokenManager token_source;
  /**
   * jj_ntk caches the kind of the next token, with -1 meaning not yet looked up; jj_gen counts
   * consumed tokens and stamps jj_la1.
   */
  ASCII_CharStream jj_input_stream;
  public Token token;
  public Token jj_nt;
  private int jj_ntk;
  private int jj_gen;

  /**
   * Shares one ErrorReporter between parser and token manager so lexical and syntax errors are
   * reported in one place.
   */
  SchemaParser(ErrorReporter ER, Reader reader,
               BackendGenerator generator) {
    this(reader);
    _backendGen = generator;
    token_source._ER =
        _ER = ER;

    _ER._currentLineNumber = 1;
  }

  /**
   * The message names the last consumed token; the expected-token list and the upcoming lexeme are
   * shown only when _ER.error returns true.
   */
  private void reportError(ParseException e) {
    Token lastToken = token,
        next = getToken(1);
    String lastLexeme = tokenToLexeme(lastToken),
        nextLexeme = tokenToLexeme(next);

    if (!_ER.error("Comp.BE.ParserSyntaxError", lastLexeme)) {
      return;
    }

    ErrorFormat.showExpected(_ER,
        ErrorFormat.formatExpectedLookaheadList(
            e.expectedTokenSequences, e.tokenImage, _ER,
            false
        ),
        nextLexeme);
  }

  /**
   * Given a token, give a (potentially slow) user-readable lexeme with any
   * relevant annotations.
   */
  public String tokenToLexeme(Token token) {
    String retval = null;

    if (token == null) {
      retval = _ER.getMesg("Comp.Token.EOF");
    } else {
      switch (token.kind) {
        // Kind 0 is end of input, but when the token is the first one or nothing has been consumed
        // yet, the position is the start of input and BOF is reported instead.
        case 0:
          if (token == _firstToken || getToken(1) == _firstToken) {
            // If we are in a dummy token, we should report
            // the BOF
            retval = _ER.getMesg("Comp.Token.BOF");
          } else {
            retval = _ER.getMesg("Comp.Token.EOF");
          }

          break;
        default:
          retval =
              StringFunctions.ISOLatin1NoInvisibles(token.image);
          break;
      }
    }

    return retval;
  }

  /**
   * Discards tokens through the next semicolon, or stops at EOF, so parsing resumes at the start
   * of the following entry.
   */
  void recover(ParseException e) {
    reportError(e);
    // recover: <SEMI>
    for (Token t = getNextToken();
         t.kind != SEMI && t.kind != EOF;
         t = getNextToken()) {
    }

  }

  public void parse() // external API
  {
    // The first token is peeked before anything is consumed so that tokenToLexeme can recognise
    // the start of input.
    _firstToken = null;
    try {
      _firstToken = getToken(1);
      file();
    } catch (ParseException e) {
      reportError(e);
    } catch (TokenMgrError e) {
      // shouldn't ever get here, but
      // just in case
      _ER.internalError("TokenMgrError caught in SchemaParser.parse instead " +
          "of being natively processed");
    }
  }

  /**
   * A type is known only when TypeTable has an entry for it; file() fills that table before any
   * entry is parsed.
   */
  private boolean validType(String type) {
    return _backendGen.TypeTable.get(type) != null;
  }

  /**
   * Maps the type to its primary type through TypeTable, then checks the mode list stored for that
   * primary type; ALL passes without a lookup. It is called only after validType has accepted the
   * type.
   */
  private boolean validDispatch(String type, Integer mode) {
    String priType = (String) _backendGen.TypeTable.get(type);

    return (mode == BackendGenerator.ALL ||
        ((Vector) _backendGen.ModeTable.get(priType)).contains(mode));
  }

  /**
   * Cuts at the last dot only: "out/a.b.tmpl" gives "out/a.b", and a name without a dot is
   * returned unchanged.
   */
  private String dropExtension(String name) {
    int point;
    return (point = name.lastIndexOf(".")) == -1 ? name :
        name.substring(0, point);
  }

  /**
   * Each header setting is tried once in fixed order, so a setting given out of order is not
   * matched here and fails later as a bad entry.
   */
  final public void file() throws ParseException {
    switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
      case 1: // "LANGUAGE"
        setLanguage();
        break;
      default:
        // Records that this optional choice was skipped at the current token, so a later error can
        // list "LANGUAGE" among the expected tokens.
        jj_la1[0] = jj_gen;
    }
    switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
      case 3: // "CLASS_PREFIX"
        setClassPrefix();
        break;
      default:
        jj_la1[1] = jj_gen;
    }
    switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
      case 4: // "FIELD_PREFIX"
        setFieldPrefix();
        break;
      default:
        jj_la1[2] = jj_gen;
    }
    switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
      case 5: // "CLASS"
        setClass();
        break;
      default:
        jj_la1[3] = jj_gen;
    }
    // Runs after all header settings, so it sees the final class prefix, whether it came from
    // LANGUAGE or from CLASS_PREFIX.
    _backendGen.initializeTypeTable(_backendGen.ASTClassPrefix);
    label_1:
    while (true) {
      switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 7: // "IMPORT"
          ;
          break;
        default:
          jj_la1[4] = jj_gen;
          break label_1;
      }
      setImport();
    }
    while (true) {
      switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 9: // "PASS"
          pass();
          break;
        default:
          jj_la1[5] = jj_gen;
      }
      switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 8: // "DIR"
          setDir();
          break;
        default:
          jj_la1[6] = jj_gen;
      }
      template();
      // The loop continues while the next token can start another entry; anything else must be end
      // of input.
      switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case 8: // "DIR"
        case 9: // "PASS"
        case ID:
        case STRING_LIT:
          ;
          break;
        default:
          jj_la1[7] = jj_gen;
          jj_consume_token(EOF);
          return;
      }
    }
  }

  /**
   * Derives defaults from the language name: "Java" gives class prefix "J", field prefix "java",
   * class "JavaBackend" and file "JavaBackend.java". CLASS_PREFIX, FIELD_PREFIX and CLASS are
   * parsed after this and override those defaults.
   */
  final public void setLanguage() throws ParseException {
    Token t;
    jj_consume_token(1); // "LANGUAGE"
    jj_consume_token(2); // "="
    t = jj_consume_token(ID);
    _backendGen.LangName = t.image;
    _backendGen.ASTClassPrefix = _backendGen.LangName.toUpperCase()
        .
        substring(0, 1);
    _backendGen.ASTFieldPrefix = _backendGen.LangName.toLowerCase();
    _backendGen.ClassName = _backendGen.LangName + "Backend";
    _backendGen.FileName = _backendGen.ClassName + ".java";
  }

  final public void setClassPrefix() throws ParseException {
    Token t;
    jj_consume_token(3); // "CLASS_PREFIX"
    jj_consume_token(2); // "="
    t = jj_consume_token(ID);
    _backendGen.ASTClassPrefix = t.image;
  }

  final public void setFieldPrefix() throws ParseException {
    Token t;
    jj_consume_token(4); // "FIELD_PREFIX"
    jj_consume_token(2); // "="
    t = jj_consume_token(ID);
    _backendGen.ASTFieldPrefix = t.image;
  }

  final public void setClass() throws ParseException {
    Token t;
    jj_consume_token(5); // "CLASS"
    jj_consume_token(2); // "="
    t = jj_consume_token(ID);
    _backendGen.ClassName = t.image;
    // Recomputed here so the output file name follows the overridden class name.
    _backendGen.FileName = _backendGen.ClassName + ".java";
  }

  final public void setPackage() throws ParseException {
    Token t;
    jj_consume_token(6); // "PACKAGE"
    jj_consume_token(2); // "="
    t = jj_consume_token(COMP_ID);
    _backendGen._package = t.image;
  }

  final public void setImport() throws ParseException {
    Token t;
    jj_consume_token(7); // "IMPORT"
    jj_consume_token(2); // "="
    // IMPORT here is the import-text token kind 26, not the keyword kind 7 consumed just above.
    t = jj_consume_token(IMPORT);
    _backendGen.addImport(t.image);
  }

  final public void setDir() throws ParseException {
    Token t;
    jj_consume_token(8); // "DIR"
    jj_consume_token(2); // "="
    t = jj_consume_token(STRING_LIT);
    _backendGen.CWD = t.image;
  }

  final public void pass() throws ParseException {
    Token t;
    jj_consume_token(9); // "PASS"
    t = jj_consume_token(ID);
    _dispatchIsMandatory = true;
    // A duplicate pass name is reported, but parsing carries on with the next construct.
    if (!_backendGen.setPass(t.image)) {
      _ER.
          error("Comp.BE.Parser.Schema.DuplicatePassName", t.image);
    }
  }

  /**
   * Parses one entry in one of two forms. Two identifiers (from, to) go to addPassToTemplate and
   * no semicolon is consumed. Otherwise it parses a file string, an optional task name, one of
   * TEMPLATE, INLINE or JAVA, an optional type with an optional dispatch mode, and a semicolon.
   * For example, "gen/iface.tmpl" TEMPLATE Interface DEFINE; adds a template with source
   * "gen/iface" and mode DEFINE.
   */
  final public void template() throws ParseException {
    Token fileToken = null, fromToken, toToken, task = null,
        type = null;
    boolean inline = false,
        isJava = false;
    Integer dispatchMode = BackendGenerator.NONE;

    try {
      switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
        case ID:
          fromToken = jj_consume_token(ID);
          toToken = jj_consume_token(ID);
          _backendGen.addPassToTemplate(fromToken.image, toToken.image);
          break;
        case STRING_LIT:
          fileToken = jj_consume_token(STRING_LIT);
          switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case ID:
              task = jj_consume_token(ID);
              break;
            default:
              jj_la1[8] = jj_gen;
          }
          switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case 10: // "TEMPLATE"
              jj_consume_token(10);
              break;
            case 11: // "INLINE"
              jj_consume_token(11);
              inline = true;
              break;
            case 12: // "JAVA"
              jj_consume_token(12);
              isJava = true;
              break;
            default:
              jj_la1[9] = jj_gen;
              jj_consume_token(-1);
              throw new ParseException();
          }
          switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
            case ID:
              type = jj_consume_token(ID);
              switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
                // dispatch modes "DECLARE" .. "ALL"
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                  dispatchMode = dispatch();
                  break;
                default:
                  jj_la1[10] = jj_gen;
              }
              break;
            default:
              jj_la1[11] = jj_gen;
          }
          jj_consume_token(SEMI);
          // These checks run after the semicolon is consumed, so an early return leaves the stream
          // at the next entry and simply skips adding this template.
          if (type != null) {
            if (!validType(type.image)) {
              _ER.error("Comp.BE.Parser.Schema.UnrecognizedType",
                        type.image);
              return;
            }
            if (dispatchMode != BackendGenerator.NONE &&
                !validDispatch(type.image, dispatchMode)) {
              _ER.error("Comp.BE.Parser.Schema.DispatchMismatch",
                        new Object[] {_lastDispatchMode, type.image});
              return;
            }
          }
          // The task name, when present, becomes the template's source name; otherwise the file
          // name without its extension is used.
          String source = task == null ? dropExtension(fileToken.image) :
              task.image;

          // A missing type or dispatch mode after any PASS is reported, but the template is still
          // added.
          if (_dispatchIsMandatory && (type == null ||
              dispatchMode == BackendGenerator.NONE)) {
            _ER.
                error("Comp.BE.Parser.Schema,DispatchRequired", source);
          }
          _backendGen.addTemplate(source,
                                  fileToken.image,
                                  isJava,
                                  inline,
                                  type == null ? null : type.image,
                                  dispatchMode);
          break;
        default:
          jj_la1[12] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
      }
    } catch (ParseException e) {
      recover(e);
    }
  }

  /**
   * Maps keyword kinds 13 to 23 to generator constants and records the keyword spelling for
   * messages; for example, DECLARE_AND_DEFINE yields DECLARE_DEFINE.
   */
  final public Integer dispatch() throws ParseException {
    switch ((jj_ntk == -1) ? jj_ntk() : jj_ntk) {
      case 13:
        jj_consume_token(13);
        _lastDispatchMode = "DECLARE";
        return BackendGenerator.DECLARE;
      case 14:
        jj_consume_token(14);
        _lastDispatchMode = "DEFINE";
        return BackendGenerator.DEFINE;
      case 15:
        jj_consume_token(15);
        _lastDispatchMode = "BEGIN";
        return BackendGenerator.BEGIN;
      case 16:
        jj_consume_token(16);
        _lastDispatchMode = "END";
        return BackendGenerator.END;
      case 17:
        jj_consume_token(17);
        _lastDispatchMode = "OPEN";
        return BackendGenerator.OPEN;
      case 18:
        jj_consume_token(18);
        _lastDispatchMode = "CLOSE";
        return BackendGenerator.CLOSE;
      case 19:
        jj_consume_token(19);
        _lastDispatchMode = "DECLARE_AND_DEFINE";
        return BackendGenerator.DECLARE_DEFINE;
      case 20:
        jj_consume_token(20);
        _lastDispatchMode = "DECLARE_XOR_DEFINE";
        return BackendGenerator.DECLARE_XOR_DEFINE;
      case 21:
        jj_consume_token(21);
        _lastDispatchMode = "BEGIN_AND_OPEN";
        return BackendGenerator.BEGIN_OPEN;
      case 22:
        jj_consume_token(22);
        _lastDispatchMode = "END_AND_CLOSE";
        return BackendGenerator.END_CLOSE;
      case 23:
        jj_consume_token(23);
        _lastDispatchMode = "ALL";
        return BackendGenerator.ALL;
      default:
        jj_la1[13] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
    }
  }

  /**
   * One slot for each of the 14 choice points, holding the jj_gen value at which that point last
   * fell through to its default.
   */
  final private int[] jj_la1 = new int[14];
  /**
   * Per choice point, bit n is set when token kind n could have matched there; for example,
   * 0x9000300 sets bits 8, 9, 24 and 27, which are DIR, PASS, ID and STRING_LIT.
   */
  final private int[] jj_la1_0 = {
      0x2, // "LANGUAGE"
      0x8, // "CLASS_PREFIX"
      0x10, // "FIELD_PREFIX"
      0x20, // "CLASS"
      0x80, // "IMPORT"
      0x200, // "PASS"
      0x100, // "DIR"
      0x9000300, // "DIR", "PASS", <ID> or <STRING_LIT>
      0x1000000, // <ID>
      0x1c00, // "TEMPLATE", "INLINE" or "JAVA"
      0xffe000, // dispatch modes
      0x1000000, // <ID>
      0x9000000, // <ID> or <STRING_LIT>
      0xffe000, // dispatch modes
  };
  /**
   * Covers kinds 32 and up, which no choice point expects.
   */
  final private int[] jj_la1_1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  public
  SchemaParser(java.io.InputStream stream) {
    // Lines and columns start at 1. The empty Token is a head node, and lookahead tokens are
    // chained from it through next.
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new SchemaParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 14; i++) {
      jj_la1[i] = -1;
    }
  }

  public
  void ReInit(java.io.InputStream stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 14; i++) {
      jj_la1[i] = -1;
    }
  }

  public
  SchemaParser(java.io.Reader stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new SchemaParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 14; i++) {
      jj_la1[i] = -1;
    }
  }

  public
  void ReInit(java.io.Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 14; i++) {
      jj_la1[i] = -1;
    }
  }

  public
  SchemaParser(SchemaParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 14; i++) {
      jj_la1[i] = -1;
    }
  }

  public
  void ReInit(SchemaParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 14; i++) {
      jj_la1[i] = -1;
    }
  }

  /**
   * On a mismatch the current token is restored, so the error points at the last good token, and
   * the wanted kind is kept for the expected list.
   */
  final private
  Token jj_consume_token(int kind)
      throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) {
      token = token.next;
    } else {
      token = token.next = token_source.getNextToken();
    }
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      return token;
    }
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  /**
   * Advances without checking the kind; recover uses it to skip tokens.
   */
  final public
  Token getNextToken() {
    if (token.next != null) {
      token = token.next;
    } else {
      token = token.next = token_source.getNextToken();
    }
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

  /**
   * Looks ahead without moving the current token: index 0 is the current token and 1 is the next.
   * Missing tokens are fetched and chained on the way.
   */
  final public
  Token getToken(int index) {
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) {
        t = t.next;
      } else {
        t = t.next = token_source.getNextToken();
      }
    }
    return t;
  }

  /**
   * Peeks at the next token's kind and caches it, so repeated switches on the same position read
   * the token manager only once.
   */
  final private
  int jj_ntk() {
    if ((jj_nt = token.next) == null) {
      return (jj_ntk = (token.next = token_source.getNextToken()).kind);
    } else {
      return (jj_ntk = jj_nt.kind);
    }
  }

  private java.util.Vector jj_expentries = new java.util.Vector();
  private int[] jj_expentry;
  private int jj_kind = -1;

  /**
   * Combines the kind that jj_consume_token failed on with every choice point stamped at the
   * current jj_gen, giving one single-token sequence per expected kind; 37 is the number of token
   * kinds in tokenImage.
   */
  final public
  ParseException generateParseException() {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[37];
    for (int i = 0; i < 37; i++) {
      la1tokens[i] = false;
    }
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      // Cleared so that a stale kind is not added to the next error report.
      jj_kind = -1;
    }
    for (int i = 0; i < 14; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1 << j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1 << j)) != 0) {
            la1tokens[32 + j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 37; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[]) jj_expentries.elementAt(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

  final public
  void enable_tracing() {
  }

  final public
  void disable_tracing() {
  }

}
