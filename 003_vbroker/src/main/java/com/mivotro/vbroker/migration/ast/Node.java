/*
 * Models one node of a parsed source syntax tree for the migration code. Each node holds a
 * NodeConstants kind code, a source span, its compilation unit, its enclosing container and a
 * nesting depth. The static define method builds nodes through the unit's factory, links them to
 * unit and container and computes qualified names. lookupClass climbs the container chain and
 * backs the this, super and class accessors. The kind predicates sort codes into overlapping
 * groups, and the static finish and text helpers walk node collections and build indented output.
 */
package com.mivotro.vbroker.migration.ast;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Node
  implements NodeConstants
{

  /**
   * Kind code from NodeConstants; every is* predicate and the naming switch in define branch on
   * it.
   */
  public int _kind;
  /**
   * Source positions stay at -1 until a caller sets them; compare reads only the begin pair, while
   * contains and intersects read all four.
   */
  public int _beginLine;
  public int _beginColumn;
  public int _endLine;
  public int _endColumn;
  public UnitNode _unit;
  /**
   * Parent in the tree; lookupClass casts each link to Node, so every container on the chain must
   * be a Node, and define derives _depth from it.
   */
  public Block _container;
  /**
   * Set by finish(); the static finish helpers test it, so through them each node's finish() runs
   * at most once.
   */
  public boolean _finished;
  public boolean _migrated;
  /**
   * Nesting level, set by define to one more than the container's; ident turns it into
   * indentation.
   */
  public int _depth;
  /**
   * Platform line separator, read once when the class loads; ln and ln(int) build their output
   * from it.
   */
  public static final String LINE_SEP = System.getProperty("line.separator");
  public static final String IDENT = "  ";

  public Node(int kind)
  {
    _beginLine = -1;
    _beginColumn = -1;
    _endLine = -1;
    _endColumn = -1;
    _finished = false;
    _kind = kind;
  }

  /**
   * Reaches the error reporter through the unit's options, so _unit must already be set, as define
   * does, and its _options must be an Options.
   */
  public final ErrorReporter ER()
  {
    return ((Options)_unit._options)._ER;
  }

  /**
   * These three accessors go through lookupClass, so each throws IllegalArgumentException on a
   * node with no CLASS ancestor.
   */
  public final InstanceNode _this()
  {
    return lookupClass()._this;
  }

  public final InstanceNode _super()
  {
    return lookupClass()._super;
  }

  public final InstanceNode _class()
  {
    return lookupClass()._clazz;
  }

  public int kind()
  {
    return _kind;
  }

  public void finish()
  {
    _finished = true;
  }

  public void init()
  {
  }

  /**
   * Orders nodes by begin position, negative when this node starts first: (3,5) against (3,9)
   * gives -4, and (2,40) against (3,1) gives -1 because the lines differ.
   */
  public final int compare(Node n)
  {
    if(_beginLine == n._beginLine)
      return _beginColumn - n._beginColumn;
    else
      return _beginLine - n._beginLine;
  }

  /**
   * True when the begin or the end point of pos lies inside this node as judged by
   * contains(int,int); a pos that encloses this node with both ends outside gives false.
   */
  public final boolean intersects(Node pos)
  {
    return contains(pos._beginLine, pos._beginColumn) || contains(pos._endLine, pos._endColumn);
  }

  public final boolean contains(Node pos)
  {
    return _beginLine <= pos._beginLine && _beginColumn <= pos._beginColumn && _endLine >= pos._endLine && _endColumn >= pos._endColumn;
  }

  public final boolean contains(int lineno, int colno)
  {
    return lineno >= _beginLine && lineno <= _endLine && colno >= _beginColumn && colno <= _endColumn;
  }

  /**
   * Same test as contains(Node) but with strict comparisons, so a pos that shares any begin or end
   * line or column with this node is not contained.
   */
  public final boolean containsStrictly(Node pos)
  {
    return _beginLine < pos._beginLine && _beginColumn < pos._beginColumn && _endLine > pos._endLine && _endColumn > pos._endColumn;
  }

  public final boolean containsStrictly(int lineno, int colno)
  {
    return lineno > _beginLine && lineno < _endLine && colno > _beginColumn && colno < _endColumn;
  }

  public final ClassNode lookupClass()
  {
    Node n;
    // walk up the containers until a class node is reached
    for(n = this; n != null && n._kind != NodeConstants.CLASS; n = (Node)n._container);
    // Reached when the chain ends at a null container before any CLASS node turns up.
    if(n == null)
      throw new IllegalArgumentException("Bad node kind to get ClassNode[" + _kind + "]");
    else
      return (ClassNode)n;
  }

  public final ObjectTypeNode lookupSuperClass()
  {
    // When no base class is recorded, ObjectTypeNode.Object is returned as the superclass.
    ObjectTypeNode cls = lookupClass()._baseClass;
    return cls == null ? ObjectTypeNode.Object : cls;
  }

  public final boolean isNamed()
  {
    return isNamed(_kind);
  }

  /**
   * Kinds that define treats as NamedNode and names. The groups overlap: CLASS is also a block and
   * a type, and LITERAL is also an instance and an expression.
   */
  public static final boolean isNamed(int kind)
  {
    switch(kind)
    {
    case NodeConstants.NAMED:
    case NodeConstants.UNIT:
    case NodeConstants.CLASS:
    case NodeConstants.INSTANCE:
    case NodeConstants.LITERAL:
    case NodeConstants.OBJECT:
    case NodeConstants.FIELD:
    case NodeConstants.METHOD:
      return true;
    }
    return false;
  }

  public final boolean isBlock()
  {
    return isBlock(_kind);
  }

  public static final boolean isBlock(int kind)
  {
    // The cases listed after the return of true all fall through to false, just as the default
    // does.
    switch(kind)
    {
    case NodeConstants.UNIT:
    case NodeConstants.CLASS:
    case NodeConstants.METHOD:
    case NodeConstants.BLOCK:
    case NodeConstants.SWITCH:
    case NodeConstants.IF:
    case NodeConstants.WHILE:
    case NodeConstants.DO:
    case NodeConstants.FOR:
    case NodeConstants.SYNCHRONIZED:
    case NodeConstants.TRY:
      return true;
    case NodeConstants.INSTANCE:
    case NodeConstants.LITERAL:
    case NodeConstants.PRIMITIVE:
    case NodeConstants.OBJECT:
    case NodeConstants.ARRAY:
    case NodeConstants.FIELD:
    case NodeConstants.UNARY:
    case NodeConstants.INSTANCEOF:
    case NodeConstants.TYPECAST:
    case NodeConstants.BINARY:
    case NodeConstants.CONDITIONAL:
    case NodeConstants.ALLOCATION:
    case NodeConstants.SELECT:
    case NodeConstants.INDEX:
    case NodeConstants.CALL:
    case NodeConstants.ARRAYINIT:
    case NodeConstants.BRACE:
    case NodeConstants.EMPTY:
    case NodeConstants.EXPRESSION:
    case NodeConstants.GO:
    default:
      return false;
    }
  }

  public final boolean isType()
  {
    return isType(_kind);
  }

  public static final boolean isType(int kind)
  {
    switch(kind)
    {
    case NodeConstants.CLASS:
    case NodeConstants.PRIMITIVE:
    case NodeConstants.OBJECT:
    case NodeConstants.ARRAY:
      return true;
    case NodeConstants.INSTANCE:
    case NodeConstants.LITERAL:
    case NodeConstants.FIELD:
    case NodeConstants.METHOD:
    case NodeConstants.UNARY:
    case NodeConstants.INSTANCEOF:
    case NodeConstants.TYPECAST:
    case NodeConstants.BINARY:
    case NodeConstants.CONDITIONAL:
    case NodeConstants.ALLOCATION:
    case NodeConstants.SELECT:
    case NodeConstants.INDEX:
    case NodeConstants.CALL:
    case NodeConstants.ARRAYINIT:
    case NodeConstants.BRACE:
    case NodeConstants.EMPTY:
    case NodeConstants.BLOCK:
    case NodeConstants.EXPRESSION:
    case NodeConstants.SWITCH:
    case NodeConstants.IF:
    case NodeConstants.WHILE:
    case NodeConstants.DO:
    case NodeConstants.FOR:
    case NodeConstants.GO:
    case NodeConstants.SYNCHRONIZED:
    case NodeConstants.TRY:
    case NodeConstants.VARDECL:
    case NodeConstants.FIELDDECL:
    default:
      return false;
    }
  }

  public final boolean isInstance()
  {
    return isInstance(_kind);
  }

  public static final boolean isInstance(int kind)
  {
    switch(kind)
    {
    case NodeConstants.INSTANCE:
    case NodeConstants.LITERAL:
    case NodeConstants.FIELD:
    case NodeConstants.ALLOCATION:
    case NodeConstants.SELECT:
    case NodeConstants.INDEX:
    case NodeConstants.CALL:
    case NodeConstants.BRACE:
      return true;
    case NodeConstants.PRIMITIVE:
    case NodeConstants.OBJECT:
    case NodeConstants.ARRAY:
    case NodeConstants.METHOD:
    case NodeConstants.UNARY:
    case NodeConstants.INSTANCEOF:
    case NodeConstants.TYPECAST:
    case NodeConstants.BINARY:
    case NodeConstants.CONDITIONAL:
    case NodeConstants.ARRAYINIT:
    case NodeConstants.EMPTY:
    case NodeConstants.BLOCK:
    case NodeConstants.EXPRESSION:
    case NodeConstants.SWITCH:
    case NodeConstants.IF:
    case NodeConstants.WHILE:
    case NodeConstants.DO:
    case NodeConstants.FOR:
    case NodeConstants.GO:
    case NodeConstants.SYNCHRONIZED:
    case NodeConstants.TRY:
    case NodeConstants.VARDECL:
    case NodeConstants.FIELDDECL:
    default:
      return false;
    }
  }

  public final boolean isExpression()
  {
    return isExpression(_kind);
  }

  /**
   * Expressions are the instance kinds plus the operator kinds UNARY, INSTANCEOF, TYPECAST, BINARY
   * and CONDITIONAL, and ARRAYINIT.
   */
  public static final boolean isExpression(int kind)
  {
    switch(kind)
    {
    case NodeConstants.INSTANCE:
    case NodeConstants.LITERAL:
    case NodeConstants.FIELD:
    case NodeConstants.UNARY:
    case NodeConstants.INSTANCEOF:
    case NodeConstants.TYPECAST:
    case NodeConstants.BINARY:
    case NodeConstants.CONDITIONAL:
    case NodeConstants.ALLOCATION:
    case NodeConstants.SELECT:
    case NodeConstants.INDEX:
    case NodeConstants.CALL:
    case NodeConstants.ARRAYINIT:
    case NodeConstants.BRACE:
      return true;
    case NodeConstants.PRIMITIVE:
    case NodeConstants.OBJECT:
    case NodeConstants.ARRAY:
    case NodeConstants.METHOD:
    case NodeConstants.EMPTY:
    case NodeConstants.BLOCK:
    case NodeConstants.EXPRESSION:
    case NodeConstants.SWITCH:
    case NodeConstants.IF:
    case NodeConstants.WHILE:
    case NodeConstants.DO:
    case NodeConstants.FOR:
    case NodeConstants.GO:
    case NodeConstants.SYNCHRONIZED:
    case NodeConstants.TRY:
    case NodeConstants.VARDECL:
    case NodeConstants.FIELDDECL:
    default:
      return false;
    }
  }

  public final boolean isStatement()
  {
    return isStatement(_kind);
  }

  public static final boolean isStatement(int kind)
  {
    // Accepts codes EMPTY through FIELDDECL, the two declaration kinds included; UNIT, CLASS and
    // METHOD are blocks but not statements.
    switch(kind)
    {
    case NodeConstants.EMPTY:
    case NodeConstants.BLOCK:
    case NodeConstants.EXPRESSION:
    case NodeConstants.SWITCH:
    case NodeConstants.IF:
    case NodeConstants.WHILE:
    case NodeConstants.DO:
    case NodeConstants.FOR:
    case NodeConstants.GO:
    case NodeConstants.SYNCHRONIZED:
    case NodeConstants.TRY:
    case NodeConstants.VARDECL:
    case NodeConstants.FIELDDECL:
      return true;

    default:
      return false;
    }
  }

  /**
   * Creates a node of the given kind from the unit's factory, attaches it to container and to
   * container's unit, and sets its depth one deeper than the container's. container must be a Node
   * whose _unit is set. A non-null nodes vector gets the new node appended, and a null or empty
   * name leaves the name fields unset.
   */
  public static final Node define(int kind, String name, Block container, Vector nodes)
  {
    UnitNode unit = ((Node)container)._unit;
    NodeFactory f = unit._factory;
    Node cont = (Node)container;
    if(unit._verbose)
      System.out.println("TRACE> Node.define defining:" + name + "[kind:" + kind + ",container:" + container.kind() + "]");
    Node defined = f.getNode(kind);
    defined._unit = unit;
    defined._container = container;
    defined._depth = cont._depth + 1;
    if(isNamed(kind) && name != null && name.length() > 0)
    {
      NamedNode dName = (NamedNode)defined;
      dName._name = name;
      switch(kind)
      {
      case NodeConstants.CLASS:
      case NodeConstants.FIELD:
      case NodeConstants.METHOD:
        // classes, fields and methods are qualified by the enclosing class or unit
        ClassNode c = container == unit ? null : cont.lookupClass();
        String enclosing = c != null ? c._fullName : unit._fullName;
        dName._fullName = (enclosing == null || enclosing.equals("") ? dName._name : enclosing + '.' + dName._name);
        break;

      default:
        // Other named kinds copy the full name of a matching declaration found from the container,
        // passing false as the third argument only for OBJECT; when nothing matches, the simple
        // name serves as the full name.
        NamedNode n = (NamedNode)container.lookup(kind, name, kind != NodeConstants.OBJECT);
        if(unit._verbose)
          System.out.println("TRACE> Node.define looked for:" + name + "[found:" + n + "]");
        if(n != null)
          dName._fullName = n._fullName;
        else
          dName._fullName = name;
        break;
      }
      if(unit._verbose)
        System.out.println("TRACE> Node.define defined:" + dName._name + "[full:" + dName._fullName + ",kind:" + kind + ",container:" + container.kind() + "]");
    }
    if(nodes != null)
      nodes.addElement(defined);
    return defined;
  }

  /**
   * Every value in the table must be a Vector whose elements are nodes.
   */
  public static final void finish(Hashtable hash)
  {
    Enumeration e = hash.elements();
    while(e.hasMoreElements()) 
      finish((Vector)e.nextElement());
  }

  /**
   * Elements have static type Object, so the call resolves to finish(Object); each element must
   * itself be a Node, and a nested Vector fails the cast rather than being walked.
   */
  public static final void finish(Vector vec)
  {
    int len = vec.size();
    for(int i = 0; i < len; i++)
      finish(vec.elementAt(i));

  }

  public static final void finish(Object arr[])
  {
    for(int i = 0; i < arr.length; i++)
      finish(arr[i]);

  }

  public static final void finish(Object o)
  {
    Node n = (Node)o;
    if(!n._finished)
      n.finish();
  }

  public final String ident()
  {
    return ident(_depth);
  }

  /**
   * Depth 0 and depth 1 both give no indentation; depth d gives d-1 copies of IDENT, so depth 3
   * yields four spaces.
   */
  public static final String ident(int depth)
  {
    return depth == 0 ? "" : populate(IDENT, depth - 1);
  }

  /**
   * A howMany of zero or less yields an empty string.
   */
  public static final String populate(String str, int howMany)
  {
    StringBuffer res = new StringBuffer();
    for(int i = 0; i < howMany; i++)
      res.append(str);

    return res.toString();
  }

  public static final String ln()
  {
    return LINE_SEP;
  }

  public static final String ln(int howMany)
  {
    return populate(LINE_SEP, howMany);
  }

  /**
   * Appends each element's string form and places sep between elements, plus one after the last
   * when lastSep is set: [a, b, c] with ", " gives "a, b, c" or "a, b, c, ". An empty vector
   * appends nothing.
   */
  public static final void printContents(Vector vec, StringBuffer os, String sep, boolean lastSep)
  {
    int len = vec.size();
    for(int i = 0; i < len; i++)
    {
      os.append(vec.elementAt(i));
      if(i < len - 1 || lastSep)
        os.append(sep);
    }

  }
}
