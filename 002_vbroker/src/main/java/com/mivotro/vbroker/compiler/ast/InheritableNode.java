package com.mivotro.vbroker.compiler.ast;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An interface or value type: a container that may be forward-declared and inherits the
 * definitions of its bases.
 */
public abstract class InheritableNode extends ContainedContainerNode implements Type {
  /**
   * The direct bases, in the order given.
   */
  public Vector _bases = new Vector();
  /**
   * Every base, direct or not, each once (filled by cache()).
   */
  public Vector _allBases = new Vector();
  /**
   * Lower-cased name to definition, for every name inherited from the bases (filled by cache()).
   */
  public Hashtable _bindings = new Hashtable();
  /**
   * The operations and attributes defined here, and those together with the inherited ones.
   */
  public ContainedNode[] _beMethods = new ContainedNode[0];
  public ContainedNode[] _beAllMethods = new ContainedNode[0];

  public boolean _abstract;
  /**
   * Set once the body has been seen; a forward declaration leaves it false.
   */
  public boolean _defined;
  public boolean _idlEntity = true;
  /**
   * Set by #pragma pseudo.
   */
  public boolean _pseudo;
  public boolean _usingWChar;

  public InheritableNode(int kind) {
    super(kind);
  }

  /**
   * Adds a direct base; error objects and repeats are ignored.
   */
  public void addBase(InheritableNode base) {
    if (base == null || base._name == null || _bases.contains(base))
      return;
    _bases.addElement(base);
  }

  /**
   * Adds the bases of base, and theirs, to list (each once).
   */
  protected void recGenBases(InheritableNode base, Vector list) {
    for (int i = 0, n = base._bases.size(); i < n; i++) {
      InheritableNode b = (InheritableNode) base._bases.elementAt(i);
      if (!list.contains(b)) {
        list.addElement(b);
        recGenBases(b, list);
      }
    }
  }

  /**
   * Recomputes what is derived from the bases and the contents: all bases, the inherited names
   * and the method tables. Called once the bases are known and again after a merge.
   */
  public void cache() {
    _allBases = new Vector();
    recGenBases(this, _allBases);
    _allBases.removeElement(this);

    _bindings = new Hashtable();
    for (int i = 0, n = _allBases.size(); i < n; i++) {
      Vector contents = ((InheritableNode) _allBases.elementAt(i))._contents;
      for (int j = 0, m = contents.size(); j < m; j++) {
        ContainedNode c = (ContainedNode) contents.elementAt(j);
        String key = c._name.toLowerCase();
        if (!_bindings.containsKey(key))
          _bindings.put(key, c);
      }
    }

    Vector own = methods(this, new Vector());
    _beMethods = new ContainedNode[own.size()];
    own.copyInto(_beMethods);

    Vector all = new Vector();
    for (int i = 0, n = _allBases.size(); i < n; i++)
      methods((InheritableNode) _allBases.elementAt(i), all);
    methods(this, all);
    _beAllMethods = new ContainedNode[all.size()];
    all.copyInto(_beAllMethods);
  }

  private static Vector methods(InheritableNode node, Vector list) {
    for (int i = 0, n = node._contents.size(); i < n; i++) {
      Node c = (Node) node._contents.elementAt(i);
      if ((c._kind == OPERATION || c._kind == ATTRIBUTE) && !list.contains(c))
        list.addElement(c);
    }
    return list;
  }

  /**
   * Own names first, then the inherited ones; with error false the enclosing containers last.
   */
  public ContainedNode lookup(String name, boolean error) {
    ContainedNode node = lookupHere(name);
    if (node == null) {
      node = (ContainedNode) _bindings.get(name.toLowerCase());
      if (node == null) {
        // the bases may have grown since cache()
        for (int i = 0, n = _bases.size(); i < n && node == null; i++)
          node = ((InheritableNode) _bases.elementAt(i)).lookup(name, true);
      }
    }
    if (node == null && !error && _container != null)
      node = _container.lookup(name, false);
    return node;
  }

  /**
   * With traverse set, the definitions inherited from the bases are searched too.
   */
  public Vector find(String name, int depth, int kind, boolean traverse) {
    Vector result = Node.find(_contents, name, depth, kind, traverse);
    if (traverse) {
      for (int i = 0, n = _allBases.size(); i < n; i++) {
        Vector v = Node.find(((InheritableNode) _allBases.elementAt(i))._contents,
                             name, depth, kind, false);
        for (Enumeration e = v.elements(); e.hasMoreElements();)
          result.addElement(e.nextElement());
      }
    }
    return result;
  }

  /**
   * Run after the body: a base that was only forward-declared has no definitions to inherit.
   */
  public void validateBases() {
    for (int i = 0, n = _bases.size(); i < n; i++) {
      InheritableNode base = (InheritableNode) _bases.elementAt(i);
      if (!base._defined)
        error("Comp.AST.undefinedBase", new Object[] {base._fullName, _fullName});
    }
  }

  /**
   * Run after the body: an operation or attribute may not redefine an inherited one; then the
   * method tables are brought up to date.
   */
  public void validateContents() {
    for (int i = 0, n = _contents.size(); i < n; i++) {
      ContainedNode c = (ContainedNode) _contents.elementAt(i);
      if (c._kind != OPERATION && c._kind != ATTRIBUTE)
        continue;
      ContainedNode inherited = (ContainedNode) _bindings.get(c._name.toLowerCase());
      if (inherited != null && (inherited._kind == OPERATION || inherited._kind == ATTRIBUTE))
        error("Comp.AST.operationOrAttributeCollisionWithInherited",
              new Object[] {_fullName + "::" + c._name});
    }
    cache();
  }

  public boolean finish(int typeMask) {
    cache();
    return super.finish(typeMask);
  }
}
