package com.mivotro.vbroker.URLNaming;

/**
 * IDL exception URLNaming::AlreadyExists (no members); the reason goes into the message.
 */
public final class AlreadyExists extends org.omg.CORBA.UserException {

    public AlreadyExists() {
        super("IDL:mivotro.com/URLNaming/AlreadyExists:1.0");
    }

    public AlreadyExists(String reason) {
        super("IDL:mivotro.com/URLNaming/AlreadyExists:1.0  " + reason);
    }
}
