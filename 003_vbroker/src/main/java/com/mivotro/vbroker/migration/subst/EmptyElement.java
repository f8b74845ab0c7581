/*
 * A migration element that never matches: its key and its migrated text are empty, and migrate
 * always reports no substitution.
 */
package com.mivotro.vbroker.migration.subst;

import java.util.Hashtable;

/**
 * The element of kind 0: it substitutes nothing.
 */
public class EmptyElement extends MigrationElement
{

    public EmptyElement()
    {
        super(EMPTY);
    }

    public String mangle()
    {
        return "";
    }

    public boolean migrate(Hashtable symTable)
    {
        return false;
    }

    public String toMigratedString()
    {
        return "";
    }
}
