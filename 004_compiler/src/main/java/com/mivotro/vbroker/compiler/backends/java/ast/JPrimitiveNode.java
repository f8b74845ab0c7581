package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.util.StringFunctions;

public final class JPrimitiveNode
extends PrimitiveNode {

  public transient String javaType;

  public JPrimitiveNode(int pkind) {
    super(pkind);
  }

  /**
   * This override ignores the stage and does not call super.finish.
   */
  public boolean finish(int stage) {
    javaType = _repository._mapper.map(this, null);
    return true;
  }

  public String toLiteral(Object value) {
    switch(_pkind) {
    case 4:
      // The narrowing cast truncates, so a Long of 65536 prints "0".
      return Short.toString((short)((Long)value).longValue());
    case 5:
      return Integer.toString((int)((Long)value).longValue());
    case 8:
      return (value == Boolean.TRUE ? "true" : "false");
    case 9:
      return "'" + StringFunctions.ISOLatin1CharToPrintable(((Character)value).charValue(), true) + "'";
    case 19:
      return "'" + StringFunctions.UnicodeCharToPrintable(((Character)value).charValue(), true) + "'";
    case 16:
    case 17:
      // The "L" suffix makes the value a Java long literal.
      return value.toString() + "L";
    case 14:
      return PrimitiveNode.asString((String)value, true);
    case 20:
      return PrimitiveNode.asWideString((String)value, true);
    default:
      return value.toString();
    }
  }
}
