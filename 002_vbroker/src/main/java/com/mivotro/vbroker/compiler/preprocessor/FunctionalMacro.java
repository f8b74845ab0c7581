package com.mivotro.vbroker.compiler.preprocessor;

import com.mivotro.vbroker.util.StringFunctions;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**	A "definition" containing formal parameters.
 */
final class FunctionalMacro
	extends Macro
{

    private static final boolean	Trace			= false;

    private		boolean		Builtin;
    private		int		NumArgs;
    private		int		poundCount;		// see processPound() for details
    private		Vector		ReplacementParts	= new Vector();

    // caching StringBuffer
    private		StringBuffer	Strbuf			= new StringBuffer(128);

	FunctionalMacro(String name,
			String file, long line,
			int numArgs,
			boolean builtin)
	{
	// FIXME: should do a thorough sanity check on "name"
		super(name, file, line);

		Builtin = builtin;
		NumArgs = numArgs;

		if (!Builtin) concatLiteral(" ");

		// always push an extra blank onto the beginning of the
		// replacement list. see also finishDefinition().
	}

	//	##################################################	//
	//	#							#	//
	//	#		 a d d F o r m a l			#	//
	//	#							#	//
	//	##################################################	//

	void addFormal(int pos) {
		// parameter 'pos' is zero-based.
		pos += 1;

		if (poundCount < 2)
		    concatLiteral(" ");

		if (poundCount == 1 || poundCount == 3)
		    ReplacementParts.addElement(new Integer(- pos));	// argument to be stringized
		else
		    ReplacementParts.addElement(new Integer(pos));	// normal argument

		if (poundCount < 2)
		    concatLiteral(" ");

		poundCount = 0;
	}

	//	##################################################	//
	//	#							#	//
	//	#		addLiteralString			#	//
	//	#							#	//
	//	##################################################	//

	String addLiteralString(String string) {
		String errID = null;

		if (poundCount == 1 || poundCount == 3) {
		    errID = "MacroDef.cantStringizeNonArgToken";
		}

		concatLiteral(string);

		poundCount = 0;

		return errID;
	}

	//	##################################################	//
	//	#							#	//
	//	#	 c o e r c e N u m b e r O f A c t u a l s T o	#	//
	//	#							#	//
	//	##################################################	//

	// FIXME: use of this function must be clearly specified
	// in the reference manual.

	// FIXME: it must be settled on whether this (sloppy) behaviour holds
	// even when __STDC__ is #defined.

	private void coerceNumberOfActualsTo(Vector actuals) {
		if (actuals.size() != NumArgs) {
		    int numberOfBlanksToAppend = NumArgs - actuals.size();

		    actuals.setSize(NumArgs);

		    // fill the newly added slots, starting at the old size
		    for (int i = NumArgs - numberOfBlanksToAppend; i >= 0 && i < NumArgs; i += 1) {
			actuals.setElementAt("", i);
		    }
		}
	}

	//	##################################################	//
	//	#							#	//
	//	#		 c o n c a t L i t e r a l		#	//
	//	#							#	//
	//	##################################################	//

	private void concatLiteral(String newString) {
	// FIXME: could maintain some cache to yield a performance improvement.

		if (newString.equals("")) {
		    return;
		}

		if (ReplacementParts.size() == 0) {
		    ReplacementParts.addElement(newString);
		    return;
		}

		Object last = ReplacementParts.lastElement();

		if (last instanceof String) {
		    String oldString = (String) last;

		    ReplacementParts.setElementAt((oldString + newString),
						  ReplacementParts.size() - 1);
		}
		else {
		    ReplacementParts.addElement(newString);
		}

	}

	//	##################################################	//
	//	#							#	//
	//	#			 e q u a l s			#	//
	//	#							#	//
	//	##################################################	//

	boolean equals(Macro macro) {
		if (!(macro instanceof FunctionalMacro))
		    return false;

		FunctionalMacro otherMacro = (FunctionalMacro) macro;

		if (ReplacementParts.size() != otherMacro.ReplacementParts.size())
		    return false;

		for (int i = 0; i < ReplacementParts.size(); i += 1) {
		    if (!(ReplacementParts.elementAt(i)).equals(otherMacro.ReplacementParts.elementAt(i)))
			return false;
		}

		return true;
	}

	//	##################################################	//
	//	#							#	//
	//	#		 f i n i s h D e f i n i t i o n	#	//
	//	#							#	//
	//	##################################################	//

	// on completion of text of the body, add an extra blank
	// at the end of the replacement list.

	String finishDefinition() {
		String errID = null;

		if (poundCount > 0)
		    errID = "MacroDef.poundsAtEnd";

		concatLiteral(" ");

		return errID;
	}

	//	##################################################	//
	//	#							#	//
	//	#			 i s B u i l t i n		#	//
	//	#							#	//
	//	##################################################	//

	boolean isBuiltin() {
		return Builtin;
	}

	//	##################################################	//
	//	#							#	//
	//	#			 i s F u n c t i o n a l		#	//
	//	#							#	//
	//	##################################################	//

	boolean isFunctional() {
		return true;
	}

	//	##################################################	//
	//	#							#	//
	//	#			 i s S i m p l e		#	//
	//	#							#	//
	//	##################################################	//

	boolean isSimple() {
		return false;
	}

	//	##################################################	//
	//	#							#	//
	//	#		 n u m A r g s				#	//
	//	#							#	//
	//	##################################################	//

	int numArgs() {
		return NumArgs;
	}

	//	##################################################	//
	//	#							#	//
	//	#			 p r o c e s s P o u n d	#	//
	//	#							#	//
	//	##################################################	//

	String processPound() {
	// Valid numbers of pounds that may appear token-adjacent (without intervening whitespace)
	// within a macro body:
	//
	//	0	pound is a token operator.
	//	1	for the next (macro formal) token, the (quoted) text string value
	//		is requested.
	//	2	ANSI concatenation operator.
	//	3	only valid in the case where the next text string is a macro
	//		formal; refers to the (quoted) text string value of the enclosed
	//		(sub) macro actual.

        String errID = null;

        if (++poundCount > 3) {
            errID = "MacroDef.tooManyPounds";
            poundCount = 0;
	}

        // catch first argument token being "##".
        if (poundCount == 2) {
            if (	ReplacementParts.size() == 1
		 &&	ReplacementParts.elementAt(0) instanceof String
		 &&	((String) ReplacementParts.elementAt(0)).equals(" ")) {

                errID = "MacroDef.concatAtStart";
                poundCount = 0;
            }
            // eliminate 'trivial blank'.
            else if (ReplacementParts.size() >= 3) {
                int	size	= ReplacementParts.size();

                if (ReplacementParts.elementAt(size - 2) instanceof Integer && " ".equals(ReplacementParts.elementAt(size - 1))) {
                    ReplacementParts.removeElementAt(size - 1);
                }
            }
        }

        return errID;
	}

	//	##################################################	//
	//	#							#	//
	//	#			 v a l u e			#	//
	//	#							#	//
	//	##################################################	//

	byte[] value(Vector actuals) {
		if (Builtin) {
		// builtin macros are not expanded here.
		return null;
		}

		coerceNumberOfActualsTo(actuals);

		Strbuf.setLength(0);

		for (int i = 0; i < ReplacementParts.size(); i += 1) {
		    Object part = ReplacementParts.elementAt(i);
		    if (part instanceof String) {
			Strbuf.append(part);
		    }
		    else {
			int argNum = ((Integer) part).intValue();
			if (argNum >= 0) {
			    Strbuf.append((String) actuals.elementAt(argNum - 1));
			}
			// a negative number marks an argument to be stringized.
			else {
			    String actual = (String) actuals.elementAt(-argNum - 1);

			    Strbuf.append(StringFunctions.stringize(actual, false, true));
			}
		    }

		}

        	byte[]	bytes		= null;
        	String	string		= Strbuf.toString();

        	try
			{
        		bytes = string.getBytes("8859_1");
        	}
		catch (UnsupportedEncodingException exception)
			{
        	}

        	return bytes;
	}

}	// end of 'FunctionalMacro'
