/*
 * Parses the tool-driver command line in two passes. The first pass takes the first non-flag
 * argument as the tool name and records the class names given by -frontEnd, -backEnd,
 * -bufferReader, -bufferWriter and -errorReporter, plus -version. The second pass resolves those
 * names through tool.getClassForName and builds instances with tool.construct, leaving the results
 * in the public fields for the driver. The error reporter is built before the buffer reader and
 * writer because both receive it as a constructor argument, and the writer also receives the
 * reader just built.
 */
package com.mivotro.vbroker.compiler.tools;

import com.mivotro.vbroker.compiler.util.BufferReader;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.util.Version;

public class ToolOptions extends Options {

	public String _toolName     = null;
	public Class  _frontEnd     = null;
	public Class  _backEnd      = null;
	public BufferReader _bufferReader  = null;
	public BufferWriter _bufferWriter  = null;
	/**
	 * Starts as the base reporter and is replaced only when -errorReporter names a loadable class;
	 * that construction may leave it null.
	 */
	public ErrorReporter _userER  = null;

	// Scratchpad options (temporarily hold command-line options which need
	// to be processed after all are initialized).
	String frontEndName;
	String backEndName;
	String bufferReaderName;
	String bufferWriterName;
	String errorReporterName;
	boolean printVersion;

  private static final String _evalStampString="";

	public String[] getUsage() {
		String usage[] = {
			"Comp.Tools.CLflag.frontEndClass",
			"Comp.Tools.CLflag.backEndClass",
			"Comp.Tools.CLflag.bufferReaderClass",
			"Comp.Tools.CLflag.bufferWriterClass",
			"Comp.Tools.CLflag.errorReporterClass",
		};
		return usage;
	}

  public ToolOptions(ErrorReporter ER) {
		super(ER);
		_userER = _ER;
	}

	/**
	 * usageError[0] asks the caller to print usage and usageError[1] marks the run as failed;
	 * unrecognized flags and later bare words stay in the returned array for the parsers that run
	 * after this one.
	 */
	public String[] parse(String args[], boolean usageError[]) {
		/**
		 * First pass: record the tool name and the option values.
		 */
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null)
				continue; // Argument has already been consumed
			// Only the first bare word becomes the tool name and is consumed; later bare words
			// such as file names are skipped here.
			if (!args[i].startsWith("-")) {
				if( _toolName == null) {
					_toolName = args[i];
					args[i] = null;
				}
				continue;
			}
			String option	= args[i];
			if (option == null) {
				continue; // argument already consumed
			}
			option = option.substring(1);
			if (option.equals("")) continue;
			try {
				// Cases fall through on a mismatch, so an unknown flag like -verbose is also
				// compared against the b, e and f names and, matching none, stays in args.
				switch (option.charAt(0)) {

					case 'v' :
						if (option.equals("version")) {
							printVersion = true;
							continue;
						}

					case 'b' :
						if (option.equals("backEnd")) {
							backEndName = getArg(args, i);
							continue;
						}
						if (option.equals("bufferReader")) {
							bufferReaderName = getArg(args, i);
							continue;
						}
						if (option.equals("bufferWriter")) {
							bufferWriterName = getArg(args, i);
							continue;
						}
					case 'e' :
						if (option.equals("errorReporter")) {
							errorReporterName = getArg(args, i);
							continue;
						}
					case 'f' :
						if (option.equals("frontEnd")) {
							frontEndName = getArg(args, i);
							continue;
						}
				}
			} catch (IllegalArgumentException e) {

				// A flag whose value cannot be read aborts the whole parse with both usage flags
				// set.
				usageError[1] = true;
				usageError[0] = true;
				return args;
			}
		}

		// The tool name and -frontEnd are required before any class is resolved.
		if (_toolName == null || frontEndName == null) {
			usageError[1] = true;
			usageError[0] = true;
			return args;
		}

		/**
		 * Second pass: set options.
		 */

		if (frontEndName != null) {
			_frontEnd = tool.getClassForName(frontEndName, _ER, "Comp.Tools.unknownTargetFrontend");
			if (_frontEnd == null) {
				usageError[1] = true;
			}
		}

		if (backEndName != null) {
			_backEnd = tool.getClassForName(backEndName, _ER, "Comp.Tools.unknownTargetBackend");
			if (_backEnd == null) {
				usageError[1] = true;
			}
		}

		if (errorReporterName != null) {
			Class cl = tool.getClassForName(errorReporterName, _ER, "Comp.Tools.unknownErrorReporter");
			if (cl != null) {
				// The reporter class needs a constructor taking one String, which receives the
				// messages bundle name.
				_userER = (ErrorReporter)tool.construct(cl, _ER.getToolName(),
                        new Object[] {"com.mivotro.vbroker.compiler.Messages"}, _ER,
                        new Class[] {String.class});
				if (_userER == null) {
					usageError[1] = true;
				}
			}
		}

		if (bufferReaderName != null) {
			Class cl = tool.getClassForName(bufferReaderName, _ER, "Comp.Tools.unknownBufferReader");
			if (cl != null) {
				_bufferReader = (BufferReader)tool.construct(cl, _ER.getToolName(),
                        new Object[] {_userER}, _ER,
				        new Class[] {ErrorReporter.class});
				if (_bufferReader == null) {
					usageError[1] = true;
				}
			}
		}

		if (bufferWriterName != null) {
			Class cl = tool.getClassForName(bufferWriterName, _ER, "Comp.Tools.unknownBufferWriter");
			if (cl != null) {
				_bufferWriter = (BufferWriter)tool.construct(cl, _ER.getToolName(),
                        new Object[] {_userER, _bufferReader}, _ER,
				        new Class[] {ErrorReporter.class,
                                     BufferReader.class});
				if (_bufferWriter == null) {
					usageError[1] = true;
				}
			}
		}

		// Whichever reporter ends up in use takes the tool name and the base reporter's verbosity.
		if (_userER != null) {
			_userER.setToolName(_toolName);
			_userER._verbose = _ER._verbose;
		}

		// Clears any failure flagged while resolving classes above, but is reached only when the
		// required tool name and front end were given.
		if (printVersion) {
			version();
			usageError[1] = false;
			usageError[0] = false;
		}
		return args;
	}

	// Prints the tool version when running verbose.
	protected void version () {
		// Nothing is printed unless verbose output is on.
		if (_ER._verbose)
		    _ER.print("Comp.Tools.toolVersion", new Object[] {Version.getVersion(_evalStampString)});
	}

	static {
		    Version.checkLicense(_evalStampString);
	}


}
