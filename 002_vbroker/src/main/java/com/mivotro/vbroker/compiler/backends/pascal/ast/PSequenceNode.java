/*
 * Makes a sequence answer the Pascal type queries with the names of its element type, which finish
 * captures from _type. The guard lets super.finish and the capture run only once. The getters need
 * finish to have run, because pascalType is null before then. A sequence reports no write buffer
 * and no buffer group.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.SequenceNode;

import java.util.Vector;

public final 
class PSequenceNode extends SequenceNode 
implements PType, PascalBufferMgr
{
	public transient PType pascalType;
    public transient boolean pascalFinished = false;

    public boolean finish(int x) {
        if(!pascalFinished) {
            super.finish(x);
            // Casts the element type to PType. Every getter below forwards to it.
            pascalType = (PType)_type; // get contents type
            pascalFinished = true;
        }
        return true;
    }

    public String getHelperFullName() {
        return pascalType.getHelperFullName();
    }
    
    public String getReadWritePrefix() {
        return pascalType.getReadWritePrefix();
    }
    
    public String getScope() {
        return pascalType.getScope();
    }
    
    public String getTkHelperFullName() {
        return pascalType.getTkHelperFullName();
    }
    
    public String getTkName() {
        return pascalType.getTkName();
    }
    
    public String getTypeFullName() {
        return pascalType.getTypeFullName();
    }


    public transient Vector pascalListOfAnyMembers;

    public Object getWriteBuffer(int pass, int buffer)
    {
	return null;    
    }
    
    public boolean hasWriteBufferGroup(int pass, int bufGroup)
    {
	return false; 
    }
}
