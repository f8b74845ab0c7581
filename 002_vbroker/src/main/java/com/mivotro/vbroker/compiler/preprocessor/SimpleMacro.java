package com.mivotro.vbroker.compiler.preprocessor;

/**	A "definition" without formal parameters.
 */
final class SimpleMacro
	extends Macro
{

	private byte[]	Value;

	SimpleMacro(String name) {
		this(name, null, -1, null);
	}

	SimpleMacro(String name,
		    String file, long line,
		    byte[] value) {

		super(name, file, line);

		Value = value;
	}

	//	##################################################	//
	//	#							#	//
	//	#			 e q u a l s			#	//
	//	#							#	//
	//	##################################################	//

	boolean equals(Macro macro) {
		if (!(macro instanceof SimpleMacro))
		    return false;

		SimpleMacro otherMacro = (SimpleMacro) macro;

		if (Value.length != otherMacro.Value.length)
		    return false;

		int vlen = Value.length;
		for (int i = 0; i < vlen; i += 1) {
		    if (Value[i] != otherMacro.Value[i])
			return false;
		}

		return true;
	}

	//	##################################################	//
	//	#							#	//
	//	#			 i s B u i l t i n		#	//
	//	#							#	//
	//	##################################################	//

	boolean isBuiltin() {
		if (Value == null)	return true;
		else			return false;
	}

	//	##################################################	//
	//	#                               #       //
	//	#                       i s F u n c t i o n a l        #       //
	//	#                               #       //
	//	##################################################	//

	boolean isFunctional() {
		return false;
	}

	//	##################################################	//
	//	#                               #       //
	//	#                               i s S i m p l e         #       //
	//	#                       #       //
	//	##################################################	//

	boolean isSimple() {
		return true;
	}

	//	##################################################	//
	//	#							#	//
	//	#		 s e t V a l u e		#	//
	//	#							#	//
	//	##################################################	//

	boolean setValue(byte[] value) {
		if (isBuiltin())
		{
		    return false;
		}
		else
		{
		    Value = value;
		    return true;
		}
	}

	//	##################################################	//
	//	#							#	//
	//	#			 v a l u e			#	//
	//	#							#	//
	//	##################################################	//

	byte[] value() {
		return Value;
	}

}	// end of 'SimpleMacro'
