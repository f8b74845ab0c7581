/*
 * Presents a wide string type to the Pascal back end through PType. The type, typecode and
 * read/write names come from the repository mapper on each call, chosen by a numeric code.
 * finish() takes no stage argument and sets fixed WideString names once, guarded by
 * pascalFinished. Helper, scope and buffer queries answer null or false, so the type declares no
 * buffers of its own.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.WStringNode;

public final class PWStringNode extends WStringNode
  implements PType, PascalBufferMgr
{
  public transient String pascalName;
  public transient String pascalFullName;
  public transient String pascalTypeFullName;
  public transient String pascalDeclaredFullName;
  public transient String pascalReadWritePrefix;
  public transient boolean pascalFinished = false;

  /**
   * The value must be a String, or the cast throws ClassCastException.
   */
  public String toLiteral(Object value)
  {
    return PrimitiveNode.asWideString((String)value, true);
  }

  public void finish() {
    if (!this.pascalFinished) {
      this.pascalTypeFullName = "WideString";
      this.pascalDeclaredFullName = "WideString";
      this.pascalReadWritePrefix = "WString";

      this.pascalFinished = true;
    }
  }

  public String getHelperFullName()
  {
    return null;
  }

  public String getReadWritePrefix()
  {
    // Asks the mapper on each call rather than returning pascalReadWritePrefix.
    return this._repository._mapper.map(this, 11, null);
  }

  public String getScope()
  {
    return null;
  }

  public String getTkHelperFullName()
  {
    return null;
  }

  public String getTkName()
  {
    return this._repository._mapper.map(this, 9, null);
  }

  public String getTypeFullName()
  {
    return this._repository._mapper.map(this, 0, null);
  }

  public Object getWriteBuffer(int pass, int buffer)
  {
    return null;
  }

  public boolean hasWriteBufferGroup(int pass, int bufGroup)
  {
    return false;
  }
}
