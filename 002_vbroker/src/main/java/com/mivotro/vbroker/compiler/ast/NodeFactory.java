/*
 * Builds AST nodes by kind through reflection, using a table whose index is the Node kind constant
 * and whose entries are the node classes. The constructor fills the table, then creates the single
 * RepositoryNode from the table's repository entry, handing it this factory, the error reporter,
 * and a type mapper and options made by the subclass's abstract methods. After that, create()
 * instantiates a node for a kind and registers it with that repository, while getPrimitive()
 * builds primitive nodes through a constructor taking an int.
 */
package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class NodeFactory {
	///////////////////////////////////////////////
	public RepositoryNode _repository;
	/**
	 * Receives the internal-error reports when reflection fails; it is also handed to the
	 * repository's constructor.
	 */
	protected ErrorReporter _ER;
	/////////////////////////////////////////////////
	private		Constructor		primitiveConstructor;
	/////////////////////////////////////////////////
	/**
	*  Maps each node kind to the class that implements it.
	*/
	protected Class [] 		_nodeTable;
	//////////////////////////////////////////////////
	// Node classes, loaded on first use
	//////////////////////////////////////////////////
	static Class	structNodeClass;
	static Class	enumNodeClass;
	static Class	unionNodeClass;
	static Class	operationNodeClass;
	static Class	moduleNodeClass;
	static Class 	fixedNodeClass;
	static Class 	wStringNodeClass;
	static Class 	repositoryNodeClass;
	static Class 	primitiveNodeClass;
	static Class 	enumNameNodeClass;
	static Class	valueMemberNodeClass;
	static Class	aliasNodeClass;
	static Class	interfaceNodeClass;
	static Class	constantNodeClass;
	static Class	valueBoxNodeClass;
	static Class	nativeNodeClass;
	static Class	stringNodeClass;
	static Class exceptionNodeClass;
	static Class attributeNodeClass;
	static Class arrayNodeClass;
	static Class sequenceNodeClass;
	static Class valueNodeClass;
	//////////////////////////////////////////////////
	protected NodeFactory (ErrorReporter ER) {
		// _ER is set and the table filled before bootstrap, because bootstrap reads
		// _nodeTable[Node.REPOSITORY] and reports its failure through _ER.
		_ER = ER;
		initNodeTable ();
		bootstrap ();
	}
	///////////////////////////////////////////////
	public abstract CommonOptions makeOptions	();
	/**
	 * Both run from bootstrap inside this constructor, options first so the mapper is built from
	 * them; a subclass's own field initialisers have not run yet at that point.
	 */
	public abstract TypeMapper    makeTypeMapper (CommonOptions options);
	
	///////////////////////////////////////////////
	private void	bootstrap () {
		// Create the repository node
		try {
			// The constructor at index 0 of getConstructors() is used, so it must accept
			// (NodeFactory, ErrorReporter, TypeMapper, CommonOptions) in that order.
			Constructor [] C =
				_nodeTable [Node.REPOSITORY].getConstructors ();
			CommonOptions options = makeOptions ();

			_repository = (RepositoryNode)		C [0].newInstance (
				new Object [] {this, _ER, makeTypeMapper (options), options});
			// Clearing the entry makes any later create(Node.REPOSITORY) report an internal error
			// and return null; the static repositoryNodeClass still holds the class for other
			// factories.
			_nodeTable [Node.REPOSITORY] = null;
		}
		catch (ClassCastException e) {}
		catch (InstantiationException e) {}
		catch (IllegalAccessException e) {}
		catch (InvocationTargetException e) {}
		finally {
			// The caught reflection exceptions are swallowed and leave _repository null, so the
			// failure is reported here.
			if (_repository == null)
				_ER.internalError ("NodeFactory.bootstrap(): unable to instantiate and initialize Repository");
		}
	}
	//////////////////////////////////////////////////
	public Node create (int kind) {
		Node node = null;
		// kind indexes the table directly: NONE, ALL, index 8 and, after bootstrap, REPOSITORY
		// hold null, and a kind above 24 throws ArrayIndexOutOfBoundsException.
		if (_nodeTable [kind] != null) {
			try {
				// Needs an accessible no-argument constructor in the node class.
				node = (Node) _nodeTable [kind].newInstance ();
			} 
			catch (ClassCastException e) {}
			catch (IllegalAccessException e) {}
			catch (InstantiationException e) {}
		}
		// Each node made here is registered with the repository; a failed creation is reported and
		// null is returned.
		if (node == null)
			_ER.internalError ("NodeFactory.create: unable to create node of type " + Node.typeName (kind));
		else
			_repository.addNode (node);
		///////////////////////////////////////////////
		return node;
	}
	//////////////////////////////////////////////////
	PrimitiveNode getPrimitive (int kind) {
		PrimitiveNode result = null;
		///////////////////////
		try {
			// The int constructor is looked up once per factory and reused.
			if (primitiveConstructor == null)
				primitiveConstructor = _nodeTable [Node.PRIMITIVE].getConstructor (new Class [] {int.class});
			// Unlike create(), the new node is not passed to _repository.addNode.
			result = (PrimitiveNode) primitiveConstructor.newInstance (new Object [] {new Integer (kind)});
		} 
		catch (ClassCastException e) {}
		catch (NoSuchMethodException e) {}
		catch (InstantiationException e) {}
		catch (IllegalAccessException e) {}
		catch (InvocationTargetException e) {}
		finally {
			if (result == null)
				_ER.internalError ("invalid PrimitiveNode in AST specialization");
		}
		////////////////////////////////////////
		return result;
	}
	//////////////////////////////////////////////////
	protected void initNodeTable () {
		if (_nodeTable == null) {
		// Positions match the Node kind constants: 2 ATTRIBUTE to 7 OPERATION, 9 ALIAS to 23
		// NATIVE, and 24 ENUMNAME (Node._numTypes). Each class is loaded once into a static field
		// shared by every factory, while this array is new per factory.
		Class [] nodeTable = {
			// The NONE class is null...
			null,
			// The ALL class is null...
			null, 
			///////////////////////////////
			attributeNodeClass == null ? (attributeNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.AttributeNode")) : attributeNodeClass,
			constantNodeClass == null ? (constantNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.ConstantNode")) : constantNodeClass,
			exceptionNodeClass == null ? (exceptionNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.ExceptionNode")) : exceptionNodeClass,
			interfaceNodeClass == null ? (interfaceNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.InterfaceNode")) : interfaceNodeClass,
			moduleNodeClass == null ? (moduleNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.ModuleNode")) : moduleNodeClass,
			operationNodeClass == null ? (operationNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.OperationNode")) : operationNodeClass,
			///////////////////////////////
			// Index 8 has no node kind
			null,

			aliasNodeClass == null ? (aliasNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.AliasNode")) : aliasNodeClass,
			structNodeClass == null ? (structNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.StructNode")) : structNodeClass,
			unionNodeClass == null ? (unionNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.UnionNode")) : unionNodeClass,
			enumNodeClass == null ? (enumNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.EnumNode")) : enumNodeClass,
			primitiveNodeClass == null ? (primitiveNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.PrimitiveNode")) : primitiveNodeClass,
			stringNodeClass == null ? (stringNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.StringNode")) : stringNodeClass,
			sequenceNodeClass == null ? (sequenceNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.SequenceNode")) : sequenceNodeClass,
			arrayNodeClass == null ? (arrayNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.ArrayNode")) : arrayNodeClass,
			repositoryNodeClass == null ? (repositoryNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.RepositoryNode")) : repositoryNodeClass,
			wStringNodeClass == null ? (wStringNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.WStringNode")) : wStringNodeClass,
			fixedNodeClass == null ? (fixedNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.FixedNode")) : fixedNodeClass,
			valueNodeClass == null ? (valueNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.ValueNode")) : valueNodeClass,
			valueBoxNodeClass == null ? (valueBoxNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.ValueBoxNode")) : valueBoxNodeClass,
			valueMemberNodeClass == null ? (valueMemberNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.ValueMemberNode")) : valueMemberNodeClass,
			nativeNodeClass == null ? (nativeNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.NativeNode")) : nativeNodeClass,
			enumNameNodeClass == null ? (enumNameNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.EnumNameNode")) : enumNameNodeClass
		};
		_nodeTable = nodeTable;
		}
	}
	//////////////////////////////////////////////////
	static Class loadClass (String name) {
		// A missing class becomes NoClassDefFoundError, an Error that propagates out of the
		// factory constructor.
		try 	{return Class.forName (name);}
		catch (ClassNotFoundException e) {
			 throw new NoClassDefFoundError (e.getMessage());
		}
	}
	//////////////////////////////////////////////////
}
