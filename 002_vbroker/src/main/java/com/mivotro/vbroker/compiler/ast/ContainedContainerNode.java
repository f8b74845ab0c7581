/*
 * Base for named AST nodes that also hold definitions in an ordered vector. Defining and finding
 * are delegated to Node's static helpers over that vector. lookup resolves names
 * case-insensitively, first in this node and then, when error is false, outward through the
 * enclosing containers. Qualified names are resolved one element at a time, descending into each
 * container found.
 */
package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.compiler.util.QName;

import java.util.Vector;

/**
 * A contained node that holds definitions itself: modules, interfaces, value types, structs,
 * unions and exceptions.
 */
public abstract class ContainedContainerNode extends ContainedNode implements ContainerNode {
  public Vector _contents = new Vector();

  public ContainedContainerNode(int kind) {
    super(kind);
  }

  public Vector contents() {
    return _contents;
  }

  public Node define(int kind, String name, String repId, String version, String doc) {
    return Node.define(kind, name, this, repId, version, doc, _contents);
  }

  public Node define(int kind, String name, String repId, String version, String doc,
                     boolean exists) {
    return Node.define(kind, name, this, repId, version, doc, _contents, exists);
  }

  public Vector find(String name, int depth, int kind, boolean traverse) {
    return Node.find(_contents, name, depth, kind, traverse);
  }

  /**
   * Searches the own contents, ignoring case; the first hit wins.
   */
  protected ContainedNode lookupHere(String name) {
    for (int i = 0, n = _contents.size(); i < n; i++) {
      ContainedNode node = (ContainedNode) _contents.elementAt(i);
      // Unnamed nodes are skipped, and the first case-insensitive match wins, so a later
      // definition differing only in case is never returned.
      if (node._name != null && node._name.equalsIgnoreCase(name))
        return node;
    }
    return null;
  }

  public ContainedNode lookup(String name, boolean error) {
    ContainedNode node = lookupHere(name);
    if (node == null && !error && _container != null)
      node = _container.lookup(name, false);
    return node;
  }

  public ContainedNode lookup(QName name, boolean error) {
    if (name == null)
      return null;
    // The first element is searched only in this container, and in the bases when a subclass
    // overrides lookup, never outward.
    ContainedNode node = lookup(name._s, true);
    if (node == null)
      return null;
    if (!node._name.equals(name._s))
      node.warnCaseViolation(name._s);
    if (name._next == null)
      return node;
    if (!node.isContainer())
      return null;
    return ((ContainerNode) node).lookup(name._next, true);
  }
}
