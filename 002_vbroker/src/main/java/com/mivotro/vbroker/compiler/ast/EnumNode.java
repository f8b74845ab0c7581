/*
 * Enumeration node that records member names in declaration order and maps a name back to its
 * ENUMNAME node through the enclosing container. Only names are stored, and literals come from the
 * repository's mapper.
 */
package com.mivotro.vbroker.compiler.ast;

import java.util.Vector;

public class EnumNode extends ContainedNode
  implements Type
{
  public static final EnumNode ERROR = new EnumNode();
  public Vector _memberNames = new Vector();

  public EnumNode()
  {
    super(ENUM);
  }

  public void addMember(Type newMemberType, String newMemberName)
  {
    // Duplicates are reported and dropped, so each name is stored once.
    if (this._memberNames.contains(newMemberName))
    {
      error("Comp.AST.duplicateName", newMemberName);
      return;
    }
    this._memberNames.addElement(newMemberName);
  }

  public EnumNameNode toEnumName(String name)
  {
    if (this._memberNames.contains(name)) {
      // Enumerators are looked up in the enum's container, not in the enum itself; a missing or
      // non-ENUMNAME result yields ERROR.
      Node memberNode = this._container.lookup(name, true);
      if ((memberNode == null) || (memberNode._kind != ENUMNAME)) return EnumNameNode.ERROR;
      return (EnumNameNode)memberNode;
    }
    error("Comp.AST.badEnumName", new Object[] { name, this._fullName });

    return EnumNameNode.ERROR;
  }

  public String toFullScopedLiteral(Object o) {
    return this._repository._mapper.fullName(this, toLiteral(o));
  }

  public String toLiteral(Object o) {
    return this._repository._mapper.mapIdentifier(o.toString());
  }
}
