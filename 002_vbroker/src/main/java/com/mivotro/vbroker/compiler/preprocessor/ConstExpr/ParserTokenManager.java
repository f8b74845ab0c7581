/*
 * Reads one token per call to getNextToken. The method skips white space, marks the token start on
 * the stream, and then picks a path by the first character: a digit starts an integer literal, a
 * quote or L followed by a quote starts a character literal, and anything else is looked up in the
 * operator table. token() then copies the begin and end positions from the stream.
 */
package com.mivotro.vbroker.compiler.preprocessor.ConstExpr;

/**
 * The lexer of preprocessor constant expressions: the C operators, parentheses, and integer
 * literals (decimal, octal, 0x hex, with u/U/l/L suffixes) and character literals ('c', L'c'),
 * both returned as INTEGER_LITERAL with their text. White space is skipped; anything else is a
 * lexical error (TokenMgrError).
 */
public class ParserTokenManager implements ParserConstants {
  private ASCII_CharStream input_stream;

  /** Operators, longest first where one is a prefix of another. */
  private static final String[] OPERATORS = {
    "||", "&&", "==", "!=", "<=", ">=", "<<", ">>",
    "?", ":", "|", "^", "&", "<", ">", "+", "-", "*", "/", "%", "!", "~", "(", ")"
  };
  /**
   * OPERATOR_KINDS[i] is the kind of OPERATORS[i], so the two arrays must keep the same length and
   * order.
   */
  private static final int[] OPERATOR_KINDS = {
    3, 4, 8, 9, 11, 13, 14, 15,
    1, 2, 5, 6, 7, 10, 12, 16, 17, 18, 19, 20, 21, 22, 23, 24
  };

  public ParserTokenManager(ASCII_CharStream stream) {
    input_stream = stream;
  }

  public void ReInit(ASCII_CharStream stream) {
    input_stream = stream;
  }

  public Token getNextToken() {
    int c;
    // peek returns -1 past the end of the text, which stops the loop and leaves c at -1 for the
    // EOF check below.
    while ((c = input_stream.peek(0)) == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f')
      input_stream.readChar();
    input_stream.beginToken();
    if (c == -1)
      return token(EOF, "");
    if (c >= '0' && c <= '9') {
      // Any hex digit and any x, u or l letter is taken, so "0x1FuL" becomes one token, and so
      // does "9ff"; the lexer does not check the value.
      while (isLiteralChar(input_stream.peek(0)))
        input_stream.readChar();
      return token(INTEGER_LITERAL, input_stream.GetImage());
    }
    // A lone L that is not followed by a quote matches no operator and ends in a lexical error.
    if (c == '\'' || (c == 'L' && input_stream.peek(1) == '\'')) {
      if (c == 'L')
        input_stream.readChar();
      input_stream.readChar();
      for (;;) {
        int d = input_stream.peek(0);
        if (d == -1 || d == '\n')
          throw error();
        input_stream.readChar();
        // A backslash also consumes the character after it, so an escaped quote does not end the
        // literal.
        if (d == '\\' && input_stream.peek(0) != -1)
          input_stream.readChar();
        else if (d == '\'')
          break;
      }
      return token(INTEGER_LITERAL, input_stream.GetImage());
    }
    for (int i = 0; i < OPERATORS.length; i++) {
      String op = OPERATORS[i];
      // Two-character operators are tried first, so for "<=" the "<=" entry matches before "<" is
      // reached.
      if (c == op.charAt(0) && (op.length() == 1 || input_stream.peek(1) == op.charAt(1))) {
        for (int j = 0; j < op.length(); j++)
          input_stream.readChar();
        return token(OPERATOR_KINDS[i], op);
      }
    }
    throw error();
  }

  private static boolean isLiteralChar(int c) {
    return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')
      || c == 'x' || c == 'X' || c == 'u' || c == 'U' || c == 'l' || c == 'L';
  }

  /**
   * The position is that of the next unread character; at end of input peek gives -1, which is
   * shown as NUL.
   */
  private TokenMgrError error() {
    return new TokenMgrError(input_stream.getNextLine(), input_stream.getNextColumn(),
                             (char) Math.max(0, input_stream.peek(0)));
  }

  private Token token(int kind, String image) {
    Token t = new Token();
    t.kind = kind;
    t.image = image;
    t.beginLine = input_stream.getBeginLine();
    t.beginColumn = input_stream.getBeginColumn();
    t.endLine = input_stream.getEndLine();
    t.endColumn = input_stream.getEndColumn();
    return t;
  }
}
