package com.mivotro.vbroker.util;

/**
 * Java class names from repository ids, and the names of the stub and tie classes of a Java
 * class. With rmi true the names take the RMI-IIOP forms (a.b.X gives a.b._X_Stub and
 * a.b._X_Tie), else those of IDL interfaces (a.b._XStub and a.b.XPOATie).
 */
public final class RepIdFunctions {

    private RepIdFunctions() {
    }

    /**
     * The Java class name of a repository id: "RMI:a.b.X:hash[:suid]" gives a.b.X (with its \Uxxxx
     * escapes undone), "IDL:a/b/X:1.0" gives a.b.X, and the prefix omg.org becomes org.omg.
     */
    public static String fromRepId(String repId) {
        if (repId.startsWith("RMI:")) {
            int end = repId.indexOf(':', 4);
            String name = repId.substring(4, end < 0 ? repId.length() : end);
            StringBuilder buf = new StringBuilder(name.length());
            for (int i = 0; i < name.length(); i++) {
                if (name.startsWith("\\U", i) && i + 6 <= name.length()) {
                    buf.append((char) Integer.parseInt(name.substring(i + 2, i + 6), 16));
                    i += 5;
                } else {
                    buf.append(name.charAt(i));
                }
            }
            return buf.toString();
        }
        String name = repId.startsWith("IDL:") ? repId.substring(4) : repId;
        int end = name.lastIndexOf(':');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        if (name.startsWith("omg.org/")) {
            name = "org/omg/" + name.substring(8);
        }
        return name.replace('/', '.');
    }

    public static String stubFromClassName(String className, boolean rmi) {
        int dot = className.lastIndexOf('.');
        return className.substring(0, dot + 1) + "_" + className.substring(dot + 1) + (rmi ? "_Stub" : "Stub");
    }

    public static String tieFromClassName(String className, boolean rmi) {
        int dot = className.lastIndexOf('.');
        return rmi ? className.substring(0, dot + 1) + "_" + className.substring(dot + 1) + "_Tie"
                   : className + "POATie";
    }

    /** The RMI-IIOP stub name of the class a repository id names. */
    public static String stubFromRepId(String repId) {
        return stubFromClassName(fromRepId(repId), true);
    }
}
