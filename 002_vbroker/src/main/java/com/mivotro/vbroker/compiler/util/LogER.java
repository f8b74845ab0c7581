package com.mivotro.vbroker.compiler.util;

import java.util.Vector;

/**
 * This class saves the log of warning and error messages.
 * Note that different messages are stored as elements of the 'log.'
 */
public final class LogER extends ErrorReporter
{
	public static final class Entry
	{
		public final String _text;
		public final int _level;
		public final String _mesgName;
		public final int _fileNumber;
		public final long _lineNumber;
		public final Object[] _args;


		public Entry( String text, int level, String mesgName,
			   int fileNumber, long lineNumber, Object[] args )
		{
			_text = text;
			_level = level;
			_mesgName = mesgName;
			_fileNumber = fileNumber;
			_lineNumber = lineNumber;
			_args = args;
		}

	}

	/**
	 * Entries are kept in arrival order; clear empties the log but keeps its capacity.
	 */
	public final Vector _log = new Vector( 100 );


	public LogER( String toolName )
	{
		super( toolName );
	}


	public void clear()
	{
		_log.setSize( 0 );
	}


	protected void process(
		String text,
		int level,
		String mesgName,
		int fileNumber,
		long lineNumber,
		Object[] args )
	{
		// The args array is stored by reference.
		_log.addElement( new Entry( text, level, mesgName,
			fileNumber, lineNumber, args ) );
	}
}
