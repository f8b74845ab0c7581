/*
 * Maps a native IDL type to its Java type and helper names when finished. If the mapper has no
 * Java type, it reports unknownNative, stores "???" as the type and returns false.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.NativeNode;

public final class JNativeNode
extends NativeNode implements JavaMapperDefs {

  public transient String javaScope;
  public transient String javaHelperName;
  public transient String javaFullHelperName;
  public transient String javaHolderName;
  public transient String javaType;

  /**
   * The helper names are set before the null check, so they are filled even when the mapping
   * fails.
   */
  public boolean finish(int stage) {
    super.finish(stage);
    javaScope = ((JavaMapper)_repository._mapper).mapPackage(this);
    javaType = ((JavaMapper)_repository._mapper).map(this, _repository);
    javaHelperName = _beName + "Helper";
    javaFullHelperName = _repository._mapper.fullName(this, javaHelperName);
    if (javaType == null) {
      error("Comp.BE.JAVA.unknownNative", _fullName);
      javaType = "???";
      return false;
    }
    return true;
  }

}
