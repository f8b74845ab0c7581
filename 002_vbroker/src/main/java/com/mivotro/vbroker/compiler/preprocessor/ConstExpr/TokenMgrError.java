package com.mivotro.vbroker.compiler.preprocessor.ConstExpr;

/**
 * A lexical error. The message has the form "Lexical error at line L, column C. ...", from which
 * ErrorFormat.getColumnFromLexerException takes the column.
 */
public class TokenMgrError extends Error {
  public TokenMgrError(String message) {
    super(message);
  }

  public TokenMgrError(int line, int column, char c) {
    this("Lexical error at line " + line + ", column " + column + ".  Encountered: \""
         + c + "\" (" + (int) c + ")");
  }
}
