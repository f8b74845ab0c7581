/*
 * Gives IDL fixed-point types the Pascal type and buffer interfaces with no Pascal output at all.
 * Every accessor returns null, and the buffer check reports no group for any pass, so callers must
 * handle null names for these types.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.FixedNode;

final public class PFixedNode extends FixedNode implements PType, PascalBufferMgr
{

    public  Object getWriteBuffer(int pass, int buffer)
    {
	return null;
    }
    
    public boolean hasWriteBufferGroup(int pass, int bufGroup)
    {
	return false;
    }            


    public String getHelperFullName()
    {
	return null;
    }

    public String getReadWritePrefix()
    {
	return null;
    }

    
    public String getScope()
    {
	return null;
    }

    public String getTkHelperFullName()
    {
	return null;
    }

    public String getTkName()
    {
	return null;
    }

    public String getTypeFullName()
    {
	return null;
    }

}
