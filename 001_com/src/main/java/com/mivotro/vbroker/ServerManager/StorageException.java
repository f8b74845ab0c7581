package com.mivotro.vbroker.ServerManager;

/** IDL: exception StorageException {}; the storage could not be read or written. */
public final class StorageException extends org.omg.CORBA.UserException {
    public StorageException() {
        super(StorageExceptionHelper.id());
    }
}
