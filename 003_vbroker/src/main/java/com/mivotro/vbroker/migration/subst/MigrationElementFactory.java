/*
 * Creates migration elements by kind. getElement treats the int as an index into _matrix and
 * reflectively instantiates the element class stored in that slot. While _matrix is built, class$
 * resolves each class name once and stores the result in the matching static field.
 */
package com.mivotro.vbroker.migration.subst;

public class MigrationElementFactory
    implements MigrationElementConstants
{

    public MigrationElementFactory()
    {
    }

    public static final MigrationElement getElement(int i)
    {
        try
        {
            // An index outside the table's four slots and a failed instantiation are both caught
            // below.
            return (MigrationElement)_matrix[i].newInstance();
        }
        catch(Throwable t)
        {
            // Only the cause's toString text travels with the new exception, not the cause object
            // itself.
            throw new RuntimeException(t.toString());
        }
    }

    static Class class$(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // The checked exception becomes an Error so that class$ can be called from static
            // field initializers.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // Element classes indexed by element kind; each is resolved lazily and cached.
    static final Class _matrix[] = {
        (MigrationElementFactory.emptyElementClass != null ? MigrationElementFactory.emptyElementClass : (MigrationElementFactory.emptyElementClass = class$("com.mivotro.vbroker.migration.subst.EmptyElement"))), (MigrationElementFactory.nameElementClass != null ? MigrationElementFactory.nameElementClass : (MigrationElementFactory.nameElementClass = class$("com.mivotro.vbroker.migration.subst.NameElement"))), (MigrationElementFactory.methodElementClass != null ? MigrationElementFactory.methodElementClass : (MigrationElementFactory.methodElementClass = class$("com.mivotro.vbroker.migration.subst.MethodElement"))), (MigrationElementFactory.classElementClass != null ? MigrationElementFactory.classElementClass : (MigrationElementFactory.classElementClass = class$("com.mivotro.vbroker.migration.subst.ClassElement")))
    };
    static Class emptyElementClass;
    static Class nameElementClass;
    static Class methodElementClass;
    static Class classElementClass;

}
