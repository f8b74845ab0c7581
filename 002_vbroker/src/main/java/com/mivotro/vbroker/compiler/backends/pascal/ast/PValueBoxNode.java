/*
 * Adds Pascal names to a boxed value type. finish works once, guarded by pascalFinished. It maps
 * the enclosing package to a scope, registers that scope with the container's interface unit
 * tables, and derives the helper names and the boxed type's mapped names.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ValueBoxNode;

public final class PValueBoxNode extends ValueBoxNode
{
  public transient String pascalScope;
  public transient String pascalHelperName;
  public transient String pascalHelperFullName;
  public transient String pascalTypeName;
  public transient String pascalTypeFullName;
  public transient boolean pascalFinished = false;

  public boolean finish(int stage)
  {
    if (!this.pascalFinished) {
      super.finish(stage);
      this.pascalScope = ((PascalMapper)this._repository._mapper).mapPackage(this._container);
      ((PContainerNode)this._container).addToInterfaceUnitsUsedTables(this.pascalScope);

      this.pascalHelperName = PascalMapper.genHelperName(this._beName);
      // The full helper name comes from the mapper's fullName for this node, not from pascalScope.
      this.pascalHelperFullName = this._repository._mapper.fullName(this, this.pascalHelperName);
      // map and mapFull give the short and full Pascal names of the boxed type.
      this.pascalTypeName = ((PascalMapper)this._repository._mapper).map(this._type);
      this.pascalTypeFullName = ((PascalMapper)this._repository._mapper).mapFull(this._type);

      this.pascalFinished = true;
    }
    return true;
  }
}
