/*
 * Container contract that node finish methods call to record which Pascal units a container's
 * generated interface and C-file sections must use.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ContainerNode;

public interface PContainerNode extends ContainerNode
{
   public void addToInterfaceUnitsUsedTables(String packageFullName);
   public void addToCFileUnitsUsedTables(String packageFullName);
   public void addToCFileIfaceUnitsUsedTable(String packageFullName);
   public void addMultInheritanceBaseToCFileIfaceUnitsUsedTable(String packageFullName);
}
