package com.mivotro.vbroker.compiler.util;

import com.mivotro.vbroker.util.DriverUsage;
import com.mivotro.vbroker.util.Version;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Driver command-line options take the form:
 *
 *		-lower-case  -multi-word  -no_boolean_argument
 *
 * Flags are separated from their arguments by whitespace, and an
 * argument is recognized by not beginning with a '-'.
 *
 * An argument that must begin with '-' can be escaped as '\-';
 * the leading backslash is removed when the argument is read.
 */
public abstract class Options
{
	public abstract String[] getUsage();


	/**
	 * Returns the token after line[i] and nulls both slots so later passes skip them; an argument
	 * that is missing or starts with '-' is reported and throws. For {"-o", "\-x"} the result is
	 * "-x".
	 */
	protected String getArg( String[] line, int i )
	{
		String s;
		// A flag's second argument is asked for after its first call nulled the flag's slot.
		if ( line[ i ] != null )
			_flag = line[ i ];
		if ( line.length > i + 1 )
		{
			s = line[ i + 1 ];
			if ( s != null && !s.startsWith( "-" ) )
				line[ i + 1 ] = line[ i ] = null;
			else
			{
				_ER.error( "Comp.Tools.missingArgument", _flag );
				throw new IllegalArgumentException( "expected command-line argument at location " + i );
			}
		}
		else
		{
			_ER.error( "Comp.Tools.missingArgument", _flag );
			throw new IllegalArgumentException( "expected command-line argument at location " + i );
		}

		// If the escape mechanism was used for the next argument
		// (i.e., prefixed with a backslash), then remove it.

		if ( s.startsWith( "\\-" ) )
			s = s.substring( 1 );
		return s;
	}


	/**
	 * Own usage keys come first, then those of secondary, with duplicates dropped; help and
	 * version are always appended, then the wording changes.
	 */
	protected final String[] getUsage( Options[] secondary, String[] wordingChanges )
	{
		Vector usageList = new Vector();

		String[] mine = getUsage();
		for ( int i = 0;
		i < mine.length;
		i++ )
		{
			String mesg = mine[ i ];
			if ( !usageList.contains( mesg ) )
				usageList.addElement( mesg );
		}

		if ( secondary != null )
		{
			for ( int i = 0;
			i < secondary.length;
			i++ )
			{
				String[] theirs = secondary[ i ].getUsage();
				for ( int j = 0;
				j < theirs.length;
				j++ )
				{
					String mesg = theirs[ j ];
					if ( !usageList.contains( mesg ) )
						usageList.addElement( mesg );
				}
			}
		}

		usageList.addElement( "Comp.Tools.CLflag.help" );
		usageList.addElement( "Comp.Tools.CLflag.version" );

		if ( wordingChanges != null )
		{
			for ( int i = 0;
			i < wordingChanges.length;
			i++ )
			{
				String mesg = wordingChanges[ i ];
				if ( !usageList.contains( mesg ) )
					usageList.addElement( mesg );
			}
		}

		String[] usage = new String[ usageList.size() ];
		usageList.copyInto( usage );
		return usage;
	}


	/**
	 * This method checks for unused flags, and removes them from
	 * the list of command-line arguments.
	 */
	public void checkForUnusedFlags( String[] line, boolean[] quit )
	{
		// quit[1] set means processing stops; quit[0] is set for unknown flags and help requests.
		if ( quit[ 1 ] )
			return;

		for ( int i = 0;
		i < line.length;
		i++ )
		{
			String arg = line[ i ];
			// A bare "-" is left as an ordinary argument.
			if ( arg != null && arg.startsWith( "-" ) && !arg.equals( "-" ) )
			{
				// A "-no_" prefix is folded away before the known-flag comparisons.
				if ( arg.startsWith( "-no_" ) )
					arg = "-" + arg.substring( 4 );
				if ( arg.equals( "-version" ) ||
					 arg.equals( "-XXX_debug" ) || arg.equals( "-no_XXX_debug" ) ||
					arg.equals( "-strict" ) || arg.equals( "-no_strict" ) ||
					arg.equals( "-warn_all" ) || arg.equals( "-no_warn_all" ) ||
					arg.equals( "-back_compat_mapping" ) )
				{
					if ( arg.equals( "-version" ) )
					{
						_ER.printUntranslated( Version.java() );
						_ER.printUntranslated( Version.platform() );
						quit[ 1 ] = true;
					}
					line[ i ] = null;
				}
				else
				{
					// Unknown flags are warned about and removed, and scanning continues so every
					// one is reported.
					quit[ 0 ] = true;
					_ER.warn( "Comp.Tools.unusedFlag", line[ i ] );
					line[ i ] = null;
				}
			}
		}
	}


	protected Hashtable eliminatedMap()
	{
		return null;
	}


	protected Hashtable deprecatedMap()
	{
		return null;
	}


	/**
	 * Many deprecated flags are prefixes of others, resulting in the
	 * current argument being sucked into the next pass of parsing.
	 * This allows a predigestor to split things up properly.  For
	 * example, if we have:
	 *		-foo1 ant -foo2 bob -bar1 cat -bar2 dog
	 * where '-foo1' and '-bar1' are deprecated but '-foo2' and '-bar2'
	 * are not, the deprecated flags must be handled specially.
	 *
	 * If the following is returned from a driver:
	 *
	 * String[] glu = { "-foo1", "-bar1" };
	 *
	 * then the pre-parser will take the current command line and make
	 * extra modifications:  each element in the glu array is scanned,
	 * and if the argument-list contains a string that "begins with"
	 * one of the entries, then it is replaced by that glue string
	 * and a second argument containing the same string, minus the
	 * entry itself.  So for example, with the entry "-foo-control":
	 *
	 * '-foo-control-php-mode' will become
	 *		-foo-control -php-mode
	 */
	protected String[] deprecatedGluedList()
	{
		return null;
	}


	/**
	 * May return a new, longer array; callers must use the returned array. Steps run in order:
	 * glued split, deprecated rename, then the eliminated check on the renamed flag.
	 */
	protected String[] cleanupArg( String[] line, int i )
	{
		// split some (not all) glued deprecated flags:

				String[] glu = deprecatedGluedList();

		if ( glu != null )
		{
			for ( int j = 0;
			j < glu.length;
			j++ )
			{
				// "-export_skel" is never split. With glue "-foo-control", "-foo-control-php-mode"
				// becomes "-foo-control" and "-php-mode".
				if ( line[ i ].startsWith( glu[ j ] ) &&
					 line[ i ].length() > glu[ j ].length() &&
					!line[ i ].equals( "-export_skel" ) )
				{
					_ER.warn( "Comp.Tools.deprecatedGluedStyle", line[ i ] );
					// insert an extra arg after i:
										String ss = glu[ j ];
										String red = line[ i ].substring( glu[ j ].length() );
										String[] newl = new String[ line.length + 1 ];
					System.arraycopy( line, 0, newl, 0, i );
					newl[ i ] = ss;
										newl[ i + 1 ] = red;
										System.arraycopy( line, i + 1, newl, i + 2, line.length - i - 1 );
					line = newl;
										break;
				}
			}
		}

				String s = line[ i ];

		Dictionary dep = deprecatedMap();
		if ( dep != null )
		{
						// Find the new term.
			String ss = (String) dep.get( s );
			if ( ss != null )
			{
				if ( ss.startsWith( "-XXX" ) )
					_ER.warn( "Comp.Tools.deprecatedFlagWithHiddenReplacement", new Object[]
				  { s } );
				else
					_ER.warn( "Comp.Tools.deprecatedFlag", new Object[] { s, ss } );
				s = ss;
				// line[i] takes the new name so later passes parse the replacement flag.
				line[ i ] = s;
			}
		}

		// check for eliminated flags

		Dictionary elim = eliminatedMap();
		// Checked after the rename, so a deprecated flag that maps to an eliminated one is
		// dropped.
		if ( elim != null && elim.get( s ) != null )
		{
			_ER.warn( "Comp.Tools.eliminatedFlag", s );
			line[ i ] = null;
		}

		return line;
	}


	/**
	 * Handles only the generic flags; help, usage and "?" set both quit flags and return at once,
	 * leaving later arguments unprocessed.
	 */
	public String[] parse( String[] line, boolean[] quit )
	{
		if ( quit[ 1 ] )
			return line;
		for ( int i = 0;
		i < line.length;
		i++ )
		{
			String arg;
			if ( ( arg = line[ i ] ) != null && arg.startsWith( "-" ) )
			{
				// cleanupArg can lengthen line; the loop bound is re-read each pass, so inserted
				// elements are visited.
				line = cleanupArg( line, i );
				if ( line == null )
				{
					quit[ 1 ] = true;
					quit[ 0 ] = true;
					return line;
				}

				// A renamed or eliminated flag may now be null.
				if ( ( arg = line[ i ] ) != null )
				{
					// the conversions can cause nulls...

										String s, t;
					boolean hit;

					s = arg.substring( 1 );
					if ( ( hit = s.startsWith( "no_" ) ) )
						s = s.substring( 3 );
										// "-" and "-no_" leave s empty and are skipped.
										if ( !s.equals( "" ) ) // screen empty CL arg
					try
					{
						switch ( s.charAt( 0 ) )
						{

							case 'v':
								if ( s.equals( "version" ) )
								{
									// version returns with both quit flags false.
									version();
									quit[ 0 ] = false;
									quit[ 1 ] = false;
									return line;
								}
								break;

							case 'h':
								if ( s.equals( "h" ) || s.equals( "help" ) )
								{
									quit[ 0 ] = true;
									quit[ 1 ] = true;
									return line;
								}
								break;

							case 'X':
								if ( s.equals( "XXX_debug" ) )
								{
									// Left in place; checkForUnusedFlags recognises and removes it
									// later.
									_ER._verbose = !hit;
								}
								else if ( s.equals( "XXX_authors" ) )
								{
									_ER.untranslatedMessage( "VisiBroker 4.0 Compiler Suite authors:" );
									_ER.untranslatedMessage( "  Alex Morgan" );
									_ER.untranslatedMessage( "  Sam Rivera" );
									// Consumed here so it is not reported as unused.
									line[ i ] = null;
								}
								break;

							case 'u':
								if ( s.equals( "usage" ) )
								{
									quit[ 0 ] = true;
									quit[ 1 ] = true;
									return line;
								}
								break;

							case '?':
								if ( s.equals( "?" ) )
								{
									quit[ 0 ] = true;
									quit[ 1 ] = true;
									return line;
								}
								break;

							default:
								break;

						} // switch
					}
					catch ( IllegalArgumentException ietoo )
					{
						quit[ 1 ] = true;
						quit[ 0 ] = true;
						return line;
					}
				}
			}
		}

		return line;
	}


	protected abstract void version();


	public final void printUsage( Options[] secondary, String[] wordingChanges )
	{
		// Each translated usage line goes on its own line, indented two spaces.
		String mesg =
		_lineSep +
		"  " +
			_ER.getMesg( "Comp.Tools.driverOptions" );
		String[] usage = getUsage( secondary, wordingChanges );
		for ( int i = 0;
		i < usage.length;
		i++ )
			mesg += _lineSep + "  " + _ER.getMesg( usage[ i ] );

		_ER.add( "Comp.Tools.usage", new Object[] { mesg } );
		DriverUsage.printUsage( _ER.getToolName() );
	}

	public ErrorReporter _ER;
	private String _flag;
	public static final String _lineSep = System.getProperty( "line.separator" );


	/**
	 * Creates options that report through the given ErrorReporter.
	 */
	public Options( ErrorReporter er )
	{
		_ER = er;
	}
} // class Options
