package com.mivotro.vbroker.CORBA;

import org.omg.CORBA.portable.Streamable;

/**
 * An Any that can read its value straight into a holder.
 */
public abstract class Any extends org.omg.CORBA.Any {

    public abstract void extract_Streamable(Streamable holder);

    // An enum's value as its int, with the enum's TypeCode (the generated enum helpers use these).
    public abstract void insert_enum(int value, org.omg.CORBA.TypeCode type);

    public abstract int extract_enum(org.omg.CORBA.TypeCode type);
}
