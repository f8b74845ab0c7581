/*
 * Base class for turning IDL type nodes into back-end type names. map(Type, ...) switches on
 * kind() and casts to one of the abstract per-kind overloads a subclass supplies; natives are the
 * exception and are looked up by full name in _nativeMap. relativeName builds a scoped name
 * relative to a context container, and relativize trims a shared path prefix. Identifiers pass
 * through a KeywordAvoider that the subclass fills in initializeKeywordAvoider, which the
 * constructor calls. _buf and _v are scratch storage reset and reused by every relativeName call,
 * so two calls must not run at once on one mapper.
 */
package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.KeywordAvoider;
import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

public abstract class TypeMapper {
  /**
   * Read by map(NativeNode, ...); keys are native full names, optionally with a context2string
   * suffix, and values are the mapped type names.
   */
  protected Dictionary _nativeMap;
  public CommonOptions _options;
  protected final SimpleStringBuffer _buf;
  protected final Vector _v;
  protected final KeywordAvoider _keywordAvoider;

  public abstract String fullName(ContainedNode node, String prefix);
  public abstract String relativeName(ContainedNode node, ContainerNode context);
  public abstract String map(AliasNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(ArrayNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(EnumNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(ExceptionNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(FixedNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(InterfaceNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(PrimitiveNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(SequenceNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(StringNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(StructNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(UnionNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(ValueNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(ValueBoxNode node, int contextFlags, ContainerNode relativeTo);
  public abstract String map(WStringNode node, int contextFlags, ContainerNode relativeTo);

  /**
   * Native types have no per-kind abstract mapping; they are resolved only through _nativeMap, so
   * a subclass must register every native it supports.
   */
  public String map(NativeNode node, int contextFlags, ContainerNode relativeTo) {
    String retVal;

    // The context-specific entry (full name plus the suffix from context2string) wins; the bare
    // full name is the fallback for all contexts.
    retVal = (String)_nativeMap.get(node._fullName + context2string(contextFlags));
    if (retVal == null) {
      retVal = (String)_nativeMap.get(node._fullName);
      if (retVal == null) {
        // When neither key exists an error is reported and "???" is returned instead of null, so
        // code generation can continue and the problem shows in the output.
        node._repository._ER.error("Comp.BE.unknownNative", node._fullName);
        retVal = "???";
      } // else
    } // else

    return retVal;
  } // map

  /*-------------------------------------------------------------------------
   | some helper methods                                                     | 
   *-----------------------------------------------------------------------**/

  public String mapIdentifier(ContainedNode node) {
    // Uses the simple name only; the result is whatever replacement the keyword avoider holds for
    // reserved words, else the name as given.
    return _keywordAvoider.convertSimpleName(node._name);
  }

  public String mapIdentifier(String id) {
    return _keywordAvoider.convertSimpleName(id);
  }

  public void avoidKeyword(String keyword) {
    _keywordAvoider.avoid(keyword);
  }

  public void avoidKeyword(String keyword, String replacement) {
    _keywordAvoider.avoid(keyword, replacement);
  }

  public void avoidKeyword(java.util.Hashtable keywordSetComplete) {
    _keywordAvoider.avoid(keywordSetComplete);
  }

  /*-------------------------------------------------------------------------
   | constructor                                                             | 
   *-----------------------------------------------------------------------**/

  public TypeMapper(CommonOptions options) {
    _nativeMap = new Hashtable(10);
    _buf = new SimpleStringBuffer();
    _v = new Vector(20);
    _keywordAvoider = new KeywordAvoider();
    _options = options;
    // Called last, after _keywordAvoider and _options are set, so the subclass hook can use them;
    // subclass field initializers have not run yet at this point.
    initializeKeywordAvoider();
  } // TypeMapper

  protected abstract void initializeKeywordAvoider();

  /*-------------------------------------------------------------------------
   | dispatcher                                               
   *-----------------------------------------------------------------------**/

  public String map(Type type, int contextFlags, ContainerNode relativeTo) {
    String retVal;

    // Each case casts to the concrete node class for that kind, so kind() must agree with the
    // object's real class or a ClassCastException follows.
    switch (type.kind()) {
      case Node.PRIMITIVE:
        retVal = map((PrimitiveNode)type, contextFlags, relativeTo);
        break;
      case Node.NATIVE:
        retVal = map((NativeNode)type, contextFlags, relativeTo);
        break;
      case Node.STRING:
        retVal = map((StringNode)type, contextFlags, relativeTo);
        break;
      case Node.WSTRING:
        retVal = map((WStringNode)type, contextFlags, relativeTo);
        break;
      case Node.SEQUENCE:
        retVal = map((SequenceNode)type, contextFlags, relativeTo);
        break;
      case Node.ARRAY:
        retVal = map((ArrayNode)type, contextFlags, relativeTo);
        break;
      case Node.FIXED:
        retVal = map((FixedNode)type, contextFlags, relativeTo);
        break;
      case Node.STRUCT:
        retVal = map((StructNode)type, contextFlags, relativeTo);
        break;
      case Node.EXCEPTION:
        retVal = map((ExceptionNode)type, contextFlags, relativeTo);
        break;
      case Node.UNION:
        retVal = map((UnionNode)type, contextFlags, relativeTo);
        break;
      case Node.ENUM:
        retVal = map((EnumNode)type, contextFlags, relativeTo);
        break;
      case Node.INTERFACE:
        retVal = map((InterfaceNode)type, contextFlags, relativeTo);
        break;
      case Node.VALUE: // valuetype
        retVal = map((ValueNode)type, contextFlags, relativeTo);
        break;
      case Node.VALUEBOX:
        retVal = map((ValueBoxNode)type, contextFlags, relativeTo);
        break;
      case Node.ALIAS:
        retVal = map((AliasNode)type, contextFlags, relativeTo);
        break;
      // An unknown kind is reported as an internal error and null is returned, which callers must
      // tolerate.
      default:
        type.ER().internalError("invalid type " +
                                ((Node)type).typeName() +
                                " in " +
                                getClass().getName() +
                                ".map(Type, int, ContainerNode)");
        retVal = null;
    } // switch
    return retVal;
  } // map

  public String map(Type type, ContainerNode relativeTo) {
    // Plain mapping uses context flags 0.
    return map(type, 0, relativeTo);
  }

  /**
   * Returns node's back-end name qualified only as much as needed when seen from context, joined
   * by scopeSep; the repository as context, or convert false outside the node's own container,
   * gives the full name instead.
   */
  protected String relativeName(ContainedNode node, ContainerNode context, String scopeSep, boolean convert) {
    if (context == node._repository)
      return fullName(node, node._beName);
    // A null context or the node's own container needs no qualification, so the bare back-end name
    // is returned.
    if (context == null)
      return node._beName;
    if (context == node._container)
      return node._beName;
    if (!convert)
      return fullName(node, node._beName);

    ContainerNode container;
    int j, min_i;

    // Calculate the containers between the IDL name and the root of the repository.

    _v.setSize(0);
    // Collects the node's enclosing containers from innermost to outermost, stopping before the
    // repository; every container below the repository is cast to ContainedNode.
    for (container = node._container; container != node._repository; 
         container = ((ContainedNode)container)._container) {

      _v.addElement(container);
    }

    // Find cross-over point.

    min_i = -1;

    // Walks outward from context; the first of its ancestors found in _v is the closest common
    // scope, and its index in _v is kept in min_i.
    for (container = context;
         container != node._repository;
         container = ((ContainedNode)container)._container) {

      for (int i = 0, size = _v.size(); i < size; i++)
        if ((ContainerNode)_v.elementAt(i) == container) {
          min_i = i;
          break;
        }

      if (min_i != -1) 
        break;
    }

    // No common scope below the repository, so the fully qualified name is used.
    if (min_i == -1)
      return fullName(node, node._beName);

    // Example: node x inside A::B::C gives _v = [C, B, A]; context A::D finds A at index 2, so the
    // loop appends B then C, giving "B::C::x" for scopeSep "::".
    _buf.reset();
    for (j = min_i - 1; j >= 0; j--) {
      _buf.append(((ContainedNode)_v.elementAt(j))._beName);
      _buf.append(scopeSep);
    }
    _buf.append(node._beName);
    return _buf.toString();
  } // relativeName

  protected abstract String context2string(int contextFlags);

  /**
   * Does nothing here; it is a hook that subclasses can override.
   */
  public void updateOptionsDependencies() {
  }

  /**
   * Example with sep "/": from "a/b/c", leaf "a/b". The loop stops at i = 3 with
   * lastIndexNonCommon = 2; the check below moves it to 4, so the result is "c".
   */
  protected static final String relativize(String from, String leaf, String sep, boolean do_not_add_suffix) {
    // Strips from 'from' the leading part it shares with 'leaf', up to and
    // including the last common separator.

    char sepChar = sep.charAt(0);
    int sepLength = sep.length();
    int fromLength = from.length();
    int leafLength = leaf.length();
    int commonLength = fromLength > leafLength ? leafLength : fromLength;
    boolean differs = false;
    int lastIndexNonCommon = 0;
    int i = 0;

    while (i < commonLength) {
      char c = from.charAt(i);
      if (c != leaf.charAt(i)) {
        differs = true;
        break;
      }
      if (c == sepChar) {
        i += sepLength;
        lastIndexNonCommon = i;
        continue;
      }
      i++;
    }

    // 'leaf' is a prefix of 'from' that ends right before a separator
    if (!differs && fromLength != leafLength && i == leafLength && from.charAt(i) == sepChar)
      lastIndexNonCommon = i + sepLength;

    String result = from.substring(lastIndexNonCommon);

    boolean last_entry_contains_file_sep_char = result.indexOf(sep)  >= 0; // index

    // If the stripped remainder still contains sep and do_not_add_suffix is false, the whole of
    // from is returned unchanged.
    return do_not_add_suffix || !last_entry_contains_file_sep_char ? result : from;

  } // relativize

}
