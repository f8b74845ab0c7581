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
   * The size goes into the first bracket pair. "int" with "n" gives "int[n]", and "int[]" gives
   * "int[n][]".
   */
  public static String makeJavaConstructor(String p1, String p2) {
    int index = p1.indexOf("[");
    if (index == -1) {
      return p1 + "[" + p2 + "]";
    } else {
      String left = p1.substring(0, index);
      String right = p1.substring(index, p1.length());
      return left + "[" + p2 + "]" + right;
    }
  }

}
