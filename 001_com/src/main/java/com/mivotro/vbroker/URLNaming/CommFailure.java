package com.mivotro.vbroker.URLNaming;

/**
 * IDL exception URLNaming::CommFailure (no members); the reason goes into the message.
 */
public final class CommFailure extends org.omg.CORBA.UserException {

    public CommFailure() {
        super("IDL:mivotro.com/URLNaming/CommFailure:1.0");
    }

    public CommFailure(String reason) {
        super("IDL:mivotro.com/URLNaming/CommFailure:1.0  " + reason);
    }
}
