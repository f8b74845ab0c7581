/*
 * Marshals a Property as its name string followed by its any; read and write keep that order.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public abstract class PropertyHelper {
    public static Property read(org.omg.CORBA.portable.InputStream in) {
        return new Property(in.read_string(), in.read_any());
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, Property value) {
        out.write_string(value.name);
        out.write_any(value.value);
    }
}
