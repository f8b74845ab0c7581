package com.mivotro.vbroker.CORBA.portable;

/**
 * The ORB's CDR input stream.
 */
public abstract class InputStream extends org.omg.CORBA_2_3.portable.InputStream {

    /** Sets the byte order of the data that follows: true for little endian. */
    public abstract void byteOrder(boolean littleEndian);

    /** Gives the stream's buffers back; the stream is not used afterwards. */
    public abstract void destroy();
}
