package com.mivotro.vbroker.naming;

/** A test object type as the Java back end maps IDL "interface Echo { string name(); };". */
public interface Echo extends com.mivotro.vbroker.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
    String ID = "IDL:com/mivotro/vbroker/naming/Echo:1.0";

    String name();
}
