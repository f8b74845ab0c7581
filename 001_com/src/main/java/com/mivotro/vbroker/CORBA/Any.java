package com.mivotro.vbroker.CORBA;

import org.omg.CORBA.portable.Streamable;

/**
 * An Any that can read its value straight into a holder.
 */
public abstract class Any extends org.omg.CORBA.Any {

    public abstract void extract_Streamable(Streamable holder);
}
