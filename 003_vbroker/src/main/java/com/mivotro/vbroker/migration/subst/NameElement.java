/*
 * Represents a name substitution, holding a source name (_name) and its replacement (_beName).
 * When built from a NamedNode, it also rewrites that node's back-end names. migrate searches the
 * substitution table for the whole name, then ever shorter dotted prefixes. map then appends the
 * unmatched suffix to the matched replacement. toMigratedString returns the text that Migrator
 * splices into the output.
 */
package com.mivotro.vbroker.migration.subst;

import com.mivotro.vbroker.migration.ast.NamedNode;

import java.util.Hashtable;

public class NameElement extends MigrationElement
{

    public NameElement()
    {
        super(NAME);
    }

    public NameElement(NamedNode n)
    {
        super(NAME);
        _name = n._fullName;
        _node = n;
    }

    public NameElement(String name, String beName)
    {
        super(NAME);
        _name = name;
        _beName = beName;
    }

    private final String _mangle()
    {
        return _name != null ? _name : "";
    }

    public String mangle()
    {
        return _mangle();
    }

    static final void map(NamedNode n, NameElement e)
    {
        // The element's _beName is extended too. For example, _name "a.b" mapped to "x.y" with
        // node full name "a.b.C" yields "x.y.C". That ends with ".C", so the node's _beName stays
        // "C".
        n._beFullName = e._beName += n._fullName.substring(e._name.length());
        // An undotted name takes the whole replacement as both its full and its simple back-end
        // name.
        if(n._fullName.equals(n._name))
            n._beName = e._beName = n._beFullName;
        else
        if(n._beFullName.endsWith("." + n._name))
            n._beName = n._name;
        else
            n._beName = n._beFullName.substring(n._beFullName.lastIndexOf('.') + 1);
    }

    private final void migrate(MigrationElement m)
    {
        _beName = m._beName;
        if(_node != null && _node.isNamed())
            map((NamedNode)_node, this);
    }

    // Looks up the name, then ever shorter dotted prefixes of it; restores the full name if nothing matches.
    public boolean migrate(Hashtable symTable)
    {
        String prefix = "";
        do
        {
            if(_name == null)
                break;
            MigrationElement m = (MigrationElement)symTable.get(_mangle());
            if(m != null)
            {
                // At this point _name is the matched prefix, whose length map uses to cut the
                // suffix. For example, "a.b.C" misses, then "a.b" hits with ".C" held in prefix.
                migrate(m);
                return true;
            }
            int i = _name.lastIndexOf('.');
            if(i < 0)
            {
                // Restores the original full name by reattaching the stripped suffix.
                _name += prefix;
                break;
            }
            prefix = _name.substring(i) + prefix;
            _name = _name.substring(0, i);
        } while(true);
        return false;
    }

    public String toMigratedString()
    {
        return _beName;
    }

    public String toString()
    {
        return _name;
    }
}
