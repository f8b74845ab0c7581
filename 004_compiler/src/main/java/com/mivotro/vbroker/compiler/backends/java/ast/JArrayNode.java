/*
 * Adds Java names to an array node after the parent's pass processing: the full names of the array
 * and of its element type, plus constructor text built from the element type name and the fixed
 * length.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.ArrayNode;

public final class JArrayNode extends ArrayNode
{
    // Attached entities
    public transient String javaConstructor;
    public transient String    javaFullDeclaredName;
    public transient String    javaFullTypeName;

    public boolean finish (int Pass)
    {
        super.finish(Pass);

        javaFullDeclaredName = _repository._mapper.map(this, _repository);
        javaFullTypeName = _repository._mapper.map(_type, _repository); 
        javaConstructor = JSequenceNode.makeJavaConstructor(javaFullTypeName, Integer.toString(_length));

        return true;
    }

}
