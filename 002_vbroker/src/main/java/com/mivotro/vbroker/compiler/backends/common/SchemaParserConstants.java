/*
 * Defines the token kind numbers and lexical state numbers shared by the schema lexer and
 * SchemaParser. tokenImage is indexed by kind to give the display form used in expected-token
 * messages, so its 37 entries must stay aligned with the kinds; for example, index 24 is "<ID>",
 * matching ID = 24, and index 28 is ";", matching SEMI.
 */
package com.mivotro.vbroker.compiler.backends.common;

public interface SchemaParserConstants {

  int EOF = 0;
  int ID = 24;
  int COMP_ID = 25;
  int IMPORT = 26;
  int STRING_LIT = 27;
  int SEMI = 28;
  int WS = 29;
  int LINESEP = 32;
  int NEWLINE = 34;

  int DEFAULT = 0;
  int IN_COMMENT = 1;

  String[] tokenImage = {
      "<EOF>",
      "\"LANGUAGE\"",
      "\"=\"",
      "\"CLASS_PREFIX\"",
      "\"FIELD_PREFIX\"",
      "\"CLASS\"",
      "\"PACKAGE\"",
      "\"IMPORT\"",
      "\"DIR\"",
      "\"PASS\"",
      "\"TEMPLATE\"",
      "\"INLINE\"",
      "\"JAVA\"",
      "\"DECLARE\"",
      "\"DEFINE\"",
      "\"BEGIN\"",
      "\"END\"",
      "\"OPEN\"",
      "\"CLOSE\"",
      "\"DECLARE_AND_DEFINE\"",
      "\"DECLARE_XOR_DEFINE\"",
      "\"BEGIN_AND_OPEN\"",
      "\"END_AND_CLOSE\"",
      "\"ALL\"",
      "<ID>",
      "<COMP_ID>",
      "<IMPORT>",
      "<STRING_LIT>",
      "\";\"",
      "<WS>",
      "<token of kind 30>",
      "\"/*\"",
      "<LINESEP>",
      "\"*/\"",
      "<NEWLINE>",
      "<token of kind 35>",
      "<token of kind 36>",
  };
}
