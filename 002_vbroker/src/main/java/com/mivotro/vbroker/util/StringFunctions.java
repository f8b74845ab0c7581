package com.mivotro.vbroker.util;

import java.io.File;
import java.util.StringTokenizer;

/**
 *	A suite of static methods for strings and arrays of strings.
 */
public final class StringFunctions {

	/**
	 * Returns true if array contains s.
	 */
	public static boolean ArrayContainsString(String[] array, String s) 
	{
		int i;
		for (i = 0; i < array.length; i++) {
			if (array[i].equals(s))
				return true;
		}
		return false;
	}
	/**
	 * Returns a string that is the concatenation of the elements of array, 
	 *   separators appearing between the elements.
	 */
	public static String ArrayToString(String[] array, String sep) 
	{
		// A single element is returned without any separator.
		if (array == null || array.length == 0)
			return "";
		String s = array[0];
		for (int i = 1; i < array.length; i++)
			s = s + sep + array[i];
		return s;
	}
	/**
	 * Returns the printable representation of the supplied character.
	 * @param octalAscii If true, BEL and VT are output as octal escapes
	 *    instead of \a and \v.
	 */
	public static String ISOLatin1CharToPrintable(char c, boolean octalAscii) 
	{
	    // Quote, apostrophe and backslash lie inside the printable range, so they must be escaped
	    // before the range test passes them through unchanged.
	    switch (c) {
		case '"' : return "\\\"";
		case '\'' : return "\\'";
		case '\\' : return "\\\\";
	    }
	    if (c >= ' ' && c <= '~')
		return "" + c;
	    switch (c) {
		// With octalAscii set, BEL falls through into the VT case without returning, and both then
		// break out to the three-digit octal escape below.
		case '\007' : if (!octalAscii) return "\\a";
		case '\013' : if (!octalAscii) return "\\v";
		    break;
		case '\b'   : return "\\b";
		case '\t'   : return "\\t";
		case '\n'   : return "\\n";
		case '\f'   : return "\\f";
		case '\r'   : return "\\r";
	    }
	    char cc = c;
	    // Three octal digits, high to low, e.g. 0xE9 (233) gives 3, 5, 1 and so "\351".
	    return "\\" + (char)('0' + (cc >> 6))
		+ (char)('0' + ((cc >> 3) & 7))
		+ (char)('0' + (cc & 7));
	}
	public static String ISOLatin1NoInvisibles(String s) 
	{
	    int len = s.length();
	    StringBuffer b = new StringBuffer(len*2);
	    for (int i = 0; i < len; i++) {
		char c = s.charAt(i);
		// Printable ASCII, including quotes and backslash, is copied unescaped here; only other
		// characters are escaped, with BEL and VT always in octal.
		if (c >= ' ' && c < 127) {
		    b.append(c);
		} else {
		    b.append(ISOLatin1CharToPrintable(c, true));
		}
	    }
	    return b.toString();
	}
	/**
	 * Returns the printable representation of the supplied string.
	 * @param octalAscii If true, BEL and VT are output as octal escapes
	 *    instead of \a and \v.
	 */
	public static String ISOLatin1StringToPrintable(String s, boolean octalAscii) 
	{
	    int len = s.length();
	    StringBuffer b = new StringBuffer(len*2);
	    for (int i = 0; i < len; i++) {
		b.append(ISOLatin1CharToPrintable(s.charAt(i), octalAscii));
	    }
	    return b.toString();
	}
	/**
	 * Returns the string with its octal, hex and character escapes
	 *   replaced by the characters they denote.
	 */
	public static String ISOLatin1ToUnicode(String s) 
	{
	    // Input string must be pure ISO Latin 1 data.
	    //   It may not contain UTF data or Unicode escapes.
	    int len = s.length();
	    // With no backslash the same string instance is returned.
	    if (s.indexOf('\\') == -1)
		return s;
	    StringBuffer b = new StringBuffer(len);
	    for (int i = 0; i < len; i++) {
		char c = s.charAt(i);
		if (c == '\\') {
		    // A trailing lone backslash has nothing to escape and is rejected.
		    if (i + 1 == len) bogusEscape(s);
		    c = s.charAt(++i);
		    if (c == 'x' || c == 'X') {
			String hex = "";
			// A hex escape takes every following hex digit, and the byte-only translation rejects
			// values above 0xFF: "\x41" gives 'A', "\x100" throws.
			for (i++; i < len && isHex(c = s.charAt(i)); i++) {
			    hex = hex + c;
			}
			if (hex.length() == 0) bogusEscape(s);
			// The scan stopped on the first non-hex character; step back so the loop increment
			// lands on it.
			i--;
			b.append((char)translateHexLiteral(hex, true));
			// The next iteration puts us past the end of the escape.
		    } else if (c >= '0' && c <= '7') {
			String oct = "" + c;
			// An octal escape takes at most three digits: "\1012" gives 'A' followed by '2'.
			if (i + 1 < len && (c = s.charAt(i + 1)) >= '0'
				&& c <= '7') {
			    i++;
			    oct += c;
			    if (i + 1 < len && (c = s.charAt(i + 1)) >= '0'
				    && c <= '7') {
				i++;
				oct += c;
			    }
			}
			b.append((char)translateOctalLiteral(oct, true));
		    } else {
			try {
			    b.append((char)translateCharacterLiteral(
					 "'\\" + c + "'", false));
			} catch (NumberFormatException e) {
			    bogusEscape(s);
			}
		    }
		} else {
		    // It's an ordinary character.
		    b.append(c);
		}
	    }
	    return b.toString();
	}
	private static void bogusEscape(String s) 
	{
	    // Always throws; the message is a key, not display text.
	    throw new IllegalArgumentException("Util.StringLit.invalidEscape");
	}
	public static boolean isEqual(String[] s, String[] t)
	{
		// Two null arrays compare as unequal.
		if (s == null || t == null || s.length != t.length)
			return false;
		for (int i = 0; i < s.length; i++) {
			if (!s[i].equals(t[i]))
				return false;
		}
		return true;
	}
	/**
	 * Returns true if argument represents a hexadecimal digit.
	 */
	public static boolean isHex(char c) 
	{
	    if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')
		    || (c >= 'a' && c <= 'f'))
		return true;
	    return false;
	}
	/**
	 * Prepares a filename for use in string literal.
	 *   Quotes in the name are escaped as by <code>stringize</code>.
	 *   On systems whose <code>File.separator</code> is a backslash,
	 *   the backslashes are left as they are.
	 */
	public static String prepFilename(String filename) 
	{
	    if (File.separatorChar == '\\') {
		// Put a DEL in place of the backslashes so they won't get doubled.
		filename = filename.replace('\\', (char)127);
		filename = stringize(filename, true, false);
		return filename.replace((char)127, '\\');
	    }
	    return stringize(filename, true, false);
	}
	/**
	 * Returns the tokens of <code>s</code>, split at any of the characters
	 *   in <code>oldString</code>, joined with <code>newString</code>.
	 */
	public static String replaceString(String s, String oldString,
					   String newString) 
	{
	    // oldString is a set of delimiter characters, not a substring; runs of delimiters
	    // collapse, e.g. ("a,,b", ",", "-") gives "a-b", and input with no tokens gives "".
	    return ArrayToString(StringFunctions.toStringArray(s, oldString),
				newString);
	}
	/**
	 * Inserts escapes to make a string a valid string literal.
	 *   Inserts backslashes before double quotes and, inside quoted
	 *   sections, before backslashes.
	 * @param s              The string to stringize.
	 * @param alreadyInQuotes  If true, treats the whole input as the
	 *                       contents of a double-quoted literal.
	 * @param returnInQuotes If true, quotes return value as if it were
	 *                       a string literal.
	 */
	public static String stringize(String s, 
				       boolean alreadyInQuotes,
				       boolean returnInQuotes) 
	{
	    // Wrapping makes the whole input one double-quoted section; the added quotes come out
	    // escaped and are stripped two characters from each end below.
	    if (alreadyInQuotes)
		s = '"' + s + '"';
	    char quote;
	    for (int i = 0; i < s.length(); i++) {
		char c = s.charAt(i);
		if (c != '"' && c != '\'')
		    continue;
		quote = c;
		if (quote == '"') {
		    // Skip the inserted backslash and the opening quote.
		    s = s.substring(0, i) + '\\' + s.substring(i);
		    i += 2;
		} else {
		    i++;
		}
		for (; i < s.length(); i++) {   // Skip to quote repeatedly.
		    c = s.charAt(i);
		    // Inside a quoted section a backslash is doubled, and a quote right after it is
		    // escaped too, so \" becomes \\\".
		    if (c == '\\') { // escape next 2 chars
			s = s.substring(0, i) + '\\' + s.substring(i);
			i += 2;
			// Skip these chars in case one is a quote.
			if (i < s.length() && s.charAt(i) == quote) {
			    s = s.substring(0, i) + '\\' + s.substring(i);
			    i += 2;
			}
			// Undo one step so the loop increment lands just past what was consumed.
			i--; // The next iteration will skip past the quote.
		    } else if (c == quote) {
			// A closing double quote is escaped; a closing single quote is left as is.
			if (quote == '"') {
			    s = s.substring(0, i) + '\\' + s.substring(i);
			    i++;
			}
			break;
		    }
		}
	    }
	    if (alreadyInQuotes)
		s = s.substring(2, s.length() - 2);
	    if (returnInQuotes)
		s = '"' + s + '"';
	    return s;
	}
	/**
	 * Returns the integer value of a single hex digit.
	 */
	public static int toInt(char c) 
	{
	    if (c >= '0' && c <= '9')
		return c - '0';
	    if (c >= 'A' && c <= 'F')
		return c - 'A' + 10;
	    if (c >= 'a' && c <= 'f')
		return c - 'a' + 10;
	    // Non-hex characters give -1.
	    return -1;
	}
	/**
	 * Returns a <code>String</code> array representation of the
	 *   <code>String s</code> delimited according to the delimiters.
	 * @return <code>null</code> if <code>s</code> is <code>null</code>
	 *   or has no tokens.
	 */
	public static String[] toStringArray(String s, String delim) 
	{
	    // No tokens gives null, not an empty array.
	    String[] retval = null;
	    if (s != null) {
		StringTokenizer st = new StringTokenizer(s, delim);
		int n = st.countTokens();
		if (n != 0) {
		    retval = new String[n];
		    for (int i = 0; i < n; i++)
			retval[i] = st.nextToken();
		}
	    }
	    return retval;
	}
	/**
	 * Return the Unicode code point that results from translating a char literal.
	 */
	public static long translateCharacterLiteral(String lit, boolean strict) 
	        throws NumberFormatException 
	{
	    // The first and last characters of lit are dropped as quotes without checking them.
	    String sub = lit.substring(1, lit.length() - 1); // Remove single quotes.
	    if (sub.length() == 1 && sub.charAt(0) != '\\')
		return sub.charAt(0);
	    if (sub.charAt(0) != '\\')
		throw new NumberFormatException("Util.CharLit.malformed");
	    sub = sub.substring(1); // Strip off backslash.
	    int len = sub.length();
	    if (len == 0)
		throw new NumberFormatException("Util.CharLit.malformed");
	    char cc = sub.charAt(0);
	    if (len == 1) {
		// Single-character escapes map to their C values, e.g. 'n' to 10, '?' to 63.
		switch (cc) {
		    case 'b':  return 8L;
		    case 't':  return 9L;
		    case 'n':  return '\n';
		    case 'f':  return 12L;
		    case 'r':  return '\r';
		    case '"':  return 34L;
		    case '\'': return 39L;
		    case '\\': return 92L;
		    case '?':  return 63L;
		    case '0': case '1': case '2': case '3':
		    case '4': case '5': case '6': case '7':
		    // -------- Single-digit octal escapes (e.g., '\1')
			return cc - '0';
		    case 'a':  return 7L;
		    case 'v':  return 11L;
		    default:
			throw new NumberFormatException(
				    "Util.CharLit.unrecognizedEscape");
		}
	    } else if (cc == 'x' || cc == 'X') {
		// ---------------------------- Hex escapes (e.g., '\x22')
		if (len == 1)
		    throw new NumberFormatException("Util.HexLit.malformed");
		for (int i = 1; i < len; i++) {
		    if (!isHex(sub.charAt(i)))
			throw new NumberFormatException("Util.HexLit.malformed");
		}
		// Hex escapes are limited to one byte: '\x41' gives 65, '\x100' throws.
		return translateHexLiteral(sub.substring(1), true);
	    } else if (cc >= '0' && cc <= '7') {
		// ------------------- multi-digit octal escapes (e.g., '\241')
		// Translate up to 3 digits to code point less than 256.
		for (int i = 0; i < len; i++) {
		    if (sub.charAt(i) < '0' || sub.charAt(i) > '7')
			throw new NumberFormatException("Util.OctalLit.malformed");
		}
		// '\101' gives 65; '\400' throws overflow and a fourth digit throws malformed.
		return translateOctalLiteral(sub, true);
	    } else if (strict && cc == 'u') {
		// ------------------- Unicode escapes (e.g., '\u2001')
		int i = 1;
		for (; (cc = sub.charAt(i)) == 'u'; i++);
		if (len - i != 4)
		    throw new NumberFormatException(
				"Util.CharLit.malformedUnicode");
		long oct = 0;
		for (; i < len; i++) {
		    cc = sub.charAt(i);
		    if (!isHex(cc))
			throw new NumberFormatException(
				"Util.CharLit.malformedUnicode");
		    oct = (oct << 4) + toInt(cc);
		}
		return oct;
	    }
	    throw new NumberFormatException(
		"Util.CharLit.unrecognizedEscape");
	}
	/**
	 * Converts a <code>String</code>, presumed to be a hexadecimal literal,
	 *   to a <code>long</code>.
	 * @param byteOnly If true, values above 0xFF are rejected.
	 *   Otherwise, only overflow of the <code>long</code> is checked.
	 */
	public static long translateHexLiteral(String hex, boolean byteOnly) 
	        throws NumberFormatException 
	{
	    long retval = 0;
	    int numDigits = hex.length();
	    for (int i = 0; i < numDigits; i++) {
		char cc = hex.charAt(i);
		long code; // Code point represented by one digit.
		if (cc >= '0' && cc <= '9')
		    code = cc - '0';
		else if (cc >= 'a' && cc <= 'f')
		    code = (cc - 'a') + 10;
		else
		    code = (cc - 'A') + 10;
		// With byteOnly, "FF" gives 255 but "100" throws; without it, 16 digits fill all 64 bits,
		// so "FFFFFFFFFFFFFFFF" gives -1.
		long temp = retval * 16 + code;
		if (byteOnly) {
		    if (temp > 0xFF)
			throw new NumberFormatException(
				     "Util.HexLit.overflow");
		} else if ((retval >>> 60) != 0) {
		    throw new NumberFormatException(
				 "Util.HexLit.overflow");
		}
		retval = temp;
	    }
	    return retval;
	}
	/**
	 * Return the Unicode code point that results from translating
	 *   an octal escape sequence.
	 * @param byteOnly If true, mimic character lit behavior by
	 *    accepting at most 3 digits with a value up to 0xFF.
	 *    If false, allow an arbitrary number of digits.
	 */
	public static long translateOctalLiteral(String oct, boolean byteOnly) 
	        throws NumberFormatException 
	{
	    long retval = (long)oct.charAt(0) - '0'; // No overflow check needed.
	    int len = oct.length();
	    for (int i = 1; i < len; i++) {
		long temp = retval * 8 + oct.charAt(i) - '0';
		// The value is checked on the third digit, so one or two digits (at most 63) never reach
		// this; "377" gives 255, "400" throws.
		if (byteOnly && i == 2) {
		    if (temp > 0xFF)
			throw new NumberFormatException(
				     "Util.OctalLit.overflow");
		    if (i < len - 1)
			throw new NumberFormatException(
				     "Util.OctalLit.malformed");
		    return temp;
		} else if (!byteOnly && (retval >>> 61) != 0) {
		    throw new NumberFormatException(
				 "Util.OctalLit.overflow");
		}
		retval = temp;
	    }
	    return retval;
	}
	/**
	 * Translates a wide char literal into a 64 bit long literal.
	 */
	public static long translateWideCharacterLiteral(String lit, boolean strict) 
	        throws NumberFormatException 
	{
	    // The first and last characters of lit are stripped as quotes; at most seven char literals
	    // are read from what remains.
	    String innards = lit.substring(1, lit.length() - 1);
	    int w = innards.length();
	    long retval = 0;
	    int i;
	    for (i = 0; i < 7 && w > 0; i++) {
		int len = 0; // Number of ASCII bytes making up char lit.
		byte octet = 0;
		for (int j = 1; j <= w; j++) {
		    try {
			octet = (byte)translateCharacterLiteral(
					 "'" + innards.substring(0, j) + "'",
					  strict);
			len = j;
		    } catch (NumberFormatException e) {
			if (len > 0)
			    break;
		    }
		}
		if (len > 0) {
		    retval |= (long)(octet << (i * 8));
		    innards = innards.substring(len);
		    w = innards.length();
		}
	    }
	    // Fails when nothing was read or characters remain.
	    if (i == 0 || w > 0)
		throw new NumberFormatException(
			    "Util.WideCharLit.malformed");
	    return retval;
	}
	/**
	 * Returns the printable representation of the supplied wide character: ISO Latin-1 characters
	 * as ISOLatin1CharToPrintable gives them, any other character as a Java Unicode escape.
	 */
	public static String UnicodeCharToPrintable(char c, boolean octalAscii)
	{
	    if (c <= 0xFF)
		return ISOLatin1CharToPrintable(c, octalAscii);
	    String hex = Integer.toHexString(c);
	    return "\\u" + "0000".substring(hex.length()) + hex;
	}
}
