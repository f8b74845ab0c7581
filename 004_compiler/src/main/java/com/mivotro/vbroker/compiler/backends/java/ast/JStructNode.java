/*
 * Fills in Java-side naming data for a struct when it is finished: its package, its Helper and
 * Holder class names in short and full form, and, for each member, the Java identifier, mapped
 * type name and type. finish runs the base finish first, then uses the repository's mapper, which
 * must be a JavaMapper for the cast to succeed. It walks the members by index, so the three member
 * arrays line up position by position.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.Type;

public final class JStructNode extends StructNode {

    public transient String javaScope;
    public transient String javaHelperName;
    public transient String javaFullHelperName;
    public transient String javaHolderName;
    public transient String javaFullHolderName;
    public transient String[] javaMemberNames;
    public transient String[] javaMemberTypeNames;
    public transient Type[] javaMemberTypes;

    public transient boolean javaHasRecursePotential    = false;

    public boolean finish(int stage) {

        super.finish(stage);

        JavaMapper rp = (JavaMapper)_repository._mapper;

        javaScope           = rp.mapPackage(this);
        javaHelperName      = _beName + "Helper";
        javaFullHelperName  = rp.fullName(this,javaHelperName);
        javaHolderName      = _beName + "Holder";
        javaFullHolderName  = rp.fullName(this,javaHolderName);

        int size = _memberNames.size();
        javaMemberNames     = new String[size];
        javaMemberTypeNames = new String[size];
        javaMemberTypes     = new Type[size];
        _memberTypes.copyInto(javaMemberTypes);

        for (int i = 0; i < size; i++) {

            javaMemberNames[i]      = rp.mapIdentifier((String)_memberNames.elementAt(i));
            javaMemberTypeNames[i]  = rp.map(javaMemberTypes[i],_repository);

            // Once any member type can recurse, the flag stays true and later members are not
            // checked.
            if (!javaHasRecursePotential) {

                javaHasRecursePotential = JavaMapper.canRecurse(javaMemberTypes[i]);
            }
        }

        return true;
    }
}


/////////////////////////////////////////////////// END-OF-FILE
