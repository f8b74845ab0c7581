/*
 * Launcher that passes tool.main the tool name idl2java, then -frontEnd and -backEnd flags naming
 * the front-end class and the Java backend class, then the user's arguments unchanged from index
 * 5.
 */
package com.mivotro.vbroker.compiler.tools;

public class idl2java  {
    public static void main(String args[]) {

	String[] newArgs = new String[5+args.length];
	System.arraycopy(args, 0, newArgs, 5, args.length);
	newArgs[0] = "idl2java";
	newArgs[1] = "-frontEnd";
	newArgs[2] = "com.mivotro.vbroker.compiler.tools.idl2XXX";   // Class for front end
	newArgs[3] = "-backEnd";
	newArgs[4] = "com.mivotro.vbroker.compiler.backends.java.JavaBackend"; // Class for backend
	tool.main(newArgs);
    }
}
