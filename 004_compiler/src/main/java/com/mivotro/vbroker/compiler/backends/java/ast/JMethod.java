/*
 * Holds one IDL operation in the form the Java generator reads, filled by JOperationNode.finish.
 * Array fields start as shared empty arrays so generators can loop without null checks, and the
 * comma strings are either "" or ", ".
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.Type;

public final class JMethod {

  /**
   * Zero-length arrays cannot be changed, so one instance each is shared by every JMethod.
   */
  private static final Type[]            NO_TYPES = new Type[0];
  private static final String[]         NO_STRINGS = new String[0];
  private static final int[]               NO_INTS = new int[0];
  private static final JExceptionNode[] NO_EXCEPTIONS = new JExceptionNode[0];

  public ContainedNode node;
  public boolean oneway;
  public boolean hasReturnValue;
  public Type resultType;
  public String javaResultType;
  public String javaName;
  public String javaCorbaName;
  public String javaWireName;
  public String javaContainerName;          // containing interface, type, module
  public String javaFullContainerName;
  public String javaFullContainerOpName;    // operations name of an interface container, null if not
  public String javaFullContainerOWOpName;
  /**
   * ", " only when the method has both contexts and parameters; javaExceptionComma is ", " when it
   * has any exception.
   */
  public String javaContextComma = "";
  public String javaExceptionComma = "";

  // 0 for methods in IDLEntities, 1 otherwise
  public int style = 0;
  public Type[] javaParamTypes = NO_TYPES;
  public String[] javaParamTypeNames = NO_STRINGS;
  public String[] javaParamNames = NO_STRINGS;
  /**
   * Raw stored modes, where 0, 1 and 2 are in, out and inout.
   */
  public int[] javaParamModes = NO_INTS;
  public String[] javaContexts = NO_STRINGS;
  public JExceptionNode[] javaExceptions = NO_EXCEPTIONS;
  /**
   * javaValueTypes and javaValueNames are parallel, one entry per in or inout parameter of value
   * or value box type.
   */
  public Type[] javaValueTypes = NO_TYPES;
  public String[] javaValueNames = NO_STRINGS;
  public boolean javaCopyValues = false;
  public boolean containerAbstract;
/**
 * The container itself when it is not abstract, otherwise the first interface passed to
 * setConcreteContainer.
 */
public ContainerNode concreteContainer;

}
