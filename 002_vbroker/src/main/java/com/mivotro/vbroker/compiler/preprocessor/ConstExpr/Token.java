package com.mivotro.vbroker.compiler.preprocessor.ConstExpr;

/**
 * A token of a preprocessor constant expression.
 */
public class Token {
  /** The kind, one of the constants of ParserConstants. */
  public int kind;
  public int beginLine, beginColumn, endLine, endColumn;
  /** The text of the token. */
  public String image;
  /** The next token, once the parser has read it. */
  public Token next;

  public String toString() {
    return image;
  }
}
