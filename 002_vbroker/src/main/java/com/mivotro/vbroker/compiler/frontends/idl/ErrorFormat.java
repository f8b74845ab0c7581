/*
 * Turns parser diagnostics into console text for an ErrorReporter. formatExpectedLookaheadList
 * converts the expected-token table into display names and wraps them into comma-separated lines.
 * getColumnFromLexerException pulls a column number from a lexer message, and showColumn uses it
 * to put a caret under the offending source line. showExpected reports the wrapped list and the
 * token actually seen.
 */
package com.mivotro.vbroker.compiler.frontends.idl;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.util.StringFunctions;

public final class ErrorFormat {
  // maxWidth = the maximum number of columns to use on the console
  public static String[] formatExpectedLookaheadList(int[][] el, String[] tn
                                                     , ErrorReporter er
                                                     , boolean sUseEoln) {
    // j is never changed, so each sub-array supplies only its first entry, el[i][0], as an index
    // into tn.
    int maxWidth, i, j, k, line;
    String[] list = new String[1];
    String strTmp;

    line = 0; j = 0;
    list[line] = "";
    for (i = 0; i < el.length; i++) {
      if (el[i].length < 1) continue; // empty sub array - should never happen
      strTmp = tn[el[i][j]];
      // _Note: the following code isn't data safe.
      if (strTmp.startsWith("\"") && strTmp.endsWith("\"")) {
        strTmp = strTmp.substring(1, strTmp.length() - 1);
      } else if (strTmp.equals("<EOF>") && sUseEoln) {
        strTmp = er.getMesg("Comp.Token.EOLN");
      } else if (strTmp.charAt(0) == '<'
                 && strTmp.charAt(strTmp.length() - 1) == '>') {
        strTmp = er.getMesg("Comp.Token."
                            + strTmp.substring(1, strTmp.length() - 1));
      }
      list[line] += strTmp;
      // The separator goes after every token but the last, and the width check runs only after the
      // token is appended, so a line can run past maxWidth by one token.
      if (i != (el.length - 1)) {
        // maxWidth = 67 for subsequent lines
        // maxWidth = 50 for the first line due to indentation desired.
        maxWidth = (line == 0) ? 50 : 67;
        if (list[line].length() > maxWidth) {
          list[line] += ",";
          // The array grows by exactly one slot per wrap; the wrapped line keeps its trailing
          // comma and the next token starts the fresh empty line.
          String[] temp = list;
          list = new String[temp.length + 1];
          for (k = 0; k < temp.length; k++) {
            list[k] = temp[k];
          }
          line++;
          list[line] = "";
        } else {
          list[line] += ", ";
        }
      }
    }
    return list;
  }

  public static long getColumnFromLexerException(String m) {
    char ch;
    int i;
    String tmp = "";
    if (m == null) {
      return -1;
    }
    if ((i = m.indexOf("column ")) == -1) {
      return -1;
    }
    i += "column ".length();
    while (i < m.length() && (ch = m.charAt(i++)) >= '0' && ch <= '9') {
      tmp += ch;
    }
    if (tmp.equals("")) {
      return -1;
    } else {
      return Long.parseLong(tmp);
    }
  }

  public static void showColumn(ErrorReporter er, String line, long col) {
    String strArrow = "";
    er.untranslatedMessage(StringFunctions.ISOLatin1NoInvisibles(line));
    if (col == -1) {
      col = 9;
    }
    // Column 5 gives "....^", four dots then the caret. An unknown column (-1) is drawn at column
    // 9.
    for (int i = 0; i < col - 1; i++) {
      strArrow += ".";
    }
    strArrow += "^";
    er.untranslatedMessage(strArrow);
  }

  public static void showExpected(ErrorReporter er, String el[], String got) {
    // An empty first line means no expected tokens; the rest is skipped and only the actual token,
    // if any, is reported.
    if (!el[0].equals("")) {
      // a lone "," counts as a single expected token
      er.add((el[0].equals(",") || el[0].indexOf(",") == -1) ?
             "Comp.expecting1" : "Comp.expecting2", new Object[] {
               el[0]
             });
      for (int i = 1; i < el.length; i++) {
        er.add("arg", new Object[] {
                 el[i]
               });
      }
    }
    if (got != null) {
      er.add("Comp.actuallyGot", new Object[] {
               got
             });
    }
  }
}
