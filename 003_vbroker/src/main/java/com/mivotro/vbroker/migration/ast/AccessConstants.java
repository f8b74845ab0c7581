package com.mivotro.vbroker.migration.ast;

/**
 * _accessLiterals is indexed by these values, so its order must match them. DEFAULT maps to the
 * empty string.
 */
public interface AccessConstants {
  /**
   * Access types supported.
   */
  int DEFAULT      = 0;
  int PRIVATE      = 1;
  int PROTECTED    = 2;
  int PUBLIC       = 3;

  /**
   * Access literal values.
   */
  String[] _accessLiterals = { "", "private", "protected", "public", };
}
