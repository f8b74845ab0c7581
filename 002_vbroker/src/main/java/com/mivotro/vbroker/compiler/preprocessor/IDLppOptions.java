/*
 * Parses the preprocessor's own command-line switches after the shared Options parsing has run. It
 * collects macro definitions and removals, include directories and three on/off flags into public
 * fields. parse walks argv once, dispatching on the first letter after the dash and an optional
 * no_ prefix. It sets each consumed slot to null, so the returned array holds what is left for the
 * caller. On an argument error, or when cleanupArg returns null, it sets both result flags and
 * returns at once.
 */
package com.mivotro.vbroker.compiler.preprocessor;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.util.Version;

import java.util.Vector;

public final class IDLppOptions
	extends Options
{

	/**
	 * Kept in step with _defOrUndef: every D, U, define or undefine switch appends one entry to
	 * each. The same index therefore pairs a macro text with its define or undefine flag, in
	 * command-line order.
	 */
	public	Vector	_defines	= new Vector();
	public	Vector	_defOrUndef	= new Vector();	// vector of Booleans corresponding
     						// to elements of '_defines'
     						// -- true = "define"; false = "undefine"
	public	Vector	_includes	= new Vector();
	/**
	 * Defaults to true. -P turns it off; -no_P and -line_directives turn it on, and
	 * -no_line_directives turns it off.
	 */
	public	boolean	_lineDirectives = true;
	public	boolean	_showInclusions;
	public	boolean	_retainComments;

//	##################################################################	//
//	##################################################################	//
//	#										#	//
//	#						E v a l S t a m p	#	//
//	#										#	//
//	##################################################################	//
//	##################################################################	//
	private static final String _evalStampString = "";

	static {
	    Version.checkLicense(_evalStampString);
	}

//	##################################################################	//
//	##################################################################	//
//	#										#	//
//	#				I D L p p O p t i o n s			#	//
//	#										#	//
//	##################################################################	//
//	##################################################################	//

	public IDLppOptions(ErrorReporter ER) {
		super(ER);
	}

	//	##################################################	//
	//	#							#	//
	//	#	  g e t P o s s i b l y G l u e d A r g		#	//
	//	#							#	//
	//	##################################################	//

	private String getPossiblyGluedArg(String[] argv, int i) {
		String	arg = argv[i];

		// A bare two-character switch such as -D takes its value from getArg; otherwise the glued
		// rest is the value, so -DDEBUG=1 yields DEBUG=1.
		if (arg.length() == 2)
		{
        	    arg = getArg(argv, i);
		}
		else
		{
        	    arg = arg.substring(2);
		}

		// Null marks the switch as consumed, so the parse loop and the caller skip it.
		argv[i] = null;

		return arg;
	}

	//	##################################################	//
	//	#							#	//
	//	#			 g e t U s a g e		#	//
	//	#							#	//
	//	##################################################	//

	public String[] getUsage() {
		return new String[] {
		    "Comp.Tools.CLflag.define"
		    ,"Comp.Tools.CLflag.include"
		    ,"Comp.Tools.CLflag.line_directives"
		    ,"Comp.Tools.CLflag.list_includes"
		    ,"Comp.Tools.CLflag.retain_comments"
		    ,"Comp.Tools.CLflag.undefine"
		};
	}

	//	##################################################	//
	//	#							#	//
	//	#			 p a r s e			#	//
	//	#							#	//
	//	##################################################	//

	public String[] parse(String[] argv, boolean[] results) {
		argv = super.parse(argv, results);

		// When the base parse has already set this flag, the preprocessor switches are not
		// examined.
		if (results[1])	return argv;

		for (int i = 0; i < argv.length; i += 1)
		{
		    boolean	negated	= false;
		    String	tmp;
		    String	arg	= argv[i];

		    // Null slots were consumed earlier; words without a leading dash are left for the
		    // caller.
		    if (arg == null || arg.startsWith("-") == false)	continue;

		    // clean up any prefixing abbreviated switches
		    argv = cleanupArg(argv, i);

		    if (argv == null)
		    {
        		results[1] = true;
        		results[0] = true;
        	    return argv;
        	}

		    // The slot is re-read from the array cleanupArg returned, and is skipped if it is now
		    // null.
		    if ((tmp = argv[i]) != null)
		    {
		    // any single-character arguments will start with "-x",
		    // where x is the name of the switch.
			String opt = tmp.substring(1);	// chop leading '-'

			// -no_C, for example, becomes opt C with negated set, so _retainComments ends false.
			if (opt.startsWith("no_")) {
			    negated = true;
			    opt = opt.substring(3);
			}

			// A bare - or -no_ leaves nothing to dispatch on; skipping it keeps charAt from
			// throwing.
			if (opt.equals(""))
			    continue;
         try
         {
				switch (opt.charAt(0))
				{
					case 'D':	_defOrUndef.addElement(Boolean.TRUE);
        			 			_defines.addElement(getPossiblyGluedArg(argv, i));
						break;

					case 'U':	_defOrUndef.addElement(Boolean.FALSE);
        			 			_defines.addElement(getPossiblyGluedArg(argv, i));
						break;

					// Only the exact one-letter switch matches; longer words starting with C, H or
					// P fall through to break and stay in argv.
					case 'C':	if (opt.equals("C")) {
							    _retainComments = !negated;
							    argv[i] = null;
							}
						break;

					case 'H':	if (opt.equals("H")) {
							    _showInclusions = !negated;
							    argv[i] = null;
							}
						break;

					case 'I':	_includes.addElement(getPossiblyGluedArg(argv, i));
						break;

					case 'P':	if (opt.equals("P")) {
							    // Inverted sense: -P gives false (no line directives) and -no_P
							    // gives true.
							    _lineDirectives = negated;
							    argv[i] = null;
							}
						break;

					// Long forms always take their value through getArg, never from a glued
					// suffix.
					case 'd': if (opt.equals("define"))		{
                                         		    _defOrUndef.addElement(Boolean.TRUE);
                                         		    _defines.addElement(getArg(argv, i));
                                     			}
					break;

					case 'i': if (opt.equals("include"))	{
                                         		    _includes.addElement(getArg(argv, i));
                                     			}
					break;

					case 'l': if (opt.equals("list_includes"))	{
                                			    _showInclusions = !negated;
                                          		    argv[i] = null;
                                          		}
						   else if (opt.equals("line_directives"))	{
                                         		    _lineDirectives = !negated;
                                         		    argv[i] = null;
                                         		}
					break;

					case 'r': if (opt.equals("retain_comments"))	{
                                         		    _retainComments = !negated;
                                         		    argv[i] = null;
                                         		}
					break;

					case 'u': if (opt.equals("undefine"))	{
                                         		    _defOrUndef.addElement(Boolean.FALSE);
                                         		    _defines.addElement(getArg(argv, i));
                                     			}
					break;

					default:
					break;
				}		// end of 'switch'
			}		// end of 'try'
			catch (IllegalArgumentException exception) {
			    results[1] = true;
			    results[0] = true;
			    return argv;
			}
        	    }
		}

		return argv;
    	    }

	//	##################################################	//
	//	#							#	//
	//	#			v e r s i o n			#	//
	//	#							#	//
	//	##################################################	//

	protected void version() {
	     if (_ER._verbose) {
		 _ER.print("Comp.Tools.IDLppVersion",
			     new Object[] { Version.getVersion(_evalStampString) });
	     }
	}

}	// end of 'IDLppOptions'
