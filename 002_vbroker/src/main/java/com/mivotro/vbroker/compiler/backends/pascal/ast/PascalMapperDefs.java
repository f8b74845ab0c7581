package com.mivotro.vbroker.compiler.backends.pascal.ast;

/**
 * Various symbolic constants used by the Pascal mapper.
 * 
 */

public interface PascalMapperDefs
{
	public static final short	DEFAULT		= 0x0000,
			IN				= 0x0001,
			OUT				= 0x0002,
			INOUT			= 0x0003,
			RESULT			= 0x0004,
			MUTATOR			= 0x0005,
			ACCESSOR		= 0x0006,

	STATE			= 0x0008,

	TK_ID			= 0x0009,

	HELPER			= 0x000A,
			RWPREFIX_ID = 0x000B;

}
