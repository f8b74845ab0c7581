/*
 * Lets a value member take part in the Pascal finish pass: finish runs the base finish once and
 * leaves pascalTypeName unset.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ValueMemberNode;

public final class PValueMemberNode extends ValueMemberNode
  implements PascalMapperDefs
{
  public transient String pascalTypeName;
  public transient boolean pascalFinished = false;

  public boolean finish(int stage) {
    if (!this.pascalFinished) {
      super.finish(stage);
      this.pascalFinished = true;
    }
    return true;
  }
}
