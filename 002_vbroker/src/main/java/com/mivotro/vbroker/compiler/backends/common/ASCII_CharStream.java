package com.mivotro.vbroker.compiler.backends.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * The character stream under the schema and template token managers. It keeps the characters of
 * the current token, so that the token manager can back up over characters it read ahead, and
 * the line and column of each of them.
 */
public final class ASCII_CharStream {

  private Reader inputStream;

  private char[] buffer;
  private int[] bufline;
  private int[] bufcolumn;

  /**
   * Number of characters held in the buffer.
   */
  private int maxNextCharInd;

  /**
   * Index of the last character handed out, -1 before the first one of a token.
   */
  private int bufpos = -1;

  /**
   * Index of the first character of the current token.
   */
  private int tokenBegin;

  private int line;
  private int column;
  private boolean prevCharIsCR;
  private boolean prevCharIsLF;

  public ASCII_CharStream(Reader dstream, int startline, int startcolumn) {
    ReInit(dstream, startline, startcolumn);
  }

  public ASCII_CharStream(InputStream dstream, int startline, int startcolumn) {
    this(new InputStreamReader(dstream, java.nio.charset.StandardCharsets.ISO_8859_1),
         startline, startcolumn);
  }

  public void ReInit(Reader dstream, int startline, int startcolumn) {
    inputStream = dstream;
    line = startline;
    column = startcolumn - 1;
    prevCharIsCR = prevCharIsLF = false;
    buffer = new char[4096];
    bufline = new int[4096];
    bufcolumn = new int[4096];
    maxNextCharInd = 0;
    bufpos = -1;
    tokenBegin = 0;
  }

  public void ReInit(InputStream dstream, int startline, int startcolumn) {
    ReInit(new InputStreamReader(dstream, java.nio.charset.StandardCharsets.ISO_8859_1),
           startline, startcolumn);
  }

  /**
   * Starts a new token at the next character and returns that character.
   */
  public char BeginToken() throws IOException {
    // Characters read ahead and backed up over are kept; the rest of the old token is dropped.
    int keep = maxNextCharInd - (bufpos + 1);
    System.arraycopy(buffer, bufpos + 1, buffer, 0, keep);
    System.arraycopy(bufline, bufpos + 1, bufline, 0, keep);
    System.arraycopy(bufcolumn, bufpos + 1, bufcolumn, 0, keep);
    maxNextCharInd = keep;
    bufpos = -1;
    tokenBegin = 0;
    return readChar();
  }

  /**
   * Returns the next character; an IOException marks the end of the input.
   */
  public char readChar() throws IOException {
    if (bufpos + 1 < maxNextCharInd) {
      return buffer[++bufpos];
    }
    int c = inputStream.read();
    if (c == -1) {
      throw new IOException("end of input");
    }
    if (maxNextCharInd == buffer.length) {
      int size = buffer.length * 2;
      buffer = java.util.Arrays.copyOf(buffer, size);
      bufline = java.util.Arrays.copyOf(bufline, size);
      bufcolumn = java.util.Arrays.copyOf(bufcolumn, size);
    }
    char ch = (char) c;
    updateLineColumn(ch);
    buffer[maxNextCharInd] = ch;
    bufline[maxNextCharInd] = line;
    bufcolumn[maxNextCharInd] = column;
    maxNextCharInd++;
    return buffer[++bufpos];
  }

  private void updateLineColumn(char c) {
    column++;
    if (prevCharIsLF) {
      prevCharIsLF = false;
      line += (column = 1);
    } else if (prevCharIsCR) {
      prevCharIsCR = false;
      if (c == '\n') {
        prevCharIsLF = true;
      } else {
        line += (column = 1);
      }
    }
    switch (c) {
      case '\r':
        prevCharIsCR = true;
        break;
      case '\n':
        prevCharIsLF = true;
        break;
      case '\t':
        column--;
        column += (8 - (column & 7));
        break;
      default:
        break;
    }
  }

  /**
   * Gives back the last amount characters read; they are read again next.
   */
  public void backup(int amount) {
    bufpos -= amount;
  }

  /**
   * The characters of the current token (empty when it holds none).
   */
  public String GetImage() {
    return new String(buffer, tokenBegin, bufpos + 1 - tokenBegin);
  }

  public int getBeginLine() {
    return tokenBegin < maxNextCharInd ? bufline[tokenBegin] : line;
  }

  public int getBeginColumn() {
    return tokenBegin < maxNextCharInd ? bufcolumn[tokenBegin] : column;
  }

  public int getEndLine() {
    return bufpos >= 0 ? bufline[bufpos] : getBeginLine();
  }

  public int getEndColumn() {
    return bufpos >= 0 ? bufcolumn[bufpos] : getBeginColumn();
  }
}
