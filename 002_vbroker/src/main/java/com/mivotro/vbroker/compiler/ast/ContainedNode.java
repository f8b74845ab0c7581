package com.mivotro.vbroker.compiler.ast;

import java.util.Hashtable;

/**
 * A node defined inside a container (module, interface, ...) under a name. The names, the
 * container and the repository id are set by Node.define.
 */
public abstract class ContainedNode extends Node {
  public String _name;
  public String _fullName;
  public String _repId;
  public String _version;
  public String _beName;
  public String _beFullName;
  public String _comment;
  public ContainerNode _container;
  /**
   * Name/value pairs given by #pragma hint; null until the first one.
   */
  public Hashtable _annotations;

  public ContainedNode(int kind) {
    super(kind);
  }

  /**
   * Warns that this definition was used with a spelling that differs from its own in case.
   */
  public void warnCaseViolation(String usedSpelling) {
    if (_repository == null || _name == null)
      return;
    _repository._ER.warn("Comp.AST.caseViolation", new Object[] {
      usedSpelling, _fullName, _repository._ER.getFileName(_fileNumber), new Long(_lineNumber)});
  }

  /**
   * Unlinks this node from its container and from the repository's id table.
   */
  public boolean remove() {
    if (_container == null)
      return false;
    boolean removed = _container.contents().removeElement(this);
    if (_repository != null && _repId != null && _repository._repIdTable.get(_repId) == this)
      _repository._repIdTable.remove(_repId);
    return removed;
  }
}
