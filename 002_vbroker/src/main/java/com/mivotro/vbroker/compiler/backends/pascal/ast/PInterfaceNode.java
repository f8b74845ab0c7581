/*
 * Builds the Pascal-side names for an IDL interface and sorts its bases and inherited methods into
 * the groups the generator needs. The add methods pass each request up to the enclosing container.
 * finish runs once: it sets the scope and the names of the helper, stub, skeleton and
 * implementation, then calls getBaseInfo. getBaseInfo finishes every explicit base first, so their
 * scopes and base lists are ready before they are read. The PType accessors then expose the
 * computed names to nodes that use this interface as a member or parameter type.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.PascalInterfaceBuffers;

import java.util.Hashtable;
import java.util.Vector;

final public class PInterfaceNode extends InterfaceNode
	implements PType, PContainerNode, PascalBufferMgr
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

    String getStubFullName()
    {
	return pascalStubFullName;
    }
    public boolean finish(int finishFlag)
    {
	if (pascalFinished)
	    return true;

            // Base finish must run first, since _beName, _beFullName, _bases, _allBases and
            // _beMethods are read below.
            super.finish(finishFlag);
            
	    pascalScope
		= ((PascalMapper)_repository._mapper).
		mapPackage(_container);

	    ((PContainerNode)_container).addToInterfaceUnitsUsedTables( pascalScope);

            pascalName = _beName;
            // The full name is qualified with the interface-module form. The helper and stub use
            // the client-module form, the skeleton the server-module form and the implementation
            // the impl-module form.
            pascalFullName = PascalMapper.genIfaceModuleQualifiedName(pascalScope, _beFullName);

	    pascalHelperName = PascalMapper.genHelperName(pascalName);
	    pascalHelperFullName = PascalMapper.genClientModuleQualifiedName(pascalScope, pascalHelperName);
    
	    pascalStubName = PascalMapper.genStubName(pascalName);
	    pascalStubFullName = PascalMapper.genClientModuleQualifiedName(pascalScope, pascalStubName);
	    
	    pascalSkeletonName = PascalMapper.genSkeletonName(pascalName);
	    pascalSkeletonFullName = PascalMapper.genServerModuleQualifiedName(pascalScope, pascalSkeletonName);	

            pascalImplName = PascalMapper.genImplName(pascalName);
            pascalImplFullName = PascalMapper.genImplModuleQualifiedName(pascalScope, pascalImplName);
	    
	    // Must run before the loop below, which reads pascalBases and each base's pascalScope set
	    // by that base's own finish.
	    getBaseInfo();

	    int baseCount = pascalBases.length;
	    // Only the first explicit base goes to the multiple-inheritance table, while every base's
	    // scope goes to the units-used tables. With no bases, neither table changes.
	    if (baseCount > 0) {
		((PContainerNode)_container).addMultInheritanceBaseToCFileIfaceUnitsUsedTable(pascalBases[0].pascalScope);
		for (int j = 0; j < baseCount; j++) {
		    ((PContainerNode)_container).addToCFileUnitsUsedTables(pascalBases[j].pascalScope); 
		}
	    }

	    pascalFinished = true;
	return true;
	}
    
    public  Object getWriteBuffer(int pass, int buffer)
    {
	return componentBuffers.getBuffer(pass, buffer);
    }
    
    /**
     * Only the interface buffer group is reported, whatever the pass.
     */
    public boolean hasWriteBufferGroup(int pass, int bufGroup)
    {
	switch(bufGroup) {
	case PascalInterfaceBuffers.GROUP_ID:
	    return true;
	default:
	    return false;
	}
    }
    
    /**
     * Requires _bases and _allBases to hold PInterfaceNode elements, or copyInto throws
     * ArrayStoreException.
     */
    private void getBaseInfo()
    {
	pascalConcreteBase = null;
	// if we have explicit bases, get them
	pascalBases = new PInterfaceNode[_bases.size()];
	_bases.copyInto(pascalBases);
	for (int i = 0; i < pascalBases.length; i++) {
	    // Finishing each base here fills its pascalScope, pascalAllBases and _beAllMethods before
	    // they are read below. The pascalFinished guard makes repeat calls cheap.
	    pascalBases[i].finish(0);
	}
	
	// now get all bases for real (including ourselves)
	pascalAllBases = new PInterfaceNode[_allBases.size() + 1];
	_allBases.copyInto(pascalAllBases);
	// The interface itself always sits in the last slot, after every base from _allBases.
	pascalAllBases[pascalAllBases.length - 1] = this;
	
	//
	// Now sort the methods of the explicit bases: abstract bases go
	// to the local methods, the first concrete base to the inherited
	// methods and any further concrete base to the secondary methods.
	//
	
	// get all the vectors that we might need
	Vector localMethods = new Vector();
	Vector secondaryMethods = new Vector();
	Vector inheritedMethods = new Vector();
	Vector secondaryBases = new Vector();
	Vector abstractBases = new Vector();
	// Keyed by method node. A method already claimed by an earlier base is skipped for every later
	// one, so each method lands in exactly one group.
	Hashtable methodsSoFar = new Hashtable(100, 0.5f);

	// now the loop to fill 'em up, if there are any, that is
	for (int i = 0; i < pascalBases.length; i++) {
	    // Bases are examined in declaration order. With bases A (abstract), B and C (both
	    // concrete), A's methods become local, B becomes pascalConcreteBase with its methods
	    // inherited, and C goes to secondaryBases with its remaining methods secondary.
	    if (pascalBases[i]._abstract) {
		abstractBases.addElement(pascalBases[i]);
		    for (int j = 0; j < pascalBases[i]._beAllMethods.length; j++) {
			if (!methodsSoFar.containsKey(pascalBases[i]._beAllMethods[j])) {
			    localMethods.addElement(pascalBases[i]._beAllMethods[j]);
			    methodsSoFar.put(pascalBases[i]._beAllMethods[j], pascalBases[i]._beAllMethods[j]);
			}
		    }
	    } else if (pascalConcreteBase == null) {
		pascalConcreteBase = pascalBases[i];
		for (int j = 0; j < pascalBases[i]._beAllMethods.length; j++) {
		    if (!methodsSoFar.containsKey(pascalBases[i]._beAllMethods[j])) {
			inheritedMethods.addElement(pascalBases[i]._beAllMethods[j]);
			methodsSoFar.put(pascalBases[i]._beAllMethods[j], pascalBases[i]._beAllMethods[j]);
		    }
		}
	    } else {
		secondaryBases.addElement(pascalBases[i]);
		for (int j = 0; j < pascalBases[i]._beAllMethods.length; j++) {
		    if (!methodsSoFar.containsKey(pascalBases[i]._beAllMethods[j])) {
			secondaryMethods.addElement(pascalBases[i]._beAllMethods[j]);
			methodsSoFar.put(pascalBases[i]._beAllMethods[j], pascalBases[i]._beAllMethods[j]);
		    }
		} 
	    }
	}
	
	//
	// now create all the secondary datum
	//
	pascalPrimaryBases
	    = pascalConcreteBase == null ? new PInterfaceNode[0] :
	    pascalConcreteBase.pascalAllBases;

	pascalSecondaryBases = new PInterfaceNode[secondaryBases.size()];
	secondaryBases.copyInto(pascalSecondaryBases);
	pascalAbstractBases = new PInterfaceNode[abstractBases.size()];
	abstractBases.copyInto(pascalAbstractBases);
	// Repository ids follow the order of pascalAllBases, so the last id is this interface's own.
	pascalAllIds = new String[pascalAllBases.length];
	
	for (int i = 0; i < pascalAllBases.length; i++)
	    pascalAllIds[i] = pascalAllBases[i]._repId;
	
	// Local methods are those from abstract bases first, followed by the interface's own
	// _beMethods.
	pascalLocalMethods = new ContainedNode[_beMethods.length + localMethods.size()];
	localMethods.copyInto(pascalLocalMethods);
	System.arraycopy(_beMethods, 0, pascalLocalMethods, localMethods.size(), _beMethods.length);

	pascalSecondaryMethods = new ContainedNode[secondaryMethods.size()];
	secondaryMethods.copyInto(pascalSecondaryMethods);
	pascalInheritedMethods = new ContainedNode[inheritedMethods.size()];
	inheritedMethods.copyInto(pascalInheritedMethods);
    }
    public String getHelperFullName()
    {
	return pascalHelperFullName;
    }
    
    public String getReadWritePrefix()
    {
	return null;
    }
    
    public String getScope()
    {
	return pascalScope;
    }
    
    public String getTkHelperFullName()
    {
	return pascalHelperFullName;
    }
    
    /**
     * Returns null for this type, like getReadWritePrefix.
     */
    public String getTkName()
    {
	return null;
    }
    
    public String getTypeFullName()
    {
	return pascalFullName;
    }

//
// STATE INFORMATION
//
// "full" simply means scoped
//
    public transient String pascalScope;
    
    public transient String pascalName;

    public transient String pascalFullName;
    
    public transient String pascalHelperFullName;
    
    public transient String pascalHelperName;


    public transient String	pascalStubFullName;
    public transient String	pascalStubName;
    
    public transient String	pascalStubSuperName;
    
    public transient String pascalImplName;
    public transient String pascalImplFullName;
    
    public transient java.util.Vector	pascalListOfAnymembers;
    
    public transient String pascalSkeletonName;    
    public transient String pascalSkeletonFullName;
    

    public transient PInterfaceNode[]
	pascalBases;
    
    public transient PInterfaceNode[]
	pascalAllBases;
    
    public transient PInterfaceNode
	pascalConcreteBase;
    
    public transient PInterfaceNode[]
	pascalPrimaryBases;
    
    public transient PInterfaceNode[]
	pascalSecondaryBases;
    
    public transient PInterfaceNode[]
	pascalAbstractBases;
    
    public transient String[]	pascalAllIds;
    
    public transient ContainedNode[]
	pascalLocalMethods;
    
    public transient ContainedNode[]
	pascalInheritedMethods;

    public transient ContainedNode[] pascalSecondaryMethods;
    /**
     * Not transient, so it survives serialization while the name fields do not.
     */
    public PascalInterfaceBuffers componentBuffers = new PascalInterfaceBuffers(4);

    public transient boolean pascalUnwritten[] = {
	true, true, true, true
    };
    
    public transient boolean pascalFinished = false;

}
