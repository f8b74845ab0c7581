package com.mivotro.vbroker.compiler.util;

/**
 * This is the simplest possible error reporter.  No
 * report is ever made.
 */
public final class NullER extends ErrorReporter
{
	public NullER( String toolName )
	{
		super( toolName );
	}


	/**
	 * Every message is discarded, so nothing is printed or stored.
	 */
	protected void process(
		String text,
		int level,
		String mesgName,
		int fileNumber,
		long lineNumber,
		Object[] args )
	{
	}
}
