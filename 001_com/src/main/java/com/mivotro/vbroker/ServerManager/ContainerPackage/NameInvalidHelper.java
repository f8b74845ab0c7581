/*
 * Marshals NameInvalid, which has no members, as its repository id alone.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

public abstract class NameInvalidHelper {
    public static String id() {
        return "IDL:mivotro.com/ServerManager/Container/NameInvalid:1.0";
    }

    public static NameInvalid read(org.omg.CORBA.portable.InputStream in) {
        // The stream must start with exactly this id; any other string raises MARSHAL.
        if (!id().equals(in.read_string()))
            throw new org.omg.CORBA.MARSHAL("Mismatched repository id");
        return new NameInvalid();
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, NameInvalid value) {
        out.write_string(id());
    }
}
