package com.mivotro.vbroker.orb;

/**
 * The delegate of this ORB's own references (com.mivotro.vbroker.CORBA.Object), whose IOR can
 * be changed in place: dirty tells it the IOR value changed.
 */
public abstract class DelegateImpl extends org.omg.CORBA_2_3.portable.Delegate {
    public abstract void dirty();
}
