package com.mivotro.vbroker.compiler.preprocessor.ConstExpr;

/**
 * Token kinds of preprocessor constant expressions. Kinds 25 to 35 and 37 to 40 are used inside
 * the token manager only and are never returned.
 */
public interface ParserConstants {
  int EOF = 0;
  int INTEGER_LITERAL = 36;
  int DECIMAL_LITERAL = 37;
  int HEX_LITERAL = 38;
  int OCTAL_LITERAL = 39;
  int CHARACTER_LITERAL = 40;

  int DEFAULT = 0;

  String[] tokenImage = {
    "<EOF>",
    "\"?\"",
    "\":\"",
    "\"||\"",
    "\"&&\"",
    "\"|\"",
    "\"^\"",
    "\"&\"",
    "\"==\"",
    "\"!=\"",
    "\"<\"",
    "\"<=\"",
    "\">\"",
    "\">=\"",
    "\"<<\"",
    "\">>\"",
    "\"+\"",
    "\"-\"",
    "\"*\"",
    "\"/\"",
    "\"%\"",
    "\"!\"",
    "\"~\"",
    "\"(\"",
    "\")\"",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\"u\"",
    "\"U\"",
    "\"l\"",
    "\"L\"",
    "\"x\"",
    "\"X\"",
    "<INTEGER_LITERAL>",
    "<DECIMAL_LITERAL>",
    "<HEX_LITERAL>",
    "<OCTAL_LITERAL>",
    "<CHARACTER_LITERAL>",
  };
}
