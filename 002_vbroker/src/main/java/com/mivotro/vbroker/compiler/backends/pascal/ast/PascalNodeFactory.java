/*
 * Supplies the Pascal back end's parts to the common node factory. It provides a table of node
 * classes looked up by name, an options object, and a type mapper built from those options.
 * initNodeTable fills the table once and, as a side effect, stores each class in a static field.
 * The static fields stay null until it runs.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.TypeMapper;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

public final class PascalNodeFactory extends NodeFactory
{
	protected static final transient boolean trace = false;

	public PascalNodeFactory(ErrorReporter ER)
	{
		super(ER);
	}

	/**
	 * Returns at once if the table already exists, so repeated calls keep the first table and skip
	 * the class lookups.
	 */
	protected void initNodeTable()
	{
		if (_nodeTable != null)
			return;

		// Each position matches the node kind in its trailing comment; slots 0, 1 and 8 are null,
		// and slot 24 holds the shared enum-name class rather than a Pascal one.
		_nodeTable = new Class[] { 
			//0
			null,					
			null,				
			
			attributeNodeClass		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PAttributeNode"),			//2
			constantNodeClass		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PConstantNode"),			//3
			exceptionNodeClass		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PExceptionNode"),		//4
			interfaceNodeClass		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode"),	 	//5
			moduleNodeClass			  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PModuleNode"),			//6
			operationNodeClass		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.POperationNode"),		//7

			null

			,aliasNodeClass           = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PAliasNode"),			//9
			structNodeClass 	  	  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PStructNode"),			//10
			unionNodeClass			  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PUnionNode"),			//11
			enumNodeClass 			  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PEnumNode"), 			//12
			primitiveNodeClass		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PPrimitiveNode"),		//13
			stringNodeClass 		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PStringNode"),			//14
			sequenceNodeClass 	 	  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PSequenceNode"),			//15
			arrayNodeClass 			  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PArrayNode"),			//16
			repositoryNodeClass		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PRepositoryNode"),		//17
			wStringNodeClass		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PWStringNode"), 			//18
			fixedNodeClass		      = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PFixedNode"),           //19
			valueNodeClass		      = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PValueNode"),		    //20
			valueBoxNodeClass		  = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PValueBoxNode"),		    //21

			valueMemberNodeClass         = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PValueMemberNode"),		//22
			nativeNodeClass         	 = classForName("com.mivotro.vbroker.compiler.backends.pascal.ast.PNativeNode"),		    //23

			enumNameNodeClass            = classForName("com.mivotro.vbroker.compiler.ast.EnumNameNode")//24
		};
	}

	public CommonOptions makeOptions()
	{
		// Constructing this triggers the options class's static setup the first time, including
		// its version check.
		return new PascalBeOptions(_ER);
	}

	public TypeMapper makeTypeMapper(CommonOptions options)
	{
		// The mapper is built from whatever options the caller passes, not necessarily the ones
		// makeOptions returned.
		return new PascalMapper(options);
	}

	/**
	 * These static fields are set only inside initNodeTable, so they are shared by every factory
	 * and are null before it runs.
	 */
	static Class fixedNodeClass;
	static Class arrayNodeClass;
	static Class primitiveNodeClass;
	static Class valueMemberNodeClass;
	static Class enumNameNodeClass;
	static Class operationNodeClass;
	static Class unionNodeClass;
	static Class exceptionNodeClass;
	static Class stringNodeClass;
	static Class nativeNodeClass;
	static Class valueNodeClass;
	static Class repositoryNodeClass;
	static Class aliasNodeClass;
	static Class interfaceNodeClass;
	static Class enumNodeClass;
	static Class attributeNodeClass;
	static Class wStringNodeClass;
	static Class sequenceNodeClass;
	static Class valueBoxNodeClass;
	static Class moduleNodeClass;
	static Class structNodeClass;
	static Class constantNodeClass;

	/**
	 * Loads a class by its full name; every entry in the node table comes through here.
	 */
	static Class classForName(String fully_qualified_className)
	{
		try
		{
			return Class.forName(fully_qualified_className);
		}
		catch (ClassNotFoundException ex)
		{
			// Rethrows as an Error, so a missing class aborts table construction instead of
			// leaving a null slot.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
