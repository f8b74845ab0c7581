package org.omg.CORBA;

/**
 * IDL sequence&lt;octet&gt; under the name the ORB's generated helpers use; the OMG API's
 * OctetSeqHelper does the work.
 */
public final class OctetSequenceHelper {

    public static byte[] read(org.omg.CORBA.portable.InputStream istream) {
        return OctetSeqHelper.read(istream);
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, byte[] value) {
        OctetSeqHelper.write(ostream, value);
    }

    public static TypeCode type() {
        return OctetSeqHelper.type();
    }
}
