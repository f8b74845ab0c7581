package com.mivotro.vbroker.compiler.backends.common;

/**
 * Describes the input token stream of the schema and template parsers.
 */
public class Token {

  /**
   * The kind of this token, an index into the parser's tokenImage table.
   */
  public int kind;

  /**
   * Line and column of the first and the last character of this token.
   */
  public int beginLine, beginColumn, endLine, endColumn;

  /**
   * The text of the token.
   */
  public String image;

  /**
   * The next token, once the parser has read past this one.
   */
  public Token next;

  public String toString() {
    return image;
  }

  public static final Token newToken(int ofKind) {
    return new Token();
  }
}
