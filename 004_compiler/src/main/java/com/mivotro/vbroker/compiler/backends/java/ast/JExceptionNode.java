/*
 * Adds Java names to an exception node after the parent's pass processing: the package, the Helper
 * and Holder names, the full name of the original name, and three parallel arrays holding each
 * member's mapped identifier, type and Java type name.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.Type;

public final class JExceptionNode extends ExceptionNode
{
    // Attached entities
    public transient String javaScope;
    public transient String javaHelperName;
    public transient String javaFullHelperName;
    public transient String javaHolderName;
    public transient String javaFullHolderName;
    public transient String javaFullOriginalName;
    public transient String[] javaMemberNames;
    public transient String[] javaMemberTypeNames;
    public transient Type[]   javaMemberTypes;

    public boolean finish (int Pass)
    {
        super.finish(Pass);

        // Resolve and build attached attributes
        javaScope = ((JavaMapper)this._repository._mapper).mapPackage(this);
        javaHelperName = _beName+"Helper";
        javaFullHelperName = _repository._mapper.fullName(this, javaHelperName);
        javaHolderName = _beName+"Holder";
        javaFullHolderName = _repository._mapper.fullName(this, javaHolderName);
        // Built from _originalName rather than _beName, so it can differ from the names derived
        // from _beName above.
        javaFullOriginalName = _repository._mapper.fullName(this, _originalName);
        javaMemberNames = new String[_memberNames.size()];
        javaMemberTypeNames = new String[javaMemberNames.length];
        javaMemberTypes = new Type[javaMemberNames.length];
        // The arrays are sized by the member-name count; Vector.copyInto throws
        // IndexOutOfBoundsException if there are more member types than that.
        _memberTypes.copyInto(javaMemberTypes);
        for (int i = 0; i < javaMemberNames.length; i++)
        {
            // Member names pass through mapIdentifier, while their types are mapped relative to
            // the repository, giving full Java type names.
            javaMemberNames[i] = _repository._mapper.mapIdentifier((String)_memberNames.elementAt(i));
            javaMemberTypeNames[i] = _repository._mapper.map(javaMemberTypes[i], _repository);
        }

        return true;
    }

}
