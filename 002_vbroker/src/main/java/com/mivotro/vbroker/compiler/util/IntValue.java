package com.mivotro.vbroker.compiler.util;

import com.mivotro.vbroker.util.StringFunctions;

/**
 * Compile-time integer constant kept as a 64-bit long plus an unsigned flag; every operation below
 * overwrites this object's own value and flag.
 */
public final class IntValue
{
	// handling C++-like immediate leaves

	public IntValue( String e, ErrorReporter er )
	{
		// The string must be non-empty; its first character chooses decimal, hex or octal,
		// wide-character or character-literal translation.
		char c = e.charAt( 0 );
		if ( c >= '1' && c <= '9' )
		{
			long n = 0;
			try
			{
				// Suffixes are stripped L first, then U, so "10UL" becomes "10" with _unsigned
				// set.
				n = Long.parseLong( handleTrailingU( stripTrailingL( e ) ) );
			}
			catch ( NumberFormatException ex )
			{
				// A parse failure is reported and the value is left at 0 rather than thrown.
				er.error( "Comp.Util.NumericTranslation", e );
			}
			_val = n;
		}
		else if ( c == '0' )
		{
			// A lone "0" is zero; "0x" or "0X" is hex with the prefix removed; any other leading 0
			// is octal.
			if ( e.length() > 1 )
			{
				c = e.charAt( 1 );
				if ( c == 'x' || c == 'X' )
					_val = StringFunctions.translateHexLiteral( handleTrailingU( stripTrailingL( e.substring( 2 ) ) ), false );
				else
					_val = StringFunctions.translateOctalLiteral( handleTrailingU( stripTrailingL( e ) ), false );
			}
			else
				_val = 0;
		}
		else if ( c == 'L' )	// C++-style wide character
			_val = StringFunctions.translateWideCharacterLiteral( e.substring( 1 ), true );
		else
		 {
			// A lexeme that does not start with a quote gets a message but is still passed to the
			// character-literal translation.
			if ( c != '\'' )
				System.err.println( "IDL preprocessor: fatal error: unable to convert lexeme to value in constant parser" );
			_val = StringFunctions.translateCharacterLiteral( e, false );
		}
	}


	// binary operations:  all are "destructive":  the target
	// value is changed in situ; you can update a value by
	//
	//		IntValue v1 = ...;
	//		IntValue v2 = ...;
	//		v1.someop( v2 );

	public void add( IntValue val2 )
	{
		// The result is unsigned if either operand is, and signed overflow is checked only when
		// both are signed.
		_unsigned = _unsigned || val2._unsigned;

		long before = _val;
		_val += val2._val;

		// detect overflow:  (++ inputs => ++ output, etc, else it's U/Flow)

		if ( !_unsigned &&
			 ( ( before > 0 && val2._val > 0 && _val <= 0 ) || ( before < 0 && val2._val < 0 && _val >= 0 ) ) )
			throw new ArithmeticException( "Comp.Arith.signedOverflow" );
	}


	/**
	 * The logical operators and the comparisons yield 0 or 1 and clear the unsigned flag.
	 */
	public void and( IntValue val2 )
	{_unsigned = false;
		_val = ( _val != 0 && val2._val != 0 ) ? 1 : 0;
	}


	public void bitNot()
	{
		_val = ~_val;
	}


	public void bitand( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;
		_val &= val2._val;
	}


	public void bitor( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;
		_val |= val2._val;
	}


	public void bitxor( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;
		_val ^= val2._val;
	}


	public void condition( IntValue IntValue1, IntValue IntValue2 )
	{
		_unsigned = IntValue1._unsigned || IntValue2._unsigned;
		_val = ( _val != 0 ) ? IntValue1._val : IntValue2._val;
	}


	public void div( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;

		// assertion:  the result won't be U/Flow or O/Flow, in fact
		// the test can be wrong if we get cleverer with C++
		// suffixes or whatever

		// A zero divisor throws before the value is touched; the quotient itself uses signed long
		// division.
		if ( val2._val == 0 )
			throw new ArithmeticException( "Comp.Arith.divisionByZero" );
		_val /= val2._val;
	}


	public void eq( IntValue val2 )
	{_unsigned = false;
		_val = ( _val == val2._val ) ? 1 : 0;
	}


	public void ge( IntValue val2 )
	{
		// For unsigned operands a negative long stands for a value of 2^63 or more, so mixed signs
		// decide the result without comparing: with _val = -1 (2^64-1) and val2 = 5, ge gives 1.
		if ( _unsigned || val2._unsigned )
		{
			if ( _val >= 0 && val2._val >= 0 )
				_val = ( _val >= val2._val ) ? 1 : 0;
			else if ( _val < 0 && val2._val < 0 )
				_val = ( _val >= val2._val ) ? 1 : 0;
			else if ( _val >= 0 && val2._val < 0 )
				_val = 0;
			else if ( _val < 0 && val2._val >= 0 )
				_val = 1;
		}
		else
			_val = ( _val >= val2._val ) ? 1 : 0;
		_unsigned = false;
	}


	public void gt( IntValue val2 )
	{
		if ( _unsigned || val2._unsigned )
		{
			if ( _val >= 0 && val2._val >= 0 )
				_val = ( _val > val2._val ) ? 1 : 0;
			else if ( _val < 0 && val2._val < 0 )
				_val = ( _val > val2._val ) ? 1 : 0;
			else if ( _val >= 0 && val2._val < 0 )
				_val = 0;
			else if ( _val < 0 && val2._val >= 0 )
				_val = 1;
		}
		else
			_val = ( _val > val2._val ) ? 1 : 0;
		_unsigned = false;
	}


	private String handleTrailingU( String s )
	{
		int n = s.length();
		// Removes one trailing u or U and marks the value unsigned; s must be non-empty.
		if ( ( n > 1 && s.charAt( n - 1 ) == 'u' ) ||
			 s.charAt( n - 1 ) == 'U' )
		{
			_unsigned = true;
			s = s.substring( 0, n - 1 );
		}
		return s;
	}


	public void le( IntValue val2 )
	{
		if ( _unsigned || val2._unsigned )
		{
			if ( _val >= 0 && val2._val >= 0 )
				_val = ( _val <= val2._val ) ? 1 : 0;
			else if ( _val < 0 && val2._val < 0 )
				_val = ( _val <= val2._val ) ? 1 : 0;
			else if ( _val >= 0 && val2._val < 0 )
				_val = 1;
			else if ( _val < 0 && val2._val >= 0 )
				_val = 0;
		}
		else
			_val = ( _val <= val2._val ) ? 1 : 0;
		_unsigned = false;
	}


	public void logicalNot()
	{_unsigned = false;
		_val = ( _val == 0 ) ? 1 : 0;
	}


	/**
	 * A negative signed count shifts the other way; a count of 64 or more, or an unsigned count
	 * with the top bit set, gives 0.
	 */
	public void lshift( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;

		// Check for negative shift amount.  If given
		// a negative amount, do the shift in the opposite
		// direction by that amount (ie, do 4<<-1 as 4>>1).

		if ( !val2._unsigned && val2._val < 0 )
			rshift( new IntValue( ( - val2._val ) ) );
		else if ( val2._val >= 64 || ( val2._unsigned && val2._val < 0 ) )
			_val = 0;
		else
			_val = _val << (int) val2._val;
	}


	public void lt( IntValue val2 )
	{
		if ( _unsigned || val2._unsigned )
		{
			if ( _val >= 0 && val2._val >= 0 )
				_val = ( _val < val2._val ) ? 1 : 0;
			else if ( _val < 0 && val2._val < 0 )
				_val = ( _val < val2._val ) ? 1 : 0;
			else if ( _val >= 0 && val2._val < 0 )
				_val = 1;
			else if ( _val < 0 && val2._val >= 0 )
				_val = 0;
		}
		else
			_val = ( _val < val2._val ) ? 1 : 0;
		_unsigned = false;
	}


	public void mod( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;
		// as with div, assumption that this test will succeed
		if ( val2._val == 0 )
			throw new ArithmeticException( "Comp.Arith.divisionByZero" );
		_val %= val2._val;
	}


	public void mul( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;

		long before = _val;

		_val *= val2._val;

		// Dividing the product back by the first operand must recover val2: Long.MAX_VALUE * 2
		// wraps to -2, and -2 / MAX is not 2, so it throws. The second test catches three
		// negatives, where two negative operands gave a negative product.
		if ( !_unsigned &&
			 ( ( before != 0 && _val / before != val2._val ) || ( ( _val & before & val2._val ) < 0 ) ) )
			throw new ArithmeticException( "Comp.Arith.signedOverflow" );
	}


	public void ne( IntValue val2 )
	{_unsigned = false;
		_val = ( _val != val2._val ) ? 1 : 0;
	}


	public void or( IntValue val2 )
	{_unsigned = false;
		_val = ( _val == 0 && val2._val == 0 ) ? 0 : 1;
	}


	/**
	 * Unsigned values fill with zeros and signed ones keep the sign; an oversized count on a
	 * signed value shifts by 63, leaving 0 or -1.
	 */
	public void rshift( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;

		// Check for negative shift amount.  If given
		// a negative amount, do the shift in the opposite
		// direction by that amount (ie, do 4>>-1 as 4<<1).


		if ( !val2._unsigned && val2._val < 0 )
			lshift( new IntValue( ( - val2._val ) ) );
		else if ( _unsigned )
		{
			if ( val2._val >= 64 || ( val2._unsigned && val2._val < 0 ) )
				_val = 0;
			else
				_val >>>= val2._val;
		}
		else if ( val2._val >= 64 || ( val2._unsigned && val2._val < 0 ) )
			_val >>= 64 - 1;
		else
			_val >>= val2._val;
	}


	/**
	 * Always fills with zeros, whatever the signedness.
	 */
	public void rshift_pad_zero( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;

		// Check for negative shift amount.  If given
		// a negative amount, do the shift in the opposite
		// direction by that amount (ie, do 4>>-1 as 4<<1).


		if ( !val2._unsigned && val2._val < 0 )
			lshift( new IntValue( ( - val2._val ) ) );
		else if ( val2._val >= 64 || ( val2._unsigned && val2._val < 0 ) )
			_val = 0;
		else
			_val >>>= val2._val;
	}


	/**
	 * Removes at most one trailing l or L; it runs before handleTrailingU so a "UL" suffix is
	 * fully removed.
	 */
	private String stripTrailingL( String s )
	{
		int n = s.length();
		if ( ( n > 1 && s.charAt( n - 1 ) == 'l' ) ||
			 s.charAt( n - 1 ) == 'L' )
			s = s.substring( 0, n - 1 );
		return s;
	}


	public void sub( IntValue val2 )
	{
		_unsigned = _unsigned || val2._unsigned;

		long before = _val;
		_val -= val2._val;

		// detect overflow:  (+ minus - => + output, - minus + => - output, else it's U/Flow)

		if ( !_unsigned &&
			 ( ( before >= 0 && val2._val < 0 && _val < 0 ) || ( before < 0 && val2._val > 0 && _val >= 0 ) ) )
			throw new ArithmeticException( "Comp.Arith.signedOverflow" );
	}


	// unary operations:  all are "destructive":  the target
	// value is changed in situ; you can update (and replace?) a
	// leaf value by:
	//
	//		v1.unaryMinus()	<=>	v1 = -v1
	//		v1.bitNot()		<=> v1 = ~v1

	public void unaryMinus()
	{
		// unaryMinus and bitNot keep the unsigned flag as it is.
		_val = -_val;
	}

	public long _val = 0;

	public boolean _unsigned = false;

	/**
	 * Signed value, used for the reversed-direction shift counts.
	 */
	private IntValue( long v )
	{
		_val = v;
	}


	public IntValue( long v, boolean u )
	{
		_val = v;
		_unsigned = u;
	}

} // class IntValue
