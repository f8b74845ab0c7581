/*
 * Builds the Pascal-side names for an IDL exception and records the unit scopes it depends on. The
 * four add methods pass every request up to the enclosing container, so a nested node's scope ends
 * up in the tables of whichever container holds them. finish runs once: it derives the exception's
 * own names, then per-member name and type arrays, then one read-only attribute node with a getter
 * per member. The buffer methods expose the output buffers for the exception group.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.backends.pascal.PascalExceptionBuffers;

final public class PExceptionNode extends ExceptionNode
	implements PContainerNode, PascalBufferMgr
{
    public void addMultInheritanceBaseToCFileIfaceUnitsUsedTable(String base)
    {
	((PContainerNode)_container).addMultInheritanceBaseToCFileIfaceUnitsUsedTable(base);
    }

    public void addToCFileIfaceUnitsUsedTable(String decl)
    {
	((PContainerNode)_container).addToCFileIfaceUnitsUsedTable(decl);
    }   
    
    public void addToCFileUnitsUsedTables(String decl)
    {
	((PContainerNode)_container).addToCFileUnitsUsedTables(decl);
    }
    
    public void addToInterfaceUnitsUsedTables(String decl)
    {
	((PContainerNode)_container).addToInterfaceUnitsUsedTables(decl);
    }
    
    /**
     * Runs at most once, guarded by pascalFinished. The base finish runs first because the names
     * below read _beFullName, _memberNames and _memberTypes.
     */
    public boolean finish(int finishFlag)
    {
	if (pascalFinished)
	    return true;

        super.finish(finishFlag);
        
	// Maps the enclosing container to its Pascal unit scope and registers it as used by the
	// interface section. Every qualified name below is built from this scope.
	pascalScope = ((PascalMapper)_repository._mapper).
	    mapPackage(_container);

	((PContainerNode)_container).addToInterfaceUnitsUsedTables(pascalScope);

	// The class name is "E" plus the backend full name, so _beFullName "Foo" gives "EFoo".
	pascalName = "E" + _beFullName;

	pascalFullName = PascalMapper.genClientModuleQualifiedName(pascalScope,
								   pascalName);
	
	pascalStubName = PascalMapper.genExceptionName(_beFullName);
	pascalStubFullName =  PascalMapper.genClientModuleQualifiedName(pascalScope,
									pascalStubName);

	pascalHelperName = PascalMapper.genHelperName(_beFullName);
	pascalHelperFullName =  PascalMapper.
	    genClientModuleQualifiedName(pascalScope,pascalHelperName);

	// The proxy name is built from the variable-style name of _beFullName, not from it directly.
	pascalProxyName = PascalMapper.genDescName(PascalMapper.
						   genVarName(_beFullName));
        
	pascalProxyFullName = PascalMapper.
	    genClientModuleQualifiedName(pascalScope,pascalProxyName);
        
	pascalFactoryName = PascalMapper.genFactoryName(_beFullName);
	pascalFactoryFullName = PascalMapper.
	    genClientModuleQualifiedName(pascalScope,pascalFactoryName);
	
            // All the member arrays share the length of _memberNames, so index J refers to the
            // same member in each.
            pascalMemberNames
                = new String[_memberNames.size()];
            pascalFieldNames
                = new String[_memberNames.size()];
            pascalMemberTypeNames
                = new String[pascalMemberNames.length];
            pascalMemberTypes
                = new PType[pascalMemberNames.length];
            pascalMemberReadWritePrefixes
                = new String[pascalMemberNames.length];
            pascalMemberHelperNames
                = new String[pascalMemberNames.length];
            pascalMemberHelperFullNames
                = new String[pascalMemberNames.length];

            // Each element of _memberTypes must be a PType, or copyInto throws
            // ArrayStoreException. It must also have no more elements than _memberNames, or the
            // copy goes out of bounds.
            _memberTypes.copyInto(pascalMemberTypes);

            // For each member, derives its identifier, field name, type name, read/write prefix
            // and helper names. It also registers the member type's scope with the container's
            // implementation-side units.
            for (int J = 0; J < pascalMemberNames.length; J++) {
                pascalMemberNames[J]
                    = _repository._mapper.
		    mapIdentifier((String)_memberNames.elementAt(J));
                pascalMemberTypeNames[J]
                    = pascalMemberTypes[J].getTypeFullName();
                pascalMemberReadWritePrefixes[J]
                    = pascalMemberTypes[J].getReadWritePrefix();
                
                pascalFieldNames[J]
		    = PascalMapper.genFieldName( pascalMemberNames[J]);
                pascalMemberHelperNames[J]
                    = pascalMemberTypes[J].getHelperFullName();
                pascalMemberHelperFullNames[J]
                    = pascalMemberTypes[J].getHelperFullName();
                
                ((PContainerNode)_container).addToCFileUnitsUsedTables(
		    pascalMemberTypes[J].getScope()
								       );
            }

	    // now let's mark up all the members
	pascalMembers = new PAttributeNode[_memberNames.size()];

	// Builds one attribute node per member from the arrays filled above. The nodes exist only here
	// and are not taken from the AST.
	for (int J = 0; J < _memberNames.size(); J++) {
	    pascalMembers[J] = new PAttributeNode();
	    // The container is this exception node, not the exception's own container.
	    pascalMembers[J]._container = this; // enclosed members only

                // methods for fields
	    pascalMembers[J]._beGetWireName =
		PascalMapper.genGetMethodName(pascalMemberNames[J]);
	    pascalMembers[J]._beSetWireName =
		PascalMapper.genSetMethodName(pascalMemberNames[J]);

	    pascalMembers[J]._beName
		= pascalMemberNames[J];
	    pascalMembers[J]._beFullName
		= pascalMemberNames[J];
	    // Members are read-only, so only a get method is created and the set wire name is never
	    // attached to a PMethod.
	    pascalMembers[J]._readOnly = true;

	    pascalMembers[J].pascalScope = null;
	    
	    pascalMembers[J].pascalName = pascalMemberNames[J];
	    pascalMembers[J].pascalFullName = pascalMemberNames[J];
	    
	    pascalMembers[J].pascalFieldName = pascalFieldNames[J];
	    
	    // The getter returns the member's type and reads the matching accessor field.
	    pascalMembers[J].pascalGetMethod = new PMethod();
	    
	    pascalMembers[J].pascalGetMethod.pascalName
		= pascalMembers[J]._beGetWireName;

	    pascalMembers[J].pascalGetMethod.pascalFullName
		= pascalMembers[J]._beGetWireName;
	    
	    pascalMembers[J].pascalGetMethod.hasReturnValue = true;
	    
	    pascalMembers[J].pascalGetMethod.pascalResultTypeName
		= pascalMemberTypeNames[J];
	    
	    pascalMembers[J].pascalGetMethod.pascalReturnReadWritePrefix
		=pascalMemberReadWritePrefixes[J];

	    pascalMembers[J].pascalGetMethod.pascalReturnHelperName
		= pascalMemberHelperNames[J];
	    pascalMembers[J].pascalGetMethod.pascalReturnHelperFullName
		= pascalMemberHelperFullNames[J];
	    
	    pascalMembers[J].pascalGetMethod.pascalFieldName
		= pascalFieldNames[J];
	    // Ties the getter back to the owning exception by its Pascal class name, for example
	    // "EFoo".
	    pascalMembers[J].pascalGetMethod.pascalExceptionName
							= pascalName;
	}
	
	// Set only after all fields are filled, so a second call returns early with the same state.
	pascalFinished = true;
	return true;
    }
    
    public  Object getWriteBuffer(int pass, int buffer)
    {
	return componentBuffers.getBuffer(pass, buffer);
    }
    
    /**
     * Only the exception buffer group is reported, whatever the pass.
     */
    public boolean hasWriteBufferGroup(int pass, int bufGroup)
    {
	// Any other group id, including unknown ones, yields false.
	switch(bufGroup) {
	case PascalExceptionBuffers.GROUP_ID:
	    return true;
	default:
	    return false;
	}
    }


//
// STATE INFORMATION
//
    public transient String pascalName;
    
    
    
    public transient String pascalFullName;
    
    
    
    
    
    public transient String	pascalFactoryName;
    public transient String	pascalFactoryFullName;
    
    public transient String pascalProxyName;
    public transient String pascalProxyFullName;    
    
    public transient String[] pascalFieldNames; // accessor fields
    public transient PAttributeNode[]	pascalMembers
	= null;	// our attributes
    
    
    public transient String pascalScope;
    public transient String pascalStubName;
    public transient String pascalStubFullName;
    public transient String pascalHelperName;
    public transient String pascalHelperFullName;
    public transient String[]	pascalMemberNames;
    public transient String[]	pascalMemberTypeNames;
    public transient PType[]	pascalMemberTypes;
    
    public transient String[]
	pascalMemberReadWritePrefixes;
    
    public transient String[]
	pascalMemberHelperNames;
    
    public transient String[]
	pascalMemberHelperFullNames;
    
    /**
     * Not transient, so unlike the name fields it is kept when the node is serialized. The 4 is
     * passed to the buffer constructor.
     */
    public PascalExceptionBuffers componentBuffers = new PascalExceptionBuffers(4);

    /**
     * Four flags, all true at first, matching the 4 given to componentBuffers.
     */
    public transient boolean pascalUnwritten[] = {
	true, true, true, true
    };
    
    public transient boolean pascalFinished = false;


}
