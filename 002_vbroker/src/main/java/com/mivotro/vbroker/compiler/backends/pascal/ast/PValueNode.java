/*
 * Gives a value type its Pascal scope and helper names. finish works once, guarded by
 * pascalFinished. Unlike the value box, it does not register the scope with the container's unit
 * tables.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ValueNode;

public final class PValueNode extends ValueNode
  implements PascalMapperDefs
{
  public transient String pascalScope;
  public transient String pascalHelperName;
  public transient String pascalHelperFullName;
  public transient boolean pascalFinished = false;

  public boolean finish(int stage) {
    if (!this.pascalFinished) {
      super.finish(stage);
      super.finish(stage);
      this.pascalScope = ((PascalMapper)this._repository._mapper).mapPackage(this._container);

      this.pascalHelperName = PascalMapper.genHelperName(this._beName);
      // The full helper name comes from the mapper's fullName for this node, not from pascalScope.
      this.pascalHelperFullName = this._repository._mapper.fullName(this, this.pascalHelperName);

      this.pascalFinished = true;
    }

    return true;
  }
}
