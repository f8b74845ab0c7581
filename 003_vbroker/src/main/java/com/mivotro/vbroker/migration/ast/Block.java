/*
 * Scope that defines nodes by kind and looks them up by name.
 */
package com.mivotro.vbroker.migration.ast;

public interface Block {
  Node define(int kind, String name);
  int kind();
  Node lookup(int kind, String name, boolean declaredOnly);
}
