/*
 * Adds Java names to an alias node, computed in finish after the parent's pass processing: the
 * package, the mapped type names, the Helper names, and Holder names only when the alias resolves
 * to a sequence or an array.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.Node;

public final class JAliasNode extends AliasNode
{
    // Attached entities
    public transient String                  javaScope;
    public transient String                  javaHelperName;
    public transient String                  javaFullHelperName;
    public transient String                  javaHolderName;
    public transient String                  javaFullHolderName;
    public transient String                  javaTypeName;
    public transient String                  javaFullTypeName;

    public boolean finish (int Pass)
    {
        // Force the parent to do its processing first
        super.finish(Pass);

        // Resolve and build attached attributes
        javaScope = ((JavaMapper)_repository._mapper).mapPackage(this);
        // Mapped relative to the alias's container, while javaFullTypeName below maps the same
        // type relative to the repository.
        javaTypeName = _repository._mapper.map(_type, _container);

        // Resolve names
        javaHelperName = _beName+"Helper";
        // For any other true type, both Holder names are left null.
        javaHolderName = needsHolder() ? _beName+"Holder" : null;

        javaFullHolderName = needsHolder() ? _repository._mapper.fullName(this, javaHolderName) : null;
        javaFullHelperName = _repository._mapper.fullName(this, javaHelperName);

        javaFullTypeName = _repository._mapper.map(_type, _repository); 
        return true;
    }

    // Sequences and arrays need a holder
    public boolean needsHolder ()
    {
        // The check uses the fully resolved type, so an alias of an alias of a sequence still
        // needs a holder.
        int tag = _type.trueType().kind();
        return ((tag == Node.SEQUENCE) || (tag == Node.ARRAY));
    }
}
