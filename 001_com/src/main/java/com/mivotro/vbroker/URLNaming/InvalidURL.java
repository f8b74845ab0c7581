package com.mivotro.vbroker.URLNaming;

/**
 * IDL exception URLNaming::InvalidURL (no members); the reason goes into the message.
 */
public final class InvalidURL extends org.omg.CORBA.UserException {

    public InvalidURL() {
        super("IDL:mivotro.com/URLNaming/InvalidURL:1.0");
    }

    public InvalidURL(String reason) {
        super("IDL:mivotro.com/URLNaming/InvalidURL:1.0  " + reason);
    }
}
