/*
 * Marshals a NamingContextList sequence as a ulong element count followed by each context
 * reference in order.
 */
package com.mivotro.vbroker.CosNamingExt.NamingContextFactoryPackage;

/** IDL: typedef sequence<CosNaming::NamingContext> NamingContextList; */
public abstract class NamingContextListHelper {
    public static String id() {
        return "IDL:omg.org/CosNamingExt/NamingContextFactory/NamingContextList:1.0";
    }

    public static org.omg.CosNaming.NamingContext[] read(org.omg.CORBA.portable.InputStream in) {
        // The count comes first and sizes the array, so an empty sequence reads as a zero-length
        // array, not null.
        org.omg.CosNaming.NamingContext[] value = new org.omg.CosNaming.NamingContext[in.read_ulong()];
        for (int i = 0; i < value.length; i++)
            value[i] = org.omg.CosNaming.NamingContextHelper.read(in);
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream out, org.omg.CosNaming.NamingContext[] value) {
        // A null array throws NullPointerException here before anything is written. Elements go
        // out in index order through NamingContextHelper, which is the order read takes them back.
        out.write_ulong(value.length);
        for (int i = 0; i < value.length; i++)
            org.omg.CosNaming.NamingContextHelper.write(out, value[i]);
    }
}
