package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.compiler.util.ErrorReporter;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
*  The super-class from which all common definitions of an AST node
*  may be inherited.
*/
public abstract class Node implements Serializable {
	///////////////////////////////////////////////
	protected static final transient boolean trace = false;
	///////////////////////////////////////////////
    /**
    *  A value for representing a node which has no "kind" (thus,
    *  it is "none" of anything).
    */
	public static final int NONE		= 0;
    /**
    *  A value for performing certain node-wide actions and searches.
    */
	public static final int ALL			= 1;
	///////////////////////////////////////////////
	public static final int ATTRIBUTE	= 2;
	public static final int CONSTANT	= 3;
	public static final int EXCEPTION	= 4;
	public static final int INTERFACE	= 5;
	public static final int MODULE		= 6;
	public static final int OPERATION	= 7;
	///////////////////////////////////////////////
	public static final int ALIAS		= 9;
	/**
	 * Kind 8 is unused, and the factory's table keeps a null at that index.
	 */
	public static final int STRUCT		= 10;
	public static final int UNION		= 11;
	public static final int ENUM		= 12;
	public static final int PRIMITIVE	= 13;
	public static final int STRING		= 14;
	public static final int SEQUENCE	= 15;
	public static final int ARRAY		= 16;
	public static final int REPOSITORY	= 17;

	/**
	 * The basic kinds run 0 to 23 with 8 unused, so _numTypes is 24 and ENUMNAME takes 24, one
	 * past them.
	 */
	public static final int WSTRING		= 18;
	public static final int FIXED		= 19;
	public static final int VALUE		= 20;
	public static final int VALUEBOX	= 21;
	public static final int VALUEMEMBER	= 22;
	public static final int NATIVE		= 23;
    ///////////////////////////////////////////////
	/**
	*  The number of basic node types available.
	*/
    public static final short _numTypes = 24;
	///////////////////////////////////////////////
    /**
    *  The indicator for an enum-name node type.
    */
	public static final short ENUMNAME	= _numTypes;
	///////////////////////////////////////////////
	// All back-end code-generators must maintain a back-pointer
	// to the Repository in order to find the Error Reporter, the
	// Type Mapper, etc.
	///////////////////////////////////////////////
	public	RepositoryNode		_repository;
	////////////////////////////////////////
	public	int					_kind;
	////////////////////////////////////////
	public	int					_fileNumber;
	public	long				_lineNumber;
	////////////////////////////////////////
	public	ObjectKey					_objectKey;
	///////////////////////////////////////////////
	public Node (int k) {
		// The kind is fixed at construction, and every kind test below reads it.
		_kind = k;
	}
	//////////////////////////////////////////////
	public final ErrorReporter ER()		{return _repository._ER;}
	///////////////////////////////////////////////
    /**
	 * Adds a new symbol definition to a container, reporting an
	 * error if a module or the repository already holds a symbol
	 * of the same name.
	 */
	protected final static ContainedNode define (
					int				kind,
					String			name,
					ContainerNode	container,
					String			repId,
					String			version,
					String			doc,
					Vector			symList) {
		///////////////////////////////////////////////
		RepositoryNode	repository = ((Node) container)._repository;
		// Without a repository nothing can be created or reported, so an error object of the
		// requested kind is returned with no message.
		ContainedNode	cNode;
		///////////////////////////////////////////////
		if (repository == null)	return (ContainedNode) getErrorObject (kind);
		///////////////////////////////////////////////
		// Only non-module symbols defined in a module or in the
		// repository are checked for an existing definition.
		///////////////////////////////////////////////
		if ((container.kind() == MODULE || container.kind() == REPOSITORY) && 
			kind != MODULE) {
			// Modules may be reopened, so a module name is never checked here. For any other kind,
			// any symbol that lookup finds under this name counts as a duplicate.
			Node signatory;
			///////////////////////
			if (
				(signatory = container.
					lookup (name, true)) != null) {
				// The earlier position is stored before error2, so the report can point at the
				// first definition.
				repository._ER._previousFileNumber = signatory._fileNumber;
				repository._ER._previousLineNumber = signatory._lineNumber;
				repository._ER.error2
					("Comp.AST.alreadyDefined", new Object [] {name});
				return (ContainedNode) getErrorObject (kind);
			}
		}
		///////////////////////////////////////////////
		cNode = (ContainedNode) repository._factory.create (kind);
		///////////////////////////////////////////////
		cNode._name		= name;
		// For a name A at repository level the full name is "::A". Inside a module whose full name
		// is "::M" it is "::M::A".
		cNode._container= container;
		cNode._fullName = (container == repository ?
			"::" + name :
			((ContainedNode) container)._fullName + "::" + name);
		// The definition position comes from the reporter's current position, and a later
		// duplicate report reads it back.
		cNode._fileNumber = repository._ER._currentFileNumber;
		cNode._lineNumber = repository._ER._currentLineNumber;
		cNode._repository = repository;
		///////////////////////////////////////////////
		cNode._repId	= repId;
		cNode._version	= version;
		///////////////////////////////////////////////
		cNode._beName	= repository._mapper.mapIdentifier (cNode);
		// The mapped full name is built from _beName, so it must follow mapIdentifier.
		cNode._beFullName = repository._mapper.fullName (cNode, cNode._beName);
		///////////////////////////////////////////////
		symList.addElement (cNode);
		repository.updateId (cNode);
		///////////////////////////////////////////////
		cNode._comment = doc;
		///////////////////////////////////////////////
		return cNode;
	}
	//////////////////////////////////////////////
	protected final static ContainedNode define (
					int				kind,
					String			name,
					ContainerNode	container,
					String			repId,
					String			version,
					String			doc,
					Vector			symList, 
					boolean			exists) {
		// This definition scheme is used for those symbols
		// which may be declared again later, such as
		// inheritable nodes (e.g., Interfaces and Valuetypes.)
		///////////////////////////////////////////////
		ContainedNode	signatory = container.lookup (name, true);
		// There are four outcomes. With no existing symbol a new node is made. When exists is set,
		// the existing symbol is returned unchanged with no further check. An existing interface or
		// valuetype not yet defined is reused. Any other is reported as a duplicate.
		ContainedNode	cNode;
		RepositoryNode	repository = ((Node) container)._repository;
		///////////////////////////////////////////////
		if (signatory == null) {
			cNode = (ContainedNode) repository._factory.create (kind);
			///////////////////////////////////////////////
			cNode._name		= name;
			cNode._container= container;
			cNode._fullName = (container == repository ?
				"::" + name :
				((ContainedNode) container)._fullName + "::" + name);
			cNode._fileNumber = repository._ER._currentFileNumber;
			cNode._lineNumber = repository._ER._currentLineNumber;
			cNode._repository = repository;
			///////////////////////////////////////////////
			cNode._repId	= repId;
			cNode._version	= version;
			///////////////////////////////////////////////
			cNode._beName	= repository._mapper.mapIdentifier (cNode);
			cNode._beFullName = 
				repository._mapper.fullName (cNode, cNode._beName);
			///////////////////////////////////////////////
			symList.addElement (cNode);
			repository.updateId (cNode);
			///////////////////////////////////////////////
			cNode._comment = doc;
			///////////////////////////////////////////////
			return cNode;
		}
		else if (exists) {
			// The existing symbol is accepted as it is.
			return signatory;
		}
		else if (signatory.isInheritable () &&
				!(((InheritableNode) signatory)._defined)) {
			// The earlier, not yet defined declaration is reused. Its position moves to this
			// declaration, so later reports point at the full definition.
			signatory._fileNumber = repository._ER._currentFileNumber;
			signatory._lineNumber = repository._ER._currentLineNumber;
			///////////////////////
			return signatory;
		}
		else {
			repository._ER._previousFileNumber = signatory._fileNumber;
			repository._ER._previousLineNumber = signatory._lineNumber;
			repository._ER.error2
				("Comp.AST.alreadyDefined", new Object [] {signatory._name});
			return (ContainedNode) getErrorObject (kind);
		}
	}
	///////////////////////////////////////////////
	public Node define (
					int				k,
					String			id,
					String			repId,
					String			version,
					String			doc) {
		// Kinds that accept definitions override these. Reaching this default reports an internal
		// error and returns null.
		_repository._ER.internalError ("Node.define default implementation invoked");
		return null;
	}
	public Node define (
					int				k,
					String			id,
					String			repId,
					String			version,
					String			doc,
					boolean			exists) {
		_repository._ER.internalError ("Node.define default implementation invoked");
		return null;
	}
	///////////////////////////////////////////////
	public void error (String s) {
		// Without a repository the message is dropped, and nothing is reported.
		if (_repository != null)
		_repository._ER.error (s);
	}
	///////////////////////////////////////////////
	public void error (String s, String interpolant) {
		if (_repository != null) 
		_repository._ER.error (s, interpolant);
	}
	///////////////////////////////////////////////
	public void error (String s, Object [] interpolants) {
		if (_repository != null)
		_repository._ER.error (s, interpolants);
	}
	///////////////////////////////////////////////
	/**
	*  The search routine for a particular kind
	*  of symbol in a list of symbols, optionally
	*  descending into the matching containers.
	*  @param symTable The symbols to search.
	*  @param name The name to search for; a value of
	*              <TT>null</TT> indicates that
	*				one does not care about the name.
	*  @param depth How many levels to search; a value of
	*              <TT>-1</TT> means no limit.
	*  @param kind The kind of symbol being sought; a value
	*              of <TT>Node.ALL</TT> matches any kind,
	*				<TT>Node.NONE</TT> matches nothing.
	*  @param traverse Passed on to the searches of the
	*                  nested containers.
	*/
	public static Vector find (
					Vector				symTable,
					String				name,
					int					depth,
					int					kind,
					boolean				traverse) {
		Vector	container;
		Enumeration E;
		///////////////////////////////////////////////
		int count = symTable == null ? 0 : symTable.size ();
		Vector symList = new Vector (count);
		ContainedNode node;
		///////////////////////////////////////////////
		for (int i = 0; i < count; i++) {
			// ENUMNAME nodes are never returned or descended into, even for ALL, and NONE matches
			// nothing.
			node = (ContainedNode) symTable.elementAt (i);
			////////////////////////////////////////////////////////
			if (kind != NONE &&
				(kind == ALL || node._kind == kind) && 
				node._kind != ENUMNAME) {
				// A name mismatch only keeps the node out of the result; a matching container is
				// still searched below.
				if (name == null || name.equals (node._name))
					symList.addElement (node);
				////////////////////////////////////////////////////////
				if ((depth > 1 || depth == -1) && node.isContainer ()) {
					// Only containers whose own kind matched are descended into, so with kind
					// STRUCT a module's contents are never searched. Depth 1 searches this list
					// only, and depth 0 behaves the same. Depth 3 searches two more levels, and
					// each nested search gets depth-1.
					container = ((ContainerNode) node).find (
						name, 
						depth == -1 ? -1 : depth-1,
						kind, 
						traverse);
					E = container.elements ();
					symList.ensureCapacity (symList.size () + container.size ());
					while (E.hasMoreElements ())
						symList.addElement (E.nextElement ());
				}
			}
		}
		return symList;
	}
	///////////////////////////////////////////////
	public boolean finish (int typeMask) {
		return true;
	}
	///////////////////////////////////////////////
	public final static Node getErrorObject (int kind) {
		// Kinds without an ERROR object give null: NONE, ALL, PRIMITIVE, REPOSITORY and the unused
		// 8. define casts this result to ContainedNode.
		switch (kind) {
			case ALIAS:  return AliasNode.ERROR;
			case ARRAY:  return ArrayNode.ERROR;
			case ATTRIBUTE: return AttributeNode.ERROR;
			case CONSTANT:  return ConstantNode.ERROR;
			case ENUM:    return EnumNode.ERROR;
			case EXCEPTION: return ExceptionNode.ERROR;
			case FIXED: return FixedNode.ERROR;
			case INTERFACE: return InterfaceNode.ERROR;
			case MODULE:    return ModuleNode.ERROR;
			case OPERATION: return OperationNode.ERROR;
			case SEQUENCE:  return SequenceNode.ERROR;
			case STRING: return StringNode.ERROR;
			case WSTRING: return WStringNode.ERROR;
			case STRUCT: return StructNode.ERROR;
			case UNION: return UnionNode.ERROR;

			case VALUE: return ValueNode.ERROR;
			case VALUEBOX: return ValueBoxNode.ERROR;
			case VALUEMEMBER: return ValueMemberNode.ERROR;

			case ENUMNAME:  return EnumNameNode.ERROR;
			case NATIVE:  return NativeNode.ERROR;
		}
		return null;
	}
	///////////////////////////////////////////////
	public final boolean hasFields	()					{
		return hasFields	(_kind);
	}
	public final static boolean hasFields (int k)	{
		switch (k) {
			case EXCEPTION:
			case STRUCT:
			case UNION: return true;
		}
		return false;
	}
	///////////////////////////////////////////////
	public final boolean isContained ()					{
		return isContained (_kind);
	}
	public final static boolean isContained (int k)	{
		switch (k) {
			case ATTRIBUTE:
			case CONSTANT:
			case ENUM:
			case EXCEPTION:
			case INTERFACE:
			case MODULE:
			case OPERATION:
			case STRUCT:
			case UNION:
            case ALIAS:
			case VALUE:
			case VALUEBOX:
			case VALUEMEMBER:
			case NATIVE: return true;
		}
		return false;
	}
	///////////////////////////////////////////////
	public final boolean isContainer		()				{
		return isContainer	(_kind);
	}
	/**
	 * REPOSITORY is a container but is not contained. find casts any node that passes this test to
	 * ContainerNode.
	 */
	public final static boolean isContainer	(int k)			{
		switch (k) {
			case EXCEPTION:
			case INTERFACE:
			case MODULE:
			case STRUCT:
			case UNION:
			case VALUE:
			case REPOSITORY: return true;
		}
		return false;
	}
	///////////////////////////////////////////////
	public final boolean isInheritable		()				{
		return isInheritable (_kind);
	}
	public final static boolean isInheritable (int k)		{
		switch (k) {
			case INTERFACE:
			case VALUE:	return true;
		}
		return false;
	}
	///////////////////////////////////////////////
	public final boolean isRepository		()				{
		return isRepository (_kind);
	}
	public final static boolean isRepository (int k)		{
		return k == REPOSITORY;
	}
	///////////////////////////////////////////////
	public final boolean isType  			()				{
		return isType		(_kind);
	}
	public final static boolean isType		(int k)			{
		switch (k) {
			case ALIAS:
			case ARRAY:
			case ENUM:
			case FIXED:
			case INTERFACE:
			case NATIVE:
			case PRIMITIVE:
			case SEQUENCE:
			case STRING:
			case STRUCT:
			case UNION:
			case VALUE:
			case VALUEBOX:
			case WSTRING: return true;
		}
		return false;
	}
	///////////////////////////////////////////////
	public final int kind () {return _kind;}
	///////////////////////////////////////////////
	public boolean remove () {
		return false;
	}
	///////////////////////////////////////////////
	public String toLiteral (Object value) {
		_repository._ER.internalError ("invalid use of toLiteral() on type " + typeName (_kind));
		return null;
	}
	///////////////////////////////////////////////
	public Type trueType () {
		// Only type kinds return themselves. Any other kind reports an internal error and returns
		// null.
		if (isType ()) {
			return (Type) this;
		}
		///////////////////////////////////////////////
		_repository._ER.internalError ("invalid call to trueType() on " + typeName ());
		return null;
	}
	///////////////////////////////////////////////
	public String typeName () {
		return typeName	(_kind);
	}
	///////////////////////////////////////////////
	public static String typeName (int kind) {
		// ALL and PRIMITIVE are not listed, so they give "<UNKNOWN TYPE>".
		switch (kind) {
			case  NONE:    return "none";
			case ATTRIBUTE:return "attribute";
			case CONSTANT: return "constant";
			case EXCEPTION:return "exception";
			case INTERFACE:return "interface";
			case MODULE:   return "module";
			case OPERATION:return "operation";
			case ALIAS: return "alias";
			case STRUCT: return "struct";
			case UNION:  return "union";
			case ENUM:   return "enum";
			case SEQUENCE: return "sequence";
			case ARRAY:    return "array";
			case STRING:   return "string";
			case WSTRING:  return "wstring";
			case REPOSITORY: return "repository";
			case VALUE: return "value";
			case VALUEBOX: return "valuebox";
			case VALUEMEMBER: return "valuemember";
			case FIXED: return "fixed";
			case NATIVE: return "native";
			case ENUMNAME: return "enumerated name";
		}
		return "<UNKNOWN TYPE>";
	}
}
