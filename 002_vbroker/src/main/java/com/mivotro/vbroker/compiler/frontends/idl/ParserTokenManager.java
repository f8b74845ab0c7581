package com.mivotro.vbroker.compiler.frontends.idl;

import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.FieldNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.QName;
import com.mivotro.vbroker.util.StringFunctions;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The IDL lexer. It reads the preprocessed text and returns the token kinds of ParserConstants.
 * Besides the tokens it
 * <ul>
 * <li>follows the "#line N ["file"]" lines of the preprocessor: beginLine of a token is its line in
 * the original file and endLine the number of that file (ErrorReporter.setFile); entering an
 * included file saves the parser's prefix settings and leaving it restores them;</li>
 * <li>collects the text of comments in _comment, which the parser hands to the next
 * definition;</li>
 * <li>carries out #pragma lines (prefix, version, ID, hint, pseudo, original_name,
 * original_getter_name, original_setter_name);</li>
 * <li>reports lexical errors and malformed literals itself through _ER and goes on.</li>
 * </ul>
 * Character and wide character literals have the decoded character as image, string literals
 * the decoded text; numbers keep their text.
 */
public class ParserTokenManager implements ParserConstants {
  /**
   * When null, error() and lexicalError() throw instead of reporting, and enterFile leaves
   * _fileNumber unchanged.
   */
  public ErrorReporter _ER;
  public Parser _parser;
  /**
   * Number returned by _ER.setFile for the current file; token() copies it into every token's
   * endLine, and error() uses it for the reporter's location.
   */
  public int _fileNumber;
  /**
   * Logical line of the last token made, or the number given by the last #line directive.
   */
  public long _lineNumber;
  /**
   * Comment text gathered since it was last cleared; addComment only appends, and nothing in this
   * class clears it.
   */
  public String _comment = "";

  private ASCII_CharStream input_stream;
  /** Logical line minus physical line, changed by #line. */
  private long _lineOffset;
  /** The files entered by #line, innermost last. */
  private Stack _files = new Stack();
  private String _currentFile;

  /**
   * Maps a keyword's text to its token kind, so identifiers can be checked for keywords with one
   * lookup.
   */
  private static final Hashtable KEYWORDS = new Hashtable();

  static {
    // Relies on KW_ABSTRACT through KW_WSTRING being consecutive kinds whose tokenImage entries
    // are quoted; the quotes are stripped, so an image "\"x\"" gives the key x.
    for (int kind = KW_ABSTRACT; kind <= KW_WSTRING; kind++) {
      String image = tokenImage[kind];
      KEYWORDS.put(image.substring(1, image.length() - 1), new Integer(kind));
    }
  }

  /** Punctuation, two-character forms first. */
  private static final String[] PUNCT = {
    "::", "<<", ">>", ":", ",", "]", "(", ")", "<", ">", "=", ";", "{", "}", "[", "+", "-", "|",
    "^", "&", "*", "/", "%", "~"
  };
  /**
   * Kinds matched to PUNCT by index, so both arrays must keep the same order and length.
   */
  private static final int[] PUNCT_KINDS = {
    3, LSHFT, RSHFT, 1, 2, 4, 5, 6, 7, 8, 9, SEMI, LBRACE, RBRACE, LBRACKET, PLUS, MINUS, VBAR,
    CARET, AMPER, STAR, SLASH, PCNT, TILDE
  };

  public ParserTokenManager(ASCII_CharStream stream) {
    input_stream = stream;
  }

  /**
   * Resets the line offset and the file stack, but leaves _comment, _fileNumber and _lineNumber as
   * they were.
   */
  public void ReInit(ASCII_CharStream stream) {
    input_stream = stream;
    _lineOffset = 0;
    _files.clear();
    _currentFile = null;
  }

  public Token getNextToken() {
    for (;;) {
      int c = input_stream.peek(0);
      if (c == -1) {
        input_stream.beginToken();
        return token(EOF, "");
      }
      // 0x0b is the vertical tab. Line breaks are skipped here like any other blank; directives
      // find line starts by looking back instead.
      if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == 0x0b) {
        input_stream.readChar();
        continue;
      }
      // A '#' counts as a directive only when nothing but blanks stands before it on its line. Any
      // other '#' falls through to the lexical error at the end, because PUNCT has no '#'.
      if (c == '#' && atLineStart()) {
        directive();
        continue;
      }
      if (c == '/' && input_stream.peek(1) == '/') {
        input_stream.beginToken();
        input_stream.readChar();
        input_stream.readChar();
        // The comment text starts after the "//" and ends before the newline, which the whitespace
        // branch then skips.
        addComment(restOfLine());
        continue;
      }
      if (c == '/' && input_stream.peek(1) == '*') {
        blockComment();
        continue;
      }
      input_stream.beginToken();
      if (isIdentStart(c)) {
        // An L directly before a quote begins a wide literal. The L is consumed here, and quoted()
        // reads the quote itself.
        if (c == 'L' && (input_stream.peek(1) == '\'' || input_stream.peek(1) == '"')) {
          input_stream.readChar();
          return quoted(input_stream.peek(0) == '\'' ? WCHAR_LIT : WSTRING_LIT);
        }
        while (isIdentPart(input_stream.peek(0)))
          input_stream.readChar();
        String image = input_stream.GetImage();
        // Keywords are looked up before the leading '_' is stripped, so "_module" becomes the ID
        // "module" and not a keyword. A lone "_" is kept as it is.
        Integer kw = (Integer) KEYWORDS.get(image);
        if (kw != null)
          return token(kw.intValue(), image);
        // an escaped identifier: _name stands for name
        if (image.length() > 1 && image.charAt(0) == '_')
          image = image.substring(1);
        return token(ID, image);
      }
      // ".5" starts a number. A '.' not followed by a digit matches no PUNCT entry and ends up as
      // a lexical error.
      if ((c >= '0' && c <= '9') || (c == '.' && isDigit(input_stream.peek(1))))
        return number();
      if (c == '\'')
        return quoted(CHAR_LIT);
      if (c == '"')
        return quoted(STRING_LIT);
      // The first entry that matches wins, which is why "<<" is listed before "<" and "::" before
      // ":".
      for (int i = 0; i < PUNCT.length; i++) {
        String p = PUNCT[i];
        if (c == p.charAt(0) && (p.length() == 1 || input_stream.peek(1) == p.charAt(1))) {
          for (int j = 0; j < p.length(); j++)
            input_stream.readChar();
          return token(PUNCT_KINDS[i], p);
        }
      }
      // The bad character is consumed before it is reported, so the loop moves on instead of
      // stopping at the same character forever.
      input_stream.readChar();
      lexicalError((char) c);
    }
  }

  // ---------------------------------------------------------------- tokens

  private Token token(int kind, String image) {
    Token t = new Token();
    t.kind = kind;
    t.image = image;
    t.beginLine = (int) (input_stream.getBeginLine() + _lineOffset);
    t.beginColumn = input_stream.getBeginColumn();
    t.endLine = _fileNumber;
    t.endColumn = input_stream.getEndColumn();
    _lineNumber = t.beginLine;
    return t;
  }

  private static boolean isIdentStart(int c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
  }

  private static boolean isIdentPart(int c) {
    return isIdentStart(c) || isDigit(c);
  }

  private static boolean isDigit(int c) {
    return c >= '0' && c <= '9';
  }

  /**
   * Integer (decimal, 0 octal, 0x hex), floating-point (with '.' or an exponent) and fixed-point
   * (ending in d or D) literals.
   */
  private Token number() {
    int c = input_stream.peek(0);
    if (c == '0' && (input_stream.peek(1) == 'x' || input_stream.peek(1) == 'X')) {
      input_stream.readChar();
      input_stream.readChar();
      // Math.max turns the -1 returned at the end of the input into character 0, so the cast never
      // produces a real character; the peek check then stops the loop there.
      while (StringFunctions.isHex((char) Math.max(0, input_stream.peek(0))) && input_stream.peek(0) != -1)
        input_stream.readChar();
      // "0x" with no digits after it still comes back as an INTEGER_LIT with the image "0x".
      return token(INTEGER_LIT, input_stream.GetImage());
    }
    boolean isFloat = false;
    while (isDigit(input_stream.peek(0)))
      input_stream.readChar();
    // For "1.5e-3" the digits "1" are read, then ".5", and then the exponent branch below reads
    // "e-3", giving a FLOAT_LIT.
    if (input_stream.peek(0) == '.') {
      isFloat = true;
      input_stream.readChar();
      while (isDigit(input_stream.peek(0)))
        input_stream.readChar();
    }
    c = input_stream.peek(0);
    // A d or D suffix makes a fixed-point literal whether or not a '.' came before it, so "12d"
    // and "1.5D" both become FIXED_LIT.
    if (c == 'd' || c == 'D') {
      input_stream.readChar();
      return token(FIXED_LIT, input_stream.GetImage());
    }
    // The 'e' is taken only when a digit, or a sign and then a digit, follows it. In "1e" the 'e'
    // is left unread, so the number is the INTEGER_LIT "1" and the 'e' starts an identifier.
    if ((c == 'e' || c == 'E')
        && (isDigit(input_stream.peek(1))
            || ((input_stream.peek(1) == '+' || input_stream.peek(1) == '-') && isDigit(input_stream.peek(2))))) {
      isFloat = true;
      input_stream.readChar();
      // A non-digit here can only be the sign accepted above.
      if (!isDigit(input_stream.peek(0)))
        input_stream.readChar();
      while (isDigit(input_stream.peek(0)))
        input_stream.readChar();
    }
    return token(isFloat ? FLOAT_LIT : INTEGER_LIT, input_stream.GetImage());
  }

  /**
   * A character or string literal (the L of a wide one already read); the image is the decoded
   * text.
   */
  private Token quoted(int kind) {
    char quote = input_stream.readChar();
    StringBuffer raw = new StringBuffer();
    for (;;) {
      int c = input_stream.peek(0);
      // The newline is not consumed, so an unterminated literal ends at the end of its line and
      // lexing goes on from there.
      if (c == -1 || c == '\n') {
        error(kind == CHAR_LIT || kind == WCHAR_LIT ? "Util.CharLit.malformed" : "Util.StringLit.invalidEscape");
        break;
      }
      input_stream.readChar();
      if (c == quote)
        break;
      raw.append((char) c);
      // A backslash and the character after it are kept together, so an escaped quote such as \'
      // does not end the literal.
      if (c == '\\' && input_stream.peek(0) != -1 && input_stream.peek(0) != '\n')
        raw.append(input_stream.readChar());
    }
    String image;
    try {
      if (kind == CHAR_LIT || kind == WCHAR_LIT)
        image = String.valueOf((char) StringFunctions.translateCharacterLiteral("'" + raw + "'", false));
      else
        image = StringFunctions.ISOLatin1ToUnicode(raw.toString());
    } catch (IllegalArgumentException e) {
      // The exception's message is used as the error key. A bad character literal becomes "?", and
      // a bad string keeps its undecoded text.
      error(e.getMessage());
      image = (kind == CHAR_LIT || kind == WCHAR_LIT) ? "?" : raw.toString();
    } catch (StringIndexOutOfBoundsException e) {
      error("Util.CharLit.malformed");
      image = "?";
    }
    return token(kind, image);
  }

  // ---------------------------------------------------------------- comments

  private void blockComment() {
    input_stream.beginToken();
    input_stream.readChar();
    input_stream.readChar();
    StringBuffer text = new StringBuffer();
    for (;;) {
      int c = input_stream.peek(0);
      if (c == -1) {
        error("Comp.FE.IDL.unterminatedComment");
        break;
      }
      if (c == '*' && input_stream.peek(1) == '/') {
        input_stream.readChar();
        input_stream.readChar();
        break;
      }
      text.append(input_stream.readChar());
    }
    addComment(text.toString());
  }

  private void addComment(String text) {
    // Texts are joined with a newline; a null or empty _comment is simply replaced.
    if (_comment == null || _comment.length() == 0)
      _comment = text;
    else
      _comment = _comment + "\n" + text;
  }

  /**
   * Reads up to the '\n' but not including it, and drops any '\r', so a line ending in "\r\n"
   * gives no trailing carriage return.
   */
  private String restOfLine() {
    StringBuffer sb = new StringBuffer();
    while (input_stream.peek(0) != -1 && input_stream.peek(0) != '\n') {
      char c = input_stream.readChar();
      if (c != '\r')
        sb.append(c);
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------- directives

  private boolean atLineStart() {
    for (int i = -1;; i--) {
      int c = input_stream.peek(i);
      if (c == -1 || c == '\n')
        return true;
      if (c != ' ' && c != '\t' && c != '\r' && c != '\f')
        return false;
    }
  }

  /**
   * A line starting with '#': "#line N ["file"]", "# N ["file"]" or "#pragma ...".
   */
  private void directive() {
    input_stream.beginToken();
    // The line of the '#', taken before anything is read, because the offset below is computed
    // from it.
    int physicalLine = input_stream.getNextLine();
    input_stream.readChar();
    String line = restOfLine().trim();
    String rest;
    if (line.startsWith("pragma") && (line.length() == 6 || !isIdentPart(line.charAt(6)))) {
      pragma(line.substring(6).trim(), physicalLine);
      return;
    }
    if (line.startsWith("line") && (line.length() == 4 || !isIdentPart(line.charAt(4))))
      rest = line.substring(4).trim();
    else if (line.length() > 0 && (isDigit(line.charAt(0)) || line.charAt(0) == '-'))
      rest = line;
    else {
      setLoc(physicalLine);
      error("Comp.FE.IDL.lexicalError", "#" + line);
      return;
    }
    int sp = 0;
    while (sp < rest.length() && (rest.charAt(sp) == '-' || isDigit(rest.charAt(sp))))
      sp++;
    long number;
    try {
      // Text such as "-" alone or "1-2" fails to parse here and is reported as a lexical error.
      number = Long.parseLong(rest.substring(0, sp));
    } catch (NumberFormatException e) {
      setLoc(physicalLine);
      error("Comp.FE.IDL.lexicalError", "#" + line);
      return;
    }
    String file = rest.substring(sp).trim();
    if (file.length() >= 2 && file.charAt(0) == '"') {
      int end = file.indexOf('"', 1);
      // A file name without its closing quote takes the rest of the text. A quoted part shorter
      // than two characters is ignored.
      enterFile(file.substring(1, end < 0 ? file.length() : end));
    }
    // the line after the directive has the given number
    _lineOffset = number - (physicalLine + 1);
    _lineNumber = number;
  }

  /**
   * A #line naming another file: going back to the file that included the current one
   * restores the parser's settings, entering a new file saves them.
   */
  private void enterFile(String file) {
    // Naming the current file again changes nothing on the stack and keeps the parser's settings
    // as they are.
    if (file.equals(_currentFile))
      return;
    if (_currentFile != null) {
      if (!_files.isEmpty() && _files.peek().equals(file)) {
        _files.pop();
        if (_parser != null)
          _parser.restoreSettings();
      } else {
        _files.push(_currentFile);
        if (_parser != null)
          _parser.saveSettings();
      }
    }
    _currentFile = file;
    if (_ER != null)
      _fileNumber = _ER.setFile(file);
  }

  // ---------------------------------------------------------------- pragmas

  /**
   * Splits the text of a #pragma into identifiers (scoped names included), versions, string
   * literals (decoded) and the single characters '.', ',' and '='.
   */
  static Vector pragmaTokens(String text) {
    // Each element is a pair {type, text}. The type is "\"" for a string, "a" for an identifier or
    // scoped name, "0" for text starting with a digit, or else the character itself. For example
    // "version M::I 1.2" gives {a,version}, {a,M::I}, {0,1.2}.
    Vector v = new Vector();
    int i = 0, n = text.length();
    while (i < n) {
      char c = text.charAt(i);
      if (c == ' ' || c == '\t' || c == '\r') {
        i++;
      } else if (c == '"') {
        StringBuffer sb = new StringBuffer();
        for (i++; i < n && text.charAt(i) != '"'; i++) {
          sb.append(text.charAt(i));
          if (text.charAt(i) == '\\' && i + 1 < n)
            sb.append(text.charAt(++i));
        }
        // Also steps past a string that has no closing quote; the token is still added with the
        // text read so far.
        i++;
        v.addElement(new String[] {"\"", StringFunctions.ISOLatin1ToUnicode(sb.toString())});
      } else if (isIdentStart(c) || c == ':' || isDigit(c)) {
        int start = i;
        while (i < n && (isIdentPart(text.charAt(i)) || text.charAt(i) == ':'
                         || (isDigit(text.charAt(start)) && text.charAt(i) == '.')))
          i++;
        // A '.' is only taken into tokens that start with a digit, so "1.2" is one token, while
        // ".x" gives a "." token followed by an identifier.
        v.addElement(new String[] {isDigit(c) ? "0" : "a", text.substring(start, i)});
      } else {
        v.addElement(new String[] {String.valueOf(c), String.valueOf(c)});
        i++;
      }
    }
    return v;
  }

  private void pragma(String text, int physicalLine) {
    setLoc(physicalLine);
    Vector tokens = pragmaTokens(text);
    if (tokens.size() == 0)
      return;
    String[] first = (String[]) tokens.elementAt(0);
    String name = first[1];
    if (_parser == null)
      return;
    try {
      if (name.equals("prefix")) {
        _parser._currentScope._prefix = arg(tokens, 1, "\"");
        expectEnd(tokens, 2);
      } else if (name.equals("ID")) {
        ContainedNode node = find(arg(tokens, 1, "a"), name);
        String id = arg(tokens, 2, "\"");
        expectEnd(tokens, 3);
        if (node != null)
          setId(node, id, node._version);
      } else if (name.equals("version")) {
        ContainedNode node = find(arg(tokens, 1, "a"), name);
        String version = arg(tokens, 2, "0");
        expectEnd(tokens, 3);
        if (node != null) {
          String id = node._repId;
          if (id != null && node._version != null && id.endsWith(":" + node._version))
            id = id.substring(0, id.length() - node._version.length()) + version;
          setId(node, id, version);
        }
      } else if (name.equals("pseudo")) {
        ContainedNode node = find(arg(tokens, 1, "a"), name);
        expectEnd(tokens, 2);
        // Names that are not InheritableNodes are ignored without a message.
        if (node instanceof InheritableNode)
          ((InheritableNode) node)._pseudo = true;
      } else if (name.equals("original_getter_name") || name.equals("original_setter_name")) {
        ContainedNode node = find(arg(tokens, 1, "a"), name);
        String original = arg(tokens, 2, "\"");
        expectEnd(tokens, 3);
        if (node instanceof AttributeNode) {
          if (name.equals("original_getter_name"))
            ((AttributeNode) node)._accessorName = original;
          else
            ((AttributeNode) node)._mutatorName = original;
        }
      } else if (name.equals("original_name")) {
        ContainedNode node;
        String original;
        // With two tokens the name is left out, and the definition being parsed is the target.
        // Only exceptions and operations take the original name.
        if (tokens.size() == 2) {
          node = scopeNode();
          original = arg(tokens, 1, "\"");
        } else {
          node = find(arg(tokens, 1, "a"), name);
          original = arg(tokens, 2, "\"");
          expectEnd(tokens, 3);
        }
        if (node instanceof ExceptionNode)
          ((ExceptionNode) node)._originalName = original;
        else if (node instanceof OperationNode)
          ((OperationNode) node)._originalName = original;
      } else if (name.equals("hint")) {
        hint(tokens);
      } else if (_parser._options == null || _parser._options._warnUnrecognizedPragmas) {
        _ER.warn("Comp.FE.IDL.unrecognizedPragma", name);
      }
    } catch (IllegalArgumentException e) {
      error("Comp.FE.IDL.malformedPragma", text);
    }
  }

  /**
   * "#pragma hint [name | .member] key=value, ...": the pairs go to the annotations of the named
   * definition, of a member of the definition being parsed, or of that definition itself.
   */
  private void hint(Vector tokens) {
    int i = 1;
    ContainedNode node = null;
    String member = null;
    if (tokens.size() > i && ((String[]) tokens.elementAt(i))[0].equals(".")) {
      member = arg(tokens, i + 1, "a");
      node = scopeNode();
      i += 2;
    } else if (tokens.size() > i + 1 && !((String[]) tokens.elementAt(i + 1))[0].equals("=")) {
      node = find(arg(tokens, i, "a"), "hint");
      i++;
    } else {
      node = scopeNode();
    }
    for (;;) {
      String key = arg(tokens, i, "a");
      if (i + 2 >= tokens.size() || !((String[]) tokens.elementAt(i + 1))[0].equals("="))
        throw new IllegalArgumentException();
      // The value may be a token of any type; its text is stored, and a later pair with the same
      // key overwrites the earlier one.
      String value = ((String[]) tokens.elementAt(i + 2))[1];
      i += 3;
      // With no target node, pairs are still parsed so that their syntax is checked, but nothing
      // is stored.
      if (node != null) {
        if (member != null) {
          // Member hints take effect only when the definition being parsed is a FieldNode.
          if (node instanceof FieldNode)
            ((FieldNode) node).annotateMember(member, key, value);
        } else {
          if (node._annotations == null)
            node._annotations = new Hashtable();
          node._annotations.put(key, value);
        }
      }
      if (i >= tokens.size())
        break;
      // Pairs must be separated by ','. A trailing comma makes the next arg call throw.
      if (!((String[]) tokens.elementAt(i))[0].equals(","))
        throw new IllegalArgumentException();
      i++;
    }
  }

  private static String arg(Vector tokens, int i, String type) {
    if (i >= tokens.size() || !((String[]) tokens.elementAt(i))[0].equals(type))
      throw new IllegalArgumentException();
    return ((String[]) tokens.elementAt(i))[1];
  }

  private static void expectEnd(Vector tokens, int size) {
    if (tokens.size() != size)
      throw new IllegalArgumentException();
  }

  /** The definition whose body is being parsed, or null at the top level. */
  private ContainedNode scopeNode() {
    Object def = _parser._currentScope._def;
    return def instanceof ContainedNode ? (ContainedNode) def : null;
  }

  /** Looks a (scoped) name up from the current scope; reports it when not found. */
  private ContainedNode find(String name, String pragma) {
    ContainedNode node;
    // A leading "::" is looked up from the repository root, a scoped name relative to the current
    // scope, and a plain name in the current scope.
    if (name.startsWith("::"))
      node = _parser._repository.lookup(QName.make(name), true);
    else if (name.indexOf("::") >= 0)
      node = _parser._currentScope.use(QName.make(name));
    else
      node = _parser._currentScope.use(name);
    // A node without a name is treated as not found. It is reported here and null is returned, so
    // callers skip the change.
    if (node == null || node._name == null) {
      _ER.error("Comp.FE.IDL.pragmaNotFound", new Object[] {pragma, name});
      return null;
    }
    return node;
  }

  private void setId(ContainedNode node, String id, String version) {
    Object other = _parser._repository.lookupId(id);
    // When another node already holds the id, replaceId is called for the id with this node, and
    // the node's own id and version are left unchanged.
    if (other != null && other != node) {
      _parser._repository.replaceId(id, node);
      return;
    }
    String old = node._repId;
    node._repId = id;
    node._version = version;
    // A node that had an id goes through replaceId with that old id; a node without one goes
    // through updateId.
    if (old != null)
      _parser._repository.replaceId(old, node);
    else
      _parser._repository.updateId(node);
  }

  // ---------------------------------------------------------------- errors

  private void setLoc(int physicalLine) {
    if (_ER != null) {
      _ER._currentFileNumber = _fileNumber;
      // Uses the directive's physical line, because the stream's token start may be elsewhere.
      _ER._currentLineNumber = physicalLine + _lineOffset;
    }
  }

  private void error(String key) {
    error(key, null);
  }

  private void error(String key, String arg) {
    // With no reporter the physical position is used, since the line offset is only applied when
    // reporting through _ER.
    if (_ER == null)
      throw new TokenMgrError("Lexical error at line " + input_stream.getBeginLine() + ", column "
                              + input_stream.getBeginColumn() + ".  " + key);
    _ER._currentFileNumber = _fileNumber;
    // input_stream's token start is the start of the current literal or comment, so errors found
    // while scanning it point to where it began.
    _ER._currentLineNumber = input_stream.getBeginLine() + _lineOffset;
    if (arg == null)
      _ER.error(key);
    else
      _ER.error(key, arg);
  }

  private void lexicalError(char c) {
    if (_ER == null)
      throw new TokenMgrError(input_stream.getEndLine(), input_stream.getEndColumn(), c);
    // The character is passed in printable form, so control characters can appear in the message.
    error("Comp.FE.IDL.lexicalError", StringFunctions.ISOLatin1CharToPrintable(c, false));
  }
}
