/*
 * Converts ServiceContext arrays to and from a ulong count followed by each entry's ulong id and
 * octet sequence, in array order, so read consumes exactly what write emits.
 */
package com.mivotro.vbroker.IOP;

/** IDL: typedef sequence<ServiceContext> ServiceContextList; reads and writes it as CDR. */
public final class ServiceContextListHelper {

    public static ServiceContext[] read(org.omg.CORBA.portable.InputStream istream) {
        // The leading count sizes the array before any entry is read; a count of 0 gives an empty
        // array.
        ServiceContext[] value = new ServiceContext[istream.read_ulong()];
        for (int i = 0; i < value.length; i++) {
            value[i] = new ServiceContext(istream.read_ulong(), org.omg.CORBA.OctetSeqHelper.read(istream));
        }
        return value;
    }

    /**
     * Writes the id before the data for each entry, the same order read expects; a null array or
     * entry throws NullPointerException.
     */
    public static void write(org.omg.CORBA.portable.OutputStream ostream, ServiceContext[] value) {
        ostream.write_ulong(value.length);
        for (int i = 0; i < value.length; i++) {
            ostream.write_ulong(value[i].context_id);
            org.omg.CORBA.OctetSeqHelper.write(ostream, value[i].context_data);
        }
    }

    /** The standard IOP::ServiceContextList type. */
    public static org.omg.CORBA.TypeCode type() {
        // Reuses the standard helper's TypeCode rather than building one.
        return org.omg.IOP.ServiceContextListHelper.type();
    }
}
