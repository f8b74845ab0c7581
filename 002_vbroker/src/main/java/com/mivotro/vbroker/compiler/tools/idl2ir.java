/*
 * Launcher that puts the tool name idl2ir first in the arguments and passes them to tool.main.
 */
package com.mivotro.vbroker.compiler.tools;

public class idl2ir  {
    public static void main(String args[]) {

	String[] newArgs = new String[1+args.length];
	System.arraycopy(args, 0, newArgs, 1, args.length);
	newArgs[0] = "idl2ir";
	tool.main(newArgs);
    }
}
