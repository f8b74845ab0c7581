package com.mivotro.vbroker.compiler.preprocessor.ConstExpr;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception {

    /**
     * Creates an exception with the fields "currentToken",
     * "expectedTokenSequences", and "tokenImage" set.  The boolean
     * flag "specialConstructor" is also set to true to indicate that
     * this constructor was used to create this object.
     * This constructor calls its super class with the empty string;
     * the message is built by getMessage.
     */
    public ParseException(Token currentTokenVal,
                          int[][] expectedTokenSequencesVal,
                          String[] tokenImageVal)
    {
	super("");
	// Only this constructor fills the token fields that getMessage reads.
	specialConstructor = true;
	currentToken = currentTokenVal;
	expectedTokenSequences = expectedTokenSequencesVal;
	tokenImage = tokenImageVal;
    }


  /**
	* Constructing the exception in this manner makes the exception
	* behave in the normal way - i.e., as documented in the class
	* "Throwable".  The fields "currentToken",
	* "expectedTokenSequences", and "tokenImage" do not contain
	* relevant information.
	*/

    public ParseException() {
		super();
		// A plain exception, so getMessage returns the ordinary Throwable message.
		specialConstructor = false;
    }

    public ParseException(String message) {
		super(message);
		specialConstructor = false;
    }


  /**
	* This is the last token that has been consumed successfully.  If
	* this object has been created due to a parse error, the token
	* following this token will (therefore) be the first error token.
	*/
    public Token currentToken;
	
  /**
	* Each entry in this array is an array of integers.  Each array
	* of integers represents a sequence of tokens (by their ordinal
	* values) that is expected at this point of the parse.
	*/
    public int[][] expectedTokenSequences;


  /**
	* The token images of the parser within which the parse error
	* occurred.
	*/
    public String[] tokenImage;

  /*
	* This is the end of line string for this machine.
	*/
	protected String eol = System.getProperty("line.separator", "\n");
	/**
	 * Selects which message getMessage builds.
	 */
	protected boolean specialConstructor;


    /**
     * It uses "currentToken" and "expectedTokenSequences" to generate a parse
     * error message and returns it.
     */
    public String getMessage() {
	// Without the token data, fall back to the message given at construction.
	if (!specialConstructor) {
	    return super.getMessage();
  }
	String expected = "";
	int maxSize = 0;
	// Builds one line per expected token sequence and records the longest one, so the echo below
	// shows as many input tokens.
	for (int i = 0; i < expectedTokenSequences.length; i++) {
	  if (maxSize < expectedTokenSequences[i].length)
		maxSize = expectedTokenSequences[i].length;
	  for (int j = 0; j < expectedTokenSequences[i].length; j++)
	    expected += tokenImage[expectedTokenSequences[i][j]] + " ";
	  // Token kind 0 is end of input in generated JavaCC parsers. A sequence not ending in it may
	  // continue, which "..." marks.
	  if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0)
		expected += "...";
	  expected += eol + "    ";
	}
	String retval = "Encountered \"";
	// The offending input starts at the first token after the last one consumed.
	Token tok = currentToken.next;
	for (int i = 0; i < maxSize; i++) {
	  if (i != 0) retval += " ";
	  // Stops at end of input and prints its image instead of walking past it.
	  if (tok.kind == 0) {
		retval += tokenImage[0];
		break;
	  }
		retval += add_escapes(tok.image);
		tok = tok.next; 
	}
	// The position is that of the first unconsumed token, not currentToken.
	retval += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn;
	retval += "." + eol;
	if (expectedTokenSequences.length == 1) {
	  retval += "Was expecting:" + eol + "    ";
	} else {
	  retval += "Was expecting one of:" + eol + "    ";
	}
	retval += expected;
	return retval;
    }

	/**
	 * Used to convert raw characters to their escaped version
	 * when these raw version cannot be used as part of an ASCII
	 * string literal.
	 */
	protected String add_escapes(String str) {
      StringBuffer retval = new StringBuffer();
      char ch;
      for (int i = 0; i < str.length(); i++) {
        switch (str.charAt(i)) {
          // NUL characters are dropped from the echoed text.
          case 0 :
            continue;
          case '\b':
            retval.append("\\b");
            continue;
          case '\t':
            retval.append("\\t");
            continue;
          case '\n':
            retval.append("\\n");
            continue;
          case '\f':
            retval.append("\\f");
            continue;
          case '\r':
            retval.append("\\r");
            continue;
          case '\"':
            retval.append("\\\"");
            continue;
          case '\'':
            retval.append("\\\'");
            continue;
          case '\\':
            retval.append("\\\\");
            continue;
          default:
            if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
              String s = "0000" + Integer.toString(ch, 16);
              retval.append("\\u" + s.substring(s.length() - 4, s.length()));
            } else {
              retval.append(ch);
 			}
            continue;
        }
      }
      return retval.toString();
    }

}
