/*
 * Gives an IDL primitive its Java type name and writes constant values as Java source literals.
 * toLiteral expects the value boxed to fit the kind: Long for unsigned short and long, Boolean,
 * Character, or String.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.util.StringFunctions;

public final class JPrimitiveNode
extends PrimitiveNode {

  public transient String javaType;

  public JPrimitiveNode(int pkind) {
    super(pkind);
  }

  public boolean finish(int stage) {
    javaType = _repository._mapper.map(this, null);
    return true;
  }

  /**
   * Unsigned values are narrowed to the signed Java type, so ushort 65535 becomes "-1" and ulong
   * 4294967295 becomes "-1". Long long kinds get an L suffix.
   */
  public String toLiteral(Object value) {
    switch(_pkind) {
    case PrimitiveNode.USHORT:
      return Short.toString((short)((Long)value).longValue());
    case PrimitiveNode.ULONG:
      return Integer.toString((int)((Long)value).longValue());
    case PrimitiveNode.BOOLEAN:
      return (value == Boolean.TRUE ? "true" : "false");
    case PrimitiveNode.CHAR:
      return "'" + StringFunctions.ISOLatin1CharToPrintable(((Character)value).charValue(), true) + "'";
    case PrimitiveNode.WCHAR:
      return "'" + StringFunctions.UnicodeCharToPrintable(((Character)value).charValue(), true) + "'";
    case PrimitiveNode.LONGLONG:
    case PrimitiveNode.ULONGLONG:
      return value.toString() + "L";
    case PrimitiveNode.STRING:
      return PrimitiveNode.asString((String)value, true);
    case PrimitiveNode.WSTRING:
      return PrimitiveNode.asWideString((String)value, true);
    default:
      return value.toString();
    }
  }
}
