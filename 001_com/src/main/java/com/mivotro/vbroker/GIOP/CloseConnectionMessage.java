package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.orb.ORB;

/**
 * This represents the CloseConnection message.
 */
public final class CloseConnectionMessage extends Message {
    /**
     * This constructor creates an empty CloseConnectionMessage.
     */
    CloseConnectionMessage() {
    }

    /**
     * Constructor
     */
    public CloseConnectionMessage(ORB orb, boolean littleEndian, short version ) {
        // 5 is the GIOP CloseConnection message type; the payload starts after the 12 byte header
        super( orb, littleEndian, version, 5, null );
        // This message has no body.
        _payload_offset = 12;
    }

    protected void readMessage() {
        // There is nothing to parse, so the fixed offset used by the constructor is set.
        _payload_offset = 12;
    }
    
    /**
     * This method returns the description of this message.
     *
     * @return the description of this message.
     */
    public String toString() {
        StringBuffer message = new StringBuffer();
        message.append( getClass().getName() ).append( "[" );
        // Same major.minor split as other messages, e.g. 256 prints as 1.0.
        message.append( "version=" ).append( _version >> 8 ).append( "." ).append( _version & 0xFF );
        message.append( "]" );
        return message.toString();
    }
}
