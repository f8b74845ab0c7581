package com.mivotro.vbroker.compiler.backends.pascal.ast;

/**
 * Interface for buffer manager for every Pascal node.
 */

public interface PascalBufferMgr
{
	final static int NUMBER_OF_PASSES = 4;

	public Object getWriteBuffer(int pass, int buffer);
	
	public boolean hasWriteBufferGroup(int pass, int bufGroup);
}
