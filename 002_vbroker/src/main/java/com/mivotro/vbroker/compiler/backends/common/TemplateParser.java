package com.mivotro.vbroker.compiler.backends.common;

import com.mivotro.vbroker.compiler.frontends.idl.ErrorFormat;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Parses code generation templates and writes the resulting code to a
 * {@link BackendGenerator}.  JavaCC-generated parser.
 */
public final class TemplateParser implements TemplateParserConstants {

  /**
   * To handle parse errors.
   */
  private ErrorReporter _ER;

  /**
   * First token of input file.
   */
  private Token _firstToken;

  /**
   * True if the generated code is inlined; output is then added rather
   * than printed, and no newlines are generated.
   */
  private boolean _isInlined;

  /**
   * The generator receiving the code generated from the template.
   */
  private BackendGenerator _backendGen;

  /**
   * True if we previously indented and emitted "indent();" within the
   * current line.
   */
  private boolean _didIndent;

  /**
   * True if a newline has already been emitted for the current line.
   */
  private boolean _didNewline;

  /**
   * The number of indent levels to use within the portion of the
   * generated file that is being generated from this template.
   */
  private int _indent;

  /**
   * True if currently in line breaking mode for portion of the generated
   * file that is being generated from this template.
   */
  private boolean _lineBreak;

  /**
   * True if a "newLine();" call was just generated, so that a following
   * end of line adds no literal text.
   */
  private boolean _gobbleNewLines;

  /**
   * Number of tabIn() levels currently active; each level removes two
   * columns from the indentation seen in the template.
   */
  private int _negIndentAdjust;

  /**
   * Used for generating unique variable names.
   */
  private int _genVarCount;

  /**
   * Scope is one of the following values and is used
   * to guide templates correctly.
   */
  final static int NONE = 1;
  final static int ITERATOR = 2;
  final static int COND_TYPE1 = 3;
  final static int COND_TYPE2 = 4;

  public TemplateParserTokenManager token_source;
  ASCII_CharStream jj_input_stream;
  public Token token;
  public Token jj_nt;
  private int jj_ntk;
  private Token jj_scanpos;
  private Token jj_lastpos;
  private int jj_la;

  /**
   * Nesting state of iterators and conditionals during the parse.
   */
  private class Scope {
    /**
     * Enclosing scope, null at the top level.
     */
    Scope _enclosingScope;

    /**
     * scope is one of the scope constants defined above
     */
    int _type = NONE;

    /**
     * Scope level, depends on enclosing scope.
     */
    int _level = 0;

    /**
     * Nesting depth of iterators.
     */
    int _iterationLevel = 0;

    /**
     * Nesting depth of type 1 conditionals.
     */
    int _condition1Level = 0;

    /**
     * Nesting depth of type 2 conditionals.
     */
    int _condition2Level = 0;

    /**
     * Length of literal text within this scope level.
     * If scope is type 2 conditional, used to assign a number to a variable
     * in runtime code when the scope is exited.
     */
    int _literalTextLength;

    /**
     * Index variable for this scope (set by Scope constructor).
     */
    String _indexVar;

    /**
     * Expression giving the iteration count, derived from the first
     * variable used inside the iterator.
     */
    String _iterationLength;

    /**
     * Creates the top level scope.
     */
    public Scope() {
    }

    /**
     * Constructor for scope; takes the enclosing scope as an argument.
     */
    public Scope(Scope enclosingScope, int scopeType) {
      // Nesting counts are inherited from the enclosing scope, and then the one matching the new
      // scope type is raised by one.
      _type = scopeType;
      _level = enclosingScope._level + 1;
      _enclosingScope = enclosingScope;
      _indexVar = enclosingScope._indexVar;
      _iterationLevel = enclosingScope._iterationLevel;
      _condition1Level = enclosingScope._condition1Level;
      _condition2Level = enclosingScope._condition2Level;

      switch (_type) {
        case ITERATOR:
          _iterationLevel++;
          // Index variables are named by iterator depth: the outermost is index0 and the next
          // nested one is index1.
          _indexVar = "index" + (_iterationLevel - 1);
          break;

        case COND_TYPE1:
          _condition1Level++;
          break;

        case COND_TYPE2:
          _condition2Level++;
          break;

        default:
          _ER.internalError("invalid scope specifier in " +
                        "TemplateParser.Scope.Scope");
          break;
      }
    }

    boolean iteratorInScope() {
      return (_iterationLevel > 0);
    }

    boolean conditional1InScope() {
      return (_condition1Level > 0);
    }

    boolean conditional2InScope() {
      return (_condition2Level > 0);
    }

    void processLiteral(int literalLength) {
      switch (_type) {
        case NONE:
        case ITERATOR:
        case COND_TYPE1:
          break;

        // Only a type 2 conditional scope keeps a literal count. Every other scope type ignores
        // the length.
        case COND_TYPE2:
          _literalTextLength += literalLength;
          break;

        default:
          _ER.internalError("invalid scope type in " +
                        "TemplateParser.Scope.processLiteral");
          break;
      }
    }
  }

  /**
   * Creates a parser writing to the given generator; also used for
   * included files.
   */
  TemplateParser(ErrorReporter ER,
                 Reader sourceFile,
                 BackendGenerator backendGen,
                 boolean isInlined) {
    this(sourceFile);
    _backendGen = backendGen;
    _isInlined = isInlined;
    _ER = ER;
    // Each parser, including one for an included file, starts counting lines at 1. The token
    // manager shares the same reporter.
    _ER._currentLineNumber = 1;
    token_source._ER = ER;
  }

  /**
   * Deals with shared javacc-related stuff in error processing.
   * See ErrorFormat.
   */
  private void reportError(ParseException e) {
    String       tokenString = tokenToLexeme(token);
    String       nextTokenString = tokenToLexeme(getToken(1));

    // When the reporter declines the error, the list of expected tokens is not shown either.
    if (!_ER.error("Comp.BE.ParserSyntaxError", tokenString)) return;

    ErrorFormat.showExpected(_ER,
        ErrorFormat.formatExpectedLookaheadList(
            e.expectedTokenSequences, e.tokenImage, _ER, false),
        nextTokenString);
  }

  /**
   * Returns a printable form of a token, or a message for the beginning
   * or end of the file.
   */
  public String tokenToLexeme(Token t) {
    // A kind 0 token reads as beginning of file when it is the first token, and as end of file
    // otherwise.
    String lexeme = t == null        ? _ER.getMesg("Comp.Token.EOF") :
        t.kind == 0 ? (t == _firstToken ||
                       getToken(1) == _firstToken) ?
            _ER.getMesg("Comp.Token.BOF")
            :
            _ER.getMesg("Comp.Token.EOF")
            : StringFunctions.ISOLatin1NoInvisibles(t.image);
    return lexeme;
  }

  /**
   * Print the error processing when possible, set up so processing
   * of the rest of the file can continue.
   */
  void recover(ParseException e) {
    reportError(e);
    // Skip to the end of the line or file
    Token t = getNextToken();
    while(t.kind != 28 && t.kind != 0) {
      t = getNextToken();
    }
    _didNewline = false;
    _didIndent = false;
  }

  /**
   * Turn parser on, parse whole input file, and turn off.
   */
  public void parse() {
    try {
      _firstToken = null;
      // The lexical state has to be set before the first token is fetched. _firstToken is kept so
      // that a kind 0 token at the very start reads as beginning of file.
      token_source.SwitchTo(2);
      _firstToken = getToken(1);
      file();
      // Brings the generated buffer's indent back to zero at the end of the file.
      setIndent(null, "");
    } catch (ParseException e) {
      reportError(e);
    } catch (TokenMgrError tme) {
      _ER.internalError("TokenMgrError caught in TemplateParser.parse " +
                    "instead of being natively processed");
    }
  }

  /**
   * Include the specified file into the current file,
   * parsing and including the results.
   */
  private void include(String includeFilename) {
    // The nested parser resets the line count to 1 and may switch files, so both values are saved
    // here and restored after the include.
    int lastFileNumber = _ER._currentFileNumber;
    long lastLineNumber = _ER._currentLineNumber;

    // The line of the include's line end, the last token consumed (setIndent has read the next
    // line's first token). An open failure is reported before setFile, so it stays attributed to
    // the including file.
    _ER._currentLineNumber = token.beginLine;
    try {
      BufferedReader currentReader = new BufferedReader(new FileReader(includeFilename));
      _ER.setFile(includeFilename);
      _backendGen.indent();
      _backendGen.wln("// Generated from @#included file \"" +
                      includeFilename + "\"");
      (new TemplateParser(_ER, currentReader,
          _backendGen, _isInlined)).parse();
      _backendGen.indent();
      _backendGen.wln("// End of @#included file \"" +
                      includeFilename + "\"");
    } catch (FileNotFoundException e) {
      _ER.error("Comp.BE.Parser.File.notFound", includeFilename);
    } catch (IOException e) {
      _ER.error("Comp.BE.Parser.File.failed", includeFilename);
    }
    _ER._currentFileNumber = lastFileNumber;
    _ER._currentLineNumber = lastLineNumber;
  }

  public final static int min(int a, int b) {
    return a <= b ? a : b;
  }

  /**
   * Set indent level of source file to the value of the indentString.
   * If we are no longer indented, set the indent level appropriately.
   */
  private void setIndent(Scope scope, String indentString) {
    // If we're in a multi-line string, don't change indentation
    // (which includes not taking recursive action about part of
    // that expression)
    if (_lineBreak) return;

    // If the next quoted line closes a brace, tab out
    Token t = getToken(1);
    // A quoted line that ends with '}', or that starts with '}' and ends with '{', closes a brace.
    // tabOut runs first so that the cut below already uses the reduced level.
    if (t.kind == 19) {
      // Removes the leading character of the quote token, and a trailing '@' if there is one, just
      // as quote() does.
      String image = t.image.substring(1); // remove leading quote
      if (image.length() > 0 && image.charAt(image.length() - 1) == '@')
        image = image.substring(0, image.length() - 1);
      int len = image.length();
      if (len > 0 &&
          ((image.charAt(0) == '}' && image.charAt(len-1) == '{') ||
           image.charAt(len-1) == '}')) {
        tabOut();
      }
    }

    // Cut _negIndentAdjust indents (twice that many actual spaces
    // after template-to-backend-generator translation) off the front
    // of the indent presently seen, so that the indentation matches
    // that of the remainder of the template program
    int maxSpacesToCut = min(_negIndentAdjust * 2,
                             indentString.length());
    String indentCount =
        (maxSpacesToCut == indentString.length()) ?
            "" :
            indentString.substring(maxSpacesToCut,
                                   indentString.length());
    // An odd leftover space becomes a literal " ". With 5 spaces, one is emitted as text and the
    // remaining 4 give indent 2. The null scope passed from parse() comes with an empty string, so
    // it never reaches this branch.
    if ((indentCount.length() % 2 == 1)) {
      // odd number of spaces, it must be a naked space
      // (output a literal space character to increment the
      //  spaces count on the line, and subtract one
      //  space count to compensate)
      emitLit(scope, " ");
      indentCount = indentCount.substring(1, indentCount.length());
    }
    // Remember that '/' rounds down, so this is fine
    int indent = indentCount.length() / 2;
    // Only the change in level is written into the generated code. Going from 1 to 3 gives
    // "_isbCurrentBuffer.Indent += 2;".
    if (_indent > indent) {
      _backendGen.indent();
      _backendGen.wln("_isbCurrentBuffer.Indent -= " +
                       (_indent - indent) + ";");
    } else if (_indent < indent) {
      _backendGen.indent();
      _backendGen.wln("_isbCurrentBuffer.Indent += " +
                       (indent - _indent) + ";");
    }
    _indent = indent;

    // A template line that holds only indentation produces an empty output line.
    if (scope != null &&
        !_isInlined && atEOLN()) {
      // A line holding only indentation produces an empty output line
      _backendGen.indent();
      _backendGen.wln("newLine();");
      _didIndent = true;
      _gobbleNewLines = true;
    }
  }

  /**
   * Used to generate code that emits a literal via the print(), println(),
   * or addln() backend generator utility methods.
   */
  private void emitLit(Scope scope, String lit) {
    scope.processLiteral(lit.length());

    lit = StringFunctions.ISOLatin1StringToPrintable(lit, true);

    // A single printable character becomes a char literal such as 'x'. A lone single quote stays
    // in double quotes because ''' is not a valid Java char literal.
    lit =  (lit.length() == 1 && lit.charAt(0) != '\'') ?
            "'" + lit.charAt(0) + "'" :
           "\"" + lit + "\"";

    // The first piece on an output line uses print/println, and later pieces use add/addln.
    // Inlined output always uses add/addln and never adds a newline.
    emit(scope, lit, !_isInlined && !_didIndent, needsNewline());
    _didIndent = true;
  }

  /**
   * Used to generate code that emits a string expression via the print(),
   * println(), or addln() backend generator utility methods.
   */
  private void emitStringExpr(Scope scope, String expr) {
    boolean printNow = !_isInlined && !_didIndent;
    // needsNewline has a side effect, so it is called exactly once for each emitted piece.
    boolean addNewline = needsNewline();

    expr = expandIteratorReferences(scope, expr);
    emit(scope, expr, printNow, addNewline);
    _didIndent = true;
  }

  /**
   * Used to replace $# escape sequences with a corresponding index<level>
   * variable.
   */
  private String expandIteratorReferences(Scope scope, String expr) {
    String newExpr;
    int    startPos;

    // "$##" has to be replaced before "$#", because "$#" is a prefix of it and would otherwise
    // consume the first two characters. At iteration level 2, "$##" becomes index0 and "$#"
    // becomes index1. If the level is too low, the error is reported and the text is returned with
    // only the replacements made so far.
    if (expr.indexOf("$#") != -1) {
      // Expand ALL iterator expressions, one at a time
      startPos = expr.indexOf("$##");
      while (startPos >= 0) {
        if (scope._iterationLevel < 2) {
          _ER.error("Comp.BE.Parser.InvalidIteratorVarContext", expr);
          return expr;
        }
        newExpr = expr.substring(0, startPos) +
                  "index" + (scope._iterationLevel - 2) +
                  BackendGenerator.substring(expr, startPos + 3, expr.length());
        expr = newExpr;
        startPos = expr.indexOf("$##");
      }
      startPos = expr.indexOf("$#");
      while (startPos >= 0) {
        if (scope._iterationLevel < 1) {
          _ER.error("Comp.BE.Parser.InvalidIteratorVarContext", expr);
          return expr;
        }
        newExpr = expr.substring(0, startPos) +
                  "index" + (scope._iterationLevel - 1) +
                  BackendGenerator.substring(expr, startPos + 2, expr.length());
        expr = newExpr;
        startPos = expr.indexOf("$#");
      }
    }

    return expr;
  }

  /**
   * Used to generate code that emits a string expression via the print(),
   * println(), or addln() backend generator utility methods.
   */
  private void emit(Scope scope,
                    String emitExpr,
                    boolean printNow,
                    boolean addNewline) {
    if (printNow) {
      _backendGen.indent();
      if (addNewline) {
        _backendGen.wln("println(" + emitExpr + ");");
      } else {
        _backendGen.wln("print(" + emitExpr + ");");
      }
      // Output has been printed since the last "newLine();" call, so the next end of line is not
      // covered by it.
      _gobbleNewLines = false;
    } else {
      _backendGen.indent();
      if (addNewline) {
        _backendGen.wln("addln(" + emitExpr + ");");
      } else {
        _backendGen.wln("add(" + emitExpr + ");");
      }
    }
  }

  /**
   * Is the next token an end of line or the end of the file?
   */
  private boolean atEOLN() {
    Token t = getToken(1);
    return t.kind == 28 || t.kind == 0;
  }

  /**
   * Do we need to print a newline?  In general, if we're about to parse one,
   * yes.  But we don't need to print if
   *
   * (1) we're generating inline code, or
   * (2) we've already printed a newline for this line (not inline code)
   */
  private boolean needsNewline() {
    // True at most once per template line, and only when the next token is the end of line or
    // file. processNewline clears the flag for the next line.
    if (_isInlined) {
      return false;
    } else if (!_didNewline && atEOLN()) {
      _didNewline = true;
      return true;
    } else {
      return false;
    }
  }

  private String translateVariable(String decVariable) {
    if (decVariable.startsWith("_")) {
      return "def." + decVariable;
    }
    // Names starting with '_' or with the generator's AST field prefix are fields of def. An "opt"
    // prefix is replaced, so "optFoo" becomes "_options.Foo".
    if (decVariable.startsWith(_backendGen.ASTFieldPrefix)) {
      return "def." + decVariable;
    }
    if (decVariable.startsWith("opt")) {
      return "_options." + decVariable.substring(3);
    }
    return decVariable;
  }

  /**
   * Generate a unique variable name based on a textual prefix using
   * an instance variable's value, _genVarCount.
   */
  private String genVar(String prefix) {
    // Names run "$position0", "$position1" and so on, counted per parser instance.
    return "$" + prefix + (_genVarCount++);
  }

  /**
   * Deals with stuff to do with newline processing.
   */
  private void processNewline(Scope scope) {
    _didIndent = false;
    _didNewline = false;
  }

  /**
   * Insert an extra indent level of 2 spaces in the current string.
   */
  private void tabIn() {
    // Adds two spaces to the generator tab and one level to the template indent cut, so lines
    // inside the braces may be indented one level deeper in the template.
    _negIndentAdjust++;
    _backendGen.Tab += "  ";
  }

  /**
   * Remove an extra indent level of 2 spaces in the current string.
   */
  private void tabOut() {
    // Never goes below zero. The generator tab is shortened only when it holds at least two
    // characters.
    _negIndentAdjust--;
    if (_negIndentAdjust < 0) {
      _negIndentAdjust = 0;
    }
    if (_backendGen.Tab.length() >= 2) {
      _backendGen.Tab = _backendGen.Tab.substring(0, _backendGen.Tab.length() - 2);
    }
  }

/**
* Parses template lines up to the end of the file.
*/
final public void file() throws ParseException {
    label_1:
    while (true) {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 12:
        case 13:
        case 17:
        case 18:
        case 19:
        case 23:
        case 26:
        case 27:
        case 28:
        case 29:
        case 31:
            ;
            break;
        default:
            jj_la1[0] = jj_gen;
            break label_1;
        }
        // Every top-level line gets a fresh scope, so nesting state never carries from one line to
        // the next.
        line(new Scope());
    }
    jj_consume_token(0);
}

/**
* Manages exceptions which bubble up from ordinary rule handling.
*/
final public void line(Scope scope) throws ParseException {
  try {
    if (jj_2_1(2)) {
      pragma(scope);
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 12:
      case 13:
      case 17:
      case 18:
      case 19:
      case 23:
      case 26:
      case 27:
      case 28:
      case 29:
      case 31:
        label_2:
        while (true) {
          switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 12:
          case 13:
          case 17:
          case 18:
          case 19:
          case 23:
          case 26:
          case 27:
          case 29:
          case 31:
            ;
            break;
          default:
            jj_la1[1] = jj_gen;
            break label_2;
          }
          switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 12:
          case 13:
          case 17:
          case 18:
          case 26:
          case 27:
          case 29:
          case 31:
            literal(scope);
            break;
          case 19:
          case 23:
            quote(scope);
            break;
          default:
            jj_la1[2] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
          }
        }
        jj_consume_token(28);processNewline(scope);
        break;
      default:
        jj_la1[3] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
  } catch (ParseException e) {
      recover(e);
  }
}

final public void pragma(Scope scope) throws ParseException {
  Token t;
  Token arg;
  if (jj_2_2(2)) {
    jj_consume_token(29);
    arg = jj_consume_token(15);
    jj_consume_token(28);
          // The argument is the token image with its first 11 characters removed, then trimmed.
          _backendGen._signature =
            arg.image.substring(11, arg.image.length()).trim();
  } else {
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 29:
      t = jj_consume_token(29);
      arg = jj_consume_token(16);
      jj_consume_token(28);
            setIndent(scope, t.image);
            // The file name is the token image with its first 9 characters removed, then trimmed.
            include(arg.image.substring(9, arg.image.length()).trim());
      break;
    default:
      jj_la1[4] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }
}

final public void literal(Scope scope) throws ParseException {
  switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
  case 1:
  case 2:
  case 3:
  case 13:
  case 17:
  case 26:
  case 27:
  case 29:
  case 31:
    baseLiteral(scope);
    break;
  case 4:
  case 5:
    iterator(scope);
    break;
  case 12:
    conditional2(scope);
    break;
  case 18:
    conditional1(scope);
    break;
  default:
    jj_la1[5] = jj_gen;
    jj_consume_token(-1);
    throw new ParseException();
  }
}

final public void baseLiteral(Scope scope) throws ParseException {
 Token t;
  switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
  case 1:
    jj_consume_token(1);
                emitLit(scope, ";");
    break;
  case 2:
    jj_consume_token(2);
                _backendGen.indent();
                _backendGen.wln("beginLineBreaking();");
                _lineBreak = true;
    break;
  case 3:
    jj_consume_token(3);
                _backendGen.indent();
                _backendGen.wln("endLineBreaking();");
                _lineBreak = false;
    break;
  case 13:
    iteratorVar(scope);
    break;
  case 17:
    t = jj_consume_token(17);
                emitStringExpr(scope, t.image.substring(2, t.image.length() - 1));
    break;
  case 26:
    t = jj_consume_token(26);
                // With n enclosing iterator levels, the variable gets subscripts index0 through
                // index(n-1). Only the first such variable in a scope fixes the iteration length,
                // using n-1 subscripts. At level 2, "_members" becomes
                // "def._members[index0][index1]" and the length becomes
                // "def._members[index0].length".
                String varname = translateVariable(t.image);
                //
                // Wrap any iterator variables in square brackets
                //
                if (scope._iterationLevel > 0) {
                  for (int i = 0; i < scope._iterationLevel - 1; i++) {
                    varname += "[index" + i + "]";
                  }
                  if (scope._iterationLength == null) {
                    scope._iterationLength = varname + ".length";
                  }
                  // This loop always runs exactly once and adds the innermost subscript.
                  for (int i = (scope._iterationLevel - 1); i < scope._iterationLevel; i++) {
                    varname += "[index" + i + "]";
                  }
                }
                emitStringExpr(scope, varname);
    break;
  case 27:
    t = jj_consume_token(27);
                emitLit(scope, t.image);
    break;
  case 29:
    t = jj_consume_token(29);
                setIndent(scope, t.image);
    break;
  case 31:
    t = jj_consume_token(31);
                emitLit(scope, t.image);
    break;
  default:
    jj_la1[6] = jj_gen;
    jj_consume_token(-1);
    throw new ParseException();
  }
}

final public void iterator(Scope scope) throws ParseException {
  Scope subScope;
  String indexVar;
  Token maxValue = null;
  boolean checkLineWidth = false;
  String positionVar;
  String oldTab;
  String tempBodyTab;
  String tempBody;
  int openLine;

  subScope = new Scope(scope, ITERATOR);
  indexVar = subScope._indexVar;
  positionVar = genVar("position");

  switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
  case 4:
    jj_consume_token(4);
                checkLineWidth = true;
    break;
  case 5:
    jj_consume_token(5);
    break;
  default:
    jj_la1[7] = jj_gen;
    jj_consume_token(-1);
    throw new ParseException();
  }
  openLine = token.beginLine;

  // If not yet indented on this line...
  if (!_didIndent) {
    _backendGen.indent();
    _backendGen.wln("indent();");
    _didIndent = true;
    _gobbleNewLines = false;
  }

  // Begin a temporary backend generator string buffer to build the
  // iterator body code statements
  _backendGen.pushTemporaryBuffer();
  oldTab = _backendGen.Tab;
  _backendGen.Tab += "  ";
  tempBodyTab = _backendGen.Tab;
  try {

  // Optional explicit iteration length
  switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
  case 6:
    jj_consume_token(6);
    maxValue = jj_consume_token(31);
    jj_consume_token(7);
    break;
  default:
    jj_la1[8] = jj_gen;
    ;
  }

  // Dump output statements into the temporary code buffer.
  label_3:
  while (true) {
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 12:
    case 13:
    case 17:
    case 18:
    case 26:
    case 27:
    case 29:
    case 31:
      literal(subScope);
      break;
    case 19:
    case 23:
      quote(subScope);
      break;
    case 28:
      jj_consume_token(28);
                        // Each template line inside the iterator body continues at the column
                        // where the iterator began.
                        processNewline(subScope);
                        //
                        // Indent back to the position where the iterator began
                        //
            _backendGen.indent();
            _backendGen.wln("indentTo(" + positionVar + ");");
            _gobbleNewLines = false;
      break;
    default:
      jj_la1[9] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 12:
    case 13:
    case 17:
    case 18:
    case 19:
    case 23:
    case 26:
    case 27:
    case 28:
    case 29:
    case 31:
      ;
      break;
    default:
      jj_la1[10] = jj_gen;
      break label_3;
    }
  }
  } catch (ParseException e) {
    _backendGen.popTemporaryBuffer();
    _backendGen.Tab = oldTab;
    throw e;
  }

                // With no variable in the body and no explicit length, the length becomes "0", so
                // the generated loop never runs. The error names the line of the "$[" or "$|", not
                // the line where the body ended.
                if (subScope._iterationLength == null && maxValue == null) {
                  subScope._iterationLength = "0";
                  _ER.error(
                    "Comp.BE.ParserNoIterationVarDetected", _ER._currentFileNumber, openLine);
                }

                // Retrieve temporary code buffer
                tempBody = _backendGen.popTemporaryBuffer();
                _backendGen.Tab = oldTab;

                _backendGen.indent();
                _backendGen.wln("final int " + positionVar +
                                 " = _isbCurrentBuffer._horizPos;");

                // Write for-loop to this point
                _backendGen.indent();
                _backendGen.w("for (int " + indexVar +
                                " = 0; " + indexVar + " < ");

                // If no explicit iteration length, use variable
                // computed from variables within the iterator
                if (maxValue == null) {
                  _backendGen.
                    wln("" +
                              subScope._iterationLength + "; " +
                              indexVar + "++) {");
                } else {
                  // Use the explicit iteration length
                  _backendGen.wln(maxValue.image +
                          "; " + indexVar + "++) {");
                }

                // Write statements associated with iterator
                _backendGen.w(tempBody);
                _backendGen.Tab = tempBodyTab;
                _backendGen.indent();
                // The separator, the line break and the indentTo are all inside this test, so they
                // appear between items and never after the last one.
                if (maxValue == null) {
                  _backendGen.wln("if (" +
                                indexVar + " < " +
                                subScope._iterationLength + " - 1) {");
                } else {
                  _backendGen.wln("if (" + indexVar + " < " +
                                maxValue.image + " - 1) {");
                }
                _backendGen.Tab += "  ";

                // Optional separator emitted between iterations
                switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
                case 8:
                  jj_consume_token(8);
                  label_4:
                  while (true) {
                    baseLiteral(subScope);
                    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
                    case 1:
                    case 2:
                    case 3:
                    case 13:
                    case 17:
                    case 26:
                    case 27:
                    case 29:
                    case 31:
                      ;
                      break;
                    default:
                      jj_la1[11] = jj_gen;
                      break label_4;
                    }
                  }
                  break;
                default:
                  jj_la1[12] = jj_gen;
                  ;
                }

                jj_consume_token(9);
                // For token kind 4, the break between items happens only when the line is wider
                // than the preferred width. For kind 5, every item after the first starts a new
                // line.
                if (checkLineWidth) {
                  _backendGen.indent();
                  _backendGen.wln("if (_isbCurrentBuffer._horizPos " +
                                  "> _isbCurrentBuffer._preferredLineWidth) {");
                  _backendGen.Tab += "  ";
                }

                _backendGen.indent();
                _backendGen.wln("newLine();");
                // Indent back to the position where the iterator began
                _backendGen.indent();
                _backendGen.wln("indentTo(" + positionVar + ");");
                _gobbleNewLines = false;

                if (checkLineWidth) {
                  _backendGen.Tab = tempBodyTab;
                  _backendGen.indent();
                  // Written at tempBodyTab plus two spaces, so the brace lines up with the width
                  // check opened one level deeper.
                  _backendGen.wln("  }");
                }

                _backendGen.Tab = tempBodyTab;
                _backendGen.indent();
                _backendGen.wln("}");
                _backendGen.Tab = oldTab;
                _backendGen.indent();
                _backendGen.wln("}");

                // If the iterator ends the template line, the newline is written here.
                // _gobbleNewLines then stops the following end of line from being counted again by
                // an enclosing type 2 conditional.
                if (needsNewline()) {
                  _backendGen.indent();
                  _backendGen.wln("newLine();");
                  _gobbleNewLines = true;
                }


}

final public void conditional1(Scope scope) throws ParseException {
  Scope subScope;
  String oldTab;
  boolean lastDidIndent;

  subScope = new Scope(scope, COND_TYPE1);
    oldTab = _backendGen.Tab;
    lastDidIndent = _didIndent;

  Token t;

  t = jj_consume_token(18);
    _backendGen.indent();
    String image = t.image;
    String condExpr = image.substring(3, image.length() - 1);
    condExpr = expandIteratorReferences(subScope, condExpr);
    _backendGen.wln("if (" + condExpr + ") {");
    _backendGen.Tab += "  ";
  label_5:
  while (true) {
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 12:
    case 13:
    case 17:
    case 18:
    case 19:
    case 23:
    case 26:
    case 27:
    case 28:
    case 29:
    case 31:
      ;
      break;
    default:
      jj_la1[13] = jj_gen;
      break label_5;
    }
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 12:
    case 13:
    case 17:
    case 18:
    case 26:
    case 27:
    case 29:
    case 31:
      literal(subScope);
      break;
    case 19:
    case 23:
      quote(subScope);
      break;
    case 28:
      jj_consume_token(28);
                  processNewline(subScope);
      break;
    default:
      jj_la1[14] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }
    _backendGen.Tab = oldTab;
    _backendGen.indent();
    _backendGen.wln("}");

    // The else block is always written, even when the template has no else part.
    _backendGen.indent();
    _backendGen.wln("else {");
    _backendGen.Tab += "  ";

    // The if branch indented the line; the else branch has to as well
    if (_didIndent && !lastDidIndent) {
      _backendGen.indent();
      _backendGen.wln("indent();");
      _gobbleNewLines = false;
    }
  switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
  case 10:
    jj_consume_token(10);
    label_6:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 12:
      case 13:
      case 17:
      case 18:
      case 19:
      case 23:
      case 26:
      case 27:
      case 28:
      case 29:
      case 31:
        ;
        break;
      default:
        jj_la1[15] = jj_gen;
        break label_6;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 12:
      case 13:
      case 17:
      case 18:
      case 26:
      case 27:
      case 29:
      case 31:
        literal(subScope);
        break;
      case 19:
      case 23:
        quote(subScope);
        break;
      case 28:
        jj_consume_token(28);
                            processNewline(subScope);
        break;
      default:
        jj_la1[16] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    break;
  default:
    jj_la1[17] = jj_gen;
    ;
  }
  jj_consume_token(11);
    _backendGen.Tab = oldTab;
    _backendGen.indent();
    _backendGen.wln("}");
}

final public void conditional2(Scope scope) throws ParseException {
  Scope subScope;
  boolean gobbleNewLine;

  subScope = new Scope(scope, COND_TYPE2);

  jj_consume_token(12);
  if (!_didIndent) {
    _backendGen.indent();
    _backendGen.wln("indent();");
    _didIndent = true;
    _gobbleNewLines = false;
  }
  _backendGen.indent();
  _backendGen.wln("pushConditional();");
  // Snapshot taken before the body is parsed, so an end of line right after the opening token is
  // counted or skipped according to whether a "newLine();" was just written.
  gobbleNewLine = _gobbleNewLines;
  label_7:
  while (true) {
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 12:
    case 13:
    case 17:
    case 18:
    case 26:
    case 27:
    case 29:
    case 31:
      literal(subScope);
                    gobbleNewLine = _gobbleNewLines;
      break;
    case 19:
    case 23:
      quote(subScope);
                    gobbleNewLine = _gobbleNewLines;
      break;
    case 28:
      jj_consume_token(28);
                        if (!gobbleNewLine) {
                          // A template end of line counts as one character of conditional text
                          // unless the construct just before it already wrote a "newLine();" call.
                          // For example, a literal "ab" followed by an end of line gives a count
                          // of 3.
                          subScope._literalTextLength++;
                        }
                        gobbleNewLine = _gobbleNewLines;
                        processNewline(subScope);
      break;
    default:
      jj_la1[18] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 12:
    case 13:
    case 17:
    case 18:
    case 19:
    case 23:
    case 26:
    case 27:
    case 28:
    case 29:
    case 31:
      ;
      break;
    default:
      jj_la1[19] = jj_gen;
      break label_7;
    }
  }
  jj_consume_token(11);
  _backendGen.indent();
  // The count is fixed at parse time. Only literals emitted directly in this scope add to it (see
  // processLiteral), plus the counted ends of line; text inside a nested iterator or conditional
  // belongs to another Scope object and is not included.
  _backendGen.wln("popConditional(" + subScope._literalTextLength + ");");

  if (needsNewline()) {
    _backendGen.indent();
    _backendGen.wln("newLine();");
    _gobbleNewLines = true;
  }
}

final public void iteratorVar(Scope scope) throws ParseException {
  jj_consume_token(13);
  if (!scope.iteratorInScope()) {
    _ER.error("Comp.BE.ParserNoIterator");
  } else {
    emitStringExpr(scope, scope._indexVar);
  }
}

/**
* Writes quoted template text directly into the generated code.
*/
final public void quote(Scope scope) throws ParseException {
  Token t;
  String strMaybeEscaped;
  String strEscaped;

  int totalLength;
  char c;
  boolean didNewline;
  boolean wroteChar;

  switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
  case 19:
    t = jj_consume_token(19);
    strMaybeEscaped = t.image.substring(1, t.image.length());
    // Zero-length strings are newlines
    if (strMaybeEscaped.length() == 0) {
      _backendGen.wln();
      break;
    }
    // A trailing '@' is dropped before trimming. A quote that is empty, or that becomes empty
    // after trimming, yields a blank line in the generated code.
    if (strMaybeEscaped.charAt(strMaybeEscaped.length() - 1) == '@')
      strMaybeEscaped = strMaybeEscaped.substring(0, strMaybeEscaped.length() - 1);
    // Trim surrounding whitespace
    strMaybeEscaped = strMaybeEscaped.trim();
    // Recheck for zero-length
    if (strMaybeEscaped.length() == 0) {
      _backendGen.wln();
      break;
    }

    strEscaped = expandIteratorReferences(scope, strMaybeEscaped);

    // Only a quote that ends the template line opens an indent level when it ends with '{'. A
    // closing '}' is handled by setIndent's look at the next token, so nothing is undone here.
    if (atEOLN()) {
      totalLength = strEscaped.length();
      c = strEscaped.charAt(0);
      if (c == '}' && strEscaped.charAt(totalLength - 1) == '{') {
        _backendGen.indent();
        _backendGen.wln(strEscaped);
        tabIn();
      } else if (strEscaped.charAt(totalLength - 1) == '{') {
        _backendGen.indent();
        _backendGen.wln(strEscaped);
        tabIn();
      } else if (strEscaped.charAt(totalLength - 1) == '}') {
        _backendGen.indent();
        _backendGen.wln(strEscaped);
      } else {
        _backendGen.indent();
        _backendGen.wln(strEscaped);
      }
    } else {
      _backendGen.indent();
      _backendGen.wln(strEscaped);
    }
    break;
  case 23:
    t = jj_consume_token(23);
    // Strips two characters from each end of the token image.
    strEscaped = t.image.substring(2, t.image.length() - 2);
    strEscaped = strEscaped.trim(); // Trim surrounding whitespace
    strEscaped = expandIteratorReferences(scope, strEscaped);
    /* didNewline is true right after a newline, false after a character;
       wroteChar is true once any character has been written, so leading
       newlines are dropped. */
    String str;

    _backendGen.indent();
    totalLength = strEscaped.length();
    didNewline = false;
    wroteChar = false;
    // '\r' is dropped. Newlines before the first written character are skipped, and each later
    // newline ends the current generated line and re-indents it. A final wln() is added only when
    // the text did not already end with a newline. For example, "\nab\ncd" gives the lines "ab"
    // and "cd".
    for (int i = 0; i < totalLength; i++) {
      c = strEscaped.charAt(i);
      switch (c) {
      case '\r':
        break;
      case '\n':
        if (wroteChar) {
          _backendGen.wln();
          _backendGen.indent();
        }
        didNewline = true;
        break;
      default:
        str = "" + c;
        _backendGen.w(str);
        didNewline = false;
        wroteChar = true;
      }
    }
    if (!didNewline) {
      _backendGen.wln();
    }
    break;
  default:
    jj_la1[20] = jj_gen;
    jj_consume_token(-1);
    throw new ParseException();
  }
}

  private final boolean jj_2_1(int xla)
 {
   jj_la = xla; jj_lastpos = jj_scanpos = token;
   boolean retval = !jj_3_1();
   jj_save(0, xla);
   return retval;
 }

  private final boolean jj_2_2(int xla)
 {
   jj_la = xla; jj_lastpos = jj_scanpos = token;
   boolean retval = !jj_3_2();
   jj_save(1, xla);
   return retval;
 }

  private final boolean jj_3R_8()
 {
   Token xsp;
   xsp = jj_scanpos;
   if (jj_3_2()) {
   jj_scanpos = xsp;
   if (jj_3R_9()) return true;
   if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
   }
   else if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
   return false;
 }

  private final boolean jj_3_2()
 {
   if (jj_scan_token(29)) return true;
   if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
   if (jj_scan_token(15)) return true;
   if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
   return false;
 }

  private final boolean jj_3_1()
 {
   if (jj_3R_8()) return true;
   if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
   return false;
 }

  private final boolean jj_3R_9()
 {
   if (jj_scan_token(29)) return true;
   if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
   if (jj_scan_token(16)) return true;
   if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
   return false;
 }

  public boolean lookingAhead = false;
  private boolean jj_semLA;
  private int jj_gen;
  private final int[] jj_la1 = new int[21];
  /**
   * Bit j of entry i is set when token kind j was acceptable at choice point i.
   * generateParseException reads it.
   */
  private final int[] jj_la1_0 = {-1131532226, -1399967682, -1399967682, -1131532226, 536870912, -1408880578,
      -1409146866, 48, 64, -1131532226, -1131532226, -1409146866, 256, -1131532226, -1131532226, -1131532226,
      -1131532226, 1024, -1131532226, -1131532226, 8912896};
  private final int[] jj_la1_1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  final private JJCalls[] jj_2_rtns  = new JJCalls[2];
  private boolean jj_rescan = false;
  private int jj_gc = 0;

  public TemplateParser(InputStream stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new TemplateParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    // -1 never equals a generation, so no choice point counts as failed before parsing starts.
    for (int i = 0; i < 21; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  public void ReInit(InputStream stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 21; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  public TemplateParser(Reader stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new TemplateParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 21; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  public void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 21; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  public TemplateParser(TemplateParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 21; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  public void ReInit(TemplateParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 21; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  private final Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      // Every 100 consumed tokens, lookahead records older than the current generation are
      // released.
      if (++jj_gc > 100) {
        jj_gc = 0;
        for (int i = 0; i < jj_2_rtns.length; i++) {
          JJCalls c = jj_2_rtns[i];
          while (c != null) {
            if (c.gen < jj_gen) c.first = null;
            c = c.next;
          }
        }
      }
      return token;
    }
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  static final class JJCalls {
    int gen;
    Token first;
    int arg;
    JJCalls next;
  }

  /**
   * True means the scanned token does not match. During an error rescan, the kinds tried at each
   * position are recorded.
   */
  private final boolean jj_scan_token(int kind) {
    if (jj_scanpos == jj_lastpos) {
      jj_la--;
      if (jj_scanpos.next == null) {
        jj_lastpos = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
      } else {
        jj_lastpos = jj_scanpos = jj_scanpos.next;
      }
    } else {
      jj_scanpos = jj_scanpos.next;
    }
    if (jj_rescan) {
      int i = 0; Token tok = token;
      while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
      if (tok != null) jj_add_error_token(kind, i);
    }
    return (jj_scanpos.kind != kind);
  }

  public final Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

  public final Token getToken(int index) {
    // During lookahead, counting starts from the scan position rather than the consumed token.
    Token t = lookingAhead ? jj_scanpos : token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  private final int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  private int jj_kind = -1;
  private int[] jj_lasttokens = new int[100];
  private int jj_endpos;

  /**
   * Positions of 100 or more are ignored. Each distinct expected sequence is stored only once.
   */
  private void jj_add_error_token(int kind, int pos) {
    if (pos >= 100) return;
    if (pos == jj_endpos + 1) {
      jj_lasttokens[jj_endpos++] = kind;
    } else if (jj_endpos != 0) {
      jj_expentry = new int[jj_endpos];
      for (int i = 0; i < jj_endpos; i++) {
        jj_expentry[i] = jj_lasttokens[i];
      }
      boolean exists = false;
      for (Enumeration e = jj_expentries.elements(); e.hasMoreElements();) {
        int[] oldentry = (int[])(e.nextElement());
        if (oldentry.length == jj_expentry.length) {
          exists = true;
          for (int i = 0; i < jj_expentry.length; i++) {
            if (oldentry[i] != jj_expentry[i]) {
              exists = false;
              break;
            }
          }
          if (exists) break;
        }
      }
      if (!exists) jj_expentries.addElement(jj_expentry);
      if (pos != 0) jj_lasttokens[(jj_endpos = pos) - 1] = kind;
    }
  }

  public final ParseException generateParseException() {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[33];
    for (int i = 0; i < 33; i++) {
      la1tokens[i] = false;
    }
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 21; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 33; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    jj_endpos = 0;
    jj_rescan_token();
    jj_add_error_token(0, 0);
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

  final public void enable_tracing() {
  }

  final public void disable_tracing() {
  }

  private final void jj_rescan_token() {
    jj_rescan = true;
    for (int i = 0; i < 2; i++) {
    JJCalls p = jj_2_rtns[i];
    do {
      if (p.gen > jj_gen) {
      jj_la = p.arg; jj_lastpos = jj_scanpos = p.first;
      switch (i) {
        case 0: jj_3_1(); break;
        case 1: jj_3_2(); break;
      }
      }
      p = p.next;
    } while (p != null);
    }
    jj_rescan = false;
  }

  private final void jj_save(int index, int xla) {
    JJCalls p = jj_2_rtns[index];
    while (p.gen > jj_gen) {
      if (p.next == null) { p = p.next = new JJCalls(); break; }
      p = p.next;
    }
    // Records how far this lookahead reached, so an error rescan can repeat it.
    p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
  }

}
