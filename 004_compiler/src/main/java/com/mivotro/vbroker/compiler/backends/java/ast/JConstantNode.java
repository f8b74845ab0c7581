/*
 * In finish, records a constant's Java package and type name, whether it is inlined (true when its
 * container is inheritable), and its Java literal text.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.Node;

public final class JConstantNode extends ConstantNode implements JavaMapperDefs
{
    // Attached entities
    public transient String                  javaScope;
    public transient String                  javaTypeName;
    public transient String                  javaValue;
    public transient boolean				 javaInlined;

    public boolean finish (int Pass)
    {
        super.finish(Pass);

        javaScope = ((JavaMapper)_repository._mapper).mapPackage(this);
        javaTypeName = _repository._mapper.map(_type, _repository);
        javaInlined = (_container.isInheritable());

        // Enum constants (Node.ENUM) are qualified with the enum's full name
        if (_type.kind() == Node.ENUM)
            javaValue = ((EnumNode)_type)._beFullName + '.' + _type.toLiteral(_value);
        else
            javaValue = _type.toLiteral(_value);

        return true;
    }
}
