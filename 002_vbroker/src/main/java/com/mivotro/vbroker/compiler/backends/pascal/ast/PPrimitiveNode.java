/*
 * Turns constant values of a primitive type into Pascal source text and answers the Pascal back
 * end's type-name queries for that type. String and character constants become quoted runs of
 * printable ASCII joined by '+' to #n character codes, such as 'ab'+#10+'cd'. finish caches the
 * mapped type name once. The other name getters ask the repository's mapper again on every call,
 * passing a numeric help type. toLiteral and toPascalLiteral run the same code, case for case,
 * keyed on _pkind.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.PrimitiveNode;

/*
 * The PrimitiveNode contains the base type of all Primitives
 */
public final 
class PPrimitiveNode extends PrimitiveNode implements PType
{
    
    /**
     * Set by finish from the repository mapper with a null second argument; it is null until
     * finish has run.
     */
    public transient String pascalTypeName;

    public
    PPrimitiveNode(int kind) {
        super(kind);
    }

	/**
	 * Wraps the per-character output in one pair of quotes, so control characters must close and
	 * reopen the quote themselves. With emitBAD false, "a\nb" becomes 'a' + "'+#10+'" + 'b' + "'",
	 * which gives 'a'+#10+'b'.
	 */
	public static String asString(String s, boolean emitBAD) {
		return "'" + pascalISOLatin1StringToPrintable(s, emitBAD) + "'";
	}

    /**
     * Writes one special character as a bare #n code, or as '''' for a quote, so it can stand
     * alone between '+' signs. Any character without its own case gets its decimal value, so char
     * 127 gives #127.
     */
    private static void convertChar(StringBuffer out, char c) {
        StringBuffer cs = new StringBuffer();
        switch(c) {
        case '\n':
            out.append("#10");
            break;
        case '\r':
            out.append("#13");
            break;
        case '\'':
            out.append("''''");
            break;
        case '\t':
            out.append("#9");
            break;
        case '\b':
            out.append("#8");
            break;
        case '\f':
            out.append("#12");
            break;
        case '\\':
            out.append("''");
            break;
        default:
            out.append("#" + (int)c);
            break;
        }
    }
    /**
     * Uses the same mapping as convertChar; it is the variant used by the WCHAR and WSTRING cases.
     */
    private static void convertWChar(StringBuffer out, char c) {
        StringBuffer cs = new StringBuffer();
        switch(c) {
        case '\n':
            out.append("#10");
            break;
        case '\r':
            out.append("#13");
            break;
        case '\'':
            out.append("''''");
            break;
        case '\t':
            out.append("#9");
            break;
        case '\b':
            out.append("#8");
            break;
        case '\f':
            out.append("#12");
            break;
        case '\\':
            out.append("''");
            break;
        default:
            out.append("#" + (int)c);
            break;
        }
    }
    /**
     * The phase argument is ignored and the result is always true, so calling it again just maps
     * the name again.
     */
    public boolean finish(int phase) {
        pascalTypeName = _repository._mapper.map(this, null);
        return true;
    }
    /**
     * A primitive reports null for its helper, scope and typecode-helper names; callers must
     * accept null from these three getters.
     */
    public String getHelperFullName() {
	return null;
    }
    
    /**
     * Help type 11 is the code passed to the mapper for the read/write prefix; getTkName uses 9
     * and getTypeFullName uses 0, and none of these results is cached.
     */
    public String getReadWritePrefix() {
        int helpType = 11;
        return _repository._mapper.map(this,helpType, null);
    }

    public String getScope() {
	return null;
    }
    
    public String getTkHelperFullName() {
	return null;
    }
    
    public String getTkName() {
        int helpType = 9;
        return _repository._mapper.map(this,helpType, null);
    }
    
    public String getTypeFullName() {
        int helpType = 0;
        return _repository._mapper.map(this,helpType, null);
    }
    
    /**
     * True for anything below space (32), above tilde (126), or a single quote, since each of
     * these would break a quoted Pascal run. For example 'A' gives false, while tab (9) and é
     * (233) give true.
     */
    private static boolean isSpecialChar(char c) {
        if ((c < ' ') || (c > '~') || (c == '\'')) {
            return true;
        }
        return false;
    }
    /**
     * Same test as isSpecialChar; it is used for the wide character kinds.
     */
    private static boolean isSpecialWChar(char c) {
        if ((c < ' ') || (c > '~') || (c == '\'')) {
            return true;
        }
        return false;
    }

	/**
	 * Returns text that goes inside a string already opened with a quote. Newline, carriage
	 * return, tab, backspace and form feed close the quote, add a #n code and reopen it. A quote
	 * is doubled.
	 */
	public static String pascalISOLatin1CharToPrintable(char ch, boolean emitBAD) {
	char c = ch;
	switch(c) {
	case '\n':
		return "'+#10+'";
	case '\r':
		return "'+#13+'";
	case '\'':
		return "''";
	case '\\':
		return "\\";
	case '"':
		return "\"";
	case '\t':  return "'+#9+'";
	case '\b':  return "'+#8+'";
	case '\f':  return "'+#12+'";
	// with emitBAD set, these fall through to the octal escape
	case 11:if (!emitBAD) return "\\v";
	case 7: if (!emitBAD) return "\\a";
	default:
		if (c < ' ' || c > '~') {
			// Three octal digits built from bits 8-6, 5-3 and 2-0. Char 1 gives \001, and char 200
			// gives 3, 1, 0, which is \310.
			return new StringBuffer().append("\\")
			.append((char)('0' + (c >> 6)))
			.append((char)('0' + ((c >> 3) & 7)))
			.append((char)('0' + (c  & 7)))
			.toString();
		}
	}
	// Printable ASCII other than the cases above passes through unchanged.
	return "" + c;
	}
	
	public static 
	String pascalISOLatin1StringToPrintable(String s, boolean emitBAD)
	{
		// The buffer starts at twice the input length and grows as needed. An empty string gives
		// "", and a null string throws when its length is read.
		int n = s.length();
	    StringBuffer buf = new StringBuffer(n*2);
	    int i;
	    for (i = 0; i < n; ++i) {
	        char c = s.charAt(i);
	        String item = pascalISOLatin1CharToPrintable(c, emitBAD);
	        buf.append(item);
	    }
	    return buf.toString();
	}

    public String toLiteral(Object value)
    {
        // The cases differ by how they quote text. BOOLEAN and OCTET give bare tokens, CHAR and
        // WCHAR give one quoted char or one #n code, and STRING and WSTRING give '+'-joined
        // segments.
        switch (_pkind) {
            case PrimitiveNode.BOOLEAN: 
                // Compares by reference, so only the Boolean.TRUE instance yields True; every
                // other value yields False.
                return (value==Boolean.TRUE)?"True":"False";
            case PrimitiveNode.CHAR: 
                {
                    StringBuffer out = new StringBuffer();
                    char cc = ((Character)value).charValue();
                    // A printable char becomes 'x'. A special one becomes a bare code with no
                    // quotes, for example newline gives #10.
                    if(isSpecialChar(cc)) {
                        convertChar(out, cc);
                    } else {
                        out.append("'" + cc + "'");
                    }
                    return out.toString();
                }
            case PrimitiveNode.OCTET:
                { 
                int i = ((Byte)value).intValue();
                
                // Byte is signed, so negative values are shifted into 0..255. For example -1
                // becomes 255 and -128 becomes 128.
                if(i < 0) i = 256 + i;
                
                return new Integer(i).toString();
                }
            case PrimitiveNode.WCHAR: 
                {
                	StringBuffer out = new StringBuffer();
                	char cc = ((Character)value).charValue();
    		        if(isSpecialWChar(cc)) {
    		            convertWChar(out, cc);
    		        } else {
                    out.append("'" + cc + "'");
                	}
                	return out.toString();
                }
            case PrimitiveNode.WSTRING: 
                {
                	String chars = value.toString();
                	StringBuffer out = new StringBuffer();
                	int n = 0; // segments written so far
    		        int length = chars.length();
    		        // Each run of ordinary chars becomes one quoted segment, and each special char
    		        // becomes its own code segment. Every segment after the first gets a leading
    		        // '+'. For "ab\ncd", i=0 copies 'ab' and sets i=1, i=2 adds +#10, and i=3 adds
    		        // +'cd', giving 'ab'+#10+'cd'. An empty value gives "".
    		        for(int i=0; i<length; i++) {
                            if(n>0) out.append("+");
                            if(isSpecialWChar(chars.charAt(i))) {
                                convertWChar(out, chars.charAt(i));
                            } else {
                                // scoot ahead to next boundary and develop block
                                int j = i;
                                while(j < length && !isSpecialWChar(chars.charAt(j))) j++;
                                out.append("'");
                                // Both branches copy chars i..j-1, because j equals length in the
                                // else branch. Setting i to j-1 lets the loop's i++ land on the
                                // boundary char.
                                if(j < length) {
                                    out.append(chars.substring(i, j));
                                    i = j - 1; // last normal char before boundary
                                } else {
                                    out.append(chars.substring(i));
                                    i = j - 1;
                                }
                                out.append("'");
                            }
                            n++;
                	}
                	return out.toString();
                }

            case PrimitiveNode.STRING:
                {
                	// Same segment building as WSTRING, but it tests with isSpecialChar and writes
                	// codes with convertChar.
                	String chars = value.toString();
                	StringBuffer out = new StringBuffer();
                	int n = 0; // segments written so far
    		        int length = chars.length();
    		        for(int i=0; i<length; i++) {
                            if(n>0) out.append("+");
                            if(isSpecialChar(chars.charAt(i))) {
                                convertChar(out, chars.charAt(i));
                            } else {
                                // scoot ahead to next boundary and develop block
                                int j = i;
                                while(j < length && !isSpecialChar(chars.charAt(j))) j++;
                                out.append("'");
                                if(j < length) {
                                    out.append(chars.substring(i, j));
                                    i = j - 1; // last normal char before boundary
                                } else {
                                    out.append(chars.substring(i));
                                    i = j - 1;
                                }
                                out.append("'");
                            }
                            n++;
                	}
                	return out.toString();
                }
            // Other kinds, such as the numeric ones, use the value's own toString text unchanged.
            default: return value.toString();
        }
    }

    /**
     * Runs the same cases as toLiteral. For example a CHAR newline gives #10, an OCTET of -2 gives
     * 254, and a STRING "it's" gives 'it'+''''+'s'.
     */
    public String toPascalLiteral(Object value)
    {
        switch (_pkind) {
            case PrimitiveNode.BOOLEAN: 
                return (value==Boolean.TRUE)?"True":"False";
            case PrimitiveNode.CHAR: 
                {
                    StringBuffer out = new StringBuffer();
                    char cc = ((Character)value).charValue();
                    if(isSpecialChar(cc)) {
                        convertChar(out, cc);
                    } else {
                        out.append("'" + cc + "'");
                    }
                    return out.toString();
                }
            case PrimitiveNode.OCTET:
                { 
                // Same signed-byte correction as in toLiteral, which gives a value in 0..255.
                int i = ((Byte)value).intValue();
                
                if(i < 0) i = 256 + i;
                
                return new Integer(i).toString();
                }
            case PrimitiveNode.WCHAR: 
                {
                	StringBuffer out = new StringBuffer();
                	char cc = ((Character)value).charValue();
    		        if(isSpecialWChar(cc)) {
    		            convertWChar(out, cc);
    		        } else {
                    out.append("'" + cc + "'");
                	}
                	return out.toString();
                }
            case PrimitiveNode.WSTRING: 
                {
                	String chars = value.toString();
                	StringBuffer out = new StringBuffer();
                	int n = 0; // segments written so far
    		        int length = chars.length();
    		        // Same run-and-code segmenting as in toLiteral. The '+' goes before every
    		        // segment except the first, so there is none at either end.
    		        for(int i=0; i<length; i++) {
                            if(n>0) out.append("+");
                            if(isSpecialWChar(chars.charAt(i))) {
                                convertWChar(out, chars.charAt(i));
                            } else {
                                // scoot ahead to next boundary and develop block
                                int j = i;
                                while(j < length && !isSpecialWChar(chars.charAt(j))) j++;
                                out.append("'");
                                if(j < length) {
                                    out.append(chars.substring(i, j));
                                    i = j - 1; // last normal char before boundary
                                } else {
                                    out.append(chars.substring(i));
                                    i = j - 1;
                                }
                                out.append("'");
                            }
                            n++;
                	}
                	return out.toString();
                }

            case PrimitiveNode.STRING:
                {
                	String chars = value.toString();
                	StringBuffer out = new StringBuffer();
                	int n = 0; // segments written so far
    		        int length = chars.length();
    		        // For STRING, a quote splits the value: "a'b" becomes 'a'+''''+'b'.
    		        for(int i=0; i<length; i++) {
                            if(n>0) out.append("+");
                            if(isSpecialChar(chars.charAt(i))) {
                                convertChar(out, chars.charAt(i));
                            } else {
                                // scoot ahead to next boundary and develop block
                                int j = i;
                                while(j < length && !isSpecialChar(chars.charAt(j))) j++;
                                out.append("'");
                                if(j < length) {
                                    out.append(chars.substring(i, j));
                                    i = j - 1; // last normal char before boundary
                                } else {
                                    out.append(chars.substring(i));
                                    i = j - 1;
                                }
                                out.append("'");
                            }
                            n++;
                	}
                	return out.toString();
                }
            // Any kind without its own case falls back to value.toString().
            default: return value.toString();
        }
    }

}
