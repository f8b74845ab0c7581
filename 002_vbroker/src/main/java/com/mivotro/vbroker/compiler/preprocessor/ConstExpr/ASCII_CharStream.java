package com.mivotro.vbroker.compiler.preprocessor.ConstExpr;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The characters of the input with their line and column numbers. Bytes of an InputStream are
 * read as ISO-8859-1.
 */
public final class ASCII_CharStream {
  private String _text;
  private int _pos;
  private int _beginPos;
  /** Position of the next character. */
  private int _nextLine, _nextColumn;
  /** Position of the last character read. */
  private int _line, _column;
  private int _beginLine, _beginColumn;

  public ASCII_CharStream(Reader stream, int startline, int startcolumn) {
    ReInit(stream, startline, startcolumn);
  }

  public ASCII_CharStream(InputStream stream, int startline, int startcolumn) {
    ReInit(stream, startline, startcolumn);
  }

  public void ReInit(Reader stream, int startline, int startcolumn) {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[4096];
    try {
      for (int n; (n = stream.read(buf)) > 0;)
        sb.append(buf, 0, n);
    } catch (IOException e) {
      // what was read so far is the input
    }
    _text = sb.toString();
    _pos = 0;
    _nextLine = startline;
    _nextColumn = startcolumn;
  }

  public void ReInit(InputStream stream, int startline, int startcolumn) {
    try {
      ReInit(new InputStreamReader(stream, "ISO-8859-1"), startline, startcolumn);
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /** True when every character has been read. */
  public boolean atEnd() {
    return _pos >= _text.length();
  }

  /** The character ahead characters after the next one (negative: before it), without reading it; -1 outside the text. */
  public int peek(int ahead) {
    int p = _pos + ahead;
    return p >= 0 && p < _text.length() ? _text.charAt(p) : -1;
  }

  /** Marks the start of a token at the next character. */
  public void beginToken() {
    _beginPos = _pos;
    _beginLine = _nextLine;
    _beginColumn = _nextColumn;
  }

  public char readChar() {
    char c = _text.charAt(_pos++);
    _line = _nextLine;
    _column = _nextColumn;
    if (c == '\n') {
      _nextLine++;
      _nextColumn = 1;
    } else {
      _nextColumn++;
    }
    return c;
  }

  /** The text from the start of the token to the last character read. */
  public String GetImage() {
    return _text.substring(_beginPos, _pos);
  }

  public int getBeginLine() {
    return _beginLine;
  }

  public int getBeginColumn() {
    return _beginColumn;
  }

  public int getEndLine() {
    return _line;
  }

  public int getEndColumn() {
    return _column;
  }

  /** Line and column of the next character. */
  public int getNextLine() {
    return _nextLine;
  }

  public int getNextColumn() {
    return _nextColumn;
  }
}
