/*
 * Evaluates a preprocessor constant expression to a long by recursive-descent parsing. eval sets
 * the error reporter and calls ConstantExpression, which descends through one method per
 * precedence level down to PrimaryExpression. Each level gets an IntValue from the next tighter
 * level and folds its own operators into it from left to right. Tokens are read lazily from
 * ParserTokenManager into a linked chain starting at token; jj_ntk caches the next token's kind
 * and jj_gen counts consumed tokens, so choice points that fail and are recorded in jj_la1 can be
 * turned into an expected-token list. The text to parse comes from the stream given to a
 * constructor or ReInit, not from eval's string argument.
 */
package com.mivotro.vbroker.compiler.preprocessor.ConstExpr;

import com.mivotro.vbroker.compiler.frontends.idl.ErrorFormat;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.IntValue;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

public final class Parser implements ParserConstants {

  /**
   * Starts on empty input; a later ReInit must supply the expression text before eval can parse
   * anything real.
   */
  public Parser(){
	this(new StringReader(""));
  }

private final boolean AcceptUnicodeInCharLit = false;

  /**
   * eval assigns this, and PrimaryExpression passes it to every IntValue it builds from a literal;
   * until eval runs it is null.
   */
  private ErrorReporter _ER;
  public ParserTokenManager token_source;
  ASCII_CharStream jj_input_stream;
  /**
   * token is the last consumed token, and its next links hold lookahead already read; jj_nt is
   * scratch space for jj_ntk.
   */
  public Token token, jj_nt;
  /**
   * A value of -1 means the next token's kind has not been fetched since the last consume.
   */
  private int jj_ntk;
  private int jj_gen;
  /**
   * One slot per choice point; a slot equal to jj_gen means that point was tried and did not match
   * at the current position.
   */
  private final int[] jj_la1 = new int[18];
  /**
   * Per choice point, bit j of the first array marks token kind j as acceptable there, and bit j
   * of the second array marks kind 32+j.
   */
  private final static int[] jj_la1_0 = {0x2,0x8,0x10,0x20,0x40,0x80,0x300,0x300,0x3c00,0x3c00,0xc000,0xc000,0x30000,0x30000,0x1c0000,0x1c0000,0xe30000,0x800000,};
  private final static int[] jj_la1_1 = {0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x0,0x10,0x10,};
  public Parser(InputStream stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new ParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    // Filling the slots with -1 keeps every one of them from equalling jj_gen 0, so no choice
    // point counts as tried before parsing starts.
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  public void ReInit(InputStream stream) {
    // Reuses the existing char stream, so this overload needs a parser built from an InputStream
    // or Reader; the token-manager constructor leaves jj_input_stream unset.
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  public Parser(Reader stream) {
    jj_input_stream = new ASCII_CharStream(stream, 1, 1);
    token_source = new ParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  public void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  /**
   * Uses the given token manager as it is and leaves jj_input_stream null.
   */
  public Parser(ParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  public void ReInit(ParserTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 18; i++) jj_la1[i] = -1;
  }

  public final IntValue ConstantExpression() throws ParseException {IntValue ev;
    ev = ConditionalExpression();
    // Requires a kind-0 token right after the expression, so an expression followed by any other
    // token fails with ParseException instead of being partly evaluated.
    jj_consume_token(0);
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue ConditionalExpression() throws ParseException {IntValue ev;
    ev = LogicalORExpression();
    // A kind-1 token turns this into a conditional: both branches are parsed in full, separated by
    // a kind-2 token, and then ev.condition picks between them. Recursing into
    // ConditionalExpression for the branches makes nested conditionals group to the right.
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 1:
      jj_consume_token(1);
      IntValue t = ConditionalExpression();
      jj_consume_token(2);
      IntValue f = ConditionalExpression();
      ev.condition(t, f);
      break;
    default:
      jj_la1[0] = jj_gen;
      ;
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue LogicalORExpression() throws ParseException {IntValue ev;
    ev = LogicalANDExpression();
    label_1:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 3:
        ;
        break;
      default:
        jj_la1[1] = jj_gen;
        break label_1;
      }
      jj_consume_token(3);
      IntValue ev1 = LogicalANDExpression();
      // The right operand is always parsed and built before or is applied, so parsing does not
      // short-circuit.
      ev.or(ev1);
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue LogicalANDExpression() throws ParseException {IntValue ev;
    ev = InclusiveORExpression();
    label_2:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 4:
        ;
        break;
      default:
        jj_la1[2] = jj_gen;
        break label_2;
      }
      jj_consume_token(4);
      IntValue ev1 = InclusiveORExpression();
      ev.and(ev1);
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue InclusiveORExpression() throws ParseException {IntValue ev;
    ev = ExclusiveORExpression();
    label_3:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 5:
        ;
        break;
      default:
        jj_la1[3] = jj_gen;
        break label_3;
      }
      jj_consume_token(5);
      IntValue ev1 = ExclusiveORExpression();
      ev.bitor(ev1);
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue ExclusiveORExpression() throws ParseException {IntValue ev;
    ev = ANDExpression();
    label_4:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 6:
        ;
        break;
      default:
        jj_la1[4] = jj_gen;
        break label_4;
      }
      jj_consume_token(6);
      IntValue ev1 = ANDExpression();
      ev.bitxor(ev1);
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue ANDExpression() throws ParseException {IntValue ev;
    ev = EqualityExpression();
    label_5:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 7:
        ;
        break;
      default:
        jj_la1[5] = jj_gen;
        break label_5;
      }
      jj_consume_token(7);
      IntValue ev1 = EqualityExpression();
      ev.bitand(ev1);
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue EqualityExpression() throws ParseException {IntValue ev;Token t;
    ev = RelationalExpression();
    label_6:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 8:
      case 9:
        ;
        break;
      default:
        jj_la1[6] = jj_gen;
        break label_6;
      }
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 8:
        t = jj_consume_token(8);
        break;
      case 9:
        t = jj_consume_token(9);
        break;
      default:
        jj_la1[7] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      IntValue ev1 = RelationalExpression();
      // Only the image "==" selects eq; any other accepted token selects ne.
      if (t.image.equals("=="))
          ev.eq(ev1);
      else
          ev.ne(ev1);
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue RelationalExpression() throws ParseException {IntValue ev;Token t;
    ev = ShiftExpression();
    label_7:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 10:
      case 11:
      case 12:
      case 13:
        ;
        break;
      default:
        jj_la1[8] = jj_gen;
        break label_7;
      }
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 10:
        t = jj_consume_token(10);
        break;
      case 11:
        t = jj_consume_token(11);
        break;
      case 12:
        t = jj_consume_token(12);
        break;
      case 13:
        t = jj_consume_token(13);
        break;
      default:
        jj_la1[9] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      IntValue ev1 = ShiftExpression();
      // Images other than "<", "<=" and ">" fall through to ge.
      if (t.image.equals("<"))
          ev.lt(ev1);
      else if (t.image.equals("<="))
          ev.le(ev1);
      else if (t.image.equals(">"))
          ev.gt(ev1);
      else
          ev.ge(ev1);
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue ShiftExpression() throws ParseException {IntValue ev;Token t;
    ev = AdditiveExpression();
    label_8:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 14:
      case 15:
        ;
        break;
      default:
        jj_la1[10] = jj_gen;
        break label_8;
      }
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 14:
        t = jj_consume_token(14);
        break;
      case 15:
        t = jj_consume_token(15);
        break;
      default:
        jj_la1[11] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      IntValue ev1 = AdditiveExpression();
      // Only "<<" selects lshift; the other accepted token selects rshift.
      if (t.image.equals("<<"))
          ev.lshift(ev1);
      else
          ev.rshift(ev1);
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue AdditiveExpression() throws ParseException {IntValue ev; Token t;
	// Tighter operators are folded first by the call below. For "1 + 2 * 3", this method gets 1,
	// then MultiplicativeExpression returns 6 for "2 * 3", giving 7; for "8 - 3 - 2" the loop
	// gives 5 and then 3.
	ev = MultiplicativeExpression();
	label_9:
	while (true) {
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case 16:
		case 17:
			;
			break;
		default:
			jj_la1[12] = jj_gen;
			break label_9;
		}
		switch (jj_ntk==-1?jj_ntk():jj_ntk) {
		case 16:
			t = jj_consume_token(16);
			break;
		case 17:
			t = jj_consume_token(17);
			break;
		default:
			jj_la1[13] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		IntValue ev1 = MultiplicativeExpression();
		// Only the image "+" adds; the other accepted token subtracts.
		if (t.image.equals("+"))
		    ev.add(ev1);
		else
		    ev.sub(ev1);
	}
	{if (true) return ev;}
	throw new Error("Missing return statement in function");
  }

  public final IntValue MultiplicativeExpression() throws ParseException {IntValue ev;Token t;
    ev = UnaryExpression();
    label_10:
    while (true) {
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 18:
      case 19:
      case 20:
        ;
        break;
      default:
        jj_la1[14] = jj_gen;
        break label_10;
      }
      switch (jj_ntk==-1?jj_ntk():jj_ntk) {
      case 18:
        t = jj_consume_token(18);
        break;
      case 19:
        t = jj_consume_token(19);
        break;
      case 20:
        t = jj_consume_token(20);
        break;
      default:
        jj_la1[15] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      IntValue ev1 = UnaryExpression();
      // Any image other than "*" and "/" selects mod.
      if (t.image.equals("*"))
          ev.mul(ev1);
      else if (t.image.equals("/"))
          ev.div(ev1);
      else
          ev.mod(ev1);
    }
    {if (true) return ev;}
    throw new Error("Missing return statement in function");
  }

  public final IntValue UnaryExpression() throws ParseException {IntValue ev;
    // Each unary branch recurses into UnaryExpression, so prefixes stack; two minus signs apply
    // unaryMinus twice. The plus branch returns its operand unchanged.
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 16:
      jj_consume_token(16);
      ev = UnaryExpression();
      {if (true) return ev;}
      break;
    case 17:
      jj_consume_token(17);
      ev = UnaryExpression();
      ev.unaryMinus();
      {if (true) return ev;}
      break;
    case 21:
      jj_consume_token(21);
      ev = UnaryExpression();
      ev.logicalNot();
      {if (true) return ev;}
      break;
    case 22:
      jj_consume_token(22);
      ev = UnaryExpression();
      ev.bitNot();
      {if (true) return ev;}
      break;
    case 23:
    // These two kinds are the only ones that can start a primary, so the decision is made here and
    // PrimaryExpression repeats it.
    case 36:
      ev = PrimaryExpression();
      {if (true) return ev;}
      break;
    default:
      jj_la1[16] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    throw new Error("Missing return statement in function");
  }

  public final IntValue PrimaryExpression() throws ParseException {Token t;IntValue ev;
    switch (jj_ntk==-1?jj_ntk():jj_ntk) {
    case 36:
      t = jj_consume_token(36);
      // The literal's text is handed to IntValue as is, together with the reporter.
      ev = new IntValue(t.image, _ER);
      {if (true) return ev;}
      break;
    case 23:
      jj_consume_token(23);
      // Parentheses restart at the lowest precedence level, and the kind-24 token must close the
      // group.
      ev = ConditionalExpression();
      jj_consume_token(24);
      {if (true) return ev;}
      break;
    default:
      jj_la1[17] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    throw new Error("Missing return statement in function");
  }

  /**
   * cppLine serves only error positions and messages; parsing reads from the stream set earlier.
   * Syntax and lexical errors give 0, and arithmetic or argument errors give 1.
   */
  public long eval(ErrorReporter er, String cppLine)
  {
      _ER = er;
      long longval = 0;
      IntValue ev = null;
      try {
          ev = ConstantExpression();
          longval = ev._val;
      } catch (ParseException pe) {
          int offset;
          // The error column is that of the token after the last consumed one; if no such token
          // has been read, the column is set past the end of the line.
          if (pe.currentToken.next == null)
              offset = cppLine.length();
          else
              offset = pe.currentToken.next.beginColumn;
  
          // Expected token kinds gathered by generateParseException are turned into printable text
          // for the message.
          String[] found = ErrorFormat.formatExpectedLookaheadList(pe.expectedTokenSequences, pe.tokenImage, _ER, true);
          
          reportError("Comp.PP.ConstExprParser.syntaxError", cppLine, found, offset, 0);
          
          longval = 0;
      } catch (ArithmeticException ae) {
          longval = 1; 
          // token here is the last consumed token, so the column points near where evaluation
          // failed.
          reportError(ae.getMessage(), cppLine, null, token.beginColumn, 1);
      } catch (IllegalArgumentException iae){
          longval = 1; 
          reportError(iae.getMessage(), cppLine, null, token.beginColumn, 1);
      } catch (TokenMgrError tme) {
          // Lexer errors carry their column only inside the message text, so ErrorFormat extracts
          // it from there.
          reportError("Comp.PP.ConstExprParser.lexicalError", cppLine, null, ErrorFormat.getColumnFromLexerException(tme.getMessage()), 0);
          
          longval = 0;
      } finally {
          // A return inside finally makes eval return longval in every case, including exceptions
          // not caught above.
          return longval;
      }
  }

  /**
   * longval here only picks the follow-up note: zero adds the assumed-false message and anything
   * else adds the assumed-true one.
   */
  private void reportError(
	  String code,
	  String str,
	  String[] found,
	  long offset,
	  long longval
  ){
	  // When the reporter declines the main error, the column marker, expected list and follow-up
	  // note are all skipped.
	  if (!_ER.error(code)) {
		  return;
	  }
	  ErrorFormat.showColumn(_ER, str, offset);
	  {
		if (found != null){
			 ErrorFormat.showExpected(_ER, found, null);
		}
		_ER.add(longval == 0 ? "Comp.PP.Directive.conditional.assumedFalse" : "Comp.PP.Directive.conditional.assumedTrue");
	}
  }
  
  /**
   * Moves to the next token, reading it from the token manager only if lookahead has not fetched
   * it yet. On a mismatch it restores the previous token and records the wanted kind so the error
   * lists it.
   */
  private final Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      // Advancing jj_gen makes every jj_la1 entry from earlier positions stale.
      jj_gen++;
      return token;
    }
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  /**
   * Peeks at the kind of the token after token without consuming it, reading it into the chain if
   * needed, and caches the kind in the field jj_ntk.
   */
  private final int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  /**
   * Kind that jj_consume_token wanted when it last failed, or -1 when there is none.
   */
  private int jj_kind = -1;

  /**
   * Builds the set of kinds that would have been accepted at the failure point: the kind
   * jj_consume_token wanted, plus the masks of every choice point tried at the current jj_gen.
   */
  public final ParseException generateParseException() {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[41];
    for (int i = 0; i < 41; i++) {
      la1tokens[i] = false;
    }
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 18; i++) {
      // Only choice points tried since the last consumed token count, which keeps earlier
      // positions out of the expected list.
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
        }
      }
    }
    // Each acceptable kind becomes a one-element sequence, in ascending kind order.
    for (int i = 0; i < 41; i++) {
      if (la1tokens[i]) {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

  /**
   * Consumes one token like jj_consume_token but accepts any kind.
   */
  public final Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

  /**
   * Walks index tokens ahead of token without consuming them, reading more from the token manager
   * as needed; index 0 returns token itself.
   */
  public final Token getToken(int index) {
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  public final void enable_tracing() {
  }

  public final void disable_tracing() {
  }

}
