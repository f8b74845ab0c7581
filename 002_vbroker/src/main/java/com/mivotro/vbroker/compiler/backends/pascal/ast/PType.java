/*
 * Names a Pascal type provides to the generator: helper, type, scope, read/write prefix and
 * typecode names.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.Type;

public interface PType
    extends Type
{

    public String getHelperFullName();
    public String getReadWritePrefix();
    public String getScope();
    public String getTkHelperFullName();
    public String getTkName();
    public String getTypeFullName();

} // PType
