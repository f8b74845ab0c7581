/*
 * Defines the token kind numbers and the three lexical states for the template language.
 * tokenImage is indexed by kind to give each token's display form in messages, so its 33 entries
 * must stay aligned with the constants; for example, index 31 is "<LITERAL>", matching LITERAL =
 * 31. Kinds 20 and 23 both display as "@@".
 */
package com.mivotro.vbroker.compiler.backends.common;

public interface TemplateParserConstants {

  int EOF = 0;
  int JAVA_CODE = 14;
  int SIG = 15;
  int INCL = 16;
  int STREXPR = 17;
  int COND1 = 18;
  int QUOTE1 = 19;
  int DUMMY1 = 20;
  int DUMMY2 = 21;
  int DUMMY3 = 22;
  int QUOTE2 = 23;
  int ID = 25;
  int STRING_VAR = 26;
  int WS = 27;
  int LINESEP = 28;
  int BOLN_WS = 29;
  int LITERAL = 31;

  int DEFAULT = 0;
  int IN_EXTENDED_JAVA_QUOTE = 1;
  int BOLN = 2;

  String[] tokenImage = {
      "<EOF>",
      "\";\"",
      "\"$+\"",
      "\"$-\"",
      "\"$[\"",
      "\"$|\"",
      "\"$<\"",
      "\"$>\"",
      "\"$*\"",
      "\"$]\"",
      "\"$:\"",
      "\"$.\"",
      "\"$?\"",
      "\"$#\"",
      "<JAVA_CODE>",
      "<SIG>",
      "<INCL>",
      "<STREXPR>",
      "<COND1>",
      "<QUOTE1>",
      "\"@@\"",
      "<DUMMY2>",
      "<DUMMY3>",
      "\"@@\"",
      "<token of kind 24>",
      "<ID>",
      "<STRING_VAR>",
      "<WS>",
      "<LINESEP>",
      "<BOLN_WS>",
      "<token of kind 30>",
      "<LITERAL>",
      "<token of kind 32>",
  };
}
