package com.mivotro.vbroker.URLNaming;

/**
 * IDL exception URLNaming::ReqFailure (no members); the reason goes into the message.
 */
public final class ReqFailure extends org.omg.CORBA.UserException {

    public ReqFailure() {
        super("IDL:mivotro.com/URLNaming/ReqFailure:1.0");
    }

    public ReqFailure(String reason) {
        super("IDL:mivotro.com/URLNaming/ReqFailure:1.0  " + reason);
    }
}
