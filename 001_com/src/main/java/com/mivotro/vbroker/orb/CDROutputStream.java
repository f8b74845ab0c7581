package com.mivotro.vbroker.orb;

/**
 * A CDR encapsulation stream of this ORB (what its create_output_stream gives): the host ORB's
 * encapsulation stream, whose bytes toByteArray returns.
 */
public class CDROutputStream extends com.sun.corba.ee.impl.encoding.EncapsOutputStream {
    public CDROutputStream(ORB orb) {
        super(orb);
    }

    /** Gives the stream's buffers back; the stream is not used after. */
    public void destroy() {
        try {
            close();
        } catch (java.io.IOException e) {
        }
    }
}
