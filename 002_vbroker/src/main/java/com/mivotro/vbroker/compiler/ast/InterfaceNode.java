/*
 * Interface node with a style code (CORBA, RMI, EJB) and origin and locality flags.
 * checkForEJBStyle searches the base graph for one of the two EJB root names.
 */
package com.mivotro.vbroker.compiler.ast;

import java.util.Vector;

public class InterfaceNode extends InheritableNode
{
  public static final short CORBA = 0;
  public static final short RMI = 1;
  public static final short EJB = 2;
  public static final InterfaceNode ERROR = new InterfaceNode();

  public short _style;
  public boolean _fromJava;
  public boolean _remoteObject = false;
  public boolean _localityConstrained;
  public boolean _hasOperations = false;

  public static final String[] ejbBases = { "::javax::ejb::EJBObject", "::javax::ejb::EJBHome" };

  public InterfaceNode()
  {
    super(INTERFACE);
  }

  public boolean checkForEJBStyle()
  {
    int l = this._bases.size();

    // An interface with no bases is EJB-style when its full scoped name equals an entry of
    // ejbBases.
    if ((l == 0) && (isEJBBaseName(this._fullName))) {
      return true;
    }
    // visited only skips repeats within this node's own base list; each recursive call starts a
    // fresh list.
    Vector visited = new Vector(l);
    for (int i = 0; i < l; i++) {
      InterfaceNode base = (InterfaceNode)this._bases.elementAt(i);
      if (!visited.contains(base)) {
        // Only bases with no bases of their own, or already at style 2, are searched further.
        if ((base._bases.size() == 0) || (base._style == 2))
        {
          if (base.checkForEJBStyle())
            return true;
        }
        visited.addElement(base);
      }
    }
    return false;
  }

  protected boolean isEJBBaseName(String fullName) {
    for (int i = 0; i < ejbBases.length; i++) {
      if (fullName.equals(ejbBases[i]))
        return true;
    }
    return false;
  }
}
