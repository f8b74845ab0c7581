package com.mivotro.vbroker.compiler.backends.common;

/**
 * Thrown by the token managers of the schema and template parsers.
 */
public class TokenMgrError extends Error {

  /**
   * A lexical state that does not exist was asked for.
   */
  static final int INVALID_LEXICAL_STATE = 2;

  /**
   * One of the above reasons.
   */
  int errorCode;

  public TokenMgrError(String message, int reason) {
    super(message);
    errorCode = reason;
  }
}
