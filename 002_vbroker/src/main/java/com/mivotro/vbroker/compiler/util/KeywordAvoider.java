package com.mivotro.vbroker.compiler.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps reserved keywords to replacement names so that they are
 * not used as identifiers.
 */
public final class KeywordAvoider
{
	/**
	 * When case-insensitive, keys are lowercased as they are added; switching caseSensitive later
	 * does not re-key existing entries.
	 */
	private Hashtable _keywordMap = new Hashtable();
	private String _avoidPrefix = "_";
	private boolean _caseSensitive = true;


	/**
	 * Avoids 'keyword' for use as an identifier by
	 * using a mapping that prefixes 'keyword' with
	 * the specified prefix.
	 */
	public void avoid( String keyword )
	{
		// Uses the prefix current at this call; a later avoidPrefix does not change mappings
		// already made.
		String name = _avoidPrefix + keyword;
		avoid( keyword, name );
	}

	/**
	 * Avoids 'keyword' for use as an identifier
	 * by specifying a mapping from 'keyword' to
	 * the specified replacement.
	 */
	public void avoid( String keyword, String replacement )
	{
		if ( !_caseSensitive )
			keyword = keyword.toLowerCase();
		// A later mapping for the same keyword replaces the earlier one.
		_keywordMap.put( keyword, replacement );
	}

	/**
	 * Avoid the specified set of (keyword, replacement) pairs:
	 */
	public void avoid( Hashtable keywordMap )
	{
		Enumeration enm = keywordMap.keys();
		while ( enm.hasMoreElements() )
		{
			String keyword = (String) enm.nextElement();
			String replacement = (String) keywordMap.get( keyword );
			avoid( keyword, replacement );
		}
	}

	/**
	 * Used to specify the prefix to prepend to produce
	 * a mapping for keywords.  The default prefix is "_".
	 */
	public void avoidPrefix( String s )
	{
		_avoidPrefix = s;
	}

	/**
	 * Specifies whether keywords are case-sensitive (pass true)
	 * or case-insensitive (pass false).
	 *
	 * The default is true (case-sensitive).
	 */
	public void caseSensitive( boolean caseSensitive )
	{
		_caseSensitive = caseSensitive;
	}

	/**
	 * If 'name' is a keyword, then return the replacement.
	 * Otherwise, return the input 'name'.
	 *
	 * If 'name' is null, return null.
	 */
	public String convertSimpleName( String name )
	{
		if ( name == null )
			return null;


		String key;
		if ( !_caseSensitive )
			key = name.toLowerCase();
		else
			key = name;

		String conv;
		if ( ( conv = (String) _keywordMap.get( key ) ) == null )
			return name;
		else
		{
			// When case-insensitive and the replacement is the prefixed form, the caller's
			// spelling is kept: with prefix "_", keyword "module" and name "Module", the result is
			// "_Module", not "_module".
			if ( !_caseSensitive )
			{
				String prefix = _avoidPrefix + name;
				if ( conv.equalsIgnoreCase( prefix ) )
					return prefix;
			}
		}

		// If none of the above, 'prefix' hasn't been
		// used, so use the entry from the dictionary:

		return conv;
	}

} // class KeywordAvoider
