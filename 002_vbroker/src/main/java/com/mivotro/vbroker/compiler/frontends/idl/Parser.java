/*
 * Parses IDL source read from a Reader and builds its definitions straight into a RepositoryNode
 * tree as it reads, instead of producing a separate syntax tree. Each grammar method consumes its
 * tokens and calls Scope.define or a castTo* helper to create or resolve nodes. _currentScope
 * tracks which container new names and repository ids belong to, and callers put it back in
 * finally blocks after nested bodies. Constant expressions are folded into Literal values as they
 * are read, with one method per precedence level. Syntax errors go to the shared ErrorReporter and
 * are recovered from locally by skipping tokens, so parsing continues after a broken definition.
 * Callers construct the parser and call parse(), which also removes the built-in TypeCode and
 * Principal placeholders that the constructor added.
 */
package com.mivotro.vbroker.compiler.frontends.idl;

import com.borland.enterprise.license.LicenseManager;
import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNameNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.FieldNode;
import com.mivotro.vbroker.compiler.ast.FixedNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.ModuleNode;
import com.mivotro.vbroker.compiler.ast.NativeNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.SequenceNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueMemberNode;
import com.mivotro.vbroker.compiler.ast.ValueNode;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.FixedValue;
import com.mivotro.vbroker.compiler.util.IntValue;
import com.mivotro.vbroker.compiler.util.QName;
import com.mivotro.vbroker.util.StringFunctions;
import com.mivotro.vbroker.util.Version;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Besides the grammar methods, the class carries jj_* lookahead state. That state is used to
 * choose between alternatives and to build the expected-token list that goes into a
 * ParseException.
 */
public final class Parser implements ParserConstants
{
	// Error reporter
	ErrorReporter _ER;
	// Front-end options
	IdlFeOptions _options; 
	// First token to be parsed
	private Token _firstToken;
	// These are used to remember the full name of the last scoped name
	// encountered during parsing.  Only one of them will be non-null.
	private String	_lastScopedName;
	/**
	 * scoped_name clears both fields before each name it reads. scopedNameToObjectArray then reads
	 * whichever one is set, so the castTo* helpers can name a missing symbol in their error
	 * messages.
	 */
	private QName _lastScopedQName;

	// version handling (default is 1.0)
	private String _version = "1.0";

	// The AST tree that results from parsing.  The repository root node.
	//
	RepositoryNode _repository;
	// The current global scope of this parser.
	//
	Scope _repositoryScope;
	// These are used to create boolean literals.
	//
	private Literal TRUELiteral;
	/**
	 * boolean_literal returns these two shared instances rather than allocating new ones.
	 */
	private Literal FALSELiteral;
	/**
	 * castToConst returns this shared literal after reporting a bad name, so the surrounding
	 * expression can still be folded.
	 */
	private Literal ERRORLiteral;

	/**
	 * Placeholder native nodes for the built-in TypeCode and Principal names. The *1 pair sits at
	 * the repository root, or in a strict-mode top-level CORBA module. The *2 pair sits inside the
	 * CORBA module that the non-strict constructor creates. castToType turns a reference to any of
	 * them into the matching primitive.
	 */
	private ContainedNode _typeCodeNode1 = null;
	private ContainedNode _typeCodeNode2 = null;
	private ContainedNode _principalNode1 = null;
	private ContainedNode _principalNode2 = null;

	
	/**
	 * Wraps an in-memory source string in a StringReader. fileName is handed to the ErrorReporter
	 * through the main constructor.
	 */
	public static Parser make(
			RepositoryNode root, String fileName, String source, IdlFeOptions options)
	{
		return new Parser(root, fileName, new StringReader(source), options);
	}
	

	public Parser(RepositoryNode root,  String  fileName,
									Reader    source, IdlFeOptions options)
	{
		// this(source) runs first, so the token manager and the lookahead tables exist before
		// token_source is wired to the reporter and to this parser below.
		this(source);
		
		_ER = root._ER;
		_options = options;
		_repository = root ;
		// The repository scope starts out as the current scope. genRepId and makeScope both read
		// _currentScope, so it must be set before either is called.
		_currentScope = _repositoryScope = new Scope(this, _repository) ;
		token_source._ER = _ER;
		token_source._parser = this;
		// Tokens from this source are tagged with the file number that setFile returns. Line
		// counting restarts at 1 for both the lexer and the reporter.
		token_source._fileNumber = _ER.setFile(fileName) ;
		_ER._currentLineNumber = token_source._lineNumber = 1L;
		
		// comment() hands this string to define calls, so it is kept non-null even before any
		// comment has been read.
		if (token_source._comment == null) token_source._comment = "";
		
		TRUELiteral = new Literal(8, Boolean.TRUE, _ER);
		FALSELiteral = new Literal(8, Boolean.FALSE, _ER);
		ERRORLiteral = new Literal(3, new IntValue((long)0, false), _ER);
		
		// In non-strict mode the built-ins are declared before any user source is read, so
		// TypeCode and Principal resolve whether or not the source declares them. Strict mode
		// instead adds them when a top-level module named CORBA is parsed, in module_def.
		if (!_options._strict) {
			if (_options._builtin_typecode) {
				_typeCodeNode1 = (NativeNode) _repository.define(Node.NATIVE, "TypeCode", 
											"internalTypeCode1", "", "");
			}
			if (_options._builtin_principal) {						
				_principalNode1 = (NativeNode) _repository.define(Node.NATIVE, "Principal",
						"internalPrincipal1", "", "");
			}
			// The prefix is set on the repository scope, which is _currentScope at this point, so
			// genRepId builds the module id with it: with version 1.0 the id becomes
			// IDL:omg.org/CORBA:1.0. The empty file name keeps these definitions from being
			// attributed to the user's file.
			_repositoryScope._prefix = "omg.org";
			_ER.setFile("");
			ModuleNode omgnode = (ModuleNode)makeScope(_repositoryScope, 6, "CORBA")._def;
			// makeScope left _currentScope on the new module scope. The prefix, the file and the
			// current scope are put back so that user definitions land at the root with an empty
			// prefix.
			_repositoryScope._prefix = "";
			_ER.setFile(fileName);
			_currentScope = _repositoryScope;
			// Kind 23 is not used on this path; define gets Node.NATIVE and the id argument is a
			// plain text marker, not a genRepId result.
			_typeCodeNode2 = (NativeNode)omgnode.define(Node.NATIVE, "TypeCode",
											"internalTypeCode2", "", "");
			_principalNode2 = (NativeNode)omgnode.define(Node.NATIVE, "Principal",
											"internalPrincipal2", "", "");
		}
	}

	// Get the rest of the comment for a declarator
	//
	private String comment()
	{
		// Reading the pending comment also clears it, so a comment attaches to at most one
		// declaration. recover() calls this to discard a comment that belonged to the text it
		// skips.
		String result = token_source._comment;
		token_source._comment = "";
		return result;
	}

	// Report a parser error
	//
	private void reportError(final ParseException e)
	{
		// Printing is forced on while the message is emitted, and the old setting is restored in
		// finally. A syntax error is therefore shown even if _print was false, without changing
		// the flag for later messages.
		boolean oldPrint = _ER._print;

		try
		{
			_ER._print = true ;
			// this.token is the last consumed token and getToken(1) is the one that failed to
			// match. The first goes into the error text; the second is shown next to the list of
			// kinds the grammar would have accepted.
			final String token = tokenToLexeme(this.token);
			final String nextToken = tokenToLexeme(getToken(1));
			
			// The expected-token list is shown only when error() returns true.
			if (_ER.error("Comp.FE.IDL.ParserSyntaxError", token))
			{
				// formatExpectedLookaheadList turns the kind sequences built by
				// generateParseException into readable text, using tokenImage.
				ErrorFormat.showExpected(
					_ER, 
					ErrorFormat.formatExpectedLookaheadList(
						e.expectedTokenSequences, e.tokenImage, _ER, false), 
					nextToken);
			}
		}
		finally
		{
			_ER._print = oldPrint;
		}
	}

	public String tokenToLexeme(Token token)
	{
		// A null token is reported as end of input.
		if (token == null)
		{
			return _ER.getMesg("Comp.Token.EOF");
		}

		// Kind 0 is what specification() consumes last, and here it is shown as end of input. If
		// nothing has been consumed yet (the token, or the token after the current one, is the
		// _firstToken set by parse()), the beginning-of-file message is used instead.
		if (token.kind == 0)
		{
			if (token == _firstToken || getToken(1) == _firstToken)
				return _ER.getMesg("Comp.Token.BOF");
			else
				return _ER.getMesg("Comp.Token.EOF");
		}

		// Any other token is shown as its source text, filtered through
		// StringFunctions.ISOLatin1NoInvisibles.
		return StringFunctions.ISOLatin1NoInvisibles(token.image);
	}

	// Report the error and skip tokens until the bracket that is open
	// (if inModule is set) is closed again, or until the end of input.
	//
	void recover(final ParseException e, boolean inModule)
	{
		// Used after an error inside a bracketed body (module, interface, struct, union, enum,
		// exception, value). inModule says whether the body's opening kind-72 token was already
		// consumed.
		reportError(e);

		comment();
		// nesting counts the open kind-72 tokens and starts at 1 when the caller is inside its
		// body. Example with inModule true and the input kinds 58 72 58 73 73: nesting goes 1, 2,
		// 1, 0, and the method returns after consuming the second 73, which leaves the parser just
		// past the broken body.
		int		     nesting   = (inModule ? 1 : 0);
		Token        lastToken = null;

		do
		{
			lastToken = getNextToken();

			switch(lastToken.kind)
			{
			case 72 :	nesting++;   break;

			// default goes straight to the loop test, so other tokens are skipped. The test on
			// kind 0 stops the skipping at end of input if the body is never closed.
			default	:	continue;

			case 73 :	if (--nesting == 0) return;
			}
		}
		while(lastToken.kind != 0);
	}
		
	// Report the error and skip tokens up to and including the next
	// semicolon, or up to (not including) the next closing bracket.
	//
	void recover(final ParseException e)
	{
		// Used for errors inside a single item, such as a definition, export, member, case or
		// initializer, where the item ends with a kind-71 token.
		reportError(e);

		comment();

		// Tokens are peeked with getToken(1) before they are consumed. A kind-73 token is left in
		// place for the enclosing body's own jj_consume_token(73), while a kind-71 token is
		// consumed because it ends the broken item. At kind 0 nothing more is skipped.
		for(Token token = getToken(1);
			token.kind != 0;
			token = getToken(1))
		{
			if (token.kind == 71) 
			{
				getNextToken();
				return;
			}

			if (token.kind == 73) return;
			
			getNextToken();
		}
	}

	// Use this to set error location to the beginning of the given token
	//
	private void setLoc(Token token)
	{
		// Points error messages at the line where the token begins. Callers set it before define
		// calls and before folding an operator, so the message lands on the declared name or on
		// the operator token.
		_ER._currentLineNumber = token.beginLine;
		_ER._currentFileNumber = token.endLine;
	}

	// We keep a reusable list of scopes to avoid continuous allocation
	// and we also keep a handle to the current scope assigned during
	// parsing
	//
	Scope		   _currentScope;
	/**
	 * Scope objects waiting to be reused; getScope takes them from the end of this vector.
	 */
	Vector Scopes = new Vector();
	
	/**
	 * Takes the last pooled Scope, retargets it with reset(outer, cn) and shrinks the pool by one;
	 * if the pool is empty, a new Scope is built. Either way the result becomes _currentScope,
	 * which is why callers restore _currentScope = outer in their finally blocks. def must be a
	 * ContainerNode.
	 */
	private Scope getScope(Scope outer, Node def)
	{
		ContainerNode cn = (ContainerNode) def;
		int i = Scopes.size();

		if(i > 0)
		{
			final Scope result = (Scope)Scopes.lastElement();
			
			result.reset(outer, cn);
			Scopes.setSize(i - 1);
			
			return _currentScope = result;
		}
		else
		{
			return _currentScope = new Scope(this, outer, cn);
		}
	}
   
	private Scope makeScope(Scope outer, int kind, String name)
	{
		// Java evaluates the arguments before getScope runs. genRepId therefore still sees the
		// outer scope's prefix, and comment() still holds the declaration's pending comment. The
		// scope that is returned is already current.
		return getScope(outer, 
						outer.define(kind, name, genRepId(name), _version, comment()));
	}
	
	// Generate repository id given a name, with the version number at the end
	//
	public String genRepId(String s)
	{
		// Uses the prefix of _currentScope, not of the scope being defined into, so callers must
		// build the id before they switch scopes. Examples with version 1.0: an empty prefix and
		// the name Foo give IDL:Foo:1.0, and the prefix omg.org with the name CORBA gives
		// IDL:omg.org/CORBA:1.0.
		s = "IDL:"
				+ (_currentScope._prefix.length() == 0
						? s
						: (_currentScope._prefix + '/' + s));

		return s + ":" + _version;
	}
	
	private Object[] scopedNameToObjectArray()
	{
		// Expects scoped_name to have run first, so that one of the two fields is set. The simple
		// name wins when both are present.
		return new Object[]{(_lastScopedName != null ? _lastScopedName : _lastScopedQName.fullName())};
	}
	
	// Cast a ContainedNode that is found to be in a type context into a type.
	//
	private Type castToType(Scope scope, ContainedNode def)
	{
		// If the scope is already marked in error, the result is InterfaceNode.ERROR and no
		// further message is added.
		if(scope._error) return InterfaceNode.ERROR;
		if(def == null)
		{
			// A null lookup result means the name was not found. The message names the text that
			// scoped_name recorded.
			_ER.error("Comp.FE.IDL.typeNotFound", scopedNameToObjectArray());
			return InterfaceNode.ERROR;
		}
		else if(def.isType())
		{
			// References to the TypeCode and Principal placeholders are swapped for the
			// repository's primitive nodes. Types resolved here therefore carry the primitives,
			// not the placeholders.
			if(def == _typeCodeNode1 || def == _typeCodeNode2) return _repository.getPrimitive(PrimitiveNode.TYPECODE);
			if(def == _principalNode1 || def == _principalNode2) return _repository.getPrimitive(PrimitiveNode.PRINCIPAL);
			
			return (Type)def;
		}
		else
		{
			// The name was found but is not a type, for example a constant used where a type is
			// expected. The message gives the definition's full name and its kind name.
			_ER.error("Comp.FE.IDL.notType", new Object[]{def._fullName, def.typeName()});
			return InterfaceNode.ERROR;
		}
	}
	
	// Cast a ContainedNode that is found to be in a constant context into a literal.
	//
	private Literal castToConst(ContainedNode def)
	{
		// Constants and enumerators become Literals that carry their value. A missing name or any
		// other kind of node is reported, and ERRORLiteral comes back so that the surrounding
		// expression still folds.
		if(def == null)
		{
			_ER.error("Comp.FE.IDL.constNotFound", scopedNameToObjectArray());
			return ERRORLiteral;
		}
		else if(def instanceof ConstantNode)
		{
			return new Literal((ConstantNode)def);
		}
		else if(def instanceof EnumNameNode)
		{
			return new Literal((EnumNameNode)def);
		}
		else
		{
			_ER.error("Comp.FE.IDL.notConst", new Object[]{def._fullName, def.typeName()});
			return ERRORLiteral;
		}
	}
	
	// Cast a ContainedNode that is found to be in an exception context into
	// an ExceptionNode.
	//
	private ExceptionNode castToException(ContainedNode def)
	{
		// Only nodes of kind EXCEPTION are accepted. In every other case ExceptionNode.ERROR is
		// returned after a message, and raises_expr still adds it.
		if(def == null)
		{
			_ER.error("Comp.FE.IDL.exceptionNotFound", scopedNameToObjectArray());
			return ExceptionNode.ERROR;
		}
		else if(def._kind == Node.EXCEPTION)
		{
			return (ExceptionNode)def;
		}
		else
		{
			_ER.error("Comp.FE.IDL.notException", new Object[]{def._fullName, def.typeName()});
			return ExceptionNode.ERROR;
		}
	}
	
	// Cast a Type that is expected to be an interface into an InterfaceNode.
	//
	private InterfaceNode castToInterface(Type type)
	{
		// The kind test is made on trueType() of the argument, the same resolution that
		// castToConstantType applies to aliases.
		type = type.trueType();
		
		if(type.kind() == Node.INTERFACE)
		{
			return (InterfaceNode)type;
		}
		else
		{
			if (type instanceof ContainedNode) {
				final ContainedNode cn = (ContainedNode)type ;

				// A contained node with no name is turned into ERROR without a message.
				if (cn._name != null) _ER.error("Comp.FE.IDL.notAnInterface", cn._name);
			} else {
				_ER.error("Comp.FE.IDL.notAnInterface", ((Node)type).typeName());
			}
			return InterfaceNode.ERROR;
		}
	}
	
	// Cast a Type that is expected to be a valid constant declaration type.
	//
	private Type castToConstantType(Type type)
	{
		// Returns the argument itself when it may type a constant, and null otherwise; const_def
		// then skips the definition. Primitives are filtered by their _pkind, enum and string
		// kinds pass, and an alias passes when its trueType() passes, so an alias of an enum is
		// accepted.
		switch(type.kind())
		{ 
		case Node.PRIMITIVE:
			switch(((PrimitiveNode)type)._pkind)
			{ 
			case PrimitiveNode.SHORT:
			case PrimitiveNode.LONG:
			case PrimitiveNode.USHORT:
			case PrimitiveNode.ULONG:
			case PrimitiveNode.FLOAT:
			case PrimitiveNode.DOUBLE:
			case PrimitiveNode.BOOLEAN:
			case PrimitiveNode.CHAR:
			case PrimitiveNode.OCTET:
			case PrimitiveNode.STRING:
			case PrimitiveNode.LONGLONG:
			case PrimitiveNode.ULONGLONG:
			case PrimitiveNode.LONGDOUBLE:
			case PrimitiveNode.WCHAR:
			case PrimitiveNode.WSTRING:
				return type;
			}
			// Primitive kinds not listed, such as TYPECODE and PRINCIPAL, fall through to the
			// error below.
			break;

		case Node.ENUM:
		case Node.STRING:
		case Node.WSTRING:
			return type;
			
		case Node.ALIAS:
			// If the underlying type fails, the recursive call reports it, and control then falls
			// through so that the alias itself is reported below as well.
			if (castToConstantType(type.trueType()) != null) return type;
			
			break;
		}				

		if (type instanceof ContainedNode) {
			final ContainedNode cn = (ContainedNode)type ;

			if (cn._name != null) _ER.error("Comp.FE.IDL.notAConstantType", cn._name);
		} else {
			_ER.error("Comp.FE.IDL.notAConstantType", ((Node)type).typeName());
		}

		return null;
	}

	// Cast a Type that is expected to be a Valuetype declaration type.
	private ValueNode castToValue(Type type)
	{
		// A node with no name gives ValueNode.ERROR without a message. A named node that is not a
		// value is reported by name.
		ContainedNode def = (ContainedNode)type;
		
		if(def._name == null)
		{
			return ValueNode.ERROR;
		} else if(def._kind == Node.VALUE)
		{
			return (ValueNode)def;
		} else
		{
			_ER.error("Comp.FE.IDL.notAValue", def._name);
			return ValueNode.ERROR;
		}	
	}
	
	/**
	 * Creates the declarator's node according to the context code passed down from the grammar.
	 * Code 1 makes a typedef alias, 2 and 3 make public and non-public value state members, and 4
	 * appends a field to the scope's own struct, exception or union node. Returns the node that
	 * addDimension should wrap, or null when the scope is already in error.
	 */
	private ContainedNode addMember(String name, Type type, Scope scope, int kind)
	{
		if(scope._error) return null;
		switch(kind)
		{
		case 1:
			AliasNode an = (AliasNode)scope.define(Node.ALIAS, name, genRepId(name), _version, comment());
			an._type = type;
			return an;
			
		case 2:
		case 3:
			ValueNode value = (ValueNode)scope._def;
			// An abstract value type may not carry state, and a member may not reuse the value
			// type's own name. Both cases are reported, but the member is still defined.
			if(value._abstract) 
				_ER.error("Comp.FE.IDL.stateMemberInAbstractValueType", 
					new Object[]{name, value._fullName});
			if(value._name.equals(name))
				_ER.error("Comp.FE.IDL.rename", new Object[]{name, value._fullName});

			ValueMemberNode vn = (ValueMemberNode)scope.define(Node.VALUEMEMBER, name, genRepId(name), _version, comment());
			vn._type = type;
			// Only context 2 sets _public; state_member passes 2 for a kind-39 token and 3 for a
			// kind-38 token.
			vn._public = (kind == 2);
			return vn;
			
		case 4:
			FieldNode fn = (FieldNode)scope._def;
			if(name.equals(fn._name))
				_ER.error("Comp.FE.IDL.rename", new Object[]{name, fn._fullName});
			// defineName records the name in the scope, while the field itself is appended to fn's
			// member lists. Returning fn lets addDimension rewrite the type of the member that was
			// just added.
			scope.defineName(name);
			fn.addMember(type, name, comment());
			return fn;
			
		default:
			// Any other context code is an internal error, and null is returned.
			_ER.internalError("invalid context " + kind + " in Parser.addMember");
		}
		return null;
	}
	
	/**
	 * Wraps the declarator's current type in an array of the given size. arraySuffix applies later
	 * suffixes first, so a long member written with sizes 2 and then 3 ends up as
	 * array(array(long, 3), 2), with the first written size outermost. A null def, from a scope in
	 * error, is ignored.
	 */
	private void addDimension(int dimension, ContainedNode def, int kind)
	{
		if(def == null) return;
		switch(kind)
		{
		case 1:
			AliasNode alias = (AliasNode)def;
			alias._type = _repository.getArray(alias._type, dimension);
			break;
		case 2:
		case 3:
			ValueMemberNode mem = (ValueMemberNode)def;
			mem._type = _repository.getArray(mem._type, dimension);
			break;
		case 4:
			FieldNode field = (FieldNode)def;
			// For fields, only the last member type is replaced, which is the one declarator() has
			// just added through addMember.
			field._memberTypes.setElementAt(_repository.getArray((Type)field._memberTypes.lastElement(), dimension), field._memberTypes.size() - 1);
			break;
		}
	}
	
	/**
	 * Applies the valuetype inheritance rules in order and reports only the first rule broken, in
	 * which case the base is not recorded. Example: a non-abstract value that already lists an
	 * abstract base and then names a concrete one fails the third test. A concrete base is stored
	 * in _concreteBase and added as a base; an abstract one goes to the abstract bases. ERROR
	 * bases were already reported and are skipped.
	 */
	private void addSuperValue(ValueNode vt, ValueNode vp)
	{
		if(vp == ValueNode.ERROR) return;

		//rules for valuetype inheritance:
		if(vt._abstract && !vp._abstract)
			_ER.error("Comp.FE.IDL.concreteBaseInAbstractValue",
				new Object[]{vp._name, vt._fullName});
		else if(!vp._abstract && vt._concreteBase != null)
			_ER.error("Comp.FE.IDL.multipleConcreteBases", 
				new Object[]{vp._name, vt._concreteBase._name, vt._fullName});
		else if(!vp._abstract && vt._abstractBases.size() > 0)
			_ER.error("Comp.FE.IDL.concreteBaseAfterAbstract", 
				new Object[]{vp._name, vt._fullName});
		else if(vp._custom && !vt._custom)
			_ER.error("Comp.FE.IDL.customBaseForStreamable", 
				new Object[]{vp._name, vt._fullName});
		else if(!vp._abstract)
		{
			vt._concreteBase = vp;
			vt.addBase(vp);
		}
		else vt.addAbstractBase(vp);
	}

	/**
	 * Same pattern for supported interfaces. There may be one non-abstract interface, and it must
	 * come before any abstract ones. The accepted non-abstract interface becomes
	 * _supportedInterface and a base, and abstract ones are added to _abstractInterfaces.
	 */
	private void addSuperInterface(ValueNode vt, InterfaceNode in)
	{
		//rules for valuetype interface support:
		if(!in._abstract && vt._supportedInterface != null)
			_ER.error("Comp.FE.IDL.multipleConcreteInterfaces",
				new Object[]{in._name, vt._supportedInterface._name, vt._fullName});
		else if(!in._abstract && vt._abstractInterfaces.size() > 0)
			_ER.error("Comp.FE.IDL.concreteInterfaceAfterAbstract", 
				new Object[]{in._name, vt._fullName});
		else if(!in._abstract)
		{
			vt._supportedInterface = in;
			vt.addBase(in);
		}
		else vt.addAbstractInterface(in);
	}


/**
 * Snapshot of the repository scope's prefix, pushed by saveSettings and popped by restoreSettings.
 */
final private class Settings {
	public String _prefix;
}

/**
 * LIFO of saved settings. Each saveSettings needs one matching restoreSettings; popping an empty
 * stack throws EmptyStackException, which restoreSettings passes to _ER.internalError.
 */
private Stack _settings = new Stack();

	/**
	 * Lexer that supplies Token objects on demand. Tokens are linked through Token.next, so tokens
	 * already peeked by lookahead are kept until they are consumed.
	 */
	public ParserTokenManager token_source;
	ASCII_CharStream jj_input_stream;
	/**
	 * The last consumed token; the peeks that follow walk its next chain.
	 */
	public Token token;
	/**
	 * The next token as fetched by jj_ntk().
	 */
	public Token jj_nt;
	/**
	 * Cached kind of the next token, or -1 when it is not known. The grammar's jj_ntk == -1 ?
	 * jj_ntk() : jj_ntk test reads it without fetching again, and each consume resets it to -1.
	 */
	private int jj_ntk;
	/**
	 * Current and furthest positions of a syntactic lookahead scan. They are kept apart from
	 * token, so a scan consumes nothing.
	 */
	private Token jj_scanpos;
	private Token jj_lastpos;
	/**
	 * Remaining lookahead budget, in tokens, for the scan in progress.
	 */
	private int jj_la;

/**
 * Pushes the root prefix and then clears it, so definitions made before the matching
 * restoreSettings get ids without that prefix.
 */
void saveSettings()
{
	
	try{
	   Settings setting = new Settings();
		setting._prefix = _repositoryScope._prefix;
		_settings.push(setting);
		_repositoryScope._prefix = "";
	   }
		catch(Throwable e)
		{
		_ER.internalError(e);
		}

}

/**
 * Pops the most recent snapshot and puts its prefix back on the repository scope.
 */
void restoreSettings()
{
	try{
		Settings setting = (Settings) (_settings.pop());
		_repositoryScope._prefix = setting._prefix;
		}
		catch(Throwable e)
		{
		_ER.internalError(e);
		}
	
}
		

	public void parse()
	{
		// Reset before getToken(1) runs, so that no stale token is compared against if lexing the
		// first token fails.
		_firstToken = null;
		
		try
		{
			// getToken(1) peeks without consuming, so this is the token that specification() will
			// see first.
			_firstToken = getToken(1);
	        specification();
	        // A ParseException that reaches this level skips the placeholder cleanup below.
	        ContainerNode typeCodePrincipalContainer = null;
	        
	        // Only the non-strict constructor sets _typeCodeNode2, and it sets _principalNode2
	        // together with it, so both are removed here. Their container is the CORBA module that
	        // the constructor created.
	        if (_typeCodeNode2 != null) {
	        	typeCodePrincipalContainer = _typeCodeNode2._container;
	        	_typeCodeNode2.remove();
	        	_typeCodeNode2 = null;
	        	_principalNode2.remove();
	        	_principalNode2 = null;
	        }
			// In strict mode none of this runs, so the natives that module_def added to a CORBA
			// module stay in the tree.
			if (!_options._strict) {
				if (_typeCodeNode1 != null) {
					_typeCodeNode1.remove();
				}
				_typeCodeNode1 = null;
				if (_principalNode1 != null) {
					_principalNode1.remove();
				}
				_principalNode1 = null;
				// The CORBA module is removed only when nothing is left in it. If definitions were
				// added to it, it stays with those definitions.
				if (typeCodePrincipalContainer != null && 
						typeCodePrincipalContainer.contents().size() <= 0) {
					typeCodePrincipalContainer.remove();
				}
			}
		}
		catch (ParseException e)
		{
			// Only exceptions not caught by the per-definition recovery reach here. One example is
			// a top-level token that cannot start a definition, which makes specification's
			// jj_consume_token(0) fail.
			reportError(e);
		}
		catch (TokenMgrError e)
		{
			// Lexer errors are expected to be handled inside the token manager, so one that
			// escapes to here is reported as internal.
			_ER.internalError("TokenMgrError caught in Parser.parse instead of being natively processed");
		}
	}

	/**
	 * Top level. Parses definitions into the repository scope for as long as the next kind can
	 * start one, then requires kind 0 and finishes the root scope.
	 */
	final public void specification() throws ParseException
	{
		label_1 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 10:
				case 16:
				case 18:
				case 21:
				case 22:
				case 29:
				case 30:
				case 32:
				case 33:
				case 45:
				case 50:
				case 52:
				case 53:
					break;
				default :
					// Storing jj_gen in jj_la1[n] marks this choice point as tried at the current
					// token. generateParseException uses these marks to list the kinds that would
					// have been accepted, and the same pattern recurs at every choice point below.
					jj_la1[0] = jj_gen;
					break label_1;
			}
			definition(_repositoryScope);
		}
		jj_consume_token(0);
		_repositoryScope.finish();
	}

	/**
	 * Dispatches on the next kind. Interfaces need the two-token lookahead jj_2_1 because kind 10
	 * can prefix either an interface or a value type. Any ParseException is recovered from here,
	 * so a bad definition loses only the tokens up to the next kind-71 token or the enclosing
	 * kind-73 token.
	 */
	final public void definition(Scope scope) throws ParseException
	{
		try
		{
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 16:
					const_def(scope);
					jj_consume_token(71);
					break;
				case 21:
				case 33:
				case 45:
				case 50:
				case 52:
					type_def(scope);
					jj_consume_token(71);
					break;
				case 22:
					except_def(scope);
					jj_consume_token(71);
					break;
				case 32:
					module_def(scope);
					jj_consume_token(71);
					break;
				default :
					jj_la1[1] = jj_gen;
					if (jj_2_1(2)) {
						interface_decl_or_def(scope);
					}
					else {
						switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
							case 10:
							case 18:
							case 53:
								value_decl_or_def(scope);
								break;
							default :
								jj_la1[2] = jj_gen;
								// jj_consume_token(-1) is how a ParseException that lists the
								// expected kinds from the marked choice points is raised.
								jj_consume_token(-1);
								throw new ParseException();
						}
					}
					break;
			}
		}
		catch (ParseException e)
		{
			recover(e);
		}
	}

	/**
	 * Parses a module body into a new scope created by makeScope with node kind 6, the kind the
	 * constructor also uses for CORBA. The body needs at least one definition, because
	 * definition() runs before the loop test. finally puts _currentScope back whether or not
	 * parsing failed.
	 */
	final public void module_def(Scope outer) throws ParseException
	{
		Scope       scope   ;
		ModuleNode  def     ;
		Token       name    ;
		boolean		inModule = false;
		
		try
		{
			jj_consume_token(32);
			name = jj_consume_token(58);
			scope = makeScope(outer, 6, name.image);
			jj_consume_token(72);
// From here on an error means the body is open, so recover must balance it up to its kind-73
// token.
inModule = true;
			def  = (ModuleNode)scope._def ;
			
			// In strict mode the built-ins are declared, with empty ids, only inside a module
			// named CORBA directly under the repository. castToType later maps references to them
			// onto the primitives.
			if (_options._strict) {
				if (def._container == def._repository
						&& def._name.equals("CORBA")) {
					_typeCodeNode1 = (NativeNode)scope.define(
							23, "TypeCode", "", "", "");
					_principalNode1 = (NativeNode)scope.define(
							23, "Principal", "", "", "");
				}
			}
			label_2 :
			while (true) {
				definition(scope);
				switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case 10:
					case 16:
					case 18:
					case 21:
					case 22:
					case 29:
					case 30:
					case 32:
					case 33:
					case 45:
					case 50:
					case 52:
					case 53:
						break;
					default :
						jj_la1[3] = jj_gen;
						break label_2;
				}
			}
			jj_consume_token(73);
			scope.finish() ;
		}
		catch (ParseException e)
		{
		    recover(e,inModule);
		}
		finally
		{
			_currentScope = outer ;
		}
	}
	
	/**
	 * Handles both forward declarations and full definitions. After an optional prefix (kind 10
	 * sets abstr, kind 30 sets local, and at most one of them appears), kind 29 and the name are
	 * read. A kind-71 token right after the name makes a forward declaration, while kind 1 or 72
	 * starts a full definition.
	 */
	final public void interface_decl_or_def(Scope outer) throws ParseException
	{
		Token       name    ;
		Scope       scope   ;
		InterfaceNode	def = null;
		boolean     abstr = false;
		boolean		local = false;
		boolean		inInterface = false;

		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 10:
			case 30:
				switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case 10:
						jj_consume_token(10);
						abstr = true;
						break;
					case 30:
						jj_consume_token(30);
						local = true;
						break;
					default:
					{
						jj_la1[4] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
					}
				}
				break;
			default:
				jj_la1[5] = jj_gen;
				;
		}
		
		jj_consume_token(29);
		name = jj_consume_token(58);
setLoc(name);
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 71:
				// forward declaration
				jj_consume_token(71);
				// The forward flag true, together with the abstract and local flags, is passed to
				// define. No scope is opened, so there is nothing to restore.
				outer.define(Node.INTERFACE, name.image, genRepId(name.image), _version, comment(), 
														true, abstr, local);
				break;
			default:
			    jj_la1[9] = jj_gen;
				switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case 1:
					case 72:
setLoc(name);
						// setLoc makes a redefinition error from define point at the name. The
						// interface scope is opened right after, but inheritance_spec gets outer,
						// so base names are resolved from the enclosing scope.
						def = (InterfaceNode) outer.define(Node.INTERFACE, name.image, genRepId(name.image), _version, comment(), 
															false, abstr, local);			
						scope = getScope(outer, def);
						try
						{
							switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
								case 1:
									inheritance_spec(outer, def);
									break;
								default:
									jj_la1[6] = jj_gen;
									;
							}
							// cache() and _defined are set before the body is parsed, so the
							// interface already counts as defined while its own members are read.
							def.cache();
							def._defined = true;
							jj_consume_token(72);
							// Past this point recover knows there is a body to close.
							inInterface = true ;
							label_4 :
							while (true) {
								switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
									case 3:
									case 11:
									case 12:
									case 13:
									case 15:
									case 16:
									case 20:
									case 21:
									case 22:
									case 26:
									case 31:
									case 33:
									case 34:
									case 35:
									case 36:
									case 41:
									case 43:
									case 44:
									case 45:
									case 50:
									case 51:
									case 52:
									case 54:
									case 55:
									case 56:
									case 57:
									case 58:
										break;
									default:
										jj_la1[7] = jj_gen;
										break label_4;
								}
								export(scope);
							}
							jj_consume_token(73);
							// The scope is finished before the trailing kind-71 token is consumed,
							// and the bases and contents are validated after that. Any
							// ParseException in this block goes to recover, with inInterface
							// telling it whether to balance the body.
							scope.finish() ;
							jj_consume_token(71);

							//try to resolve forward reference
							//and complete bases and contents

							def.validateBases();
							def.validateContents();
						}
						catch (ParseException e)
						{
							recover(e, inInterface);
						}
						finally
						{
							_currentScope = outer ;
						}
						return;
					default:
					    jj_la1[8] = jj_gen;
						// If the next kind is none of 1, 72 or 71, the method returns without
						// consuming more, and the caller meets that token next.
						return;
				}
		}
	}

	/**
	 * Reads kind 1 and then one or more scoped names separated by kind-2 tokens. Each name is
	 * resolved in scope and cast to an interface; non-interfaces are reported and still added, as
	 * InterfaceNode.ERROR.
	 */
	final public void inheritance_spec(Scope scope, InterfaceNode def) throws ParseException
	{
		jj_consume_token(1);
		def.addBase(castToInterface(scoped_type(scope)));
		label_5 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 2:
					break;
				default:
				    jj_la1[10] = jj_gen;
					break label_5;
			}
			jj_consume_token(2);
			def.addBase(castToInterface(scoped_type(scope)));
		}
	}

	/**
	 * One interface body item, each followed by a kind-71 token. Recovery is local to the item,
	 * and because recover stops before kind 73 the body's closing token is still there afterwards.
	 * value_element also calls this for value bodies.
	 */
	final public void export(Scope scope) throws ParseException
	{
		try
		{
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 3:
				case 11:
				case 13:
				case 15:
				case 20:
				case 26:
				case 31:
				case 34:
				case 35:
				case 36:
				case 43:
				case 44:
				case 51:
				case 54:
				case 55:
				case 56:
				case 57:
				case 58:
					op_dcl(scope);
					jj_consume_token(71);
					break;
				case 12:
				case 41:
					attr_dcl(scope);
					jj_consume_token(71);
					break;
				case 16:
					const_def(scope);
					jj_consume_token(71);
					break;
				case 21:
				case 33:
				case 45:
				case 50:
				case 52:
					type_def(scope);
					jj_consume_token(71);
					break;
				case 22:
					except_def(scope);
					jj_consume_token(71);
					break;
				default:
				{
					jj_la1[11] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
		}
		catch (ParseException e)
		{
			recover(e);
		}
	}

	final public Type scoped_type(Scope scope) throws ParseException
	{
		// The result of scoped_name, which may be null, is checked and converted by castToType.
		return castToType(scope, scoped_name(scope));
	}

	/**
	 * Reads a possibly qualified name and resolves it to a ContainedNode, or null when the name is
	 * not found. Three forms are handled. A name followed by kind-3 separators, detected by
	 * jj_2_2, is resolved relative to scope with scope.use(qname). A leading kind-3 token makes
	 * the name absolute, looked up from the repository root. A bare name goes to scope.use(name).
	 */
	final public ContainedNode scoped_name(Scope scope) throws ParseException
	{
_lastScopedName  = null ;
_lastScopedQName = null ;
		if (jj_2_2(2)) {
			Token name = jj_consume_token(58);
			final QName qname = new QName(name.image);
			
			label_6 :
			while (true) {
				// The loop body runs at least once, since the lookahead has already seen a kind-3
				// token after the first name.
				jj_consume_token(3);
				name = jj_consume_token(58);
				qname.append(name.image);
				switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case 3:
						break;
					default:
						jj_la1[12] = jj_gen;
						break label_6;
				}
			}
_lastScopedQName = qname ;
			return scope.use(qname);
		}
		else {
			Token name;
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 3:
					jj_consume_token(3);
					name = jj_consume_token(58);
					final QName qname = new QName(name.image);
					
					label_7 :
					while (true) {
						switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
							case 3:
								break;
							default:
								jj_la1[13] = jj_gen;
								break label_7;
						}
						jj_consume_token(3);
						name = jj_consume_token(58);
						qname.append(name.image);
					}
_lastScopedQName = qname ;
					// The absolute form skips scope and starts the lookup at the repository root.
					return _repository.lookup(qname, true);
					
				case 58:
					name = jj_consume_token(58);
// For a bare name, later lookup errors point at the name's line.
setLoc(name);
_lastScopedName = name.image ;
					return scope.use(name.image);
				default:
				{
					jj_la1[14] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}	
			}
		}
	}

	/**
	 * The kind-50 form passes context 1, so each declarator becomes an alias (see addMember). The
	 * enum, native, struct and union forms define their own node directly.
	 */
	final public void type_def(Scope scope) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 21:
				enum_type(scope);
				break;
			case 33:
				native_type(scope);
				break;
			case 45:
				struct_type(scope);
				break;
			case 50:
				jj_consume_token(50);
				type_declarator(scope, 1);
				break;
			case 52:
				union_type(scope);
				break;
			default:
			{
				jj_la1[15] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public void type_declarator(Scope scope, int kind) throws ParseException
	{
		// The context code reaches both type_spec, where sequence_type reads it, and every
		// declarator.
		declarators(scope, type_spec(scope, kind), kind);
	}

	final public Type type_spec(Scope scope, int kind) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 3:
			case 11:
			case 13:
			case 15:
			case 20:
			case 25:
			case 26:
			case 31:
			case 34:
			case 35:
			case 42:
			case 43:
			case 44:
			case 51:
			case 54:
			case 56:
			case 57:
			case 58:
				return simple_type_spec(scope, kind);
			case 21:
			case 45:
			case 52:
			    return constr_type_spec(scope);
			default:
			{
				jj_la1[16] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public Type simple_type_spec(Scope scope, int kind) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 3:
			case 58:
				return scoped_type(scope);
			case 11:
			case 13:
			case 15:
			case 20:
			case 26:
			case 31:
			case 34:
			case 35:
			case 43:
			case 51:
			case 54:
			case 56:
				return base_type_spec();
			case 25:
			case 42:
			case 44:
			case 57:
				return template_type_spec(scope, kind);
			default:
			{
				jj_la1[17] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public Type base_type_spec() throws ParseException
	{
		// jj_2_3 is tried first because kind 31 starts LONGDOUBLE (31 followed by 20) as well as
		// the integer types. The lookahead accepts 26, 20, or the pair 31 20, and otherwise
		// integer_type handles the kind 31.
		if (jj_2_3(2)) {
			return floating_pt_type();
		}
		else {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 11:
					jj_consume_token(11);
					return _repository.ANY_TYPE;
				case 13:
					jj_consume_token(13);
					return _repository.BOOL_TYPE;
				case 15:
					jj_consume_token(15);
					return _repository.CHAR_TYPE;
				case 31:
				case 43:
				case 51:
					return integer_type();
				case 34:
					jj_consume_token(34);
					return _repository.OBJREF_TYPE;
				case 35:
					jj_consume_token(35);
					return _repository.OCTET_TYPE;
				case 54:
					jj_consume_token(54);
					return _repository.VALUEBASE_TYPE;
				case 56:
					jj_consume_token(56);
					return _repository.WCHAR_TYPE;
				default:
				{
					jj_la1[18] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
		}
	}
	
	final public Type template_type_spec(Scope scope, int kind) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 25:
				return fixed_pt_type(scope);
			case 42:
			    return sequence_type(scope, kind);
			case 44:
			    return string_type(scope);
			case 57:
			    return wide_string_type(scope);
			default:
			{
				jj_la1[19] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public Type constr_type_spec(Scope scope) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 21:
			    return enum_type(scope);
			case 45:
				return struct_type(scope);
			case 52:
				return union_type(scope);
			default:
			{
				jj_la1[20] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public void declarators(Scope scope, Type type, int kind) throws ParseException
	{
		declarator(scope, type, kind);
		label_8 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 2:
					break;
				default:
					jj_la1[21] = jj_gen;
					break label_8;
			}
			jj_consume_token(2);
			declarator(scope, type, kind);
		}
	}

	/**
	 * The member is created first and its array suffixes are applied afterwards. If addMember
	 * returned null, the suffixes are still parsed but not applied.
	 */
	final public void declarator(Scope scope, Type type, int kind) throws ParseException
	{
		ContainedNode def;
		Token  name;
		
		name = jj_consume_token(58);
	def = addMember(name.image, type, scope, kind) ;
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 74:
addDimension(arraySuffix(scope, def, kind), def, kind);
				break;
			default:
				jj_la1[22] = jj_gen;
				;
		}
	}

	/**
	 * Reads one bracketed size and recurses for the next suffix before returning, so later sizes
	 * are wrapped first (see addDimension). setLoc(open) runs last, so the location left behind
	 * after the return is this suffix's opening token rather than one from the recursion.
	 */
	final public int arraySuffix(Scope scope, ContainedNode member, int kind) throws ParseException
	{
		Token open ;
		int   value;
		
		open = jj_consume_token(74);
		// pos_int folds a full constant expression, so a size may be a named constant.
		value = pos_int(scope);
		jj_consume_token(4);
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 74:
addDimension(arraySuffix(scope, member, kind), member, kind);
				break;
			default:
				jj_la1[23] = jj_gen;
				;
		}
setLoc(open);
		return value;
	}

	final public PrimitiveNode floating_pt_type() throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 20:
				jj_consume_token(20);
				return _repository.DOUBLE_TYPE;
			case 26:
				jj_consume_token(26);
				return _repository.FLOAT_TYPE;
			case 31:
				jj_consume_token(31);
				jj_consume_token(20);
				return _repository.LONGDOUBLE_TYPE;
			default:
			{
				jj_la1[24] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	/**
	 * Longer token runs are tested first. Kind 31 twice gives LONGLONG before a single 31 gives
	 * LONG, and 51 31 31 (a three-token lookahead) gives ULONGLONG before 51 31 gives ULONG; 51 43
	 * gives USHORT. Testing the shorter run first would stop after one kind 31 and leave the next
	 * one unread.
	 */
	final public PrimitiveNode integer_type() throws ParseException
	{
		if (jj_2_4(2)) {
			jj_consume_token(31);
			jj_consume_token(31);
			return _repository.LONGLONG_TYPE;
		}
		else {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 31:
					jj_consume_token(31);
					return _repository.LONG_TYPE;
				case 43:
					jj_consume_token(43);
					return _repository.SHORT_TYPE;
			default:
				jj_la1[25] = jj_gen;
					if (jj_2_5(3)) {
						jj_consume_token(51);
						jj_consume_token(31);
						jj_consume_token(31);
						return _repository.ULONGLONG_TYPE;
					}
					else if (jj_2_6(2)) {
						jj_consume_token(51);
						jj_consume_token(31);
						return _repository.ULONG_TYPE;
					}
					else {
						switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
							case 51:
								jj_consume_token(51);
								jj_consume_token(43);
								return _repository.USHORT_TYPE;
							default:
							{
								jj_la1[26] = jj_gen;
								jj_consume_token(-1);
								throw new ParseException();
							}
						}
					}
			}
		}
	}

	final public NativeNode native_type(Scope scope) throws ParseException
	{
		jj_consume_token(33);
		Token name = jj_consume_token(58);
		// Natives get an id and a comment like other named definitions, but open no scope.
		return (NativeNode)scope.define(Node.NATIVE, name.image, 
											genRepId(name.image), _version, comment());
	}

	/**
	 * Opens a scope for the struct with node kind 10 and fills it with at least one member in
	 * context 4. scope.finish() returns the completed node, cast to Type. After an error,
	 * StructNode.ERROR is returned so that an enclosing declaration still gets a type.
	 */
	final public Type struct_type(Scope outer) throws ParseException
	{
		boolean	inStruct = false;
		Scope scope ;
		
		try
		{
			jj_consume_token(45);
			scope = makeScope(outer, 10, jj_consume_token(58).image);
			jj_consume_token(72);
inStruct = true;
			member_list(scope);
			jj_consume_token(73);
			return (Type)scope.finish() ;
		}
		catch (ParseException e)
		{
			recover(e,inStruct);
			return StructNode.ERROR ;
		}
		finally
		{
			_currentScope = outer ;
		}
	}

	final public void member_list(Scope scope) throws ParseException
	{
		label_9 :
		while (true) {
			member(scope, 4);
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 3:
				case 11:
				case 13:
				case 15:
				case 20:
				case 21:
				case 25:
				case 26:
				case 31:
				case 34:
				case 35:
				case 42:
				case 43:
				case 44:
				case 45:
				case 51:
				case 52:
				case 54:
				case 56:
				case 57:
				case 58:
					break;
				default:
					jj_la1[27] = jj_gen;
					break label_9;
			}
		}
	}

	/**
	 * Recovery is per member, so a bad member line does not end the struct or exception body;
	 * recover stops before its kind-73 token.
	 */
	final public void member(Scope scope, int kind) throws ParseException
	{
		try
		{
			type_declarator(scope, kind);
			jj_consume_token(71);
		}
		catch (ParseException e)
		{
			recover(e);
		}
	}

	/**
	 * Unlike struct_type, this defines the UnionNode first and then opens its scope with getScope,
	 * and it keeps def for the discriminator and the labels. The tokens are read in the order kind
	 * 52, name, 47, 5, discriminator type, 6, 72, cases, 73.
	 */
	final public Type union_type(Scope outer) throws ParseException
	{
		boolean   inUnion = false ;
		Scope     scope   ;
		Token     id      ;
		UnionNode def     ;
			
		try
		{
			jj_consume_token(52);
			id    = jj_consume_token(58);
			def   = (UnionNode)outer.define(Node.UNION, id.image, genRepId(id.image), _version, comment());
			scope = getScope(outer, def);
			jj_consume_token(47);
			jj_consume_token(5);
			switch_type_spec(scope, def);
			jj_consume_token(6);
			jj_consume_token(72);
inUnion = true;
			switch_body(scope, def);
			jj_consume_token(73);
			return (Type)scope.finish() ;
		}
		catch (ParseException e)
		{
			recover(e,inUnion);
			return UnionNode.ERROR ;
		}
		finally
		{
		    _currentScope = outer ;
		}
	}

	final public void switch_type_spec(Scope scope, UnionNode def) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 3:
			case 58:
// A named discriminator type is checked by def.discriminator. If it is refused, the ParseException
// reaches union_type, which skips the rest of the union.
if (!def.discriminator(scoped_type(scope))) throw new ParseException("Wrong discriminator type");
				break;
			case 13:
				jj_consume_token(13);
// For the built-in discriminator types the return value is not checked.
def.discriminator(_repository.BOOL_TYPE);
				break;
			case 15:
				jj_consume_token(15);
def.discriminator(_repository.CHAR_TYPE);
				break;
			case 21:
def.discriminator(enum_type(scope));
				break;
			case 31:
			case 43:
			case 51:
def.discriminator(integer_type());
				break;
			default:
			{
				jj_la1[28] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public void switch_body(Scope scope, UnionNode def) throws ParseException
	{
		label_10 :
		while (true) {
			case_stmt(scope, def);
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 14:
				case 19:
					break;
				default:
					jj_la1[29] = jj_gen;
					break label_10;
			}
		}
// This runs after the cases but before union_type consumes kind 73. A failure here is caught there
// with inUnion true, and recover then consumes the closing kind-73 token.
if (!def.defaultValueProcessing()) throw new ParseException("Error processing default value");
	}

	/**
	 * One or more labels followed by a single element, with recovery per case.
	 */
	final public void case_stmt(Scope scope, UnionNode def) throws ParseException
	{
		try
		{
			label_11 :
			while (true) {
				case_label(scope, def);
				switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case 14:
					case 19:
						break;
					default:
						jj_la1[30] = jj_gen;
						break label_11;
				}
			}
			element_spec(scope);
			jj_consume_token(71);
		}
		catch (ParseException e)
		{
			recover(e);
		}
	}

	final public void case_label(Scope scope, UnionNode def) throws ParseException
	{
		Literal label ;
		
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 14:
				jj_consume_token(14);
				label = const_exp(scope);
				jj_consume_token(1);
// The label expression is converted to the discriminator's type before it is stored. null is
// passed where const_def passes the constant's full name.
def.addLabel(label.finalValue(def._discriminator, null));
				break;
			case 19:
				jj_consume_token(19);
				jj_consume_token(1);
// The kind-19 label is stored with no value.
def.addLabel();
				break;
			default:
			{
				jj_la1[31] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	/**
	 * A case holds one declarator in field context 4, appended to the union's member lists.
	 */
	final public void element_spec(Scope scope) throws ParseException
	{
		declarator(scope, type_spec(scope, 4), 4);
	}

	/**
	 * The enumerators are defined in the enclosing scope rather than in a scope of their own, so
	 * they can be referred to there as constants (castToConst accepts EnumNameNode). No scope is
	 * opened, so _currentScope is untouched and there is no finally block. On error EnumNode.ERROR
	 * is returned.
	 */
	final public Type enum_type(Scope scope) throws ParseException
	{
		boolean    inEnum = false ;
		Token      name   ;
		EnumNode   def    ;
		
		try
		{

			jj_consume_token(21);
			name = jj_consume_token(58);
			def  = (EnumNode)scope.define(Node.ENUM, name.image, genRepId(name.image), _version, comment());
			jj_consume_token(72);
inEnum = true;
			enumerator(scope, def);
			label_12 :
			while (true) {
				switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case 2:
						break;
					default:
						jj_la1[32] = jj_gen;
						break label_12;
				}
				jj_consume_token(2);
				enumerator(scope, def) ;
			}
			jj_consume_token(73);
			return def ;

		}
		catch (ParseException e)
		{
			recover(e,inEnum);
			return EnumNode.ERROR ;
		}
	}

	final public void enumerator(Scope scope, EnumNode def) throws ParseException
	{
		Token name;
		
		name = jj_consume_token(58);
// Defined with an empty repository id and version. The node keeps a link to its enum, and the name
// is appended to the enum's member list with a null type.
EnumNameNode node = (EnumNameNode)scope.define(Node.ENUMNAME, name.image, "", "", comment());
node._definingEnum = def;
def.addMember(null, name.image);
	}

	final public SequenceNode sequence_type(Scope scope, int kind) throws ParseException
	{
		int          length = 0;
		Type         elemType ;
		
		jj_consume_token(42);
		jj_consume_token(7);
		// The element type is parsed with context 0, so a sequence nested in it gets false as
		// getSequence's last argument. That argument is true only when this sequence is directly
		// the type in a kind-50 typedef, which is context 1.
		elemType = simple_type_spec(scope, 0);
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 2:
				jj_consume_token(2);
				length = pos_int(scope);
				break;
			default:
				jj_la1[33] = jj_gen;
				;
		}
		jj_consume_token(8);
// If the bound is omitted, length stays 0.
return _repository.getSequence(elemType, length, kind == 1);
	}

	final public Type string_type(Scope scope) throws ParseException
	{
		int length = 0;
		jj_consume_token(44);
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 7:
				jj_consume_token(7);
				length = pos_int(scope);
				jj_consume_token(8);
				break;
			default:
				jj_la1[34] = jj_gen;
				;
		}
// A bound, when given, is a constant expression checked by pos_int; without one, length stays 0.
return _repository.getString(length);
	}

	final public Type wide_string_type(Scope scope) throws ParseException
	{
		int len = 0;
		jj_consume_token(57);
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 7:
				jj_consume_token(7);
				len = pos_int(scope);
				jj_consume_token(8);
				break;
			default:
				jj_la1[35] = jj_gen;
				;
		}
return _repository.getWString(len);
	}

	final public FixedNode fixed_pt_type(Scope scope) throws ParseException
	{
		int     dig ;
		Literal sca ;
		
		jj_consume_token(25);
		jj_consume_token(7);
		dig = pos_int(scope);
		jj_consume_token(2);
		sca = integer_literal();
		jj_consume_token(8);
// The digits come from a constant expression, and the scale from a plain integer literal converted
// by finalValue against USHORT_TYPE. Both are narrowed to short for getFixed.
return _repository.getFixed((short)dig, (short)((Long)sca.finalValue(_repository.USHORT_TYPE,null)).intValue());
	}

	final public void except_def(Scope outer) throws ParseException
	{
		boolean       inException = false;
		Scope         scope       ;
		ExceptionNode def         ;
		Token         name        ;
		
		try
		{

			jj_consume_token(22);
			name = jj_consume_token(58);
			// Node kind 4 gives an ExceptionNode. Unlike a struct, an exception body may be empty,
			// since the loop tests the next kind before calling member.
			scope = makeScope(outer, 4, name.image);
			def   = (ExceptionNode)scope._def ;
// Stores the name token's text on the node as _originalName.
def._originalName = name.image;
			jj_consume_token(72);
inException = true;
			label_13 :
			while (true) {
				switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case 3:
					case 11:
					case 13:
					case 15:
					case 20:
					case 21:
					case 25:
					case 26:
					case 31:
					case 34:
					case 35:
					case 42:
					case 43:
					case 44:
					case 45:
					case 51:
					case 52:
					case 54:
					case 56:
					case 57:
					case 58:
						break;
					default:
						jj_la1[36] = jj_gen;
						break label_13;
				}
				member(scope, 4);
			}
			jj_consume_token(73);
			scope.finish() ;
		}
		catch (ParseException e)
		{
		    recover(e,inException);
		}

		finally
		{
			_currentScope = outer ;
		}
	}

	/**
	 * An optional kind-41 token makes the attributes read-only. The type is limited to the
	 * param_type forms and is shared by every name in the list that follows.
	 */
	final public void attr_dcl(Scope scope) throws ParseException
	{ 
		boolean readOnly = false ; 
		Type    type     ;
		
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 41:
				jj_consume_token(41);
				readOnly = true ;
				break;
			default:
				jj_la1[37] = jj_gen;
				;
		}
		jj_consume_token(12);
		type = param_type(scope);
		attr_name(scope, type, readOnly);
		label_14 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 2:
					break;
				default:
					jj_la1[38] = jj_gen;
					break label_14;
			}
			jj_consume_token(2);
			attr_name(scope, type, readOnly);
		}
	}

	final public void attr_name(Scope scope, Type type, boolean readOnly) throws ParseException
	{
		Token name;
		
		name = jj_consume_token(58);
	// The accessor and mutator names start out as the attribute name, and no boolean accessor is
	// set.
	AttributeNode attr = (AttributeNode)scope.define(Node.ATTRIBUTE, name.image, genRepId(name.image), _version, comment());
attr._type         = type;
attr._readOnly     = readOnly;
attr._accessorName = name.image;
attr._mutatorName	= name.image;
attr._hasBooleanAccessor = false;
attr._booleanAccessorName = name.image;
	}

	/**
	 * The result defaults to VOID_TYPE. The pair 36 55 marks a one-way operation and kind 55 alone
	 * a plain one, and neither replaces the default; otherwise the result comes from param_type.
	 * After the name come the parameters, then an optional raises part (kind 40), then an optional
	 * context part (kind 17), in that order.
	 */
	final public void op_dcl(Scope scope) throws ParseException
	{
		OperationNode op     ;
		Token         name   ;
		boolean       oneWay = false     ;
		Type          result = _repository.VOID_TYPE;
		
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 3:
			case 11:
			case 13:
			case 15:
			case 20:
			case 26:
			case 31:
			case 34:
			case 35:
			case 43:
			case 44:
			case 51:
			case 54:
			case 56:
			case 57:
			case 58:
			    result = param_type(scope);
				break;
			case 36:
				jj_consume_token(36);
				jj_consume_token(55);
oneWay = true ;
				break;
			case 55:
				jj_consume_token(55);
				break;
			default:
			{
				jj_la1[39] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
		name = jj_consume_token(58);
		// The operation is defined before its parameters are read, so addParam, addRaise and
		// addContext all add to a node that already exists.
		op = (OperationNode)scope.define(Node.OPERATION, name.image, genRepId(name.image), _version, comment());
op._oneWay      = oneWay;
op._result      = result;
op._originalName = name.image;
		parameter_dcls(scope, op);
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 40:
				raises_expr(scope, op);
				break;
			default:
				jj_la1[40] = jj_gen;
				;
		}
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 17:
				context_expr(op);
				break;
			default:
				jj_la1[41] = jj_gen;
				;
		}
	}

	final public void parameter_dcls(Scope scope, OperationNode op) throws ParseException
	{
		jj_consume_token(5);
		// An empty list is allowed, because parameters are parsed only when the next kind is one
		// of the three direction kinds.
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 27:
			case 28:
			case 37:
				param_dcl(scope, op);
				label_15 :
				while (true) {
					switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
						case 2:
							break;
						default:
							jj_la1[42] = jj_gen;
							break label_15;
					}
					jj_consume_token(2);
					param_dcl(scope, op);
				}

				break;
			default:
				jj_la1[43] = jj_gen;
				;
		}
		jj_consume_token(6);
	}

	final public void param_dcl(Scope scope, OperationNode op) throws ParseException
	{
		Byte direction;
		
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 27:
				jj_consume_token(27);
direction = OperationNode.PARAM_IN;
				break;
			case 28:
				jj_consume_token(28);
direction = OperationNode.PARAM_INOUT;
				break;
			case 37:
				jj_consume_token(37);
direction = OperationNode.PARAM_OUT;
				break;
			default:
			{
				jj_la1[44] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
// Java evaluates arguments left to right, so the type is parsed before the name token is consumed,
// which matches the source order.
op.addParam(direction, param_type(scope), jj_consume_token(58).image);
	}

	final public void raises_expr(Scope scope, OperationNode op) throws ParseException
	{
		jj_consume_token(40);
		jj_consume_token(5);
// Names that are not exceptions are reported and added as ExceptionNode.ERROR, and the list
// carries on.
op.addRaise(castToException(scoped_name(scope)));
		label_16 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 2:
					break;
				default:
					jj_la1[45] = jj_gen;
					break label_16;
			}
			jj_consume_token(2);
op.addRaise(castToException(scoped_name(scope)));
		}
		jj_consume_token(6);
	}

	final public void context_expr(OperationNode op) throws ParseException
	{
		jj_consume_token(17);
		jj_consume_token(5);
// Each entry is the value of a string literal, with adjacent literals already joined by
// string_literal.
op.addContext((String)string_literal()._value);
		label_17 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 2:
					break;
				default:
					jj_la1[46] = jj_gen;
					break label_17;
			}
			jj_consume_token(2);
op.addContext((String)string_literal()._value);
		}
		jj_consume_token(6);
	}

	/**
	 * A narrower set than type_spec: it has no constructed types, sequences or fixed types.
	 */
	final public Type param_type(Scope scope) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 3:
			case 58:
			    return scoped_type(scope);
			case 11:
			case 13:
			case 15:
			case 20:
			case 26:
			case 31:
			case 34:
			case 35:
			case 43:
			case 51:
			case 54:
			case 56:
				return base_type_spec();
			case 44:
			    return string_type(scope);
			case 57:
				return wide_string_type(scope);
			default:
			{
				jj_la1[47] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	/**
	 * After an optional kind-10 (abstract) or kind-18 (custom) prefix, kind 53 and the name are
	 * read. The next kind selects one of three paths. Kinds 1, 46 and 72 start a full definition,
	 * a type-starting kind makes a value box, and kind 71 is a forward declaration.
	 */
	final public void value_decl_or_def(Scope outer) throws ParseException
	{
		Token      name         ;
		ValueNode  def          ;
		Scope      scope        ;
		Type       type         ;
		boolean    inValue   = false;
		boolean    abstr     = false;
		boolean    custom    = false;
		
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 10:
			case 18:
				switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case 10:
						jj_consume_token(10);
abstr=true;
						break;
					case 18:
						jj_consume_token(18);
custom=true;
						break;
					default:
					{
						jj_la1[48] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
					}
				}
				break;
			default:
				jj_la1[49] = jj_gen;
				;
		}
		jj_consume_token(53);
		name = jj_consume_token(58);
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 1:
			case 46:
			case 72:
				try
				{
setLoc(name);
					// Defined as not forward, with the abstract flag; the custom flag is stored on
					// the node just after.
					def  = (ValueNode) outer.define( Node.VALUE,
													 name.image, genRepId( name.image ),
													 _version, comment(), 
													 false, abstr );
					def._custom = custom;

					scope= getScope(outer, def);	
					switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
						case 1:
							jj_consume_token(1);
							switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
								case 49:
									jj_consume_token(49);
// An optional kind-49 token before the base list sets _truncatable.
def._truncatable = true;
									break;
								default:
									jj_la1[50] = jj_gen;
									;
							}
							// Bases and supported interfaces are resolved in outer, as they are
							// for interfaces.
							value_list(outer, def);
							break;
						default:
							jj_la1[51] = jj_gen;
							;
					}
					switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
						case 46:
							jj_consume_token(46);
							interface_list(outer, def);
							break;
						default:
							jj_la1[52] = jj_gen;
							;
					}
					// The value counts as defined before its body is parsed, as in
					// interface_decl_or_def.
					def.cache();
					def._defined = true;
					jj_consume_token(72);
inValue = true;
					label_18 :
					while (true) {
						switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
							case 3:
							case 11:
							case 12:
							case 13:
							case 15:
							case 16:
							case 20:
							case 21:
							case 22:
							case 23:
							case 26:
							case 31:
							case 33:
							case 34:
							case 35:
							case 36:
							case 38:
							case 39:
							case 41:
							case 43:
							case 44:
							case 45:
							case 50:
							case 51:
							case 52:
							case 54:
							case 55:
							case 56:
							case 57:
							case 58:
								break;
							default:
								jj_la1[53] = jj_gen;
								break label_18;
						}
//exceptions are handled inside value_element
						value_element(scope);
					}
					// The scope is finished before the trailing kind-71 token, and bases and
					// contents are validated after it.
					jj_consume_token(73);
					scope.finish() ;
					jj_consume_token(71);
					
					//try to resolve forward reference
					//and complete bases and contents
					def.validateBases();
					def.validateContents();
				}
				catch (ParseException e)
				{
				    recover(e,inValue);
				}
				finally
				{
					_currentScope = outer ;
				}
				break;
			case 3:
			case 11:
			case 13:
			case 15:
			case 20:
			case 21:
			case 25:
			case 26:
			case 31:
			case 34:
			case 35:
			case 42:
			case 43:
			case 44:
			case 45:
			case 51:
			case 52:
			case 54:
			case 56:
			case 57:
			case 58:
				// Value box: the boxed type is parsed in the outer scope with context 5, and the
				// box is then defined as node kind 21 and cast to ValueBoxNode. Abstract or custom
				// prefixes draw only a warning. This branch has no try, so its errors reach
				// definition()'s recovery.
				type = type_spec(outer, 5);
				jj_consume_token(71);
setLoc(name);
if (abstr || custom) _ER.warn("Comp.FE.IDL.noValueboxMods");
				ValueBoxNode vb 
					= (ValueBoxNode)outer.define(
						21, name.image, genRepId(name.image), _version, comment());
				vb._type = type ;
				break;
			case 71:
				// forward declaration
				jj_consume_token(71);
setLoc(name);
				// Forward declaration: define is called with the forward flag true and the
				// abstract flag, and no scope is opened.
				outer.define( Node.VALUE, name.image, genRepId( name.image ), _version, comment(), true, abstr );
				break;
			default:
			{
				jj_la1[54] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public void value_list(Scope scope, ValueNode def) throws ParseException
	{
		value_name(scope, def);
		label_19 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 2:
					break;
				default:
					jj_la1[55] = jj_gen;
					break label_19;
			}
			jj_consume_token(2);
			value_name(scope, def);
		}
	}

	final public void value_name(Scope scope, ValueNode def) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 3:
			case 58:
// Named bases go through castToValue and then addSuperValue.
addSuperValue(def, castToValue(scoped_type(scope)));
				break;
			// A kind-54 token in the base list is consumed and adds no base.
			case 54:
				jj_consume_token(54);
				break;
			default:
			{
				jj_la1[56] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public void interface_list(Scope scope, ValueNode def) throws ParseException
	{
		interface_name(scope, def);
		label_20 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 2:
					break;
				default:
					jj_la1[57] = jj_gen;
					break label_20;
			}
			jj_consume_token(2);
			interface_name(scope, def);
		}
	}

	final public void interface_name(Scope scope, ValueNode def) throws ParseException
	{
// The name is resolved in the scope passed in, which is the value's outer scope, and then checked
// by addSuperInterface.
addSuperInterface(def, castToInterface(scoped_type(scope)));
	}

	final public void value_element(Scope scope) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 3:
			case 11:
			case 12:
			case 13:
			case 15:
			case 16:
			case 20:
			case 21:
			case 22:
			case 26:
			case 31:
			case 33:
			case 34:
			case 35:
			case 36:
			case 41:
			case 43:
			case 44:
			case 45:
			case 50:
			case 51:
			case 52:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
				export(scope);
				break;
			// Besides export items, a value body accepts initializers (kind 23) and state members
			// (kind 38 or 39).
			case 23:
				init_decl(scope);
				break;
			case 38:
			case 39:
				state_member(scope);
				break;
			default:
			{
				jj_la1[58] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public void state_member(Scope scope) throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 38:
				jj_consume_token(38);
// Kind 38 passes context 3, stored as non-public; kind 39 passes context 2, stored as public.
// member() supplies the declarators and the recovery.
member(scope, 3);
				break;
			case 39:
				jj_consume_token(39);
member(scope, 2);
				break;
			default:
			{
				jj_la1[59] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public void init_decl(Scope scope) throws ParseException
	{
		Token      name ;
		ValueNode  def  = (ValueNode)scope._def;
		
		try
		{
			jj_consume_token(23);
			name = jj_consume_token(58);
			jj_consume_token(5);
setLoc(name);
// beginInit is called on the value before any addParam for this initializer's parameters.
def.beginInit(name.image);
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 27:
					init_param_decls(scope, def);
					break;
				default:
					jj_la1[60] = jj_gen;
					;
			}
			jj_consume_token(6);
			jj_consume_token(71);
		}
		catch (ParseException e)
		{
			recover(e);
		}
	}

	final public void init_param_decls(Scope scope, ValueNode def) throws ParseException
	{
		init_param_decl(scope, def);
		label_21 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 2:
					break;
				default:
					jj_la1[61] = jj_gen;
					break label_21;
			}
			jj_consume_token(2);
			init_param_decl(scope, def);
		}
	}

	final public void init_param_decl(Scope scope, ValueNode def) throws ParseException
	{
		jj_consume_token(27);
// Each parameter must start with kind 27. The type is parsed before the name, as in param_dcl.
def.addParam(param_type(scope), jj_consume_token(58).image);
	}

	final public void const_def(Scope scope) throws ParseException
{
		Type      ctype ;
		Literal   value ;
		Token     name  ;
		
		jj_consume_token(16);
		// The type, the name, the kind-9 token and the expression are all parsed even when the
		// type is invalid, which keeps the input in step; only then is the constant defined.
		ctype = const_type(scope);
		name  = jj_consume_token(58);
		jj_consume_token(9);
		value = const_exp(scope);

if (ctype != null)
		{
setLoc(name);
			ConstantNode cn = (ConstantNode)scope.define(Node.CONSTANT, name.image, genRepId(name.image), _version, comment());
			cn._type  = ctype;
			// finalValue converts the folded literal to ctype's trueType(), using the constant's
			// full name for messages, and the result is stored as the node's value.
			cn._value = value.finalValue(ctype.trueType(), cn._fullName);
		}
	}

	final public Type const_type(Scope scope) throws ParseException
	{
		// jj_2_7 runs the same floating-point check as base_type_spec, so kind 31 can still lead
		// into integer_type.
		if (jj_2_7(2)) {
			return floating_pt_type();
		}
		else {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 3:
				case 58:
					return castToConstantType(scoped_type(scope));
				case 13:
					jj_consume_token(13);
					return _repository.BOOL_TYPE;
				case 15:
					jj_consume_token(15);
					return _repository.CHAR_TYPE;
				// Kind 25 alone gives FixedNode.FIXED_TYPE, with no digits or scale.
				case 25:
					jj_consume_token(25);
					return FixedNode.FIXED_TYPE;
				case 31:
				case 43:
				case 51:
					return integer_type();
				case 35:
					jj_consume_token(35);
					return _repository.OCTET_TYPE;
				case 44:
					return string_type(scope);
				case 56:
					jj_consume_token(56);
					return _repository.WCHAR_TYPE;
				case 57:
					return wide_string_type(scope);
				default:
				{
					jj_la1[62] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
		}
	}

	/**
	 * Precedence rises from or_exp through xor, and, shift, add and mult to unary and primary.
	 * Each binary level folds its operands left to right into the left Literal by calling a method
	 * on it.
	 */
	final public Literal const_exp(Scope scope) throws ParseException
	{
		return or_exp(scope);
	}

	/**
	 * Left-associative: each further operand is combined into lit1, which is then returned.
	 * setLoc(token) before the operation points any error at the operator's line.
	 */
	final public Literal or_exp(Scope scope) throws ParseException
	{
		Literal lit1 ;
		Literal lit2 ;
		Token   token;

		lit1 = xor_exp(scope);
		label_22 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 77:
					break;
				default:
					jj_la1[63] = jj_gen;
					break label_22;
			}
			token = jj_consume_token(77);
			lit2 = xor_exp(scope);

setLoc(token);
lit1.bitor(lit2);
		}
		return lit1;
	}

	final public Literal xor_exp(Scope scope) throws ParseException
	{
		Literal lit1 ;
		Literal lit2 ;
		Token   token;

		lit1 = and_exp(scope);
		label_23 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 78:
					break;
				default:
					jj_la1[64] = jj_gen;
					break label_23;
			}
			token = jj_consume_token(78);
			lit2 = and_exp(scope);

setLoc(token);
lit1.bitxor(lit2);
		}
		return lit1;
	}

	final public Literal and_exp(Scope scope) throws ParseException
	{
		Literal lit1 ;
		Literal lit2 ;
		Token   token;

		lit1 = shift_exp(scope);
		label_24 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 79:
					break;
				default:
					jj_la1[65] = jj_gen;
					break label_24;
			}
			token = jj_consume_token(79);
			lit2 = shift_exp(scope);

setLoc(token);
lit1.bitand(lit2);
		}
		return lit1;
	}

	/**
	 * Kind 80 maps to lshift and kind 81 to rshift, folded into lit1 in the order read.
	 */
	final public Literal shift_exp(Scope scope) throws ParseException
	{
		Literal lit1 ;
		Literal lit2 ;
		Token   token;

		lit1 = add_exp(scope);
		label_25 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 80:
				case 81:
					break;
				default:
					jj_la1[66] = jj_gen;
					break label_25;
			}
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 80:
					token = jj_consume_token(80);
					break;
				case 81:
					token = jj_consume_token(81);
					break;
				default:
				{
					jj_la1[67] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
			lit2 = add_exp(scope);

setLoc(token);

if (token.kind == 80) {
lit1.lshift(lit2);
}
else {
lit1.rshift(lit2);
}
		}
		return lit1;
	}

	/**
	 * Example: for the operands 1, 2 and 3 joined by kind 75 and then kind 82, mult_exp first
	 * returns 1. The loop then reads kind 75, a second mult_exp folds 2 and 3 into 6, and add
	 * gives 7. With the operators the other way round, mul would fold 1 and 2 first and add 3,
	 * giving 5.
	 */
	final public Literal add_exp(Scope scope) throws ParseException
	{
		Literal lit1 ;
		Literal lit2 ;
		Token   token;

		lit1 = mult_exp(scope);
		label_26 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 75:
				case 76:
					break;
				default:
					jj_la1[68] = jj_gen;
					break label_26;
			}
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 75:
					token = jj_consume_token(75);
					break;
				case 76:
					token = jj_consume_token(76);
					break;
				default:
				{
					jj_la1[69] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
			lit2 = mult_exp(scope);

setLoc(token);

if (token.kind == 75) {
lit1.add(lit2);
}
else {
lit1.sub(lit2);
}
		}
		return lit1;
	}

	/**
	 * Kind 82 maps to mul, 83 to div and 84 to mod, each applied to lit1 as read.
	 */
	final public Literal mult_exp(Scope scope) throws ParseException
	{
		Literal lit1 ;
		Literal lit2 ;
		Token   token;

		lit1 = unary_exp(scope);
		label_27 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 82:
				case 83:
				case 84:
					break;
				default:
					jj_la1[70] = jj_gen;
					break label_27;
			}
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 82:
					token = jj_consume_token(82);
					break;
				case 83:
					token = jj_consume_token(83);
					break;
				case 84:
					token = jj_consume_token(84);
					break;
				default:
				{
					jj_la1[71] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
			lit2 = unary_exp(scope);

setLoc(token);

if (token.kind == 82) {
lit1.mul(lit2);
}
else if (token.kind == 83) {
lit1.div(lit2);
}
else {
lit1.mod(lit2);
}
		}
		return lit1;
	}

	/**
	 * Prefix operators recurse, so stacked prefixes apply innermost first: kind 76 then kind 85
	 * before 5 gives unaryMinus of bitNot of 5. Kind 75 is consumed with no effect. The child
	 * literal is changed in place and returned.
	 */
	final public Literal unary_exp(Scope scope) throws ParseException
	{
		Literal lit   = null ;
		Literal child ;
		Token   token;

		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 75:
			case 76:
			case 85:
				switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
					case 75:
						token = jj_consume_token(75);
						break;
					case 76:
						token = jj_consume_token(76);
						break;
					case 85:
						token = jj_consume_token(85);
						break;
					default:
					{
						jj_la1[72] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
					}
				}
				child = unary_exp(scope);

if (token.kind == 85) {
child.bitNot();
}
else if (token.kind == 76) {
child.unaryMinus();
}
lit = child ;
				break;
			case 3:
			case 5:
			case 24:
			case 48:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			    lit = primary_exp(scope);
				break;
			default:
			{
				jj_la1[73] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
		return lit;
	}

	final public Literal primary_exp(Scope scope) throws ParseException
	{
		Literal lit;

		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 3:
			case 58:
				lit = scoped_const_name(scope);
				break;
			// A kind-5 ... kind-6 pair restarts at const_exp, which gives grouping.
			case 5:
				jj_consume_token(5);
				lit = const_exp(scope);
				jj_consume_token(6);
				break;
			case 24:
			case 48:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			    lit = literal();
				break;
			default:
			{
				jj_la1[74] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
		return lit;
	}

	/**
	 * A constant's or enumerator's value enters the expression here, by way of castToConst.
	 */
	final public Literal scoped_const_name(Scope scope) throws ParseException
	{
		return castToConst(scoped_name(scope));
	}

	final public Literal literal() throws ParseException
	{
		Literal lit      ;
		Token token    ;

		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 24:
			case 48:
				lit = boolean_literal();
				break;
			case 59:
				lit = integer_literal();
				break;
			case 60:
				lit = floating_pt_literal();
				break;
			case 61:
				token = jj_consume_token(61);
// Kind 61 text becomes a FixedValue, parsed from the token image.
lit = new Literal(30000, new FixedValue(token.image), _ER);
				break;
			case 62:
				token = jj_consume_token(62);
// Character literal kinds take token.image.charAt(0). An empty image would throw
// StringIndexOutOfBoundsException.
lit = new Literal(9, new Character(token.image.charAt(0)), _ER);
				break;
			case 63:
				token = jj_consume_token(63);
lit = new Literal(19, new Character(token.image.charAt(0)), _ER);
				break;
			case 64:
				lit = string_literal();
				break;
			case 65:
				lit = wide_string_literal();
				break;
			default:
			{
				jj_la1[75] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
		return lit;
	}

	final public Literal boolean_literal() throws ParseException
	{
		switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
			case 24:
				jj_consume_token(24);
				return FALSELiteral;
			case 48:
				jj_consume_token(48);
				return TRUELiteral;
			default:
			{
				jj_la1[76] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
		}
	}

	final public Literal integer_literal() throws ParseException
	{
		final Token token = jj_consume_token(59);
		// IntValue parses the token text and is given _ER for its messages.
		return new Literal(3, new IntValue(token.image, _ER), _ER);
	}

	final public int pos_int(Scope scope) throws ParseException
	{
		Literal constval;
		
		constval = const_exp(scope);
		// ensurePositiveInteger checks the folded value and supplies the int used for bounds,
		// array sizes and fixed digits.
		return constval.ensurePositiveInteger();
	}

	final public Literal string_literal() throws ParseException
	{
		Token id  ;
		Token val = null ;
		
		id = jj_consume_token(64);
String value	= id.image;
Literal result	= new Literal(14, value, _ER);
		label_28 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 64:
					break;
				default:
					jj_la1[77] = jj_gen;
					break label_28;
			}
val = jj_consume_token(64);

// Adjacent kind-64 tokens are joined into one Literal through append.
result.append(val.image);
		}
		return result;
	}

	final public Literal wide_string_literal() throws ParseException
	{
		Token id  ;
		
		final Token token = jj_consume_token(65);
String value  = token.image;
Literal result = new Literal(20, value, _ER);
		label_29 :
		while (true) {
			switch (jj_ntk == -1 ? jj_ntk() : jj_ntk) {
				case 65:
					break;
				default:
					jj_la1[78] = jj_gen;
					break label_29;
			}
id = jj_consume_token(65);
// Adjacent kind-65 tokens are joined the same way as narrow strings.
result.append(id.image);
		}
		return result;
	}

	final public Literal floating_pt_literal() throws ParseException
	{
		Token token;
		
		token = jj_consume_token(60);
		// Double's String constructor parses the token text; text it cannot parse throws
		// NumberFormatException.
		return new Literal(7, new Double(token.image), _ER);
	}

	/**
	 * Syntactic lookahead. It sets a budget of xla tokens, scans from the current token without
	 * consuming it, and inverts jj_3_1, which returns true on a mismatch. jj_save records the
	 * attempt so that an error message can replay it. jj_2_2 to jj_2_7 follow the same pattern
	 * with their own routine and slot.
	 */
	private boolean jj_2_1(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		boolean result = !jj_3_1();
		jj_save(0, xla);
		return result;
	}

	/**
	 * Slot 1, used by scoped_name: a name followed by a kind-3 token.
	 */
	private boolean jj_2_2(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		boolean result = !jj_3_2();
		jj_save(1, xla);
		return result;
	}

	/**
	 * Slot 2, used by base_type_spec: kind 26, kind 20, or 31 followed by 20.
	 */
	private boolean jj_2_3(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		boolean result = !jj_3_3();
		jj_save(2, xla);
		return result;
	}

	/**
	 * Slot 3, used by integer_type: kind 31 twice.
	 */
	private boolean jj_2_4(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		boolean result = !jj_3_4();
		jj_save(3, xla);
		return result;
	}

	/**
	 * Slot 4: 51 31 31, with a three-token budget.
	 */
	private boolean jj_2_5(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		boolean result = !jj_3_5();
		jj_save(4, xla);
		return result;
	}

	/**
	 * Slot 5: the pair 51 31.
	 */
	private boolean jj_2_6(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		boolean result = !jj_3_6();
		jj_save(5, xla);
		return result;
	}

	/**
	 * Slot 6, used by const_type: the same floating-point check as slot 2.
	 */
	private boolean jj_2_7(int xla) {
		jj_la = xla; jj_lastpos = jj_scanpos = token;
		boolean result = !jj_3_7();
		jj_save(6, xla);
		return result;
	}

	/**
	 * Scan helpers return true on a mismatch. The test jj_la == 0 && jj_scanpos == jj_lastpos
	 * returns false (a match) once the budget is spent at the furthest token scanned, so with a
	 * budget of 2 only the first two tokens of a longer pattern are checked.
	 */
	private boolean jj_3R_35() {
		if (jj_scan_token(31)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		if (jj_scan_token(20)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	private boolean jj_3R_37() {
		if (jj_scan_token(30)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	private boolean jj_3R_34() {
		if (jj_scan_token(20)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	private boolean jj_3R_30() {
		if (jj_scan_token(3)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	private boolean jj_3R_33() {
		if (jj_scan_token(26)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	/**
	 * Tries kind 26, then 20, then the pair 31 20. jj_scanpos is reset to xsp before each
	 * alternative, so every try starts from the same token.
	 */
	private boolean jj_3R_31() {
		Token xsp;
		xsp = jj_scanpos;
		if (jj_3R_33()) {
		jj_scanpos = xsp;
		if (jj_3R_34()) {
		jj_scanpos = xsp;
		if (jj_3R_35()) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		} else if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		} else if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	private boolean jj_3_3() {
		if (jj_3R_31()) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	/**
	 * A name followed by one or more kind-3 tokens. jj_3R_30 scans only the kind-3 token and not
	 * the name after it. With jj_2_2's budget of 2, the decision is made at the first kind-3
	 * token.
	 */
	private boolean jj_3_2() {
		Token xsp;
		if (jj_scan_token(58)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		if (jj_3R_30()) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		while (true) {
			xsp = jj_scanpos;
			if (jj_3R_30()) { jj_scanpos = xsp; break; }
			if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		}
		return false;
	}

	private boolean jj_3_7() {
		if (jj_3R_31()) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	private boolean jj_3_6() {
		if (jj_scan_token(51)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		if (jj_scan_token(31)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	private boolean jj_3_5() {
		if (jj_scan_token(51)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		if (jj_scan_token(31)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		if (jj_scan_token(31)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	private boolean jj_3R_36() {
		if (jj_scan_token(10)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	/**
	 * Matches kind 10 or kind 30, starting both tries from the same position.
	 */
	private boolean jj_3R_32() {
		Token xsp;
		xsp = jj_scanpos;
		if (jj_3R_36()) {
		jj_scanpos = xsp;
		if (jj_3R_37()) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		} else if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	/**
	 * The prefix from jj_3R_32 is optional, and its position is restored if it is absent; kind 29
	 * and a name follow. With a budget of 2, kind 10 followed by 29 is enough to pick the
	 * interface path over a value type.
	 */
	private boolean jj_3R_29() {
		Token xsp;
		xsp = jj_scanpos;
		if (jj_3R_32()) jj_scanpos = xsp;
		else if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		if (jj_scan_token(29)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		if (jj_scan_token(58)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	private boolean jj_3_1() {
		if (jj_3R_29()) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	/**
	 * Two kind-31 tokens; with jj_2_4's budget of 2, both must match.
	 */
	private boolean jj_3_4() {
		if (jj_scan_token(31)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		if (jj_scan_token(31)) return true;
		if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
		return false;
	}

	/**
	 * When true, getToken counts from jj_scanpos instead of token.
	 */
	public boolean lookingAhead = false;
	private boolean jj_semLA;
	/**
	 * Counts consumed tokens. The jj_la1 marks and JJCalls.gen are compared against it to tell
	 * which choice points and lookaheads belong to the current position.
	 */
	private int jj_gen;
	/**
	 * One slot per choice point, 79 in all, holding the jj_gen at which that point last fell
	 * through; every slot starts at -1.
	 */
	final private int[] jj_la1 = new int[79];
	/**
	 * Expected-token bit sets per choice point. Bit j of jj_la1_0[i], jj_la1_1[i], jj_la1_2[i] and
	 * jj_la1_3[i] stands for kind j, 32+j, 64+j and 96+j, and generateParseException reads them
	 * when choice point i is marked at the current jj_gen.
	 */
	final private int[] jj_la1_0 = {1617232896, 6356992, 263168, 1617232896, 1073742848, 1073742848, 2, -2072922104, 2,
			0, 4, -2072922104, 8, 8, 8, 2097152, -2043631608, -2045728760, -2147440640, 33554432, 2097152, 4, 0, 0,
			-2079326208, Integer.MIN_VALUE, 0, -2043631608, -2145345528, 540672, 540672, 540672, 4, 4, 128, 128,
			-2043631608, 0, 4, -2079283192, 0, 131072, 4, 402653184, 402653184, 4, 4, -2079283192, 263168, 263168, 0, 2,
			0, -2064533496, -2043631606, 4, 8, 4, -2064533496, 0, 134217728, 4, -2113888248, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 16777256, 16777256, 16777216, 16777216, 0, 0};
	final private int[] jj_la1_1 = {3416067, 1318915, 2097152, 3416067, 0, 0, 0, 131873310, 0, 0, 0, 131873310, 0, 0,
			67108864, 1318914, 123223052, 122166284, 21497868, 33559552, 1056768, 0, 0, 0, 0, 2048, 524288, 123223052,
			67635200, 0, 0, 0, 0, 0, 0, 0, 123223052, 512, 0, 130553884, 256, 0, 0, 32, 32, 0, 0, 122165260, 0, 0,
			131072, 0, 16384, 131873502, 123239436, 0, 71303168, 0, 131873502, 192, 0, 0, 117970952, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, -67043328, -67043328, -134152192, 65536, 0, 0};
	final private int[] jj_la1_2 = {0, 0, 0, 0, 0, 0, 0, 0, 256, 128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1024, 1024, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 384, 0, 0, 0, 0, 0,
			0, 0, 0, 8192, 16384, 32768, 196608, 196608, 6144, 6144, 1835008, 1835008, 2103296, 2103299, 3, 3, 0, 1, 2};
	final private int[] jj_la1_3 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * One chain of JJCalls per syntactic lookahead slot, replayed by jj_rescan_token when an error
	 * is built.
	 */
	final private JJCalls[] jj_2_rtns = new JJCalls[7];
	/**
	 * True only during jj_rescan_token, where it makes jj_scan_token record the tokens it looks
	 * at.
	 */
	private boolean jj_rescan = false;
	/**
	 * Counts successful consumes; after more than 100 it resets and the stale lookahead starts are
	 * cleared.
	 */
	private int jj_gc = 0;

	/**
	 * Reads from a byte stream, with lines and columns counted from 1. token starts as an empty
	 * sentinel whose next chain receives the real tokens.
	 */
	public Parser(InputStream stream) {
		jj_input_stream = new ASCII_CharStream(stream, 1, 1);
		token_source = new ParserTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 79; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	/**
	 * Resets the lexer and lookahead state so this object can parse a new stream. The repository,
	 * scope and option fields are left as they are.
	 */
	public void ReInit(InputStream stream) {
		jj_input_stream.ReInit(stream, 1, 1);
		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 79; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	/**
	 * Reached from the main constructor through this(source).
	 */
	public Parser(Reader stream) {
		jj_input_stream = new ASCII_CharStream(stream, 1, 1);
		token_source = new ParserTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 79; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	public void ReInit(Reader stream) {
		jj_input_stream.ReInit(stream, 1, 1);
		token_source.ReInit(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 79; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	/**
	 * Uses the caller's token manager as it is, with fresh lookahead state.
	 */
	public Parser(ParserTokenManager tm) {
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 79; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	public void ReInit(ParserTokenManager tm) {
		token_source = tm;
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		for (int i = 0; i < 79; i++) jj_la1[i] = -1;
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	/**
	 * Advances to the next token, reusing one already fetched by lookahead if there is one. On a
	 * match of kind, jj_gen goes up, and after more than 100 matches the start token is cleared in
	 * every lookahead record whose gen is below jj_gen. On a mismatch, token is restored so the
	 * bad token stays unconsumed, and jj_kind is set so the wanted kind appears in the expected
	 * list.
	 */
	final private Token jj_consume_token(int kind) throws ParseException {
		Token oldToken;
		if ((oldToken = token).next != null) token = token.next;
		else token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		if (token.kind == kind) {
			jj_gen++;
			if (++jj_gc > 100) {
				jj_gc = 0;
				for (int i = 0; i < jj_2_rtns.length; i++) {
					JJCalls c = jj_2_rtns[i];
					while (c != null) {
						if (c.gen < jj_gen) c.first = null;
						c = c.next;
					}
				}
			}
			return token;
		}
		token = oldToken;
		jj_kind = kind;
		throw generateParseException();
	}

	/**
	 * Moves jj_scanpos one token forward. Stepping past jj_lastpos extends the scan, fetching a
	 * token if needed, and spends one unit of jj_la. Returns true when the kind differs. In rescan
	 * mode it also counts the token's distance from token and records kind at that distance
	 * through jj_add_error_token.
	 */
	private boolean jj_scan_token(int kind) {
		if (jj_scanpos == jj_lastpos) {
			jj_la--;
			if (jj_scanpos.next == null) {
				jj_lastpos = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
			} else {
				jj_lastpos = jj_scanpos = jj_scanpos.next;
			}
		} else {
			jj_scanpos = jj_scanpos.next;
		}
		if (jj_rescan) {
			int i = 0; Token tok = token;
			while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
			if (tok != null) jj_add_error_token(kind, i);
		}
		return (jj_scanpos.kind != kind);
	}

	/**
	 * Consumes the next token with no kind check; recover() uses it to skip input.
	 */
	final public Token getNextToken() {
		if (token.next != null) token = token.next;
		else token = token.next = token_source.getNextToken();
		jj_ntk = -1;
		jj_gen++;
		return token;
	}

	/**
	 * Peeks index tokens ahead without consuming, fetching and linking tokens as needed.
	 * getToken(1) is the next token and getToken(0) is the current one.
	 */
	final public Token getToken(int index) {
		Token t = lookingAhead ? jj_scanpos : token;
		for (int i = 0; i < index; i++) {
			if (t.next != null) t = t.next;
			else t = t.next = token_source.getNextToken();
		}
		return t;
	}

	/**
	 * Fetches the next token's kind, linking a freshly lexed token when none is cached, and stores
	 * the kind in jj_ntk.
	 */
	final private int jj_ntk() {
		if ((jj_nt=token.next) == null)
			return (jj_ntk = (token.next=token_source.getNextToken()).kind);
		else
			return (jj_ntk = jj_nt.kind);
	}

	/**
	 * Expected-token sequences collected for the next ParseException.
	 */
	private Vector jj_expentries = new Vector();
	private int[] jj_expentry;
	private int jj_kind = -1;
	/**
	 * Kinds of the sequence being built during a rescan, at most 100 long; jj_endpos is its
	 * current length.
	 */
	private int[] jj_lasttokens = new int[100];
	private int jj_endpos;

	/**
	 * Class initialization runs a license edition check. If it fails, a message is shown and the
	 * JVM exits with status 1 before the class can be used.
	 */
	static
	{
		if( !LicenseManager.isAtLeastVisiBrokerEditionClient() )
		{
			Version.showErrorMessage();
			System.exit(1);
		}
	}


	/**
	 * Extends the current sequence when pos is exactly one past its end. Otherwise, if a sequence
	 * is pending, it is copied out and added unless an identical one is already listed; then, for
	 * nonzero pos, the sequence is cut to length pos with kind as its last entry. Example: with
	 * jj_endpos 2, pos 3 appends, while pos 2 flushes both entries and leaves the first plus kind.
	 * Positions of 100 or more are ignored.
	 */
	private void jj_add_error_token(int kind, int pos) {
		if (pos >= 100) return;
		if (pos == jj_endpos + 1) {
			jj_lasttokens[jj_endpos++] = kind;
		} else if (jj_endpos != 0) {
			jj_expentry = new int[jj_endpos];
			for (int i = 0; i < jj_endpos; i++) {
				jj_expentry[i] = jj_lasttokens[i];
			}
			boolean exists = false;
			for (Enumeration e = jj_expentries.elements(); e.hasMoreElements();) {
				int[] oldentry = (int[])(e.nextElement());
				if (oldentry.length == jj_expentry.length) {
					exists = true;
					for (int i = 0; i < jj_expentry.length; i++) {
						if (oldentry[i] != jj_expentry[i]) {
							exists = false;
							break;
						}
					}
					if (exists) break;
				}
			}
			if (!exists) jj_expentries.addElement(jj_expentry);
			// The final call with pos 0 flushes the pending sequence without starting a new one.
			if (pos != 0) jj_lasttokens[(jj_endpos = pos) - 1] = kind;
		}
	}

	/**
	 * Builds the expected-token list. It includes the kind that jj_consume_token wanted, plus
	 * every kind whose bit is set at a choice point marked at the current jj_gen, each as a
	 * one-token sequence. Pending syntactic lookaheads are then replayed to add multi-token
	 * sequences. The exception carries the last consumed token and these sequences, which
	 * reportError formats.
	 */
	public final ParseException generateParseException() {
		jj_expentries.removeAllElements();
		// 97 slots cover kinds 0 to 96.
		boolean[] la1tokens = new boolean[97];
		for (int i = 0; i < 97; i++) {
			la1tokens[i] = false;
		}
		if (jj_kind >= 0) {
			la1tokens[jj_kind] = true;
			jj_kind = -1;
		}
		for (int i = 0; i < 79; i++) {
			if (jj_la1[i] == jj_gen) {
				for (int j = 0; j < 32; j++) {
					if ((jj_la1_0[i] & (1<<j)) != 0) {
						la1tokens[j] = true;
					}
					if ((jj_la1_1[i] & (1<<j)) != 0) {
						la1tokens[32+j] = true;
					}
					if ((jj_la1_2[i] & (1<<j)) != 0) {
						la1tokens[64+j] = true;
					}
					if ((jj_la1_3[i] & (1<<j)) != 0) {
						la1tokens[96+j] = true;
					}
				}
			}
		}
		for (int i = 0; i < 97; i++) {
			if (la1tokens[i]) {
				jj_expentry = new int[1];
				jj_expentry[0] = i;
				jj_expentries.addElement(jj_expentry);
			}
		}
		jj_endpos = 0;
		jj_rescan_token();
		jj_add_error_token(0, 0);
		int[][] exptokseq = new int[jj_expentries.size()][];
		for (int i = 0; i < jj_expentries.size(); i++) {
			exptokseq[i] = (int[])jj_expentries.elementAt(i);
		}
		return new ParseException(token, exptokseq, tokenImage);
	}

	/**
	 * Both tracing methods are empty.
	 */
	public final void enable_tracing() {
	}

	public final void disable_tracing() {
	}

	/**
	 * For each lookahead slot, replays the recorded calls whose gen lies beyond jj_gen, meaning
	 * those that scanned past the error point. Each replay starts from its saved start token and
	 * budget, with jj_rescan on so the scan reports tokens.
	 */
	private void jj_rescan_token() {
		jj_rescan = true;
		for (int i = 0; i < 7; i++) {
			JJCalls p = jj_2_rtns[i];
			do {
				if (p.gen > jj_gen) {
					jj_la = p.arg; jj_lastpos = jj_scanpos = p.first;
					switch (i) {
						case 0: jj_3_1(); break;
						case 1: jj_3_2(); break;
						case 2: jj_3_3(); break;
						case 3: jj_3_4(); break;
						case 4: jj_3_5(); break;
						case 5: jj_3_6(); break;
						case 6: jj_3_7(); break;
					}
				}
				p = p.next;
			} while (p != null);
		}
		jj_rescan = false;
	}

	/**
	 * Reuses the first record in the slot's chain whose gen is not beyond jj_gen, or appends a new
	 * one. It stores gen = jj_gen + xla - jj_la, which is jj_gen plus the number of tokens the
	 * scan extended past, along with the start token and the budget. Example: at jj_gen 10 with
	 * xla 2, a scan that used both tokens leaves jj_la at 0 and stores 12.
	 */
	private void jj_save(int index, int xla) {
		JJCalls p = jj_2_rtns[index];
		while (p.gen > jj_gen) {
			if (p.next == null) { p = p.next = new JJCalls(); break; }
			p = p.next;
		}
		p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
	}

	/**
	 * Record of one lookahead attempt. gen is the jj_gen it reaches, first is the token it started
	 * after, and arg is its budget; next chains further records for the same slot.
	 */
	static final class JJCalls {
		int gen;
		Token first;
		int arg;
		JJCalls next;
	}

}
