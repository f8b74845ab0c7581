package com.mivotro.vbroker.compiler.frontends.idl;

import com.mivotro.vbroker.compiler.ast.ContainedContainerNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.util.PrintER;
import com.mivotro.vbroker.compiler.util.QName;

import java.util.Hashtable;

/**
 * A Scope remembers what names have been defined by the Parser in a scope.
 */
final class Scope {

  private Parser _parser;
  ContainerNode _def;
  Scope _outerScope;
  String _prefix;
  boolean _error;
  String _name;
  /**
   * This is true only while this scope itself has switched error printing off in reset(), and
   * finish() switches it back on.
   */
  private boolean _IownTheErrorSuppression = false;
  /**
   * Keys are lower-cased names, so lookups ignore case. The table holds nodes defined here and
   * nodes found through _def.lookup, possibly from other containers, but never error objects (null
   * _name).
   */
  private Hashtable _table = new Hashtable();

  /**
   * Constructor for the global scope
   */
  Scope(Parser parser, RepositoryNode def) {
    // In the global scope _outerScope stays null, which is where defaultPrefix() stops.
    _parser = parser;
    _def = def;
    _prefix = "";
    _error = false;
    _name = "";
  }

  /**
   * Constructor for any other scope than global
   */
  Scope(Parser parser, Scope outerScope, ContainerNode def) {
    _parser = parser;
    reset(outerScope, def);
  }

  /**
   * Return the default prefix (not consisting pragmas) of a scope object.
   * Yields "" for the global scope.
   */
  public String defaultPrefix() {
    // The prefix is built from the outermost non-global scope inward, so B nested in A nested in
    // the global scope yields "A/B".
    String res = null;
    Scope s = this;
    while (s._outerScope != null) { // loop over all but global scope
      if (res == null)
        res = ((ContainedContainerNode) s._def)._name;
      else
        res = ((ContainedContainerNode) s._def)._name + '/' + res;
      s = s._outerScope;
    }
    return (res != null ? res : "");
  }

  /**
   * Creates and defines a node in the current scope.
   * Handles the complicated combination of duplicate definition and case
   * sensitivity and returns the new node on success or an error object on failure.
   */
  public Node define(int kind, String name, String id, String version, String absoluteName) {
    // A name equal (case-insensitively) to the container's name is reported as an error
    String lowercaseName = name.toLowerCase();
    // A clash with the container's name is only reported, and the definition still goes ahead
    // below.
    if (lowercaseName.equalsIgnoreCase(_name)) {
      ContainedNode n = (ContainedNode) _def;
      n._repository._ER.error("Comp.FE.IDL.rename", new Object[]{name, n._fullName});
    }
    // Look only in the current scope
    ContainedNode existingNode = (ContainedNode) _table.get(lowercaseName);
    // A module name found through the container lookup counts as existing even when it sits in
    // another container. Other kinds check only this scope's table.
    if (existingNode == null && kind == Node.MODULE) { // for modules only: look also through the container's lookup
      existingNode = _def.lookup(lowercaseName, false);
      // An error object found here still stays in existingNode, which is why the _name check comes
      // before reporting below.
      if (existingNode != null && existingNode._name != null) // avoid storing error objects
        _table.put(lowercaseName, existingNode);
    }
    if (existingNode == null) { // no node exists yet - continue with creation
      ContainedNode n = (ContainedNode) _def.define(kind, name, id, version, absoluteName);
      if (n != null && n._name != null) // if not an error object, add to hashtable:
        _table.put(lowercaseName, n);
      return n;
    }
    else if (kind == Node.MODULE && existingNode._kind == Node.MODULE) {
      existingNode._fileNumber = existingNode._repository._ER._currentFileNumber;
      existingNode._lineNumber = existingNode._repository._ER._currentLineNumber;
      return existingNode;
    }
    else { // a node exists: inform user and return error object
      // Error objects carry no name and are not reported again.
      if (existingNode._name != null) {
        // The earlier definition's position is stored on the reporter before error2 is called.
        existingNode._repository._ER._previousFileNumber = existingNode._fileNumber;
        existingNode._repository._ER._previousLineNumber = existingNode._lineNumber;
        // alreadyExists is for a clash in this container. alreadyUsed is for a name that came from
        // another container, for example one cached by use().
        if (existingNode._container == _def) {
          existingNode._repository._ER.error2("Comp.FE.IDL.alreadyExists", new Object[]{existingNode._name});
        }
        else {
          existingNode._repository._ER.error2("Comp.FE.IDL.alreadyUsed", new Object[]{existingNode._name});
        }
      }
      // Error recovery: Return an error object
      return (ContainedNode) Node.getErrorObject(kind);
    }
  }

  /**
   * Creates and defines a forward-declarable node in the current scope.
   * Handles the complicated combination of duplicate definition and case
   * sensitivity and returns the new node on success or an error object on failure.
   */
  public Node define(int kind, String name, String id, String version, String absoluteName,
                     boolean declared, boolean abstractt) {
    // Only inheritable kinds may come here, because the InheritableNode casts below rely on it.
    if (!Node.isInheritable(kind))
      _def.ER().internalError(Node.typeName(kind) + " (" + kind + ") is an invalid type for a forward-declarable define() call");
    // A name equal (case-insensitively) to the container's name is reported as an error
    String lowercaseName = name.toLowerCase();
    if (lowercaseName.equalsIgnoreCase(_name)) {
      ContainedNode n = (ContainedNode) _def;
      n._repository._ER.error("Comp.FE.IDL.rename", new Object[]{name, n._fullName});
    }
    // Look only in the current scope
    ContainedNode existingNode = (ContainedNode) _table.get(lowercaseName);
    // Unlike the other define(), this one has no fallback to the container lookup.
    if (existingNode == null) { // no node exists yet - continue with creation
      ContainedNode n = (ContainedNode) _def.define(kind, name, id, version, absoluteName, declared);
      if (n != null && n._name != null) { // if not an error object, add to hashtable:
        _table.put(lowercaseName, n);
        ((InheritableNode) n)._abstract = abstractt;
      }
      return n;
    }
    else if (kind == existingNode._kind && existingNode._container == _def) { // good enough match
      ContainedNode n = (ContainedNode) _def.define(kind, name, id, version, absoluteName, declared);
      if (n != null && n._name != null) { // if not an error object, add to hashtable:
        _table.put(lowercaseName, n);
        InheritableNode in = (InheritableNode) n;
        // An abstract/concrete mismatch only produces a warning, and the flag passed in wins.
        if (in._abstract != abstractt) { // abstract/concrete mismatch - warn:
          n._repository._ER.warn(
            declared ?
              "Comp.FE.IDL.abstractMismatchDecl" : "Comp.FE.IDL.abstractMismatchDefn",
            new Object[]{in.typeName(), in._fullName}
          );
          n._repository._ER.warnAdd("Comp.FE.IDL.abstractMismatchAdd");
        }
        in._abstract = abstractt;
      }
      return n;
    }
    else { // a real conflict exists: inform user and return error object
      if (existingNode._name != null) {
        existingNode._repository._ER._previousFileNumber = existingNode._fileNumber;
        existingNode._repository._ER._previousLineNumber = existingNode._lineNumber;
        if (existingNode._container == _def) {
          existingNode._repository._ER.error2("Comp.FE.IDL.alreadyExists", new Object[]{existingNode._name});
        }
        else {
          existingNode._repository._ER.error2("Comp.FE.IDL.alreadyUsed", new Object[]{existingNode._name});
        }
      }
      // Error recovery: Return an error object
      return (ContainedNode) Node.getErrorObject(kind);
    }
  }

  /**
   * Defines a forward-declarable node as the 7-argument define does; an interface declared
   * local is marked locality constrained.
   */
  public Node define(int kind, String name, String id, String version, String absoluteName,
                     boolean declared, boolean abstractt, boolean local) {
    Node n = define(kind, name, id, version, absoluteName, declared, abstractt);
    if (local && n instanceof InterfaceNode && ((InterfaceNode) n)._name != null)
      ((InterfaceNode) n)._localityConstrained = true;
    return n;
  }

  /**
   * Enters the name of a struct, union or exception member: it must not clash with a name
   * already defined or used in this scope.
   */
  void defineName(String name) {
    ContainedNode existingNode = (ContainedNode) _table.get(name.toLowerCase());
    if (existingNode != null && existingNode._name != null) {
      existingNode._repository._ER._previousFileNumber = existingNode._fileNumber;
      existingNode._repository._ER._previousLineNumber = existingNode._lineNumber;
      existingNode._repository._ER.error2(existingNode._container == _def ?
        "Comp.FE.IDL.alreadyExists" : "Comp.FE.IDL.alreadyUsed", new Object[]{existingNode._name});
    }
  }

  /**
   * Finalizes this scope: registers it with the parser, restores error
   * printing if this scope suppressed it, and returns its container node.
   */
  ContainerNode finish() {
    _parser.Scopes.addElement(this);
    // Printing is restored only by the scope that turned it off. An error scope nested in another
    // error scope therefore leaves it off until the outer one finishes.
    if (_IownTheErrorSuppression) {
      ((PrintER) _parser._repository._ER)._print = true;
    }
    return _def;
  }

  /**
   * Reuses this scope for a new scope nested within the scope <code>s</code>,
   * which handles all definitions within <code>def</code>.
   */
  void reset(Scope s, ContainerNode def) {
    // The object is reused, so entries from the previous scope must not leak into the new one.
    _table.clear();
    _def = def;
    _name = ((ContainedNode) _def)._name;
    _outerScope = s;
    // With outer prefix "A" and def named "B" the prefix is "A/B", and directly below the global
    // scope it is just "B".
    if (s._prefix.length() == 0)
      _prefix = ((ContainedNode) def)._name;
    else
      _prefix = s._prefix + '/' + ((ContainedNode) def)._name;
    // A scope for an error object suppresses error printing and
    // remembers to restore it in finish()
    _error = ((ContainedNode) def)._name == null;
    if (_error && ((PrintER) _parser._repository._ER)._print) {
      _IownTheErrorSuppression = true;
      ((PrintER) _parser._repository._ER)._print = false;
    }
    else
      _IownTheErrorSuppression = false;
  }

  /**
   * Looks up the qualified name <code>q</code> from this scope,
   * warning the user if the definition is case-sensitively different.
   */
  ContainedNode use(QName q) {
    Node n = use(q._s);
    // The result is null when the first component is unknown or names something with no members.
    if (n == null)
      return null;
    if (!n.isContainer()) {
      return null;
    }
    // The remaining components are resolved inside that container.
    return ((ContainerNode) n).lookup(q._next, true);
  }

  /**
   * Looks up just one name from this scope, warning the user if
   * the definition is case-sensitively different.
   */
  ContainedNode use(String creName) {
    if (_error)
      return null;
    // Look in this scope's table, then through the container's lookup
    String lowercaseName = creName.toLowerCase();
    ContainedNode n = (ContainedNode) _table.get(lowercaseName);
    if (n == null) {
      n = _def.lookup(lowercaseName, false);
      // Only real nodes are cached, so error objects are looked up again each time.
      if (n != null && n._name != null)
        _table.put(lowercaseName, n);
    }
    // Matching ignores case, so "foo" finds a node named "Foo". That node is still returned, after
    // a case warning.
    if (n != null && n._name != null && !n._name.equals(creName))
      n.warnCaseViolation(creName);
    return n;
  }
}
