/*
 * Prints each reported message's text as one line, to standard output or standard error as
 * _printToStdout chooses, and only while _print is set; report then prints a one-line tally of
 * errors and warnings.
 */
package com.mivotro.vbroker.compiler.util;

/**
 * This ErrorReporter prints messages to standard output or
 * standard error.
 */
public final class PrintER extends ErrorReporter
{
	public PrintER( String toolName )
	{
		super( toolName );
	}


	private void print( String s )
	{
		if ( _printToStdout )
			System.out.print( s );
		else
			System.err.print( s );
	}


	private void println( String s )
	{
		if ( _printToStdout )
			System.out.println( s );
		else
			System.err.println( s );
	}


	protected void process(
		String text,
		int level,
		String mesgName,
		int fileNumber,
		long lineNumber,
		Object[] args )
	{
		if ( !_print && ( level == 2
			|| level == 3
			|| level == 1 ) )
		{
			// do nothing
			return;
		}

		if ( _print )
		{
			println( text );
		}
	}


	public void report()
	{
		if ( !_print )
			return;
		// For example, 0 errors and 3 warnings print "0 errors, 3 warnings"; with no errors and no
		// warnings nothing is printed.
		if ( _numErrors + _numWarns > 0 )
		{
			if ( _numErrors == 1 )
				print( "1 error" );
			else
				print( _numErrors + " errors" );

			if ( _numWarns > 0 )
			{
				print( ", " );
				if ( _numWarns == 1 )
					print( "1 warning" );
				else
					print( _numWarns + " warnings" );
			}

			println( "" );
		}
	}
}
