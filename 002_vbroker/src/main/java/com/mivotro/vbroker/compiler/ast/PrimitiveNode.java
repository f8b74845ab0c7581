/*
 * Describes one primitive IDL type by an integer kind code and turns that kind into the names and
 * literal text used for generated code. typeName gives the full IDL spelling, shortTypeName
 * removes spaces and the ::CORBA:: prefix for tag names, and tkTypeName builds on shortTypeName
 * with a separate name for object references. toLiteral and the static helpers render constant
 * values, quoting characters and strings through StringFunctions.
 */
package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.util.StringFunctions;

/**
 * The PrimitiveNode represents a primitive IDL type.
 */
public class PrimitiveNode extends Node implements Type {
  /**
   * Kind codes stored in _pkind; the switches below compare against these exact values, so
   * renumbering one changes which name or literal it gets.
   */
  public static final int NULL           = 0;
  public static final int VOID           = 1;
  public static final int SHORT          = 2;
  public static final int LONG           = 3;
  public static final int USHORT         = 4;
  public static final int ULONG          = 5;
  public static final int FLOAT          = 6;
  public static final int DOUBLE         = 7;
  public static final int BOOLEAN        = 8;
  public static final int CHAR           = 9;
  public static final int OCTET          = 10;
  public static final int ANY            = 11;
  public static final int TYPECODE       = 12;
  public static final int PRINCIPAL      = 13;
  public static final int STRING         = 14;
  public static final int OBJREF         = 15;
  public static final int LONGLONG       = 16;
  public static final int ULONGLONG      = 17;
  public static final int LONGDOUBLE     = 18;
  public static final int WCHAR          = 19;
  public static final int WSTRING        = 20;
  public static final int VALUEBASE      = 21;
  /**
   * These two sit far above the other kinds and have no case in typeName.
   */
  public static final int FIXED          = 30000;
  public static final int ENUMNAME       = 30001;

  /**
   * Public and non-final, so the kind can change after construction, and every name method reads
   * it anew.
   */
  public int _pkind;

  public PrimitiveNode(int pkind) {
    super(Node.PRIMITIVE);
    _pkind = pkind;
  }

  /*
   * String to a PseudoC string literal.
   *
   * Note: The middle character literals will be in ISO-Latin-1 format.
   */
  public static String asString (String v,boolean nativeChar) {
    // The quotes go around the converted text, so a value with a quote character depends on
    // StringFunctions to make it printable inside the literal.
    return "\"" + StringFunctions.ISOLatin1StringToPrintable(v,nativeChar) + "\"";
  }

  public static String asWideString(String v, boolean nativeChar) {
    return "\"" + StringFunctions.ISOLatin1StringToPrintable(v,nativeChar) + "\"";
  }

  public static final String format(Object o) {
    if(o instanceof Boolean)
      return ( o == Boolean.TRUE ? "TRUE" : "FALSE");
    else
      return o.toString();
  }

  /**
   * Returns the name of this primitive type without the "::CORBA::" prefix 
   * and without spaces. Used to create IDL type tag names.
   */
  public final String shortTypeName() {
    // Only the listed kinds differ from typeName: ULONG gives "ulong" rather than "unsigned long",
    // and TYPECODE gives "TypeCode" rather than "::CORBA::TypeCode"; SHORT falls through to
    // "short".
    switch(_pkind) {
      case LONGLONG   : return "longlong"; 
      case ULONGLONG  : return "ulonglong"; 
      case LONGDOUBLE : return "longdouble"; 
      case USHORT     : return "ushort";
      case ULONG      : return "ulong";
      case TYPECODE   : return "TypeCode"; 
      case PRINCIPAL  : return "Principal"; 
      default         : return typeName();
      }
  }        

  /**
   * Returns the type tag name to be used by the codegeneration.
   * Object references are named "objref".
   */
  public final String tkTypeName() {
    // For example, OBJREF gives "objref", while LONGLONG goes through shortTypeName to "longlong".
    return _pkind == OBJREF ? "objref" : shortTypeName();
    }

  /**
   * Returns a textual representation for a value of this type.
   */
  public  String            toLiteral(Object v) {
    switch(_pkind) {
      case BOOLEAN   : return v.equals(Boolean.TRUE) ? "TRUE" : "FALSE";
      // v must be a Character here and a String for STRING and WSTRING; any other object raises
      // ClassCastException.
      case CHAR      : return "'" + StringFunctions.ISOLatin1CharToPrintable(((Character)v).charValue(),false) + "'";
      // Same conversion as CHAR, with an L prefix marking the wide literal.
      case WCHAR     : return "L'" + StringFunctions.ISOLatin1CharToPrintable(((Character)v).charValue(),false) + "'";
      case STRING    : return asString((String)v ,false);
      case WSTRING   : return asWideString((String)v,false);
      // Numeric and other kinds rely on the value's own toString, so a null v throws
      // NullPointerException.
      default        : return v.toString();
      }
  }

  public String toString() {
    return typeName();
  }
  public final  String    typeName() {
    return typeName(_pkind);
  }

  /**
   * Returns the type name of the primitive type having the kind specified.
   */
  public static final String typeName(int kind) {
    switch(kind) {
      case NULL      : return "null";
      case VOID      : return "void";
      case SHORT     : return "short";
      case LONG      : return "long";
      case USHORT    : return "unsigned short";
      case ULONG     : return "unsigned long";
      case FLOAT     : return "float";
      case DOUBLE    : return "double";
      case BOOLEAN   : return "boolean";
      case CHAR      : return "char";
      case WCHAR     : return "wchar";
      case OCTET     : return "octet";
      case ANY       : return "any";
      case LONGLONG  : return "long long";
      case ULONGLONG : return "unsigned long long";
      case LONGDOUBLE: return "long double";
      case TYPECODE  : return "::CORBA::TypeCode";
      case PRINCIPAL : return "::CORBA::Principal";  
      case STRING    : return "string";
      case WSTRING   : return "wstring";
      case OBJREF    : return "Object"; // ::CORBA::Object
      case VALUEBASE : return "ValueBase";
      }
    // Reached for any kind without a case above, such as FIXED, ENUMNAME or a number outside the
    // listed constants.
    return "<UNKNOWN OR INVALID PRIMITIVE TYPE>";
  }  
}
