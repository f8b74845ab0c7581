/*
 * Describes a Pascal string type. The no-argument finish fills fixed AnsiString names once. The
 * name getters ask the repository's mapper on every call, with the same help types as
 * PPrimitiveNode (0, 9 and 11). Literals are built by PrimitiveNode.asString.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.StringNode;

public final 
class PStringNode extends StringNode
implements PType, PascalBufferMgr
{
    // cache these...
    public transient String pascalName;
    public transient String pascalFullName;
    
    public transient String pascalTypeFullName;
    public transient String pascalDeclaredFullName;
    public transient String pascalReadWritePrefix;
    public transient boolean pascalFinished = false;

    /**
     * The guard means the fixed names are set only once. These cached fields are separate from the
     * mapper results that the getters return.
     */
    public void finish() {
	if (!pascalFinished) {
            pascalTypeFullName = "AnsiString";
	    pascalDeclaredFullName = "AnsiString";
	    pascalReadWritePrefix = "String";
	    pascalFinished = true;
	}
    }
    
    
    
    public String getHelperFullName() {
	return null;
    }
    
    public String getReadWritePrefix() 
    {
	int helpType = 11;
	return _repository._mapper.map(this,helpType, null);
    }
    
    public String getScope() {
	return null;
    }
    
    public String getTkHelperFullName() {
	return null;
    }
    
    public String getTkName()
    {
	int helpType = 9;
	return _repository._mapper.map(this,helpType, null);
    }
    
    public String getTypeFullName() 
    {
	int helpType = 0;
	return _repository._mapper.map(this,helpType, null);
    }
    
    
    public Object getWriteBuffer(int pass, int buffer)
    {
	return null;    
    }
    
    public boolean hasWriteBufferGroup(int pass, int bufGroup)
    {
	return false; 
    }
    
    /**
     * Passing emitBAD true makes chars 11 and 7 take the octal path instead of \v and \a. For
     * example "a\tb" gives 'a'+#9+'b'. The value must be a String, or the cast throws.
     */
    public String toLiteral (Object value) {
	String ascii = (String)value;
	return PrimitiveNode.asString(ascii, true);
    }
    
}
