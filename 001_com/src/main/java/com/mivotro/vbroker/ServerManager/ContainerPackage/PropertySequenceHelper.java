/*
 * Marshals a Property array as a ulong count followed by each element through PropertyHelper.
 */
package com.mivotro.vbroker.ServerManager.ContainerPackage;

/** Helper of sequence&lt;Property&gt;. */
public abstract class PropertySequenceHelper {
    public static Property[] read(org.omg.CORBA.portable.InputStream in) {
        // An empty sequence is a count of 0 and no elements; a count above 2^31-1 becomes negative
        // and the allocation fails.
        Property[] value = new Property[in.read_ulong()];
        for (int i = 0; i < value.length; i++)
            value[i] = PropertyHelper.read(in);
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, Property[] value) {
        out.write_ulong(value.length);
        for (int i = 0; i < value.length; i++)
            PropertyHelper.write(out, value[i]);
    }
}
