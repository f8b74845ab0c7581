/*
 * Assigns the numeric token kinds used by the IDL grammar and numbers its lexical states.
 * tokenImage turns any kind back into printable text for messages, indexed by the kind number
 * itself. The two numberings are separate, so DEFAULT and EOF sharing 0 does not clash.
 */
package com.mivotro.vbroker.compiler.frontends.idl;

public interface ParserConstants {

  /**
   * Kinds 1 to 9 (":", ",", "::", "]", "(", ")", "<", ">", "=") appear only in tokenImage and have
   * no named constant here.
   */
  int EOF = 0;
  /**
   * The reserved words take kinds 10 to 57 in alphabetical order; KW_BOOL is spelled "boolean",
   * and TRUE and FALSE are matched only in upper case.
   */
  int KW_ABSTRACT = 10;
  int KW_ANY = 11;
  int KW_ATTRIBUTE = 12;
  int KW_BOOL = 13;
  int KW_CASE = 14;
  int KW_CHAR = 15;
  int KW_CONST = 16;
  int KW_CONTEXT = 17;
  int KW_CUSTOM = 18;
  int KW_DEFAULT = 19;
  int KW_DOUBLE = 20;
  int KW_ENUM = 21;
  int KW_EXCEPTION = 22;
  int KW_FACTORY = 23;
  int KW_FALSE = 24;
  int KW_FIXED = 25;
  int KW_FLOAT = 26;
  int KW_IN = 27;
  int KW_INOUT = 28;
  int KW_INTERFACE = 29;
  int KW_LOCAL = 30;
  int KW_LONG = 31;
  int KW_MODULE = 32;
  int KW_NATIVE = 33;
  int KW_OBJECT = 34;
  int KW_OCTET = 35;
  int KW_ONEWAY = 36;
  int KW_OUT = 37;
  int KW_PRIVATE = 38;
  int KW_PUBLIC = 39;
  int KW_RAISES = 40;
  int KW_READONLY = 41;
  int KW_SEQUENCE = 42;
  int KW_SHORT = 43;
  int KW_STRING = 44;
  int KW_STRUCT = 45;
  int KW_SUPPORTS = 46;
  int KW_SWITCH = 47;
  int KW_TRUE = 48;
  int KW_TRUNCATABLE = 49;
  int KW_TYPEDEF = 50;
  int KW_UNSIGNED = 51;
  int KW_UNION = 52;
  int KW_VALUETYPE = 53;
  int KW_VALUE_BASE = 54;
  int KW_VOID = 55;
  int KW_WCHAR = 56;
  int KW_WSTRING = 57;
  /**
   * Kinds 58 to 70 are token classes rather than fixed spellings, so their images are
   * angle-bracket names.
   */
  int ID = 58;
  int INTEGER_LIT = 59;
  int FLOAT_LIT = 60;
  int FIXED_LIT = 61;
  int CHAR_LIT = 62;
  int WCHAR_LIT = 63;
  int STRING_LIT = 64;
  int WSTRING_LIT = 65;
  int OCTAL_LIT = 66;
  int DECIMAL_LIT = 67;
  int HEX_LIT = 68;
  int FLOATONE = 69;
  int FLOATTWO = 70;
  /**
   * Punctuation and operators take kinds 71 to 85.
   */
  int SEMI = 71;
  int LBRACE = 72;
  int RBRACE = 73;
  int LBRACKET = 74;
  int PLUS = 75;
  int MINUS = 76;
  int VBAR = 77;
  int CARET = 78;
  int AMPER = 79;
  int LSHFT = 80;
  int RSHFT = 81;
  int STAR = 82;
  int SLASH = 83;
  int PCNT = 84;
  int TILDE = 85;
  int WS = 86;

  /**
   * Lexical state numbers, separate from the token kinds above.
   */
  int DEFAULT = 0;
  int IN_COMMENT = 1;
  int LINE_NUMBER = 2;
  int OPTIONAL_FILENAME= 3;

  /**
   * Each entry sits at the index of its kind, so tokenImage[KW_ABSTRACT] is the quoted word
   * abstract at index 10; kinds 87 to 96 have only generic placeholder names.
   */
  String[] tokenImage = {
    "<EOF>",
    "\":\"",
    "\",\"",
    "\"::\"",
    "\"]\"",
    "\"(\"",
    "\")\"",
    "\"<\"",
    "\">\"",
    "\"=\"",
    "\"abstract\"",
    "\"any\"",
    "\"attribute\"",
    "\"boolean\"",
    "\"case\"",
    "\"char\"",
    "\"const\"",
    "\"context\"",
    "\"custom\"",
    "\"default\"",
    "\"double\"",
    "\"enum\"",
    "\"exception\"",
    "\"factory\"",
    "\"FALSE\"",
    "\"fixed\"",
    "\"float\"",
    "\"in\"",
    "\"inout\"",
    "\"interface\"",
    "\"local\"",
    "\"long\"",
    "\"module\"",
    "\"native\"",
    "\"Object\"",
    "\"octet\"",
    "\"oneway\"",
    "\"out\"",
    "\"private\"",
    "\"public\"",
    "\"raises\"",
    "\"readonly\"",
    "\"sequence\"",
    "\"short\"",
    "\"string\"",
    "\"struct\"",
    "\"supports\"",
    "\"switch\"",
    "\"TRUE\"",
    "\"truncatable\"",
    "\"typedef\"",
    "\"unsigned\"",
    "\"union\"",
    "\"valuetype\"",
    "\"ValueBase\"",
    "\"void\"",
    "\"wchar\"",
    "\"wstring\"",
    "<ID>",
    "<INTEGER_LIT>",
    "<FLOAT_LIT>",
    "<FIXED_LIT>",
    "<CHAR_LIT>",
    "<WCHAR_LIT>",
    "<STRING_LIT>",
    "<WSTRING_LIT>",
    "<OCTAL_LIT>",
    "<DECIMAL_LIT>",
    "<HEX_LIT>",
    "<FLOATONE>",
    "<FLOATTWO>",
    "\";\"",
    "\"{\"",
    "\"}\"",
    "\"[\"",
    "\"+\"",
    "\"-\"",
    "\"|\"",
    "\"^\"",
    "\"&\"",
    "\"<<\"",
    "\">>\"",
    "\"*\"",
    "\"/\"",
    "\"%\"",
    "\"~\"",
    "<WS>",
    "<token of kind 87>",
    "<token of kind 88>",
    "<token of kind 89>",
    "<token of kind 90>",
    "<token of kind 91>",
    "<token of kind 92>",
    "<token of kind 93>",
    "<token of kind 94>",
    "<token of kind 95>",
    "<token of kind 96>",
  };

}
