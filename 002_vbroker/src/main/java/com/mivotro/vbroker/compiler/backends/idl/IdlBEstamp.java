package com.mivotro.vbroker.compiler.backends.idl;

/**
 * A stamp for the version of the compiler library for idlBe.
 *
 * <p>
 * The stamp is used when reporting the version, see
 * </p>
 * <blockquote><pre>
 *  com.mivotro.vbroker.compiler.backends.idl.ast.IdlBeOptions
 * </pre></blockquote>
 */

public class IdlBEstamp {

  private static final String _evalStampString =
    ""
    ;

  public static String getStampString()
  {
    return "";
  }

}
