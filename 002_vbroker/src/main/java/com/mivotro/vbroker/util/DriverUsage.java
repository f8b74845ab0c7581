package com.mivotro.vbroker.util;

/**
 * The part of a tool's usage text about the driver, the java command that starts it.
 */
public final class DriverUsage {
  private DriverUsage() {
  }

  public static void printUsage(String toolName) {
    System.err.println("  <driver options> are the options of the java command that starts "
                       + toolName + ", e.g. -Dvbroker.installDir=<dir>");
  }
}
