package com.mivotro.vbroker.CORBA.portable;

/**
 * The ORB's CDR output stream.
 */
public abstract class OutputStream extends org.omg.CORBA_2_3.portable.OutputStream {

    /** The bytes written so far. */
    public abstract byte[] toByteArray();

    /** Gives the stream's buffers back; the stream is not used afterwards. */
    public abstract void destroy();
}
