package com.mivotro.vbroker.ServerManager.ContainerPackage;

/** IDL: struct Property { string name; any value; }; one named property of a server manager container. */
public final class Property implements org.omg.CORBA.portable.IDLEntity {
    public String name;
    public org.omg.CORBA.Any value;

    public Property() {
    }

    public Property(String name, org.omg.CORBA.Any value) {
        this.name = name;
        this.value = value;
    }
}
