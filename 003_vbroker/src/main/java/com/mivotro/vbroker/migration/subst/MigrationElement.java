package com.mivotro.vbroker.migration.subst;

import com.mivotro.vbroker.migration.ast.Node;

import java.util.Hashtable;

/**
 * One substitution. In the substitution table an element maps an old name (_name) to a new one
 * (_beName) under the key mangle() gives. Built for a parse-tree node (_node), it looks itself up
 * in that table with migrate and, on a hit, gives the text that replaces the node's source span
 * through toMigratedString.
 */
public abstract class MigrationElement
    implements MigrationElementConstants
{

    public int _kind;
    public String _name;
    public String _beName;
    public Node _node;

    public MigrationElement(int kind)
    {
        _kind = kind;
    }

    /**
     * The key of this element in the substitution table.
     */
    public abstract String mangle();

    /**
     * Looks this element up in symTable; true when it found a substitution and now has its
     * migrated text.
     */
    public abstract boolean migrate(Hashtable symTable);

    public abstract String toMigratedString();
}
