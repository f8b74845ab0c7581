/*
 * Holds the Java names of a sequence type and its element type, set in finish, and builds array
 * creation text from them.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.SequenceNode;

public final class JSequenceNode
extends SequenceNode {

  public transient String javaFullDeclaredName;
  public transient String javaFullTypeName;

  public boolean finish(int stage) {
    super.finish(stage);
    javaFullDeclaredName = _repository._mapper.map(this, _repository);
    javaFullTypeName = _repository._mapper.map(_type, _repository);
    return true;
  }

  public String javaConstructor(String size) {
    return makeJavaConstructor(javaFullTypeName, size);
  }

  /**
   * The size goes into the first bracket pair: "int" with "n" gives "int[n]", and "int[]" gives
   * "int[n][]".
   */
  public static String makeJavaConstructor(String typeName, String size) {
    int index = typeName.indexOf("[");
    if (index == -1) {
      return typeName + "[" + size + "]";
    } else {
      String left = typeName.substring(0, index);
      String right = typeName.substring(index, typeName.length());
      return left + "[" + size + "]" + right;
    }
  }

}
