/*
 * Integer kind codes for syntax-tree nodes, numbered from 0 to 33 without gaps and sorted into
 * groups by the switches in Node.
 */
package com.mivotro.vbroker.migration.ast;

/**
 * Codes stored in Node._kind. NodeFactory._nodes is indexed by these codes, so renumbering a
 * constant means reordering that table too.
 */
public interface NodeConstants
{

  /**
   * Codes 0-9 except PRIMITIVE and ARRAY are named kinds, while CLASS and codes 5-7 are the type
   * kinds.
   */
  public static final int NAMED = 0;
  public static final int UNIT = 1;
  public static final int CLASS = 2;
  public static final int INSTANCE = 3;
  public static final int LITERAL = 4;
  public static final int PRIMITIVE = 5;
  public static final int OBJECT = 6;
  public static final int ARRAY = 7;
  public static final int FIELD = 8;
  public static final int METHOD = 9;
  /**
   * Codes 10-20 are all expression kinds; ALLOCATION, SELECT, INDEX, CALL and BRACE also count as
   * instances.
   */
  public static final int UNARY = 10;
  public static final int INSTANCEOF = 11;
  public static final int TYPECAST = 12;
  public static final int BINARY = 13;
  public static final int CONDITIONAL = 14;
  public static final int ALLOCATION = 15;
  public static final int SELECT = 16;
  public static final int INDEX = 17;
  public static final int CALL = 18;
  public static final int ARRAYINIT = 19;
  public static final int BRACE = 20;
  /**
   * Codes 21-33 are exactly the statement kinds; BLOCK, SWITCH, IF, WHILE, DO, FOR, SYNCHRONIZED
   * and TRY are also blocks.
   */
  public static final int EMPTY = 21;
  public static final int BLOCK = 22;
  public static final int EXPRESSION = 23;
  public static final int SWITCH = 24;
  public static final int IF = 25;
  public static final int WHILE = 26;
  public static final int DO = 27;
  public static final int FOR = 28;
  public static final int GO = 29;
  public static final int SYNCHRONIZED = 30;
  public static final int TRY = 31;
  public static final int VARDECL = 32;
  public static final int FIELDDECL = 33;
}
