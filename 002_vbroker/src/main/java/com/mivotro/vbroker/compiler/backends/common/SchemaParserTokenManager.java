package com.mivotro.vbroker.compiler.backends.common;

import com.mivotro.vbroker.compiler.util.ErrorReporter;

import java.io.IOException;

/**
 * Token manager of the schema parser:
 * <pre>
 *   keywords    LANGUAGE CLASS_PREFIX FIELD_PREFIX CLASS PACKAGE IMPORT DIR PASS
 *               TEMPLATE INLINE JAVA, and the dispatch modes DECLARE .. ALL
 *   ID          a letter or "_", then letters, digits and "_"
 *   COMP_ID     IDs joined by "."
 *   IMPORT      a COMP_ID or ID followed by ".*"
 *   STRING_LIT  "..." on one line; the image is the text between the quotes
 *   "=" ";"
 *   skipped     blanks, line separators, "//" to the end of the line, and comments
 *               from "/*" to "*&#47;" (lexical state IN_COMMENT)
 * </pre>
 * Every line separator read adds one to the reporter's current line. Any other character, or a
 * string literal without its closing quote, comes back as a token of kind 36, which no rule
 * accepts, so that the parser reports it.
 */
public class SchemaParserTokenManager implements SchemaParserConstants {

  /**
   * Set by the parser; counts the lines.
   */
  public ErrorReporter _ER;

  protected ASCII_CharStream input_stream;

  protected int curLexState = DEFAULT;

  private static final int BAD_TOKEN = 36;

  public SchemaParserTokenManager(ASCII_CharStream stream) {
    input_stream = stream;
  }

  public void ReInit(ASCII_CharStream stream) {
    curLexState = DEFAULT;
    input_stream = stream;
  }

  private int read() {
    try {
      return input_stream.readChar();
    } catch (IOException e) {
      return -1;
    }
  }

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

  /**
   * Counts a line separator just read ("\r\n" counts once).
   */
  private void newLine(int c) {
    if (c == '\r') {
      int n = read();
      if (n != '\n') {
        unread(n);
      }
    }
    _ER._currentLineNumber++;
  }

  public Token getNextToken() {
    while (true) {
      int c;
      try {
        c = input_stream.BeginToken();
      } catch (IOException e) {
        return make(EOF);
      }

      if (curLexState == IN_COMMENT) {
        while (true) {
          if (c == -1) {
            curLexState = DEFAULT;
            break;
          } else if (c == '\n' || c == '\r') {
            newLine(c);
          } else if (c == '*') {
            c = read();
            if (c == '/') {
              curLexState = DEFAULT;
              break;
            }
            continue;
          }
          c = read();
        }
        continue;
      }

      switch (c) {
        case ' ':
        case '\t':
        case '\f':
          continue;
        case '\n':
        case '\r':
          newLine(c);
          continue;
        case '/':
          c = read();
          if (c == '*') {
            curLexState = IN_COMMENT;
            continue;
          }
          if (c == '/') {
            do {
              c = read();
            } while (c != -1 && c != '\n' && c != '\r');
            unread(c);
            continue;
          }
          unread(c);
          return make(BAD_TOKEN);
        case '=':
          return make(2);
        case ';':
          return make(SEMI);
        case '"':
          do {
            c = read();
          } while (c != '"' && c != -1 && c != '\n' && c != '\r');
          if (c != '"') {
            unread(c);
            return make(BAD_TOKEN);
          }
          Token t = make(STRING_LIT);
          t.image = t.image.substring(1, t.image.length() - 1);
          return t;
        default:
          if (isIdStart(c)) {
            return name();
          }
          return make(BAD_TOKEN);
      }
    }
  }

  /**
   * An ID or keyword, a COMP_ID or an IMPORT.
   */
  private Token name() {
    int c;
    int parts = 1;
    while (true) {
      do {
        c = read();
      } while (isIdPart(c));
      if (c != '.') {
        break;
      }
      c = read();
      if (c == '*') {
        return make(IMPORT);
      }
      if (!isIdStart(c)) {
        // the "." belongs to no name
        unread(c);
        c = '.';
        break;
      }
      parts++;
    }
    unread(c);
    if (parts > 1) {
      return make(COMP_ID);
    }
    Token t = make(ID);
    for (int i = 1; i < ID; i++) {
      if (tokenImage[i].equals("\"" + t.image + "\"")) {
        t.kind = i;
      }
    }
    return t;
  }
}
