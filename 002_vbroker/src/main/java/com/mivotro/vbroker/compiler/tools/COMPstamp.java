/*
 * Exposes a stamp string through one static getter that returns a constant literal.
 */
package com.mivotro.vbroker.compiler.tools;

public class COMPstamp {

  final private static String _evalStampString = "";

  public static String getStampString() {
    return "";
  }
}
