package com.mivotro.vbroker.compiler.frontends.idl;

/**
 * A token of the IDL lexer. For the IDL front end endLine holds the number of the file the token
 * comes from (Parser.setLoc reads it so).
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
