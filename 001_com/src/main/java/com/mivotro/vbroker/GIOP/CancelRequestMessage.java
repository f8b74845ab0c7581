package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.orb.ORB;

/**
 * This represents CancelRequest message
 */
public final class CancelRequestMessage extends Message {
    int _request_id;

    /**
     * This constructor creates an empty CancelRequestMessage
     */
    CancelRequestMessage() {
    }

    /**
     * Constructor
     *
     * @param request_id  the GIOP request id
     */
    public CancelRequestMessage(ORB orb, boolean littleEndian, short version, int request_id ) {
        // 2 is the GIOP CancelRequest message type
        super (orb, littleEndian, version, 2, null );
        _request_id = request_id; 

        // The request id is the entire body and is written straight after the header.
        _output.write_ulong (_request_id);

        // Records the stream position just past the request id as the payload offset.
        _payload_offset = _output.offset();
    }

    protected void readMessage() {
        // Reads in the same order the constructor writes.
        _request_id = _input.read_ulong();
        _payload_offset = _input.offset();
    }

    /**
     * This method returns the GIOP request id
     *
     * @return the GIOP request id
     */
    public int requestId() {
        return _request_id;
    }

    /**
     * This method returns the description of this message.
     *
     * @return the description of this message.
     */
    public String toString() {
        StringBuffer message = new StringBuffer();
        message.append( getClass().getName() ).append( "[" );
        // The major version is in the high byte and the minor in the low byte. For example, 258
        // (0x0102) prints as 1.2.
        message.append( "version=" ).append( _version >> 8 ).append( "." ).append( _version & 0xFF ).append( ", " );
        message.append( "request_id=" ).append( _request_id );
        message.append( "]" );
        return message.toString();
    }
}
