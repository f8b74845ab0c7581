package com.mivotro.vbroker.migration.subst;

import com.mivotro.vbroker.migration.ast.BraceOperationNode;
import com.mivotro.vbroker.migration.ast.CallOperationNode;
import com.mivotro.vbroker.migration.ast.InstanceNode;
import com.mivotro.vbroker.migration.ast.NamedNode;
import com.mivotro.vbroker.migration.ast.Node;
import com.mivotro.vbroker.migration.ast.NodeConstants;
import com.mivotro.vbroker.migration.ast.ObjectTypeNode;
import com.mivotro.vbroker.migration.ast.SelectOperationNode;
import com.mivotro.vbroker.migration.ast.TypecastOperationNode;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Substitutes a method call. Kind 2 matches MethodElement's slot in
 * MigrationElementFactory._matrix.
 *
 * A table entry comes from the definition "(old.Cls) m(a, b) -> (new.Cls) m2(b, "x", 3, a)": _class
 * is the class the method is called on (null: any), _name the method, _args the argument names,
 * _beClass the new class (null: keep the receiver), _beName the new method, and _beArgs the new
 * arguments, each the name of an old argument or a literal text. It is keyed by class, name and
 * argument count, so a call node gives the same key.
 *
 * Built for a call node, _args holds the argument nodes and the class is known when the call is
 * made on a type ("C.m()"), on a variable whose declared type the parser kept, or on a cast
 * ("((C)x).m()"). On a hit the call's argument list is rebuilt in the new order (_beArgs, nodes and
 * literal texts) and replaces the call's parentheses; the method name goes to _method, and the new
 * class to _cast: it replaces the type of a static call or of a cast, and casts a variable. When
 * the arguments stay as they are, the element itself spans just the method name.
 */
public class MethodElement extends MigrationElement
{

    public String _class;
    public String _beClass;
    public Vector _args = new Vector();
    public Vector _beArgs = new Vector();
    public NameElement _method;
    public MigrationElement _cast;

    // For a call node: the method name, the receiver and the node that names the receiver's class.
    NamedNode _nameNode;
    boolean _qualified;
    InstanceNode _receiver;
    Node _classNode;

    public MethodElement()
    {
        super(METHOD);
    }

    public MethodElement(CallOperationNode n)
    {
        super(METHOD);
        _node = n;
        _args = n._args;
        if(n._instance instanceof SelectOperationNode)
        {
            SelectOperationNode so = (SelectOperationNode)n._instance;
            _nameNode = so._selector;
            _qualified = true;
            if(so._instance instanceof InstanceNode)
            {
                InstanceNode in = (InstanceNode)so._instance;
                if(in._kind == NodeConstants.INSTANCE && in._type instanceof ObjectTypeNode && in._type != ObjectTypeNode.Object)
                {
                    _receiver = in;
                    _class = ((ObjectTypeNode)in._type)._fullName;
                }
            }
            else if(so._instance instanceof BraceOperationNode)
            {
                BraceOperationNode bo = (BraceOperationNode)so._instance;
                if(bo._expression instanceof TypecastOperationNode && ((TypecastOperationNode)bo._expression)._type instanceof ObjectTypeNode)
                {
                    ObjectTypeNode t = (ObjectTypeNode)((TypecastOperationNode)bo._expression)._type;
                    _classNode = t;
                    _class = t._fullName;
                }
            }
        }
        else if(n._instance instanceof InstanceNode)
            _nameNode = (InstanceNode)n._instance;
        if(_nameNode != null)
            _name = _nameNode._name;
    }

    public MethodElement(String name, String cls, String[] args, String beName, String beClass, String[] beArgs)
    {
        super(METHOD);
        _name = name;
        // The generated table writes an absent class as "null".
        _class = "null".equals(cls) ? null : cls;
        _beName = beName;
        _beClass = "null".equals(beClass) ? null : beClass;
        for(int i = 0; i < args.length; i++)
            _args.addElement(args[i]);
        for(int i = 0; i < beArgs.length; i++)
            _beArgs.addElement(beArgs[i]);
    }

    private static String key(String cls, String name, int argc)
    {
        return (cls != null ? cls + "." : "") + name + "(" + argc + ")";
    }

    public String mangle()
    {
        return key(_class, _name, _args.size());
    }

    public boolean migrate(Hashtable symTable)
    {
        if(_name == null || _nameNode == null)
            return false;
        Object o = symTable.get(mangle());
        // An entry without a class matches a call on any receiver.
        if(!(o instanceof MethodElement) && _class != null)
            o = symTable.get(key(null, _name, _args.size()));
        if(!(o instanceof MethodElement))
            return false;
        MethodElement def = (MethodElement)o;
        _beName = def._beName;
        _beClass = def._beClass;

        _beArgs = new Vector();
        for(int i = 0; i < def._beArgs.size(); i++)
        {
            Object value = def._beArgs.elementAt(i);
            int k = def._args.indexOf(value);
            _beArgs.addElement(k >= 0 ? _args.elementAt(k) : value);
        }

        // A call with no receiver becomes a call on the new class.
        String name = _beClass != null && !_qualified ? _beClass + "." + _beName : _beName;
        if(_beArgs.equals(_args))
        {
            _node = _nameNode;
            _beName = name;
        }
        else
        {
            ((CallOperationNode)_node)._args = _beArgs;
            if(!name.equals(_name))
                _method = element(_nameNode, name);
        }

        if(_beClass != null)
        {
            if(_classNode != null)
                _cast = element(_classNode, _beClass);
            else if(_receiver != null)
                _cast = element(_receiver, isTypeName(_receiver) ? _beClass : "((" + _beClass + ")" + _receiver._name + ")");
        }
        return true;
    }

    // True when the receiver names the class itself rather than a variable of it.
    private static boolean isTypeName(InstanceNode in)
    {
        ObjectTypeNode t = (ObjectTypeNode)in._type;
        return in._name.equals(t._name) || in._name.equals(t._fullName);
    }

    private static NameElement element(Node n, String text)
    {
        NameElement e = new NameElement(null, text);
        e._node = n;
        return e;
    }

    public String toMigratedString()
    {
        if(_node != null && _node._kind != NodeConstants.CALL)
            return _beName;
        StringBuffer sb = new StringBuffer("(");
        for(int i = 0; i < _beArgs.size(); i++)
        {
            if(i > 0)
                sb.append(", ");
            sb.append(_beArgs.elementAt(i));
        }
        return sb.append(')').toString();
    }

    public String toString()
    {
        return mangle();
    }
}
