package com.mivotro.vbroker.migration.subst;

import com.mivotro.vbroker.migration.ast.ClassNode;
import com.mivotro.vbroker.migration.ast.NamedNode;
import com.mivotro.vbroker.migration.ast.NodeConstants;
import com.mivotro.vbroker.migration.ast.ObjectTypeNode;

import java.util.Hashtable;

/**
 * Substitutes a type reference. Kind 3 matches ClassElement's slot in
 * MigrationElementFactory._matrix.
 *
 * A table entry is a pattern from the definition "{name}Suffix -> new.pkg{name}Suffix2": _arg is
 * "{name}", _name the suffix and _beName the replacement with "{name}" in it. It matches a type
 * whose simple name is a stem followed by the suffix; the stem takes the place of "{name}", and a
 * non-empty text before it is a package, so "{name}Holder -> a.b{name}Holder" turns "x.IntHolder"
 * into "a.b.IntHolder".
 *
 * Built for a type node, the element first renames the type like a NameElement (its full name or
 * the longest dotted prefix of it that the table names) and gives the full new name, then tries the
 * patterns. A class declared in the file keeps its simple name.
 */
public class ClassElement extends MigrationElement
{

    public String _arg;

    public ClassElement()
    {
        super(CLASS);
    }

    public ClassElement(ObjectTypeNode n)
    {
        super(CLASS);
        _name = n._fullName;
        _node = n;
    }

    public ClassElement(String name, String beName, String arg)
    {
        super(CLASS);
        _name = name;
        _beName = beName;
        _arg = arg;
    }

    /**
     * A pattern is keyed "{name}" plus its suffix, which no dotted name can be.
     */
    public String mangle()
    {
        if(_arg != null)
            return _arg + _name;
        return _name != null ? _name : "";
    }

    public boolean migrate(Hashtable symTable)
    {
        // A type that the parser made without a source position (the class of a qualified name
        // such as "C.m()") has no span to replace.
        if(_name == null || _node == null || _node._beginLine < 0)
            return false;
        // A declared class keeps its simple name, and no pattern applies to it.
        boolean declared = _node._kind == NodeConstants.CLASS && ((ClassNode)_node)._declaration;
        if(_node._kind == NodeConstants.CLASS && !declared)
        {
            // The class of an allocation ("new a.B()") is defined like a member of the enclosing
            // class, so its full name is not the type's: the name as written is resolved instead.
            String written = ((NamedNode)_node)._name;
            ObjectTypeNode t = _node._unit.lookupClass(written);
            _name = t != null ? t._fullName : written;
            NameElement e = new NameElement(_name, null);
            if(e.migrate(symTable))
            {
                _beName = e.toMigratedString() + _name.substring(e._name.length());
                return true;
            }
        }
        else
        {
            NameElement e = new NameElement((NamedNode)_node);
            if(e.migrate(symTable))
            {
                _beName = declared ? ((NamedNode)_node)._beName : e.toMigratedString();
                return true;
            }
            if(declared)
                return false;
        }
        String simple = _name.substring(_name.lastIndexOf('.') + 1);
        for(int i = 1; i < simple.length(); i++)
        {
            Object o = symTable.get("{name}" + simple.substring(i));
            if(o instanceof ClassElement)
            {
                ClassElement pattern = (ClassElement)o;
                int at = pattern._beName.indexOf(pattern._arg);
                String prefix = pattern._beName.substring(0, at);
                _beName = prefix + (prefix.length() > 0 ? "." : "") + simple.substring(0, i) + pattern._beName.substring(at + pattern._arg.length());
                return true;
            }
        }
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
