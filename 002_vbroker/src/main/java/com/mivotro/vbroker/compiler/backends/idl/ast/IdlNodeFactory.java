/*
 * Plugs the IDL backend into the shared node factory: options come from IdlBeOptions built with
 * the factory's reporter, and type names come from IDLMapper built with those options.
 */
package com.mivotro.vbroker.compiler.backends.idl.ast;

import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.TypeMapper;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

public class IdlNodeFactory extends NodeFactory
{
  public IdlNodeFactory(ErrorReporter er)
  {
    super(er);
  }

  public CommonOptions makeOptions()          { return new IdlBeOptions(_ER); }
  public TypeMapper    makeTypeMapper(CommonOptions opts) { return new IDLMapper(opts); }
}
