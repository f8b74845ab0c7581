package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.QName;

import java.util.Vector;

/**
 * A node that holds named definitions: the repository, modules, interfaces, value types,
 * structs, unions and exceptions. Node supplies kind(), ER(), remove(), isContained() and
 * isInheritable().
 */
public interface ContainerNode {
  public int kind();
  public boolean isContained();
  public boolean isInheritable();
  public ErrorReporter ER();

  /**
   * The definitions held here, in the order they were made.
   */
  public Vector contents();

  /**
   * Finds a name, ignoring case. With error true only this container (and, for an interface or
   * value type, its bases) is searched; with error false the enclosing containers are searched
   * too, as a use of a name in IDL does. Returns null when nothing matches.
   */
  public ContainedNode lookup(String name, boolean error);

  /**
   * Finds a qualified name inside this container, one element at a time.
   */
  public ContainedNode lookup(QName name, boolean error);

  /**
   * See Node.find(Vector, String, int, int, boolean).
   */
  public Vector find(String name, int depth, int kind, boolean traverse);

  public Node define(int kind, String name, String repId, String version, String doc);

  /**
   * The definition of a forward-declarable node (interface, value type).
   */
  public Node define(int kind, String name, String repId, String version, String doc,
                     boolean exists);

  public boolean remove();
}
