package com.mivotro.vbroker.orb;

import com.sun.corba.ee.impl.ior.POAObjectKeyTemplate;

/**
 * The object key of an IIOP profile. Keys the POAs of this ORB make are read as ServiceId (the
 * POA's name and the object id); other keys are kept as their bytes.
 */
public class ObjectKey {
    private final byte[] _bytes;

    protected ObjectKey(byte[] bytes) {
        _bytes = bytes;
    }

    /** A ServiceId when the bytes are a POA's key, else a plain key. */
    public static ObjectKey create(org.omg.CORBA.ORB orb, byte[] bytes) {
        try {
            com.sun.corba.ee.spi.ior.ObjectKey key = ((com.sun.corba.ee.spi.orb.ORB) orb).getObjectKeyFactory().create(bytes);
            if (key.getTemplate() instanceof POAObjectKeyTemplate)
                return new ServiceId(bytes, key.getTemplate().getObjectAdapterId().getAdapterName(), key.getId().getId());
        } catch (RuntimeException e) {
            // not a key this ORB can read
        }
        return new ObjectKey(bytes);
    }

    public byte[] toByteArray() {
        return _bytes.clone();
    }

    public boolean equals(Object other) {
        return other instanceof ObjectKey && java.util.Arrays.equals(_bytes, ((ObjectKey) other)._bytes);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(_bytes);
    }

    public String toString() {
        return com.sun.corba.ee.impl.misc.ORBUtility.dumpBinary(_bytes).replaceAll("\\s+", " ");
    }
}
