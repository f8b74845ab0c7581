package com.mivotro.vbroker.compiler.tools;

import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.frontends.idl.IdlFeOptions;
import com.mivotro.vbroker.compiler.frontends.idl.Parser;
import com.mivotro.vbroker.compiler.preprocessor.IDLpp;
import com.mivotro.vbroker.compiler.preprocessor.IDLppOptions;
import com.mivotro.vbroker.compiler.util.BufferReader;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.compiler.util.SerialBufferReader;
import com.mivotro.vbroker.compiler.util.SerialBufferWriter;
import com.mivotro.vbroker.compiler.util.Utils;

import java.util.Vector;

public class idl2XXX extends tool {
	public idl2XXX(Class backend, ErrorReporter ER,
	  BufferReader BR, BufferWriter BW, String args[]) {

		super(ER);

		if (BR == null) { // Use default
			BR = new SerialBufferReader(_ER);
		}
		if (BW == null) { // Use default
			BW = new SerialBufferWriter(_ER, BR);
		}

		if (backend == null) {
			_ER.error("Comp.Tools.undefinedTargetBackend");
			_exitCode = 10;
			return;
		}

		// Get the backend's repository; its options are parsed below
		RepositoryNode _repo = getNodeFactory(backend)._repository;
		CommonOptions cbeOpt = _repo._options; // Backend-specific options

		IDLppOptions preOpt = new IDLppOptions(_ER);
		IdlFeOptions feOpt = new IdlFeOptions(_ER);

		boolean[] usageError = { false , false};

		String[] remainingArgs  = preOpt.parse(args, usageError);
		remainingArgs           = feOpt.parse(remainingArgs, usageError);
		remainingArgs           = cbeOpt.parse(remainingArgs, usageError);
		preOpt.checkForUnusedFlags(remainingArgs, usageError);

		_repo.updateOptionsDependencies();
		if (usageError[0] == true) {
			preOpt.printUsage(new Options[] { feOpt, cbeOpt},
			                  new String[] { "Comp.Tools.oneOrMoreFiles"}
			                 );
		}
		if (usageError[1] == true) {
		    _exitCode = 20;
			return;
		}
        // At this point all options have been processed! Now we can start
        // doing something!

        boolean istheredata = false;

        // Process each file in the list remainingArgs (all other args but
        // flags)
		for (int i = 0; i < remainingArgs.length; i++) {
			if (remainingArgs[i] == null)
				continue; // Argument has already been consumed

			String fileName = remainingArgs[i];

			fileName        = Utils.canonicalize(fileName);
			istheredata     = true;

            Vector defFiles = new Vector();
			if (!feOpt._preprocess) {
                // No preprocessing. Assume file is preprocessed Idl
				String source = readFrom(fileName, BR);
				if (source == null) {
					_exitCode = 40;
					return; // interrupt the build since data files missing
				}

                // Parse the input file and store results in repository, so
                // the backend can just traverse it.
				Parser parser = Parser.make(_repo, fileName, source, feOpt);
				parser.parse();
				_frontEndResult = _ER.getSummary();
				if (_frontEndResult < 0) {
					_exitCode = 40;
				}
			} else {    // Preprocessor on. Stop after it if only preprocessing is requested
                IDLpp.Result result =
                  IDLpp.VisiBrokerPreprocess(preOpt, fileName, BR, defFiles);

				if (feOpt._preprocessOnly) {
					/**
					 * report any error messages reported by the "preprocessor"
					 */
					_ER.report();

					/**
					 * Print preprocessed IDL to System.out
					 */
					System.out.print(result._output);

					if (result._status >= 0)
						_exitCode = 0;
					else
						_exitCode = 30;

					return; // interrupt the build after preprocessing only
				}

                // Convert output of preprocessor into usable IDL tree
				_ER.setToolName(_toolName);

				if (result._status >= 0) {
					Parser parser = Parser.make(_repo, fileName, result._output,
					  feOpt);
					parser.parse();
					_frontEndResult = _ER.getSummary();
					if (_frontEndResult < 0) {
						_exitCode = 40;
					}
				} else { // result._status is < 0
				    _frontEndResult = result._status;
					_exitCode = 30;
				}
			}
			_ER.report();

			if (_frontEndResult >= 0) {
				// IDL tree has been built, time to invoke backend:
				// reset line count:
				_ER._currentLineNumber = 0;

				_backend = (GenericBackend)tool.construct(backend, backend.getName(),
				  new Object[] {_repo, BW, fileName, defFiles}, _ER);

				if ( _ER._numErrors > 0 ) {
					_exitCode = 50;
				}
			}

			if ( _exitCode != 0 ) {
				return;
			}

			_repo.clear();
		}
		if (!istheredata) {
			_ER.error("Comp.Tools.noInputFiles");
			preOpt.printUsage(new Options[] { feOpt, cbeOpt}, new String[]
			  { "Comp.Tools.oneOrMoreFiles"});
            _exitCode = 20;
		}
	}
}
