/*
 * Turns AST type nodes back into IDL type text. Named types (aliases, enums, exceptions,
 * interfaces, structs, unions, value boxes and values) print as their name relative to the
 * container being written, using "::" as the scope separator. Strings, wide strings and fixed
 * print as bare keywords, and primitives print their own type name. Arrays and sequences recurse
 * on their element type first. Results are assembled in the shared _buf inherited from TypeMapper.
 * The context argument is passed down the recursion but does not alter any result produced here.
 */
package com.mivotro.vbroker.compiler.backends.idl.ast;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ArrayNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.FixedNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.SequenceNode;
import com.mivotro.vbroker.compiler.ast.StringNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.TypeMapper;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueNode;
import com.mivotro.vbroker.compiler.ast.WStringNode;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;

public class IDLMapper extends TypeMapper
{

  public IDLMapper(CommonOptions opt)
  {
    super(opt);
  }
  
  protected final String context2string(int context)
  {
    return null;
  }

  /**
   * Builds the absolute scoped name of name as a member of p_node's container; for example, a
   * container whose full name is "::A" and the name "B" give "::A::B", while a repository-level
   * container gives "::B".
   */
  public String fullName(ContainedNode p_node, String name)
  {
    // _buf is shared by every mapping method, so it is cleared first and its text is copied out
    // with toString before the method returns.
    _buf.reset();

    // containers of kind 17 are not contained nodes and have no full name
    if (p_node._container.kind() != Node.REPOSITORY)
      _buf.append(((ContainedNode)p_node._container)._beFullName);
    _buf.append("::");
    _buf.append(name);
    return _buf.toString();
  }

  protected void initializeKeywordAvoider()
  {
    // Matching is case-insensitive, so an identifier such as "Module" or "STRING" also counts as a
    // reserved word.
    _keywordAvoider.caseSensitive(false);
    {
      // Each word below is registered as reserved; with case-insensitive matching, the upper-case
      // FALSE and TRUE cover every casing.
      _keywordAvoider.avoid("FALSE");
      _keywordAvoider.avoid("Object");
      _keywordAvoider.avoid("TRUE");
      _keywordAvoider.avoid("ValueBase");
      _keywordAvoider.avoid("abstract");
      _keywordAvoider.avoid("any");
      _keywordAvoider.avoid("attribute");
      _keywordAvoider.avoid("boolean");
      _keywordAvoider.avoid("case");
      _keywordAvoider.avoid("char");
      _keywordAvoider.avoid("const");
      _keywordAvoider.avoid("context");
      _keywordAvoider.avoid("custom");
      _keywordAvoider.avoid("default");
      _keywordAvoider.avoid("double");
      _keywordAvoider.avoid("enum");
      _keywordAvoider.avoid("exception");
      _keywordAvoider.avoid("factory");
      _keywordAvoider.avoid("fixed");
      _keywordAvoider.avoid("float");
      _keywordAvoider.avoid("in");
      _keywordAvoider.avoid("inout");
      _keywordAvoider.avoid("interface");
      _keywordAvoider.avoid("long");
      _keywordAvoider.avoid("module");
      _keywordAvoider.avoid("octet");
      _keywordAvoider.avoid("oneway");
      _keywordAvoider.avoid("out");
      _keywordAvoider.avoid("private");
      _keywordAvoider.avoid("public");
      _keywordAvoider.avoid("raises");
      _keywordAvoider.avoid("readonly");
      _keywordAvoider.avoid("sequence");
      _keywordAvoider.avoid("short");
      _keywordAvoider.avoid("string");
      _keywordAvoider.avoid("struct");
      _keywordAvoider.avoid("supports");
      _keywordAvoider.avoid("switch");
      _keywordAvoider.avoid("truncatable");
      _keywordAvoider.avoid("typedef");
      _keywordAvoider.avoid("union");
      _keywordAvoider.avoid("unsigned");
      _keywordAvoider.avoid("valuetype");
      _keywordAvoider.avoid("void");
      _keywordAvoider.avoid("wchar");
      _keywordAvoider.avoid("wstring");
    }
  }

  public String map(AliasNode p_node, int context, ContainerNode container)
  {
    // An alias prints as its own scoped name rather than as the aliased type, so typedef names
    // survive in the output.
    return relativeName(p_node, container);
  }

  public String map(ArrayNode p_node, int context, ContainerNode container)
  {
    // The element type is mapped before _buf is reset because that recursive call can itself write
    // into _buf; the result is held in a local so it is not overwritten.
    String type = map(p_node._type, context, container);
    _buf.reset();
    _buf.append(type);
    _buf.append('[');
    // For example, an element type long with _length 10 yields "long[10]".
    _buf.append(Integer.toString(p_node._length));
    _buf.append(']');
    return _buf.toString();
  }

  public String map(EnumNode p_node, int context, ContainerNode container)
  {
    return relativeName(p_node, container);
  }

  public String map(ExceptionNode p_node, int context, ContainerNode container)
  {
    return relativeName(p_node, container);
  }

  public String map(FixedNode p_node, int context, ContainerNode container)
  {
	// Only the keyword is emitted; no field of the node is read.
	return "fixed";
  }

  public String map(InterfaceNode p_node, int context, ContainerNode container)
  {
    return relativeName(p_node, container);
  }

  public String map(PrimitiveNode p_node, int context, ContainerNode container)
  {
    return p_node.typeName();
  }

  public String map(SequenceNode p_node, int context, ContainerNode container)
  {
    // As with arrays, the element is mapped before the reset, because nested sequences reuse _buf.
    String type = map(p_node._type, context, container);
    _buf.reset();
    _buf.append('<');
    _buf.append(type);
    // A positive bound adds ",N". For example, short with bound 5 gives "sequence<short,5>", while
    // a bound of 0 or less gives "sequence<short>".
    if (p_node._bound > 0) 
    {
      _buf.append(',');
      _buf.append(Integer.toString(p_node._bound));
    }
    _buf.append('>');
    // The bracketed text is copied out of _buf and prefixed with "sequence".
    return "sequence".concat(String.valueOf(String.valueOf(_buf.toString())));
  }

  public String map(StringNode p_node, int context, ContainerNode container)
  {
    return "string";
  }

  public String map(StructNode p_node, int context, ContainerNode container)
  {
    return relativeName(p_node, container);
  }

  public String map(UnionNode p_node, int context, ContainerNode container)
  {
    return relativeName(p_node, container);
  }

  public String map(ValueBoxNode p_node, int context, ContainerNode container)
  {
    return relativeName(p_node, container);
  }

  public String map(ValueNode p_node, int context, ContainerNode container)
  {
    return relativeName(p_node, container);
  }

  public String map(WStringNode p_node, int context, ContainerNode container)
  {
    return "wstring";
  }

  public String relativeName(ContainedNode p_node, ContainerNode container)
  {
    // Delegates to the inherited four-argument form with the IDL scope separator "::" and the flag
    // false.
    return relativeName(p_node, container, "::", false);
  }

  public static final String relativize(String name, ContainerNode container)
  {
    // At repository level there is no enclosing full name, so the name is returned unchanged.
    if (container.kind() == Node.REPOSITORY)
      return name;

    return relativize(name, ((ContainedNode)container)._beFullName);
  }

  public static final String relativize(String name, String beFullName)
  {
    return TypeMapper.relativize(name, beFullName, "::", false);
  }
}
