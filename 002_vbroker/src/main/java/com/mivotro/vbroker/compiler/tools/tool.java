/*
 * Abstract base for compiler tools that builds an error reporter from the arguments, parses
 * options, and then constructs the configured front-end class through reflection. The front end
 * must have a public five-argument constructor, and the new instance's _exitCode becomes the
 * process exit status. The static main(String[]) calls createER, then ToolOptions.parse, then
 * main(String[], ToolOptions). The main(ToolOptions, String[]) overload does only that last step
 * and turns a null tool into BOOTSTRAP_ERROR. Instances share the _ER reporter, which
 * getNodeFactory and readFrom use to report problems.
 */
package com.mivotro.vbroker.compiler.tools;

import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.util.BufferReader;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.PrintER;
import com.mivotro.vbroker.compiler.util.Utils;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Provides a uniform interface for the visigenic tools.
 * Also provides several utility methods for different tools.
 */

public abstract class tool {
	
	/**
	 * Exit codes are spaced ten apart; BOOTSTRAP_ERROR is used whenever no tool object could be
	 * produced at all.
	 */
	public static final int SUCCESS				= 0;
	public static final int BOOTSTRAP_ERROR		= 10;
	public static final int COMMAND_LINE_ERROR	= 20;
	public static final int PREPROCESSOR_ERROR	= 30;
	public static final int FRONTEND_ERROR		= 40;
	public static final int BACKEND_ERROR		= 50;
	public static final int INTERNAL_ERROR		= 60;

	public String _toolName; // tool name

	public GenericBackend _backend;
	public int _frontEndResult;
	public int _exitCode; // error exit code
	public ErrorReporter _ER; // the tool's internal Error Reporter


	/**
	 * Constructor signature every front-end class must declare publicly; the argument array built
	 * in main(String[], ToolOptions) must follow the same order, with the backend passed as a
	 * Class.
	 */
	private static final Class[] frontendConstructorArgs = new Class[] {
		Class.class, ErrorReporter.class, BufferReader.class,
		BufferWriter.class, String[].class
	};
	
	/**
	 * Default signature used by the four-argument construct overload.
	 */
	private static final Class[] backendConstructorArgs = new Class[] {
		ContainerNode.class, BufferWriter.class, String.class, Vector.class, 
	};

	/**
	 * The tool name is copied from the reporter so that messages and the tool agree on it.
	 */
	public tool(ErrorReporter er) {
		_ER = er;
		_toolName = _ER.getToolName();
	}
	
	/**
	 * Delegates with the backend constructor signature as the default.
	 */
	public static Object construct(
		Class c, String type, Object[] args, ErrorReporter er
		){ return construct(c,type,args,er,backendConstructorArgs); }

	public static Object construct(
		Class c, String type, Object[] args, ErrorReporter er, Class[] constructorArgs
		) {

        Object obj = null;
        Exception failure = null;

        try {
            // getConstructor finds only public constructors matching constructorArgs exactly, so a
            // front end with a different signature ends in NoSuchMethodException.
            obj = c.getConstructor(constructorArgs).newInstance(args);
        } catch (SecurityException e1) { failure = e1;
        } catch (InvocationTargetException e) {
            // Unchecked problems thrown by the constructor itself are rethrown unwrapped so
            // callers see the original type; only checked ones are reported as internal errors
            // below.
            Throwable ee = e.getTargetException();
            if (ee instanceof Error) {
                throw (Error)ee;
            } else if (ee instanceof RuntimeException) {
                throw (RuntimeException)ee;
            } else {
                failure = e;
            }
        } catch (NoSuchMethodException e2) { failure = e2;
        } catch (ClassCastException e3) { failure = e3;
        } catch (InstantiationException e4) { failure = e4;
        } catch (IllegalAccessException e5) { failure = e5; }

		// Each reflection failure leaves obj null, so the recorded failure goes to the reporter
		// and null is returned if internalError returns.
		if (obj == null) {er.internalError(failure);}

		return obj;
	}


	

    /** Creates the error reporter for a tool, switching on verbose
     *	mode when the '-XXX_debug' flag is among the arguments.
     *
	 *	@param toolName  name of the tool
	 *	@param args      array of input command strings
     *	@return          ErrorReporter object, null on error
     */
	public static final ErrorReporter createER(String toolName, String[] args) {
		PrintER er = null;
	
		try {
			er = new PrintER("com.mivotro.vbroker.compiler.Messages");
	
			if(er == null){
			   System.err.println("<internal>: unable to instantiate new classes; giving up");
				return null;
			}
			
			// Only an exact match counts, and the flag stays in args, so ToolOptions.parse later
			// sees it too.
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals("-XXX_debug")) { er._verbose = true; }
			}

			er.setToolName(toolName);	 
			return er;
		}catch(Throwable e) {
			System.err.println("<internal>: unable to load the compiler's message resources");
			System.err.println("<internal>: (check your installation and CLASSPATH settings)");
			return null;
		}
	}
	

	/**
	 * Returns null both for a null name and after a reported lookup failure; missingProperty is
	 * the message key, with the class name as its argument.
	 */
	public static Class getClassForName(String name, ErrorReporter er, String missingProperty){
			
		if(name == null) return null;
		Class c = null;
		try {
			c = Class.forName(name);
		} catch (ExceptionInInitializerError e) {
			// getException unwraps the exception thrown by the class's static initializer.
			er.internalError(e.getException());
		} catch (ClassNotFoundException e) {
			er.error(missingProperty, new Object[] {name});
		}
		
		return c;
	}


    /**
     * Calls a static makeNodeFactory(ErrorReporter) on the language class (null receiver); the
     * finally block reports any captured failure and returns null instead.
     */
    protected NodeFactory getNodeFactory(Class language) {
		Throwable throwable = null;
		try {
			Method getFactory = language.getMethod("makeNodeFactory", ErrorReporter.class);
			return (NodeFactory)getFactory.invoke(null, new Object[] {_ER});
		} catch (NoSuchMethodException e) {
			throwable = e;
		} catch (InvocationTargetException e) {
			throwable = e.getTargetException();
		} catch (IllegalAccessException e) {
			throwable = e;
		} finally {
			if (throwable != null) {
				_ER.internalError(throwable);
				return null;
			}
		}
		return null;
    }



    /** Run a specific tool with preSetToolOptions.
	 *
     *	@param opt    settings before execution started
     *	@param args   array of input command strings
     *	@return       int internal error code
     */ 
    public static int main(ToolOptions opt, String[] args) {
        // A null tool means no front end was configured or construction failed.
        tool returnValue = tool.main(args,opt);

        if (returnValue == null) {
        	return tool.BOOTSTRAP_ERROR;
        } else {
        	return returnValue._exitCode; 
        }
    }

    
    /** Command-line entry point: parses the options and runs
     *	the configured front end, exiting with its exit code.
     */ 
    public static void main(String[] args) {
    	
		String toolName = "tool"; // name of the tool
		ToolOptions toolOptions; // contains all the preSetToolOptions

    	try {
			ErrorReporter er = createER(toolName, args);
			if (er == null) { System.exit(tool.BOOTSTRAP_ERROR); }

			toolOptions = new ToolOptions(er);
			if (toolOptions == null) {
				System.err.println(er.getToolName()+ ": unable to parse command line; aborting");
				System.exit(tool.BOOTSTRAP_ERROR);
			}

			// parse fills exit: exit[0] asks for the usage text, exit[1] asks to stop with
			// COMMAND_LINE_ERROR; usage is printed even when the run continues.
			boolean[] exit = new boolean[2];
			String[] newArgs = toolOptions.parse(args, exit);

			if (exit[0]) 
				toolOptions.printUsage(
					null, new String[] {"Comp.Tools.toolUsage"}
				);
			if (exit[1]) System.exit(tool.COMMAND_LINE_ERROR);
			
			// If tool.main returns null, reading _exitCode throws and the handler below exits with
			// BOOTSTRAP_ERROR.
			System.exit(tool.main(newArgs, toolOptions)._exitCode);
	        
    	} catch (Throwable t) {
    		System.err.println("<internal>: unrecoverable error launching tool; aborting");
    		System.exit(tool.BOOTSTRAP_ERROR);
    	}
	}




    /** Run a specific tool with preSetToolOptions.
     *	@param inputArgs    array of input command strings
	 *	@param toolOptions  settings before execution started
     *	@return             tool object
     */ 
    public static tool main(String[] inputArgs, ToolOptions toolOptions) {

		// Without a front-end class there is nothing to construct; callers map this null to
		// BOOTSTRAP_ERROR.
		if (toolOptions._frontEnd == null) {return null;}
		
		ErrorReporter er = toolOptions._ER;

        try {
        	
        	// Order matches frontendConstructorArgs: backend class, user reporter, reader, writer,
        	// remaining arguments.
        	Object[] args = new Object[] {
        		toolOptions._backEnd,
				toolOptions._userER,
				toolOptions._bufferReader,
				toolOptions._bufferWriter,
	          	inputArgs
        	};
            return (tool) construct(
				toolOptions._frontEnd,
				toolOptions._frontEnd.getName() + " driver",
				args,
				toolOptions._userER,
				frontendConstructorArgs
			);
			
        } catch (Throwable t) {
        	// These checks are not exclusive: an OutOfMemoryError also matches the Error branch,
        	// so several fatal calls can occur before internalError and the null return.
        	if( t instanceof OutOfMemoryError ){
				if(er._verbose){ er.fatal("Comp.Tools.verboseOutOfMemory",new Object[]{"Stack Trace :" + Utils.getStackTrace(t)}); }
				else{ er.fatal("Comp.Tools.outOfMemory"); }
			}
			if(t instanceof ExceptionInInitializerError || t instanceof StackOverflowError){
				er.internalError(t);
			}
			if(t instanceof NoClassDefFoundError){
				if(er._verbose){
					er.fatal("Comp.Tools.verboseNoClassDefFound",
						new Object[]{t.toString(),"Stack Trace :" + Utils.getStackTrace(t)}
					);
				}
				else { er.fatal("Comp.Tools.noClassDefFound",new Object[]{t.toString()}); }
			}
        	if(t instanceof Error) {
				if(er._verbose) {
					er.fatal("Comp.Tools.verboseErrorCaught",
						new Object[]{t.toString(),"Stack Trace :" + Utils.getStackTrace(t)}
					);
				}
				else{ er.fatal("Comp.Tools.errorCaught",new Object[]{t.toString()}); }
        	}
			er.internalError(t);
			return null;
        }
	}



	public String readFrom(String file, BufferReader bufReader){

		File checkFile = bufReader.getFile(file);

		// Quoted, prepared name used only in the error messages below.
		String quotedFile = "\"" + StringFunctions.prepFilename(file) + "\"";

		// Checks run in order: existence, then readability, then directory, each reporting and
		// returning null.
		if (!checkFile.exists()) {_ER.error("Comp.File.doesntExist",quotedFile.toString()); return null;}
		if (!checkFile.canRead()) {_ER.error("Comp.File.cantRead",quotedFile.toString()); return null;}
		if (checkFile.isDirectory()) {_ER.error("Comp.File.isDirectory",quotedFile.toString()); return null;}

		InputStream inStr = null;
		try{
			inStr = bufReader.getInputStream(checkFile);
			// Bytes are decoded as ISO-8859-1, one char per byte, so chunk boundaries never split
			// characters; a 100000-byte file arrives as chunks of at most 65536 bytes and yields a
			// 100000-char string.
			StringBuffer sb = new StringBuffer(65536);
			byte[] b = new byte[65536];
			int bytesRead;
			// read returns -1 at end of stream, which ends the loop.
			while ((bytesRead = inStr.read(b)) > 0) {
				sb.append(new String(b,0,bytesRead,"8859_1"));
			}
			return sb.toString();
		}catch(IOException ioException){
			_ER.error("Comp.File.readingIOError",quotedFile.toString()); return null;
		}finally{
			if (inStr != null) {
				// A failure on close is ignored so it cannot replace the already computed result
				// or error.
				try { inStr.close(); } catch (IOException closeException) {}
			}
		}
	}

 }
