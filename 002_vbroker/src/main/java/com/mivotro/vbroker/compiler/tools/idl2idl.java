package com.mivotro.vbroker.compiler.tools;

/**
 * Command-line driver for the IDL-to-IDL tool.
 */

public class idl2idl {

	public idl2idl() { /* nop*/ }

/**
 * This prepends the fixed tool arguments to the command line arguments
 * and passes them to tool.main()
 *
 * @param args  an array containing all command-line args of the java process
 *              as passed by java.exe.
 * @see tool#main(String[])
 */
	public static void main(String[] args) {
		/**
		 * We need five extra leading slots for the fixed tool arguments.
		 */
		String metaArgs[] = new String[args.length + 5];

		/**
		 * Copies over all the arguments after the five leading slots.
		 */
		System.arraycopy(args, 0, metaArgs, 5, args.length);
		metaArgs[0] = "idl2idl";
		metaArgs[1] = "-frontEnd";
		metaArgs[2] = "com.mivotro.vbroker.compiler.tools.idl2XXX";
		metaArgs[3] = "-backEnd";
		metaArgs[4] = "com.mivotro.vbroker.compiler.backends.idl.IdlBackend";

		tool.main(metaArgs);
	} // main()

}// idl2idl
