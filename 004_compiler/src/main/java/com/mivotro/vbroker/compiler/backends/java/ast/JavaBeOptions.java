/*
 * Holds the Java back end's command-line settings as public fields and fills them from the
 * arguments the common option parser leaves over. parse first lets the base class consume its own
 * flags, then scans the remaining entries and sets a field for each recognised name, nulling many
 * of the entries it consumes. strict() resets a group of fields together, so its effect depends on
 * where -strict sits among the other flags. getUsage joins the base class's message keys with this
 * back end's keys.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.util.Version;

import java.util.Dictionary;
import java.util.Hashtable;

public final class JavaBeOptions extends CommonOptions {
  // Instance Fields
  public boolean _compile = false;
  public String _compiler = null;
  public String _compilerflags = null;
  public boolean _backCompatNarrow = false;
  public boolean _bind = true;
  public boolean _dynamic = false;
  public boolean _invokeHandler = false;
  public boolean _strict = false;
  public boolean _ObjectMethods = true;
  public String _rootPackage;
  public boolean _copyLocalValues = false;
  /**
   * Keys and values are put by parse: the fixed "::CORBA" entry and the two arguments read for
   * -idl2package.
   */
  public Dictionary _packageMap = new Hashtable();

  public static final int STUB_STD = 0;
  public static final int STUB_2_3 = 1;
  public static final int STUB_3_0 = 2;
  public static final int STUB_VISI = 3;

  /**
   * Maps an old flag spelling to its newer name; the base class receives it through
   * deprecatedMap().
   */
  private static final Hashtable _deprecatedMap = new Hashtable();
  static {
    _deprecatedMap.put("-incl_files_code", "-gen_included_files");
    _deprecatedMap.put("-no_skel", "-no_servant");
    _deprecatedMap.put("-no_toString", "-no_Object_methods");
    _deprecatedMap.put("-portable", "-dynamic_marshal");
    _deprecatedMap.put("-verbose", "-XXX_debug");
  }

  /**
   * Flags that are no longer accepted, each mapped to TRUE; the base class receives them through
   * eliminatedMap().
   */
  private static final Hashtable _eliminatedMap = new Hashtable();
  static {
    _eliminatedMap.put("-no_stub", Boolean.TRUE);
    _eliminatedMap.put("-deprecated_skel", Boolean.TRUE);
    _eliminatedMap.put("-back_compat", Boolean.TRUE);
    _eliminatedMap.put("-pseudo", Boolean.TRUE);
    _eliminatedMap.put("-smart_stub", Boolean.TRUE);
    _eliminatedMap.put("-all_serializable", Boolean.TRUE);
    _eliminatedMap.put("-serializable", Boolean.TRUE);
    _eliminatedMap.put("-interface", Boolean.TRUE);
  }

  /**
   * Filled by -map_keyword from the two arguments read at the flag's position.
   */
  public Hashtable keywordMap = new Hashtable();
  public boolean _examples;  

  public JavaBeOptions(ErrorReporter ER) {
    super(ER);
  }
  
  protected Hashtable deprecatedMap() {
    return _deprecatedMap;
  }

  protected Hashtable eliminatedMap() {
    return _eliminatedMap;
  }
  
  public String[] getUsage()
  {
    String[] super_usage = super.getUsage();
    String[] usage = {
      "Comp.Tools.CLflag.bind",
      "Comp.Tools.CLflag.compile",
      "Comp.Tools.CLflag.dynamic_marshal",
      "Comp.Tools.CLflag.idl2package",
      "Comp.Tools.CLflag.invoke_handler",
      "Comp.Tools.CLflag.narrow_compliance",
      "Comp.Tools.CLflag.Object_methods",
      "Comp.Tools.CLflag.package",
      "Comp.Tools.CLflag.stream_marshal",
      "Comp.Tools.CLflag.copy_local_values",
      "Comp.Tools.CLflag.strict",
      "Comp.Tools.CLflag.version",
      "Comp.Tools.CLflag.map_keyword",
      "Comp.Tools.CLflag.compiler",
      "Comp.Tools.CLflag.compilerflags",
      "Comp.Tools.CLflag.examples"
    };
    // Base entries come first, then this class's keys: with 10 base keys the result holds 26.
    String[] result = new String [super_usage.length + usage.length];
    System.arraycopy(super_usage, 0, result, 0, super_usage.length);
    System.arraycopy(usage, 0, result, super_usage.length, usage.length);
    return result;
  }

  public String[] parse(String[] args, boolean[] fLeaveFlags) 
  {
    String[] fail_args = super.parse(args, fLeaveFlags);
    // When the base parser has set the second flag, nothing below runs, not even the ::CORBA
    // package mapping.
    if (fLeaveFlags[1]) {
	// ignore the rest of the processing...
	return fail_args;
    }

    // the IDL module ::CORBA maps to the package org.omg.CORBA
    _packageMap.put("::CORBA", "org.omg.CORBA");
    
    for (int i = 0; i < fail_args.length; ++i) {
      boolean neg = false;
      String opt, oName;

      if (fail_args[i] != null && fail_args[i].startsWith("-") && 
          (opt = fail_args[i]) != null) {
	// A leading "no_" marks negation: "-no_bind" gives oName "bind" with neg true, so _bind
	// becomes false.
	oName = opt.substring(1);

	if (oName.startsWith("no_")) {
	  neg = true;
	  oName = oName.substring(3);
	}
	
	// Both "-" and "-no_" reduce to an empty name, which charAt(0) would reject, so they are
	// skipped.
	if (oName.equals("")) 
	  continue; // skip empty option names
	
	try {
	  // Dispatch on the first letter, then on the full name; unmatched names leave their entry
	  // untouched.
	  switch (oName.charAt(0)) {
	  case 'd':
	    if (oName.equals("dynamic_marshal")) {
	      _dynamic = !neg;
	      fail_args[i] = null;
	    }
	    break;
	  case 's':
	    // neg is ignored here, so "-no_strict" also calls strict().
	    if (oName.equals("strict"))       { 
	      strict(); 
	      fail_args[i] = null; 
	    } else if (oName.equals("stream_marshal")) { 
	      // The inverse of dynamic_marshal: "-stream_marshal" sets _dynamic false,
	      // "-no_stream_marshal" sets it true.
	      _dynamic = neg;
	      fail_args[i] = null; 
	    } 
	    break;
	  case 'i':
	    if (oName.equals("idl2package")) {
	      String javaPackage = getArg(fail_args, i);
	      String idlPackage = getArg(fail_args, i+1);
	      _packageMap.put(javaPackage, idlPackage);
	    } else if (oName.equals("invoke_handler")) {
	      _invokeHandler = !neg;
	      fail_args[i] = null;
	    } 
	    break;
	  case 'n':
	    if (oName.equals("narrow_compliance")) {
	      // Inverted as well: "-narrow_compliance" clears _backCompatNarrow,
	      // "-no_narrow_compliance" sets it.
	      _backCompatNarrow = neg;
	      fail_args[i] = null;
	    }
	    break;
	  case 'O':
	    if (oName.equals("Object_methods")) {
	      _ObjectMethods = !neg;
	      fail_args[i] = null;
	    }
	    break;
	  case 'b':
	    if (oName.equals("bind")) {
	      _bind = !neg;
	      fail_args[i] = null;
	    }
	    break;
	  case 'c':
	    if (oName.equals("compile")) {
	      _compile = !neg;
	      fail_args[i] = null;
	    } else if (oName.equals("copy_local_values")) {
	      _copyLocalValues = !neg;
	      fail_args[i] = null;
	    } else if (oName.equals("compiler")) 
	      _compiler = getArg(fail_args, i);
	    else if (oName.equals("compilerflags")) {
	      String S = getArg(fail_args, i);
	      // Commas separate compiler flags on the command line: "-O,-g" is stored as "-O -g".
	      S = S.replace(',',' ');
	      _compilerflags = S;
        }
	    break;
	  case 'e':
	    if (oName.equals("examples")) {
	      _examples = !neg;
	      fail_args[i] = null;
	    }
	    break;
	  case 'm':
	    if (oName.equals("map_keyword")) {
	      keywordMap.put(getArg(fail_args, i), 
			     getArg(fail_args, i+1));
	    }
	    break;
	  case 'p':
	    if (oName.equals("package")) {
	      _rootPackage = getArg(fail_args, i);
	    }
	    break;
	  }
	}
	catch (IllegalArgumentException ex) {
	  // stop now...
	  fLeaveFlags[1] = true;
	  // An IllegalArgumentException from any handler sets both flags and returns at once, leaving
	  // later entries unscanned.
	  fLeaveFlags[0] = true;
	  return fail_args;
	}
      }
    }
    
    return fail_args;
  }

  /**
   * Runs at the point -strict appears, so later flags win: "-strict -bind" leaves _bind true,
   * while "-bind -strict" leaves it false. It also resets fields inherited from CommonOptions.
   */
  protected void strict() 
  {
    _examples = false;
    _objectWrappers = false;
    _servant = true;
    _tie = true;
    _warnMissingDefine = false;

    _backCompatNarrow = false;
    _bind = false;
    _strict = true;
    _copyLocalValues = true;
    _invokeHandler = false;
    _ObjectMethods = false;
  }

  /**
   * Prints the version through the error reporter's message key, passing Version.getVersion("") as
   * the only argument.
   */
  protected void version() {
    _ER.print("Comp.Tools.javaBeVersion", 
                new Object[] {Version.getVersion("")});
  }

  protected void warnAll(boolean state) {
    super.warnAll(state);
  }
  
  //validate the vb version
  private static final String _evalStampString = "";

  static {
    Version.checkLicense(_evalStampString);
  }
}
