/*
 * Marshals a string array as a ulong count followed by each string in order.
 */
package org.omg.CORBA;

/** Helper of CORBA::StringSequence (sequence&lt;string&gt;), the name the vendor IDL gives StringSeq. */
public abstract class StringSequenceHelper {
    public static String[] read(org.omg.CORBA.portable.InputStream in) {
        // The count read from the stream sizes the array; a count of zero gives an empty array.
        String[] value = new String[in.read_ulong()];
        for (int i = 0; i < value.length; i++)
            value[i] = in.read_string();
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, String[] value) {
        out.write_ulong(value.length);
        for (int i = 0; i < value.length; i++)
            out.write_string(value[i]);
    }
}
