/*
 * Adds Java names to an enum node after the parent's pass processing: the package, the Helper and
 * Holder names with their full forms, and parallel arrays of member nodes and their backend names.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.EnumNameNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;

public final class JEnumNode extends EnumNode
{
    // Attached entities
    public transient String                  javaScope;
    public transient String                  javaHelperName;
    public transient String                  javaFullHelperName;
    public transient String                  javaHolderName;
    public transient String                  javaFullHolderName;
    public transient String[]                javaMemberNames;
    public transient EnumNameNode[]          javaMembers;

    public boolean finish (int Pass)
    {
        super.finish(Pass);

        // Resolve and build attached attributes
        javaScope = ((JavaMapper)this._repository._mapper).mapPackage(this);
        javaHelperName = _beName+"Helper";
        javaFullHelperName = _repository._mapper.fullName(this, javaHelperName);
        javaHolderName = _beName+"Holder";
        javaFullHolderName = _repository._mapper.fullName(this, javaHolderName);
        // Both arrays have one slot per declared member name and share indices; an enum with no
        // members gives two empty arrays.
        int count = _memberNames.size();
        javaMemberNames = new String[count];
        javaMembers = new EnumNameNode[count];
        for (int i = 0; i < javaMemberNames.length; i++)
        {
            // Each IDL member name is converted through toEnumName, and the resulting node's
            // _beName becomes the Java member name at the same index.
            javaMembers[i] = toEnumName((String)_memberNames.elementAt(i));
            javaMemberNames[i] = javaMembers[i]._beName;
        }

        return true;
    }

}
