/*
 * Marshals StorageException, which has no members, as nothing but its repository id.
 */
package com.mivotro.vbroker.ServerManager;

public abstract class StorageExceptionHelper {
    public static String id() {
        return "IDL:mivotro.com/ServerManager/StorageException:1.0";
    }

    public static StorageException read(org.omg.CORBA.portable.InputStream in) {
        // Anything other than this exact id at the stream's start raises MARSHAL.
        if (!id().equals(in.read_string()))
            throw new org.omg.CORBA.MARSHAL("Mismatched repository id");
        return new StorageException();
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, StorageException value) {
        out.write_string(id());
    }
}
