package com.mivotro.vbroker.compiler.backends.common;

import com.mivotro.vbroker.compiler.util.ErrorReporter;

import java.io.IOException;

/**
 * Token manager of the template parser. A template is read line by line:
 * <pre>
 *   BOLN state (start of a line):
 *     BOLN_WS     the line's leading blanks, possibly none; then DEFAULT
 *     EOF         at the end of the input
 *   DEFAULT state (rest of the line):
 *     LINESEP     "\n", "\r" or "\r\n"; then BOLN. A last line without one gets an empty LINESEP.
 *     WS          blanks inside the line
 *     ";"
 *     "$+" "$-"   begin and end line breaking
 *     "$[" "$|"   an iterator ("$[" breaks lines only past the preferred width), closed by "$]";
 *                 "$&lt;" count "$&gt;" gives its length, "$*" its separator
 *     "$?" "$:" "$."   conditional text; "$." also closes a COND1
 *     "$#"        the index of the enclosing iterator
 *     STREXPR     "${" Java expression "}", printed
 *     COND1       "$?{" Java condition "}", an if/else ("$:") closed by "$."
 *     STRING_VAR  "$" name, a variable printed; the image is the name without "$"
 *     QUOTE1      "@" Java code up to the next "@" or the end of the line
 *     QUOTE2      "@@" Java code over any number of lines "@@"; the code is read in the
 *                 state IN_EXTENDED_JAVA_QUOTE
 *     SIG         "@@signature" and the rest of the line: the method's own signature
 *     INCL        "@@include" and the rest of the line: a template file to include
 *     LITERAL     any other run of characters, copied into the output; a "$" that starts
 *                 none of the above is literal too
 * </pre>
 * The reporter's current line is set as the first token of each line is read, so a line
 * separator read ahead does not move it. A STREXPR or COND1 without
 * its "}" on the same line, or a QUOTE2 without its closing "@@", comes back as a token of kind
 * 24, which no rule accepts, so that the parser reports it.
 */
public class TemplateParserTokenManager implements TemplateParserConstants {

  /**
   * Set by the parser; counts the lines.
   */
  public ErrorReporter _ER;

  protected ASCII_CharStream input_stream;

  protected int curLexState = DEFAULT;

  private static final int BAD_TOKEN = 24;

  public TemplateParserTokenManager(ASCII_CharStream stream) {
    input_stream = stream;
  }

  public void ReInit(ASCII_CharStream stream) {
    curLexState = DEFAULT;
    input_stream = stream;
  }

  public void SwitchTo(int lexState) {
    if (lexState < DEFAULT || lexState > BOLN) {
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState +
                              ". State unchanged.", TokenMgrError.INVALID_LEXICAL_STATE);
    }
    curLexState = lexState;
  }

  /**
   * The next character, or -1 at the end of the input.
   */
  private int read() {
    try {
      return input_stream.readChar();
    } catch (IOException e) {
      return -1;
    }
  }

  /**
   * Gives back a character read ahead (nothing was read at the end of the input).
   */
  private void unread(int c) {
    if (c != -1) {
      input_stream.backup(1);
    }
  }

  private Token make(int kind) {
    Token t = Token.newToken(kind);
    t.kind = kind;
    t.image = input_stream.GetImage();
    t.beginLine = input_stream.getBeginLine();
    t.beginColumn = input_stream.getBeginColumn();
    t.endLine = input_stream.getEndLine();
    t.endColumn = input_stream.getEndColumn();
    return t;
  }

  private static boolean isIdStart(int c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_';
  }

  private static boolean isIdPart(int c) {
    return isIdStart(c) || (c >= '0' && c <= '9');
  }

  public Token getNextToken() {
    int c;
    try {
      c = input_stream.BeginToken();
    } catch (IOException e) {
      c = -1;
    }

    if (curLexState == IN_EXTENDED_JAVA_QUOTE) {
      return extendedQuote(c);
    }

    if (curLexState == BOLN) {
      if (c == -1) {
        return make(EOF);
      }
      _ER._currentLineNumber = input_stream.getBeginLine();
      while (c == ' ' || c == '\t') {
        c = read();
      }
      unread(c);
      curLexState = DEFAULT;
      return make(BOLN_WS);
    }

    switch (c) {
      case -1:
        curLexState = BOLN;
        return make(LINESEP);
      case '\r':
        c = read();
        if (c != '\n') {
          unread(c);
        }
        // fall through
      case '\n':
        curLexState = BOLN;
        return make(LINESEP);
      case ' ':
      case '\t':
        do {
          c = read();
        } while (c == ' ' || c == '\t');
        unread(c);
        return make(WS);
      case ';':
        return make(1);
      case '$':
        return dollar();
      case '@':
        return at();
      default:
        do {
          c = read();
        } while (c != -1 && c != '\n' && c != '\r' && c != ' ' && c != '\t'
                 && c != ';' && c != '$' && c != '@');
        unread(c);
        return make(LITERAL);
    }
  }

  private Token dollar() {
    int c = read();
    switch (c) {
      case '+': return make(2);
      case '-': return make(3);
      case '[': return make(4);
      case '|': return make(5);
      case '<': return make(6);
      case '>': return make(7);
      case '*': return make(8);
      case ']': return make(9);
      case ':': return make(10);
      case '.': return make(11);
      case '#': return make(13);
      case '?':
        c = read();
        if (c == '{') {
          return expression(COND1);
        }
        unread(c);
        return make(12);
      case '{':
        return expression(STREXPR);
      default:
        if (isIdStart(c)) {
          do {
            c = read();
          } while (isIdPart(c));
          unread(c);
          Token t = make(STRING_VAR);
          t.image = t.image.substring(1);
          return t;
        }
        unread(c);
        return make(LITERAL);
    }
  }

  /**
   * The rest of a "${...}" or "$?{...}" up to its "}" on the same line.
   */
  private Token expression(int kind) {
    int c;
    do {
      c = read();
    } while (c != '}' && c != -1 && c != '\n' && c != '\r');
    if (c != '}') {
      unread(c);
      return make(BAD_TOKEN);
    }
    return make(kind);
  }

  private Token at() {
    int c = read();
    if (c != '@') {
      // QUOTE1: up to and with the next "@", or up to the end of the line
      while (c != '@' && c != -1 && c != '\n' && c != '\r') {
        c = read();
      }
      if (c != '@') {
        unread(c);
      }
      return make(QUOTE1);
    }

    String word = "";
    while (word.length() < 9 && (c = read()) != -1) {
      word += (char) c;
    }
    input_stream.backup(word.length());
    if (word.startsWith("signature") || word.startsWith("include")) {
      do {
        c = read();
      } while (c != -1 && c != '\n' && c != '\r');
      unread(c);
      return make(word.startsWith("signature") ? SIG : INCL);
    }

    curLexState = IN_EXTENDED_JAVA_QUOTE;
    return extendedQuote(read());
  }

  /**
   * QUOTE2: the rest of the token up to and with the next "@@", counting the lines it spans.
   */
  private Token extendedQuote(int c) {
    int prev = 0;
    for (; c != -1; prev = c, c = read()) {
      if (c == '\n' && prev != '\r' || c == '\r') {
        _ER._currentLineNumber++;
      }
      if (c == '@' && prev == '@') {
        curLexState = DEFAULT;
        return make(QUOTE2);
      }
    }
    curLexState = DEFAULT;
    return make(BAD_TOKEN);
  }
}
