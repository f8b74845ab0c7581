package com.mivotro.vbroker.compiler.util;

import com.mivotro.vbroker.util.SimpleStringBuffer;

/**
 * This is a qualified-name utility ("QName"): a linked sequence
 * of name elements that can be joined with "::" separators.
 */
public final class QName
{
	/**
	 * Singly linked; a null _next ends the name.
	 */
	public String _s;
	public QName _next;


	/**
	 * Constructs a 1-element QName containing a single string.
	 */
	public QName( String s )
	{
		this( s, null );
	}

	/**
	 * Constructs a QName whose first element is 's', followed by 'next'.
	 */
	public QName( String s, QName next )
	{
		_s = s;
		_next = next;
	}


	/**
	 * Specified element is appended to the tail of the name sequence.
	 */
	public void append( String s )
	{
		// Walks to the tail, so the cost grows with the length of the name.
		QName p = this;
		while ( p._next != null )
			p = p._next;
		p._next = new QName( s );
	}


	public String fullName()
	{
		return fullName( false );
	}


	/**
	 * Returns a full name, starting from this element and including
	 * all subsequent elements in the "next" pointer.
	 */
	public String fullName( boolean prependScopeOperator )
	{
		if ( _next == null )
		{
			return prependScopeOperator ? ( "::" + _s ) : _s;
		}
		else
		{
			SimpleStringBuffer ssb = new SimpleStringBuffer();

			if ( prependScopeOperator )
				ssb.append( "::" );
			ssb.append( _s );

			QName qname = _next;
			while ( qname != null )
			{
				ssb.append( "::" );
				ssb.append( qname._s );
				qname = qname._next;
			}

			return ssb.toString();
		}
	}


	/**
	 * A leading "::" stays on the first element: "::A::B" gives "::A" then "B", and fullName()
	 * returns "::A::B". A trailing "::" gives an empty last element.
	 */
	public static QName make( String s )
	{
		String root = "";
		int start = 0;
		int index = s.indexOf( "::" );

		// Check for leading "::"

		if ( index == start )
		{
			root = "::";
			start = 2;
			s = s.substring( start );
			index = s.indexOf( "::" );
		}

		if ( index < 0 )
			return new QName( root + s );
		else
		{
			String first = root + s.substring( 0, index );
			String rest = s.substring( index + 2, s.length() );
			return new QName( first, make( rest ) );
		}
	}


	/**
	 * Returns a new head and leaves this element unchanged.
	 */
	public QName prepend( String s )
	{
		return new QName( s, this );
	}

} // class QName
