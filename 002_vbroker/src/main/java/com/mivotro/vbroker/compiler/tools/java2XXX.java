/*
 * Maps Java class names into a shared repository, then hands that repository to a chosen backend.
 * The constructor checks the license edition and parses the command line through four option sets
 * in turn. It then parses any listed IDL sources into the repository and runs the Java front end
 * on the remaining arguments. The backend is built only if the front end's summary is zero.
 * Failures set _exitCode: 10 for no backend, 20 for option or input errors, 40 for front-end
 * errors and 50 for backend errors. loadClass turns a missing class into a linkage error.
 */
package com.mivotro.vbroker.compiler.tools;

import com.borland.enterprise.license.LicenseManager;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.frontends.idl.IdlFeOptions;
import com.mivotro.vbroker.compiler.frontends.idl.Parser;
import com.mivotro.vbroker.compiler.frontends.java.JFrontEnd;
import com.mivotro.vbroker.compiler.frontends.java.JavaFeOptions;
import com.mivotro.vbroker.compiler.preprocessor.IDLpp;
import com.mivotro.vbroker.compiler.preprocessor.IDLppOptions;
import com.mivotro.vbroker.compiler.util.BufferReader;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.compiler.util.SerialBufferReader;
import com.mivotro.vbroker.compiler.util.SerialBufferWriter;
import com.mivotro.vbroker.compiler.util.Utils;
import com.mivotro.vbroker.util.Version;

import java.util.Vector;

/** a driver for the java frontend */

public class java2XXX extends tool {
    static {
	// check for licensed features
	if( !LicenseManager.isAtLeastVisiBrokerEditionClient() ) {
	    // The check runs when the class loads, so below client edition the message is shown and
	    // the JVM exits with status 1 before any instance exists.
	    Version.showErrorMessage();
	    System.exit(1);
	}
    }

    /**
     * Serves as the source name for both the front end and the backend, since the input is classes
     * rather than one IDL file.
     */
    private static final String _srcFileName = "reverse mapped from Java";
    /**
     * Null until the constructor first compares against it, then cached for later instances.
     */
    static Class idlBackendClass;

    public java2XXX (Class bC, ErrorReporter userER,
                     BufferReader userBR, BufferWriter userBW,
                     String[] args) {

	super (userER);

    // A null reader or writer gets a serial default, and the default writer is built over the
    // chosen reader.
    if (userBR == null)
      userBR = new SerialBufferReader (_ER);

    if (userBW == null)
      userBW = new SerialBufferWriter (_ER, userBR);

    if (bC == null) {
      // Without a backend class the constructor stops at once with exit code 10.
      _ER.error ("Comp.Tools.undefinedTargetBackend");
      _exitCode = 10;
      return;
    }

	// the IDL backend requires the server edition
	if( bC == ((idlBackendClass==null)?
		   idlBackendClass = 
		     java2XXX.loadClass("com.mivotro.vbroker.compiler.backends.idl.IdlBackend")
		   :idlBackendClass) && 
	!LicenseManager.isAtLeastVisiBrokerEditionServer()) {
	    // Reached only when bC is the IDL backend class and the license is below server edition,
	    // and the JVM exits with status 1.
	    Version.showErrorMessage();
	    System.exit(1);
	}

	// single & shared repository
	RepositoryNode repository = getNodeFactory(bC)._repository;
    // The baseline options belong to the repository, so values parsed into them travel with it.
    Options baselineOptions = repository._options;

    IDLppOptions     preproOptions = new IDLppOptions (_ER);
    IdlFeOptions idlFeOptions = new IdlFeOptions (_ER);
    JavaFeOptions     javaFeOptions = new JavaFeOptions (_ER);

    // Every parse call shares these two flags: the code below reads index 0 as a request for usage
    // output and index 1 as a serious error.
    boolean[] eu = new boolean[] { false, false };
    // Each parser returns the arguments it did not consume to the next one, so the entries still
    // non-null at the end become class names.
    String[] ae = preproOptions.parse (args, eu);
    ae = idlFeOptions.parse (ae, eu); 
    ae = javaFeOptions.parse (ae, eu); 
    ae = baselineOptions.parse (ae, eu);

    preproOptions.checkForUnusedFlags (ae, eu);
    // This must follow all parsing so that dependent settings see the final option values.
    repository.updateOptionsDependencies ();  // after all options are set

    // if help needs to be printed out (non-serious errors, like -help)
      // then print Usage now
    if (eu[0]) {
      preproOptions.printUsage (new Options[]{idlFeOptions,
					      javaFeOptions, baselineOptions},
				new String[]{"Comp.Tools.oneOrMoreClassFiles"});
    }
      
    // A serious error stops the run with exit code 20 before any input is read, after usage has
    // been printed if it was requested.
    if (eu[1]) {
      _exitCode = 20;
      return;
    }

    // The preprocess-only option is rejected by this driver with exit code 20.
    if (idlFeOptions._preprocessOnly) {
      _ER.error ("Comp.Tools.java2XXX.preprocessOnly");
      _exitCode = 20;
      return;
    }
    
    Vector classNames = new Vector ();

    // Null slots are arguments an option parser consumed; the rest are canonicalized and kept in
    // order.
    for (int i = 0; i < ae.length; i++) {
      if (ae[i] != null) {
        classNames.addElement (Utils.canonicalize (ae[i]));
      }
    }

    // With no class names, usage is printed here only if it was not already printed above, so it
    // appears once.
    if (classNames.size() == 0) {
	_ER.error ("Comp.Tools.noInputFiles");
	_exitCode = 20;
	if (!eu[0])
	  preproOptions.printUsage (new Options[]{idlFeOptions,
						  javaFeOptions, baselineOptions},
				    new String[]{"Comp.Tools.oneOrMoreClassFiles"});
	return;
    }

      // Each IDL source listed in the Java front-end options is parsed into the same repository,
      // so its definitions are there before the Java front end runs.
      for (int i = 0; i < javaFeOptions._IDLsourceFiles.size(); i++) {
        String sourceName = (String) javaFeOptions._IDLsourceFiles.elementAt(i);
        sourceName = Utils.canonicalize (sourceName);

	  Parser parser;
	  String consolidatedString = null;
	  // Without preprocessing the file text is parsed directly; with it, the preprocessor output
	  // is parsed instead.
	  if (!idlFeOptions._preprocess) {
	      consolidatedString = readFrom (sourceName, userBR);

	      // donot call error reporter's report with errors: callee should have
	      // reported it already
	      if (consolidatedString == null) {
					_exitCode = 20;
		  return;
	      }
	      parser = Parser.make(repository, sourceName, consolidatedString, idlFeOptions);
	  }
	  else {
	      IDLpp.Result preproResult = 
		  IDLpp.VisiBrokerPreprocess(preproOptions, sourceName, userBR, null);
	      // A negative status means preprocessing failed; on success the error reporter takes this
	      // driver's tool name.
	      if (preproResult._status >= 0) 
		  _ER.setToolName(_toolName);
	      else {
		  _ER.report(); // report errors if any
		  _exitCode = 20;
		  return;
	      }

	      parser = Parser.make(repository, sourceName, preproResult._output, idlFeOptions);
	  }
	  
	  parser.parse();

	  // Any error in one IDL file stops the run with exit code 20 before later files or the Java
	  // front end.
	  if (_ER._numErrors > 0) {
	      _ER.report();
	      _exitCode = 20;
	      return;
	  }
      }

    // Resetting the tool name and line number keeps positions left over from IDL parsing out of
    // the Java front end's messages.
    _ER.setToolName (_toolName);
    _ER._currentLineNumber = 0;

    JFrontEnd front_end = new JFrontEnd (_toolName, _srcFileName, userBR, javaFeOptions);
    // Rooting the front end at the shared repository maps the classes in alongside any IDL
    // definitions.
    front_end.root (repository);
    front_end.parse (classNames);

    _ER.report ();

    // Only a zero summary lets the backend be built; any other value gives exit code 40.
    _frontEndResult = _ER.getSummary();
    if (_frontEndResult == 0) {

	 _ER._currentLineNumber = 0;

         // construct receives bC, its name and the arguments repository, writer, source name and
         // null; any error reported meanwhile gives exit code 50.
         _backend = (GenericBackend) construct (bC, bC.getName(),
                                                 new Object[]{ repository, userBW, _srcFileName,
						 null
                   }, 
            _ER);

        if (_ER._numErrors > 0)
            _exitCode = 50;
      
    }
    else {
      _exitCode = 40;
    }	
  }

  /**
   * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, so the lazy lookup in
   * the constructor needs no try block and a missing class aborts construction.
   */
  static Class loadClass(String clsName) {
    try {
      return Class.forName(clsName);
    }
    catch (ClassNotFoundException cnf) {
      // propagate as a linkage error
      throw new NoClassDefFoundError(cnf.getMessage());
    } // end try-catch block
  } // end method loadClass

}
