package com.mivotro.vbroker.compiler.frontends.idl;

public interface PragmaParserConstants {

  int EOF = 0;
  int ID = 15;
  int VERSION = 16;
  int STRING_LIT = 17;
  int WS = 18;

  int DEFAULT = 0;
  int IN_COMMENT = 1;

  String[] tokenImage = {
    "<EOF>",
    "\"#\"",
    "\"pragma\"",
    "\"prefix\"",
    "\"version\"",
    "\"ID\"",
    "\"original_setter_name\"",
    "\"original_getter_name\"",
    "\"original_name\"",
    "\"pseudo\"",
    "\"hint\"",
    "\".\"",
    "\",\"",
    "\"=\"",
    "\"::\"",
    "<ID>",
    "<VERSION>",
    "<STRING_LIT>",
    "<WS>",
    "<token of kind 19>",
    "\"/*\"",
    "\"*/\"",
    "<token of kind 22>",
  };

}
