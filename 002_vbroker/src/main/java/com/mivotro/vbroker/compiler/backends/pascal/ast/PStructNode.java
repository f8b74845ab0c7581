/*
 * Holds the Pascal code-generation data for a struct type. finish() runs its body once: it maps
 * the package to a Pascal scope, derives the type, helper and stub names, and fills per-member
 * tables, wrapping array and sequence member types in anonymous alias nodes. It then builds a get
 * and a set method descriptor for each member. The PType getters return what finish() stored, so
 * they yield null until it has run. Unit-table requests are forwarded to the enclosing container.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.backends.pascal.PascalAdtBuffers;

import java.util.Vector;

public final class PStructNode
    extends StructNode
    implements PType, PContainerNode, PascalBufferMgr
{
    public transient String      pascalScope;
    public transient String      pascalName;
    public transient String      pascalFullName;
    public transient String      pascalHelperName;
    public transient String      pascalHelperFullName;
    public transient String      pascalStubName;
    public transient String      pascalStubFullName;
    /**
     * Parallel per-member arrays: index i in each array refers to the member at index i of
     * _memberNames, and all are filled by finish().
     */
    public transient String[]    pascalMemberNames;
    public transient String[]    pascalMemberTypeNames;
    public transient PType[]     pascalMemberTypes;
    public transient boolean[]   pascalMembersAreAnonymousAliases;
    public transient String[]    pascalMemberReadWritePrefixes;
    public transient String[]    pascalMemberHelperNames;
    public transient String[]    pascalMemberHelperFullNames;
    public transient String[]    pascalMemberTkNames;
    public transient String[]    pascalMemberTkHelperNames;
    public transient String[]    pascalMemberTkHelperFullNames;
    public transient PAttributeNode[] pascalMembers = null;

    public transient Vector      pascalListOfAnymembers;

    /** write buffer groups */
    public PascalAdtBuffers      componentBuffers = new PascalAdtBuffers(4);

    /** helper writer state for each buffer group */
    public transient boolean[] pascalUnwritten = { true, true, true, true };

    /**
     * Makes finish() idempotent: once set, later calls skip all work and just return true.
     */
    public transient boolean     pascalFinished   = false;

    /**
     * Each unit-table method forwards to the container, so _container must be a PContainerNode or
     * the cast throws ClassCastException.
     */
    public void addMultInheritanceBaseToCFileIfaceUnitsUsedTable(String fullBeNameOfBase) {
	((PContainerNode) _container).addMultInheritanceBaseToCFileIfaceUnitsUsedTable(fullBeNameOfBase);
    }


    public void addToCFileIfaceUnitsUsedTable(String fullBeName) {
	((PContainerNode) _container).addToCFileIfaceUnitsUsedTable(fullBeName);
    }


    public void addToCFileUnitsUsedTables(String fullBeName) {
	((PContainerNode) _container).addToCFileUnitsUsedTables(fullBeName);
    }


    public void addToInterfaceUnitsUsedTables(String fullBeName) {
	((PContainerNode) _container).addToInterfaceUnitsUsedTables(fullBeName);
    }


    /**
     * Builds the name tables first and the attribute descriptors second, because the second loop
     * reads the tables the first loop fills.
     */
    public boolean finish(int generatorFlags) {

	if (!pascalFinished) {
	    
	    // The base class finishes first, and then the Pascal names are derived from _beFullName
	    // and the member vectors.
	    super.finish(generatorFlags);

	    // Registering the scope with the container causes that unit to be listed in the
	    // container's interface uses tables.
	    pascalScope = ( (PascalMapper) _repository._mapper ).mapPackage(_container);
	    ((PContainerNode) _container).addToInterfaceUnitsUsedTables(pascalScope);

	    pascalName          = _beFullName;
	    pascalFullName      = PascalMapper.genIfaceModuleQualifiedName(pascalScope, pascalName);
	    pascalHelperName    = PascalMapper.genHelperName(_beFullName);
	    pascalHelperFullName= PascalMapper.genClientModuleQualifiedName(pascalScope, pascalHelperName);
	    pascalStubName      = PascalMapper.genAdtStubName(_beFullName);
	    pascalStubFullName  = PascalMapper.genClientModuleQualifiedName(pascalScope, pascalStubName);

	    // All tables share the member count; with zero members they are empty and both loops are
	    // skipped.
	    pascalMemberNames       = new String[_memberNames.size()]; 
	    pascalMemberTypeNames   = new String[pascalMemberNames.length];
	    pascalMemberTypes      = new PType[pascalMemberNames.length];
	    pascalMembersAreAnonymousAliases = new boolean[pascalMemberNames.length];
	    pascalMemberHelperNames = new String[pascalMemberNames.length];
	    pascalMemberHelperFullNames= new String[pascalMemberNames.length];
	    pascalMemberTkNames     = new String[pascalMemberNames.length];
	    pascalMemberTkHelperNames=new String[pascalMemberNames.length];
	    pascalMemberTkHelperFullNames=new String[pascalMemberNames.length];
	    pascalMemberReadWritePrefixes=new String[pascalMemberNames.length];

	    // copyInto keeps vector order, so index i lines up with _memberNames; any element that is
	    // not a PType raises ArrayStoreException.
	    _memberTypes.copyInto(pascalMemberTypes);

	    // loop through members to fill tables and set up prefixes:

	    for (int i = 0; i < _memberNames.size(); ++i) {

		pascalMemberNames[i] = _repository._mapper.mapIdentifier((String) _memberNames.elementAt(i));

		// Only array and sequence kinds are wrapped; every other member type is used directly.
		if (pascalMemberTypes[i].kind() == Node.ARRAY || pascalMemberTypes[i].kind() == Node.SEQUENCE) {

		    // sequence and array member types get an anonymous alias node:

		    PAliasNode alias          = new PAliasNode();
		    alias._repository         = _repository;
		    alias._container          = this;
		    alias._name               = _memberNames.elementAt(i).toString();
		    alias._type               = pascalMemberTypes[i];
		    alias._beName             = pascalMemberNames[i];
		    // The alias is named after the struct and member; a struct "Point" with mapped member
		    // "coords" gives "Point_coords".
		    alias._beFullName         = _beFullName + '_' + alias._beName;

		    alias.isAnonymous         = true;
		    // The alias is finished before its names are read below, since the getters read what
		    // finish() sets.
		    alias.finish(0);

		    // Replacing the entry makes the type, helper and prefix lookups below use the alias
		    // rather than the raw array or sequence type.
		    pascalMemberTypes[i]=alias;
		    pascalMembersAreAnonymousAliases[i]=true;

		} else {
		    pascalMembersAreAnonymousAliases[i] = false;
		}

		pascalMemberTypeNames[i]          = pascalMemberTypes[i].getTypeFullName();
		// A member whose type is itself a struct gets a null prefix here, because
		// getReadWritePrefix() returns null.
		pascalMemberReadWritePrefixes[i]  = pascalMemberTypes[i].getReadWritePrefix();
		pascalMemberHelperNames[i]        = pascalMemberTypes[i].getHelperFullName();
		pascalMemberHelperFullNames[i]    = pascalMemberTypes[i].getHelperFullName();
		pascalMemberTkNames[i]            = pascalMemberTypes[i].getTkName();
		// Typecode helper entries reuse the helper names just stored rather than querying the type
		// again.
		pascalMemberTkHelperNames[i]      = pascalMemberHelperNames[i];
		pascalMemberTkHelperFullNames[i]= pascalMemberHelperFullNames[i];

		// causes the uses clause to be emitted as required:

		((PContainerNode) _container).addToCFileUnitsUsedTables(pascalMemberTypes[i].getScope());

	    } // for members


	    // One attribute descriptor per member, each writable and exposing a generated getter and
	    // setter.
	    pascalMembers=new PAttributeNode[_memberNames.size()];

	    for (int i = 0; i < _memberNames.size(); ++i) {
		pascalMembers[i]=new PAttributeNode();
		pascalMembers[i]._container = this;
		pascalMembers[i].pascalName = pascalMemberNames[i];
		pascalMembers[i]._readOnly = false;

		// The getter returns a value typed, prefixed and helped exactly like the member's table
		// entries.
		pascalMembers[i]._beGetWireName=PascalMapper.genGetMethodName(pascalMemberNames[i]);
		pascalMembers[i].pascalGetMethod=new PMethod();
		pascalMembers[i].pascalGetMethod.pascalName=pascalMembers[i]._beGetWireName;
		pascalMembers[i].pascalGetMethod.hasReturnValue = true;
		pascalMembers[i].pascalGetMethod.pascalResultTypeName = pascalMemberTypeNames[i];
		pascalMembers[i].pascalGetMethod.pascalReturnReadWritePrefix = pascalMemberReadWritePrefixes[i];
		pascalMembers[i].pascalGetMethod.pascalReturnHelperName = pascalMemberHelperNames[i];
		pascalMembers[i].pascalGetMethod.pascalReturnHelperFullName = pascalMemberHelperFullNames[i];

		// The setter has no result and takes one const parameter named after the member and of the
		// member's type.
		pascalMembers[i]._beSetWireName=PascalMapper.genSetMethodName(pascalMemberNames[i]);
		pascalMembers[i].pascalSetMethod=new PMethod();
		pascalMembers[i].pascalSetMethod.pascalName=pascalMembers[i]._beSetWireName;
		pascalMembers[i].pascalSetMethod.hasReturnValue = false;
		pascalMembers[i].pascalSetMethod.pascalResultTypeName = "void";
		pascalMembers[i].pascalSetMethod.pascalParamNames = new String[] { pascalMembers[i].pascalName };
		pascalMembers[i].pascalSetMethod.pascalParamDirections = new String[] { "const" };
		pascalMembers[i].pascalSetMethod.pascalParamTypeNames = new String[] { pascalMemberTypeNames[i] };
		pascalMembers[i].pascalSetMethod.pascalParamReadWritePrefixes = new String[] { pascalMemberReadWritePrefixes[i] };
		pascalMembers[i].pascalSetMethod.pascalParamReadWritePrefixes = new String[] { pascalMemberReadWritePrefixes[i] };
		pascalMembers[i].pascalSetMethod.pascalParamHelperNames = new String[] { pascalMemberHelperNames[i] };
		pascalMembers[i].pascalSetMethod.pascalParamHelperFullNames = new String[] { pascalMemberHelperFullNames[i] };
	    }

	    // The flag is set only after both loops, so an exception part-way leaves it false and a
	    // later call runs the whole body again.
	    pascalFinished = true;

	} // never finished before

	// The result is true whether or not work was done.
	return true;

    } // finish


    public String getHelperFullName() {
	return pascalHelperFullName;
    }


    public String getReadWritePrefix() {
	return null;
    }


    public String getScope() {
	return pascalScope;
    }


    /**
     * Structs use the same helper for typecodes as for reading and writing.
     */
    public String getTkHelperFullName() {
	return pascalHelperFullName;
    }


    public String getTkName() {
	return null;
    }


    public String getTypeFullName() {
	return pascalFullName;
    }


    public Object getWriteBuffer(int pass, int buffer) {
	return componentBuffers.getBuffer(pass, buffer);
    }


    /**
     * Only bufGroup decides the result; pass is not consulted.
     */
    public boolean hasWriteBufferGroup(int pass, int bufGroup) {
	// A struct node reports only the adt buffer group; every other group id gives false.
	if (bufGroup == PascalAdtBuffers.GROUP_ID) {
	    // only the adt buffer group is written by this node:
	    return true;
	}
	return false;
    }

} // PStructNode
