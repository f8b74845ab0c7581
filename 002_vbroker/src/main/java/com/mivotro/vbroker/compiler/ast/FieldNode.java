/*
 * Field-bearing node that keeps member types, names and comments in three parallel vectors, plus
 * optional per-member annotation tables. annotateMember finds a member by name, so addMember must
 * come first for that name. A member whose type is this node or any enclosing field-bearing node
 * is reported and stored with the repository's LONG_TYPE instead.
 */
package com.mivotro.vbroker.compiler.ast;

import java.util.Hashtable;
import java.util.Vector;

public class FieldNode extends ContainedContainerNode
  implements ContainerNode
{
  public Vector _memberTypes;
  public Vector _memberNames;
  public Vector _memberAnnotations;
  public Vector _memberComments;

  public FieldNode(int kind)
  {
    super(kind);
    this._memberTypes = new Vector();
    this._memberNames = new Vector();
    this._memberComments = new Vector();
  }

  public void addMember(Type newMemberType, String newMemberName)
  {
    addMember(newMemberType, newMemberName, "");
  }

  public void addMember(Type newMemberType, String newMemberName, String newMemberComment)
  {
    // A node with no name accepts no members and reports nothing.
    if (this._name == null) {
      return;
    }

    if (this._memberNames.contains(newMemberName))
    {
      error("Comp.AST.duplicateFieldName", newMemberName);
      return;
    }
    // The recursion check compares the trueType() result, while the stored type stays the one
    // passed in unless it is replaced below.
    Type memberType = newMemberType.trueType();

    // A member may not have the type of this node or of any enclosing field-bearing node
    Node node = this;
    while (node.hasFields())
    {
      if (memberType == node)
      {
        this._repository._ER.error("Comp.AST.recursiveMemberType", new Object[] { ((ContainedNode)memberType)._name, newMemberName, this._fullName });
        newMemberType = this._repository.LONG_TYPE;
      }
      // Walks outward through containers and stops at the first one without fields.
      node = (Node)((ContainedNode)node)._container;
    }

    // The three vectors grow together, so index i names the same member in each, which
    // annotateMember's index lookup relies on.
    this._memberTypes.addElement(newMemberType);
    this._memberNames.addElement(newMemberName);
    this._memberComments.addElement(newMemberComment);
  }

  public void annotateMember(String newMemberName, String name, String value)
  {
    int memberIndex = this._memberNames.indexOf(newMemberName);
    if (memberIndex == -1) {
      error("Comp.AST.missingMemberForAnnotation", newMemberName);
      return;
    }

    int numMembers = this._memberNames.size();

    // Created on first use and grown to the members present now, with a null slot for each
    // unannotated member.
    if (this._memberAnnotations == null) {
      this._memberAnnotations = new Vector(numMembers);
    }
    for (int i = this._memberAnnotations.size(); i < numMembers; i++) {
      this._memberAnnotations.addElement(null);
    }

    if (this._memberAnnotations.elementAt(memberIndex) == null) {
      this._memberAnnotations.setElementAt(new Hashtable(), memberIndex);
    }

    Hashtable annotations = (Hashtable)this._memberAnnotations.elementAt(memberIndex);
    annotations.put(name, value);
  }
}
