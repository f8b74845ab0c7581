package com.mivotro.vbroker.compiler.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * An implementation of the BufferReader interface that caches
 * File objects by path name.
 */
public class SerialBufferReader implements BufferReader
{
	/**
	 * This member variable provides access to translated
	 * message-reporting facilities of this program.
	 */
	protected ErrorReporter _ER;


	/**
	 * Creates a new BufferReader instance using the specified ErrorReporter.
	 */
	public SerialBufferReader( ErrorReporter er )
	{
		_ER = er;
	}


	public ClassLoader getClassLoader()
	{
		return getClass().getClassLoader();
	}


	public File getFile( String name )
	{
		return getFile( name, null );
	}


	/**
	 * The first File stored for a path name is kept; later calls return the cached File even when
	 * a different one is passed. Entries are never removed.
	 */
	protected File getFile( String fullName, File file )
	{
		File tmp = (File)_pathNames.get( fullName );
		if ( tmp == null )
		{
			if ( file != null )
			{
				tmp = file;
			}
			else
			{
				tmp = new File( fullName );
			}
			_pathNames.put( fullName, tmp );
		}
		return tmp;
	}


	public InputStream getInputStream( File r ) throws FileNotFoundException
	{
		// Keyed by r.getPath(), so Files with equal path strings share one entry.
		return new FileInputStream( getFile( r.getPath(), r ) );
	}


	public InputStream getInputStream( String r ) throws FileNotFoundException
	{
		return new FileInputStream( getFile( r ) );
	}

	private Hashtable _pathNames = new Hashtable();
}
