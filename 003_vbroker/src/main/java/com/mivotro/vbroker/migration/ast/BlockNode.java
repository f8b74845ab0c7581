/*
 * Scope that keeps the nodes defined in it in three groups chosen by kind, as define describes.
 * lookup searches the matching group and, unless declaredOnly is set, continues in the enclosing
 * container. finish handles imports first, then names, then statements, and printBody prints only
 * the statements between braces.
 */
package com.mivotro.vbroker.migration.ast;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BlockNode extends EmptyStatementNode implements Block {
  public Vector _statements = new Vector();
  public Hashtable _names = new Hashtable();
  public Vector _imports = new Vector();

  protected BlockNode(int kind) {
    super(kind);
  }

  public Node define(int kind, String name) {
    return define(kind, name, this);
  }

  /**
   * Type kinds are stored in _imports. Instance kinds and NAMED go to a per-name list in _names.
   * All other kinds go to _statements.
   */
  protected final Node define(int kind, String name, Block cl) {
    Vector v = null;
    if (Node.isType(kind)) {
      v = _imports;
    }
    else if (Node.isInstance(kind) || kind == NodeConstants.NAMED) {
      v = (Vector)_names.get(name);
      if (v == null) _names.put(name, (v = new Vector()));
    }
    else {
      v = _statements;
    }
    
    Node n = Node.define(kind, name, cl, v);
    // CLASS nodes are also appended to _statements, so they are finished and printed with the
    // statements.
    if (n._kind == NodeConstants.CLASS)
      _statements.addElement(n);
    
    return n;
  }

  public void finish() {
    super.finish();
    Node.finish(_imports);  
    finishNames();
    finishStatements();
  }

  /**
   * For each name, the first INSTANCE, LITERAL or FIELD entry in its list becomes the reference.
   * If that entry has no type, the reference becomes the declaration found by looking the kind and
   * name up through the scope chain, or stays the entry itself on a miss. Every such entry then
   * copies the reference's type and container.
   */
  final void finishNames() {
    for (Enumeration e = _names.elements(); e.hasMoreElements(); ) {
      Vector v = (Vector)e.nextElement();
      InstanceNode prevIn = null;
      int len = v.size();
      for (int i = 0; i < len; i++) {
        Node n = (Node)v.elementAt(i);
        if (_unit._verbose) System.out.println("TRACE> BlockNode.finishInstances finishing:(" + i + ")" + "[kind:" + n._kind + ",container:" + n._container.kind ()+ "]");
        switch (n._kind) {
        case NodeConstants.NAMED:
          break;
        case NodeConstants.INSTANCE:
        case NodeConstants.LITERAL:
        case NodeConstants.FIELD:
          {
            // all uses of a name share the type and container of its first declaration
            InstanceNode in = (InstanceNode)n;
            if (prevIn == null) {
              prevIn = in;
              if (in._type == null) {
                prevIn = (InstanceNode)in._container.lookup(in._kind, in._name, false);
                if (prevIn == null) {
                  if (_unit._verbose)  System.out.println("TRACE> BlockNode.finishInstances couldn't find declaration for:" + in._name + "[kind:" + in._kind + ",container:" + in._container.kind ()+ "]");
                  prevIn = in;
                }
              }
            }
            in._type = prevIn._type; 
            in._container = prevIn._container;
            if (_unit._verbose) System.out.println("TRACE> BlockNode.finishInstances done finishing:" + in._name + "[kind:" + in._kind + ",container:" + in._container.kind ()+ "]");
          }
          break;
        // NAMED entries are skipped, and other kinds are finished normally.
        default:
          Node.finish(n);
        }
      }
    }
  }

  final void finishStatements() {
    // After a CLASS node that is not a declaration is removed, the scan restarts from index 0,
    // because removal shifts the later elements and shrinks the size. Node.finish is therefore
    // called again on earlier nodes. The final break leaves once a full pass removes nothing.
    loop: for (;;) {
      int len = _statements.size();
      for (int i = 0; i < len; i++) {
        Node n = (Node)_statements.elementAt(i);
        switch (n._kind) {
        case NodeConstants.CLASS:
          {
            ClassNode cn = (ClassNode)n;
            if (!cn._declaration) {
              _statements.removeElementAt(i);
              continue loop;
            }
          }
          break;
        }
        Node.finish(n);
      }
      break;
    }
  }

  protected final Node lookup(int kind, String name, Block from, boolean declaredOnly) {
    Node n = null;
    Vector v = null;
    if (Node.isType(kind)) {
      n = lookupName(kind, name, (v = _imports));
    }
    else if (Node.isInstance(kind) || kind == NodeConstants.NAMED) {
      v = (Vector)_names.get(name);
      if (v != null)
        n = lookupName(kind, name, v);
    }
    else {
      n = lookupName(kind, name, (v = _statements));
    }

    // On a miss with declaredOnly set, null is returned without searching outward. Otherwise the
    // search goes on in the container of from, which is this block when called through the public
    // lookup.
    if (n != null || declaredOnly)
      return n;

    return ((Node)from)._container.lookup(kind, name, declaredOnly);
  }

  public Node lookup(int kind, String name, boolean declaredOnly) {
    return lookup(kind, name, this, declaredOnly);
  }

  static final Node lookupName(int kind, String name, Vector v) {
    // Otherwise the first node of exactly this kind with an equal name wins, so a duplicate name
    // resolves to the earliest one defined.
    if (!Node.isNamed(kind))
      return null;

    int len = v.size();
    for (int i = 0; i < len; i++) {
      Node n = (Node)v.elementAt(i);
      if (n._kind == kind) {
        NamedNode nn = (NamedNode)n;
        if (name.equals(nn._name))
          return nn;
      }
    }
    return null;
  }

  protected void printBody(StringBuffer s, String start, String idnt) {
    s.append("{" + start);
    Node.printContents(_statements, s, start, true);
    s.append(idnt + "}");
  }

  protected void printSuffix(StringBuffer s, String start, String idnt) {
  }
}
