package com.mivotro.vbroker.compiler.backends.idl;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ArrayNode;
import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.FixedNode;
import com.mivotro.vbroker.compiler.ast.FieldNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.ModuleNode;
import com.mivotro.vbroker.compiler.ast.NativeNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.NodeFactory;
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
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.idl.ast.IdlBeOptions;
import com.mivotro.vbroker.compiler.backends.idl.ast.IdlNodeFactory;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.util.SimpleStringBuffer;
import com.mivotro.vbroker.util.StringFunctions;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  backend for outputting IDL from the various AST node types
 */
public final class IdlBackend extends GenericBackend {
	/**
	 * Cast from the repository's options in the four-argument constructor; genUserComments and
	 * maybeOutputPragmas read it, and the no-argument constructor leaves it null.
	 */
	private IdlBeOptions _options;
	/**
	 * Index 0 is the innermost scope's prefix. maybeOutputPragmas uses it to build expected
	 * repository IDs, and prefixSet overwrites it when a node's ID implies a different prefix.
	 */
	private Vector _prefixStack = new Vector();
	private Vector _defaultPrefixStack = new Vector();
	
	/** are we outputting comments for the AST? */
	public boolean _forComments = false;
	/**
	 * When true, the brackets of a sequence are written as the HTML entity text "&lt" and "&gt"
	 * instead of "< " and " >".
	 */
	public boolean OutputAsHTML = false;
	
	/**
	 * Reset at the start of every expandAnnotations call, so each returned string must be used
	 * before the next call.
	 */
	private SimpleStringBuffer AnnotationText = new SimpleStringBuffer();
	private SimpleStringBuffer _buf = new SimpleStringBuffer();  // re-usable buffer
	
	// keeps track a mapping of Type in the previous level
	// and is used in the genMember call to track the type
	// has been seen before and an opaque declaration can 
	// be used
	private Hashtable typesSeen = new Hashtable();

	// manages a stack of pragma version statements for nested modules.
	// each entry is written to output when its module is ended,
	// assuming it's non-null.
	private Stack _modulePragmaVersionStack = new Stack();

	/**
	 * Leaves the prefix stacks empty and _options unset; only the four-argument constructor
	 * prepares this object for generation.
	 */
	public IdlBackend() {
		super(null,new IdlDependencySpec(),"",null);
	}

	/**
	 *  constructor generates IDL from an AST rooted at n and writes it
	 *  through bufs to the configured output file.
	 */
	public IdlBackend(ContainerNode n, BufferWriter bufs, String derivedFrom, Vector search_path) {
		super(((Node) n)._repository,new IdlDependencySpec(),derivedFrom,null);
		_options = (IdlBeOptions) _repository._options;
		// Seed both stacks with an empty root prefix so elementAt(0) has an entry while top-level
		// definitions are processed.
		_prefixStack.addElement("");
		_defaultPrefixStack.addElement("");
		// The whole tree is generated before anything is written, so the file receives the
		// complete Buffer in one write.
		generate(n);
		bufs.write(_options._outputFile,Buffer,true,null,true);
	}

	protected void beginModule(ModuleNode node) {
		openModule(node);
	}

	/**
	 * closes a module declaration and writes its pending version pragma.
	 */
	protected void closeModule(ModuleNode node) {
		Indent--;
		println("};\n");
		if ( ! _forComments) {
			prefixPop();
			String pragmaVersion = (String) _modulePragmaVersionStack.pop();
			if (pragmaVersion != null)
				println(pragmaVersion);
		}		
	}

	/**
	 * Appends '/' unless the prefix is empty; for example "a/M" becomes "a/M/" and "" stays "".
	 * This matches the form of the prefix extracted in maybeOutputPragmas.
	 */
	private String defaultPrefix() {
		String prefixString = (String) _defaultPrefixStack.elementAt(0);
		return prefixString.equals("") ? prefixString : prefixString + "/";
	}
	
	protected void dispatch(ContainedNode node, String name) {
		boolean isContainer = node.isContainer();
		
		String pragmas = null;
		pragmas = maybeOutputPragmas(node);
		
		if (isContainer)
			prefixPush(node._beName);
		super.dispatch(node,name);
		
		if (pragmas != null) {
			ensureNewLine();
			println(pragmas);
		}
		if (isContainer)
			prefixPop();
	}

	protected void endModule(ModuleNode n) {
		printAnnotations(n, null);
		closeModule(n);
	}

	/**
	 * Builds key="value" pairs joined by ", ", with each value passed through
	 * ISOLatin1StringToPrintable. For example {k=v} gives k="v". The order follows Hashtable
	 * enumeration, not insertion, and an empty table yields an empty string.
	 */
	private final String expandAnnotations(Hashtable table) {
		AnnotationText.reset();
	  Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = (String) table.get(key);
			AnnotationText.append(key);
			AnnotationText.append("=\"");
			AnnotationText.append(StringFunctions.ISOLatin1StringToPrintable(value, false));
			AnnotationText.append('\"');
			if (keys.hasMoreElements())
				AnnotationText.append(", ");
		}
		return AnnotationText.toString();
	}
	
	protected void forwardDeclareInterface(InterfaceNode n) {
		String name = n._beName;
		
		String pragmas = null;
		pragmas = maybeOutputPragmas(n);
		
		print("interface ");
		add(name);
		addln(";");

		printStylePragmas(n, true);
		printAnnotations(n, n._beFullName);
		
		if (pragmas != null)
			println(pragmas);
	}

	protected void forwardDeclareValue(ValueNode n) {
		String name = n._beName;
		
		String pragmas = null;
		pragmas = maybeOutputPragmas(n);
		
		print("valuetype ");
		add(name);
		addln(";");
		
		printStylePragmas(n, true);
		printAnnotations(n, n._beFullName);
		
		if (pragmas != null)
			println(pragmas);
	}
	
	protected void genAlias(AliasNode n) {
		genUserComments(n);
		print("typedef ");
		// genType prints the type and then the declarator name; array dimensions are folded into
		// that name, so a typedef of a long[3] named A reads "typedef long A[3];".
		genType(n._type,n._beName);
		addln(";");
		
		printAnnotations(n, n._beFullName);
	}
	
	protected void genAttribute(AttributeNode n) {
		genUserComments(n);
		if (n._readOnly) {
			print("readonly attribute ");
		}
		else {
			print("attribute ");
		}
		genType(n._type,n._beName);
		addln(";");

		printOriginalName(n, true);
		printOriginalName(n, false);
		
		printAnnotations(n, n._beFullName);
	}
	
	protected void genConstant(ConstantNode n) {
		genUserComments(n);

		print("const ");
		genType(n._type,n._beName);
		add(" = ");
		// The literal form of the value is produced by the constant's own type, so each type
		// controls its own literal syntax.
		add(n._type.toLiteral(n._value));
		addln(";");
		
		printAnnotations(n, n._beFullName);
	}
	
	protected void genEnum(EnumNode n, String name) {
		genUserComments(n);
		print("enum ");
		add(n._beName);
		add(" {");
		commaSepList(n,n._memberNames);
		printAnnotations(n, null);
		// printAnnotations may end on a fresh line, so the indentation is restored before the
		// closing brace.
		ensureIndent();
		// A null name means a standalone declaration ending in "};". Otherwise the enum is inline,
		// for example as a union discriminator dispatched with "", and only "}" is written plus
		// the declarator when it is non-empty. The caller supplies whatever follows.
		if (name == null) {
			addln("};");
		}
		else {
			add("}");
			if (name.length() > 0)
				add(" ");
			add(name);
		}
	}
	
	protected void genException(ExceptionNode n) {
		// _original_name pragma
		genUserComments(n);
		print("exception ");
		add(n._beName);
		addln(" {");
		Indent++;
		printOriginalName(n, true);
		if (_forComments) {
			// placeholder comment, obscures any real declarations we might
			// otherwise print.
			println("...");
		}
		else {
			Vector names = n._memberNames;
			Vector types = n._memberTypes;
			int len = names.size();
			for (int i = 0; i < len; i++) {
				Type t = (Type) types.elementAt(i);
				// Member names go through the repository mapper; genMember decides whether each
				// member type is declared inline, named briefly, or referenced by full name.
				genMember(n, t,
									n._repository._mapper.mapIdentifier((String) names.elementAt(i)));
			}
		}

		printAnnotations(n, null);
		Indent--;
		println("};");
	}
	
	protected void genInterface(InterfaceNode n ) {
		genUserComments(n);
		
		// if n is undefined, generate a forward declaration
		if (! n._defined) {
			forwardDeclareInterface(n);
			return;
		}
		
		if (n._abstract)
			print("abstract ");
		print("interface ");
		add(n._beName);
		if (n._bases.size() > 0) {
			add(" : ");
			// Bases are printed through commaSepDefs.
			commaSepDefs(n._bases,true);
		}
		addln(" {");
		Indent++;
		
		// do the stylePragmas and then the field, ops, attrs and structs.
		printStylePragmas(n, false);
		if (_forComments) {
			// placeholder comment replaces detailed declarations when we
			// are just outputting interfaces for comments.
			println("...");
		}
		else
			genContents(n);
		
		printAnnotations(n, null);
		Indent--;
		println("};");
	}

	/**
	 * Arrays and sequences are unwrapped to their element type before deciding how to print the
	 * member. A type declared in another scope, or one that is not contained, is referenced by
	 * full name. A type declared in this container is printed in full the first time and by its
	 * short name afterwards. For example, in struct S { struct T {...} a; T b; } the member a
	 * carries the whole T definition and b is printed as "T b".
	 */
	private void genMember(ContainerNode node, Type type, String typeName) {
		// need to see if we have seen this type
		// already; unwrap arrays (16) and sequences (15) to the element type
		Node t = (Node) type;
		while ((t._kind == Node.ARRAY) ||
					 (t._kind == Node.SEQUENCE)) {
			if (t._kind == Node.ARRAY)
				t = (Node) ((ArrayNode) t)._type;
			else
				t = (Node) ((SequenceNode) t)._type;
		}

		try {
			if (( ! t.isContained()) ||
					(((ContainedNode)t)._container != node)) {
				// a type not declared in this scope is just referenced
				//
				print("");
				genType(type, typeName);
				addln(";");
			} else {
				// if we have already seen this contained type, use the opaque
				// declaration if possible.
				//
				if (typesSeen.get(t) == Boolean.TRUE) {
					genType(type, typeName, false, true);
					addln(";");
				} else {
					genType(type, typeName, true, true);
					addln(";");
					// The mark is recorded only after a successful full declaration. typesSeen is
					// never cleared and is keyed by the type node, so it spans the whole
					// generation run.
					typesSeen.put(t, Boolean.TRUE);
				}
			}
		}
		catch (Throwable e) {
			// Any failure is printed and swallowed, so generation continues with the next member;
			// the output for this member may be incomplete.
			e.printStackTrace();
		}
	}

	protected void genNative(NativeNode n ) {
		genUserComments(n);
		print("native ");
		add(n._beName);
		addln(";");
		
		printAnnotations(n, n._beFullName);
	}

	protected void genOperation(OperationNode n) {
		genUserComments(n);
		if (n._oneWay)
			print("oneway ");
		else
			print("");
		// The result type is printed with the operation name as its declarator, giving text such
		// as "long op (".
		genType(n._result,n._beName);
		add(" (");

		Vector names = n._paramNames;
		Vector types = n._paramTypes;
		Vector usages = n._paramModes;
		Vector contexts = n._contexts;
		beginLineBreaking();
		for (int i = 0; i < names.size(); i++) {
			// Modes are compared by identity with the PARAM_IN and PARAM_OUT constants; any other
			// value is printed as inout.
			if (usages.elementAt(i) == OperationNode.PARAM_IN)
				add("in ");
			else if (usages.elementAt(i) == OperationNode.PARAM_OUT)
				add("out ");
			else
				add("inout ");
			Type t = (Type) types.elementAt(i);
			genType(t,
							n._repository._mapper.mapIdentifier((String) names.elementAt(i)));
			if (i < names.size() - 1)
				add(", ");
		}
		endLineBreaking();

		Vector exceptions = n._exceptions;
		// Each open clause is closed by the next ")" written. With no raises or context the text
		// ends "...);". With both it reads "...)", then "raises (E)", then "context ("c");", each
		// on an indented line.
		if (exceptions.size() > 0) {
			addln(")");
			Indent++;
			print("raises (");
			commaSepDefs(exceptions,true);
			Indent--;
		}
		if (contexts.size() > 0) {
			addln(")");
			Indent++;
			print("context (");
			beginLineBreaking();
			for (int i = 0; i < contexts.size(); i++) {
				add("\"");
				add((String) contexts.elementAt(i));
				add("\"");
				if (i < contexts.size() - 1)
					add(", ");
			}
			endLineBreaking();
			Indent--;
		}
		addln(");");

		printOriginalName(n);
		
		printAnnotations(n, n._beFullName);
	}
	
	/**
	 * The name parameter works as in genEnum: null gives a standalone "};", otherwise "} name" is
	 * written with no semicolon.
	 */
	protected void genStruct(StructNode n, String name) {
		genUserComments(n);
		print("struct ");
		add(n._beName);
		addln(" {");
		Indent++;
		if (_forComments) {
			// placeholder comment, obscures any real declarations we might
			// otherwise print.
			println("...");
		}
		else {
			Vector names = n._memberNames;
			Vector types = n._memberTypes;
			int len = names.size();
			for (int i = 0; i < len; i++) {
				Type t = (Type) types.elementAt(i);
				genMember(n, t,
									n._repository._mapper.mapIdentifier((String) names.elementAt(i)));
			}
		}
		
		printAnnotations(n, null);
		Indent--;
		if (name == null)
			println("};");
		else {
			print("} ");
			add(name);
		}
	}

	protected void genType(Type t, String name) {
		genType(t,name,false,false);
	}

	/**
	 * doDeclare dispatches a contained type so its full definition appears inline; doOpaque prints
	 * its short _beName; otherwise its full scoped _beFullName is printed. Both flags are passed
	 * through sequences and arrays to the element type.
	 */
	protected void genType(Type type, String name, 
												 boolean doDeclare, boolean doOpaque) {
		Node t = (Node) type;
		int kind = t._kind;
		switch (kind) {
		  case Node.PRIMITIVE:
			// primitive type
			add(t.typeName());
			// For a primitive with no declarator name and _pkind FIXED, a trailing space is added
			// after the type name.
			if ((name == null) && (((PrimitiveNode) t)._pkind == PrimitiveNode.FIXED))
				add(" ");
			break;
		  case Node.STRING:
		  case Node.WSTRING:
			add(t.typeName());
			break;
		  case Node.SEQUENCE:
			SequenceNode seq = (SequenceNode) type;
			if(OutputAsHTML)
				add("sequence&lt");
			else
				add("sequence< ");

			// The element is printed without a name, and a positive bound is appended. For
			// example, a sequence of long bounded at 10 prints "sequence< long,10 >".
			genType(seq._type, null, doDeclare, doOpaque);
			if (seq._bound > 0)
				add("," + seq._bound);
			if(OutputAsHTML)
				add("&gt");
			else
				add(" >");
			if (name != null) {
				add(" ");
				add(name);
			}
			// Returns instead of breaking because the name has already been appended above;
			// reaching the shared tail would append it twice.
			return;
		  case Node.ARRAY:
			ArrayNode array_node = (ArrayNode) type;
			// Dimensions accumulate in the name passed down. An array of 2 arrays of 3 longs named
			// m becomes "m[2]", then "m[2][3]", and prints as "long m[2][3]".
			genType(array_node._type,
							name + "[" +	array_node._length + "]", doDeclare, doOpaque);
			return;
		  case Node.FIXED:
			// fixed<digits,scale>; the type of a "const fixed" has no digits
			FixedNode fixed = (FixedNode) type;
			if (fixed._digits == 0)
				add("fixed");
			else
				add("fixed<" + fixed._digits + "," + fixed._scale + ">");
			break;
		  default:
			// type is an instance of a contained type.
			// 
			if (t.isContained()) {
				ContainedNode c = (ContainedNode) type;
				if (doDeclare)
					dispatch(c,"");
				else if (doOpaque)
					add(c._beName);
				else
					add(c._beFullName);
				break;
			}
			// Reports the unknown kind, then falls through to the shared tail, so the name is
			// still appended.
			_ER.internalError("unknown or invalid type " + t.typeName() +
												" (" +  kind + ") in IdlBackend.genType()");
			break;
		}
		// The shared tail for primitives, strings, fixed and contained types appends the
		// declarator after one space.
		if (name != null) {
			add(" ");
			add(name);
		}
	}

	protected void genUnion(UnionNode n, String name) {
		genUserComments(n);

		print("union ");
		add(n._beName);
		add(" switch (");
		int discriminatorKind = n._discriminator.kind();
		// An enum declared inside this union is emitted inline as the discriminator, dispatched
		// with "" so genEnum writes only "}". Any other discriminator is referenced by its type
		// name.
		if ((discriminatorKind == Node.ENUM) &&
				(((EnumNode) n._discriminator)._container == n))
			dispatch((EnumNode) n._discriminator,"");
		else
			genType(n._discriminator, null);
		addln(") {");
		Indent++;
		if (_forComments) {
			// placeholder comment, obscures any real declarations we might
			// otherwise print.
			println("...");
		}
		else {
			Vector memberTypes = n._memberTypes;
			Vector memberNames = n._memberNames;
			Vector memberLabels = n._memberLabels;
			int len = memberTypes.size();
			for (int i = 0; i < len; i++) {
				// The default label is printed before any case labels for the same entry.
				if (i == n._defaultIndex)
					println("default:");
				
				// output all of the labels
				Vector labels = (Vector) memberLabels.elementAt(i);
				for (int j = 0; j < labels.size(); j++) {
					Object label = labels.elementAt(j);
					print("case ");
					// Enum labels are mapped to the enumerator's full scoped name; other labels
					// use the discriminator type's literal form.
					if (discriminatorKind == Node.ENUM)
						add(((EnumNode) n._discriminator).toEnumName(label.toString())._beFullName);
					else
						add(n._discriminator.toLiteral(label));
					addln(":");
				}
				
				// output the actual declaration(s)
				if (	(i == (memberNames.size() - 1)) ||
						! memberNames.elementAt(i).equals(memberNames.elementAt(i+1))) {
					Indent++;
					Type memberType = (Type)memberTypes.elementAt(i);
					genMember(n, memberType,
										n._repository._mapper.mapIdentifier((String)memberNames.elementAt(i)));
					Indent--;
				}
			}
		}
		
		printAnnotations(n, null);
		Indent--;
		if (name == null)
			println("};");
		else {
			print("} ");
			add(name);
		}
	}

	protected void genUserComments(ContainedNode n) {
		// Nothing is written in comment mode or when the comments option is off, and a comment
		// that is null or only whitespace is skipped.
		if (_forComments || (! _options._comments))
			return;

		if (n._comment != null && 
				n._comment.trim().length() > 0) {
			print("/*");
			add(n._comment);
			addln("*/");
		}
	}

    protected void genValue(ValueNode n) {
		genUserComments(n);

		// custom is tested first, so a node flagged both custom and abstract prints as "custom
		// valuetype".
		if (n._custom)
			print("custom valuetype ");
		else if (n._abstract)
			print("abstract valuetype ");
		else
			print("valuetype ");
		add(n._beName);
	
		// base class(es)
		add(" ");
		// The truncatable keyword is written only before the concrete base, never before abstract
		// bases.
		String truncatable = (n._truncatable) ? "truncatable " : "";
		if (n._concreteBase != null || n._abstractBases.size() > 0) { 
			add(": ");
			if (n._concreteBase != null) {
				add (truncatable);
				add(n._concreteBase._beFullName);
				if (n._abstractBases.size() > 0)
					add(", ");
			}
			commaSepDefs(n._abstractBases,true);
		}
	
		// supported interface(s)
		if (n._supportedInterface != null || n._abstractInterfaces.size() > 0) {
			// The supports clause starts on its own line, indented one level deeper than the
			// header.
			newLine();
			Indent++;
			print("supports ");
			if (n._supportedInterface != null) {
				add(n._supportedInterface._beFullName);
				if (n._abstractInterfaces.size() > 0)
					add(", ");
			}
			commaSepDefs(n._abstractInterfaces, true);
			Indent--;
		}
		addln(" {");
		Indent++;
		
		// do the style pragmas and then the stuff in the definition
		printStylePragmas(n, false);
		if (_forComments) {
			// placeholder comment replaces detailed declarations when we
			// are just outputting interfaces for comments.
			println("...");
		}
		else {
			genContents(n);

			// generate initializers (factory methods)
			Vector initNames = n._initNames;
			Vector initParamNames = n._initParamNames;
			Vector initParamTypes = n._initParamTypes;
			// initNames, initParamNames and initParamTypes are parallel by index. Factory
			// parameters are always printed as "in". The factory name is printed as stored, while
			// parameter names go through the mapper.
			for (int i = 0; i < initNames.size(); i++) {
				String name = (String) initNames.elementAt(i);
				Vector paramNames = (Vector) initParamNames.elementAt(i);
				Vector paramTypes = (Vector) initParamTypes.elementAt(i);
				print("factory " + name + "(");
				for (int j = 0; j < paramNames.size(); j++) {
					add("in ");
					Type t = (Type) paramTypes.elementAt(j);
					genType(t,
									n._repository._mapper.mapIdentifier((String) paramNames.elementAt(j)));
					if (j < paramNames.size() - 1)
						add(", ");
				}
				addln(");");
			}
		}
		printAnnotations(n, null);
		Indent--;
		println("};");
    }

    protected void genValueBox(ValueBoxNode n) {
		genUserComments(n);
		print("valuetype ");
		add(n._beName);
		add(" ");
		// A null name leaves just the boxed type, as in "valuetype B long;".
		genType(n._type, null);
		addln(";");

		printAnnotations(n, n._beFullName);
    }

    protected void genValueMember(ValueMemberNode n) {
		genUserComments(n);

		// "public  " has two spaces so it matches the eight characters of "private ", keeping
		// member names aligned.
		if (n._public)
			print("public  ");
		else
			print("private ");

		genType(n._type,n._beName);
		addln(";");

		printAnnotations(n, n._beFullName);
    }
	
	/** 
	 *  return an instance of {@link IdlNodeFactory} to generate Nodes
	 */ 
	public static NodeFactory makeNodeFactory(ErrorReporter reporter) {
		return new IdlNodeFactory(reporter);
	}

	/* returns the pragma(s) to write after the definition, or null.
	 * a prefix pragma, when needed, is printed right away.
	 */
	private String maybeOutputPragmas(ContainedNode n) {
		// pragmas not on for comments
		// -----------------------------------
		if (_forComments)
			return null;
		
		String repId = n._repId;
		String name = n._name;
	
		// IDL:omg.org/CosNaming/BindingType:1.0
		_buf.reset();
		// The default form is IDL:[prefix/]name:1.0, and the shared _buf is reused for it.
		_buf.append("IDL:");
		_buf.append( (String)_prefixStack.elementAt(0) );
		if( !((String)_prefixStack.elementAt(0)).equals("") )
 			_buf.append('/');
		_buf.append(name);
		_buf.append(":1.0");
	
		// Repository IDs equal, no pragmas!
		// ---------------------
		if ( _buf.toString().equals(repId) )
			return null;
		
		// always output version pragma if not 1.0
		// ommit pragma if 1.0
		// -----------------------------------------------------
		String version = n._version;
		String canonicalSuffix = ":"+version;
	
		// do we have ID = IDL:[<prefix>/]<name>:<version>, where <version> is not 1.0 (# above) ???
		// -----------------------------------------------------------------
		if (( "IDL:" + prefix() + name + canonicalSuffix).equals(repId) ) {
			return "#pragma version " + name + " " + version;
		}
	
		boolean startsWithIDL = repId.startsWith("IDL:");
		boolean endsWithSuffix = startsWithIDL && 
													repId.endsWith(":"+version);
		
		if ( (! endsWithSuffix) ||
				 (! (repId.endsWith("/"+name+":"+version) ||
						 repId.equals("IDL:"+name+":"+version))))	{
			// have to output -- differing id, not IDL:
			// -------------------------------------------------
			String pragmaOut = "#pragma ID " + name + " \"" + repId + "\""; 
			if (endsWithSuffix && ! version.equals("1.0"))
					pragmaOut += "\n#pragma version "+name+" "+version;
			return pragmaOut;
		}
		String newPrefix =
							repId.substring(4,repId.lastIndexOf(name+":"+version));
	
		// do we have a new prefix ?
		// -----------------
		if (newPrefix.length() > 0 && newPrefix.charAt(newPrefix.length()-1) == '/')
			prefixSet(newPrefix.substring(0,newPrefix.length()-1));	
		else
			prefixSet(newPrefix);
	
		String defPrefix = defaultPrefix();
		if (!_options._strict && newPrefix.equals(defPrefix))
			println("#pragma prefix");				// default prefix - no string
		else
		{
			if (newPrefix.length() == 0)
				println("#pragma prefix \"" + newPrefix +"\"");
			else
				println("#pragma prefix \"" + newPrefix.substring(0,newPrefix.length()-1) +"\"");
		}
	
		// output version pragma if not 1.0, ommit pragma if 1.0
		// -----------------------------------------------------
		if ( version.equals("1.0") )
			return null;
		else
			return "#pragma version " + name + " " + version;
	}
	
	protected void openModule(ModuleNode node) {
		// open up the module declaration
		if( ! _forComments ) {
			_modulePragmaVersionStack.push(maybeOutputPragmas(node));
			prefixPush(node._beName);
		}
		print("module ");
		add(node._beName);
		addln(" {");
		Indent++;
		if (_forComments) {
			// placeholder comment
			println("...");
		}
	}

	/**
	 * Same shape as defaultPrefix, applied to the possibly overridden _prefixStack.
	 */
	private String prefix() {
		String prefixString = (String) _prefixStack.elementAt(0);
		return prefixString.equals("") ? prefixString : prefixString + "/";	
	}

	/**
	 * Both stacks are popped together so their depths stay equal.
	 */
	private void prefixPop() {
		_prefixStack.removeElementAt(0);
		_defaultPrefixStack.removeElementAt(0);
	}

	private void prefixPush(String a_prefix) {
		String prefixString = ((String)_prefixStack.elementAt(0));
		if ( prefixString.equals("") )
			_prefixStack.insertElementAt(a_prefix,0);
		else
			_prefixStack.insertElementAt(prefixString + "/" + a_prefix, 0);
	
		prefixString = ((String)_defaultPrefixStack.elementAt(0));
		if ( prefixString.equals("") )
			_defaultPrefixStack.insertElementAt(a_prefix,0);
		else
			_defaultPrefixStack.insertElementAt(prefixString + "/" + a_prefix, 0);
	}

	/**
	 * Only replaces the current top entry. The override lasts until that scope is popped, and a
	 * null argument restores the default prefix.
	 */
	private void prefixSet(String new_prefix) {
		if ( new_prefix == null )
			_prefixStack.setElementAt( _defaultPrefixStack.elementAt(0), 0);
		else	
			_prefixStack.setElementAt(new_prefix, 0);
	}
	
	private void printAnnotations(ContainedNode n, String optionalScopeName) {
		if ((n._annotations != null) &&
			  (n._annotations.size() > 0)) {
			String prefix;
			// A scope name is given when the hints follow a declaration outside any body. Null is
			// passed when they are printed inside a body, before its closing brace.
			if (optionalScopeName == null)
				prefix = "#pragma hint ";
			else
				prefix = "#pragma hint " + optionalScopeName + " ";
			printNameValuePairs(prefix, n._annotations);
			newLine();
		}
		
		if (n.hasFields()) {
			FieldNode fn = (FieldNode) n;
			Vector memberAnnotations = fn._memberAnnotations;
			if (memberAnnotations != null) {
				for (int i = 0, len = memberAnnotations.size(); i < len; i++) {
					Hashtable ht = (Hashtable) memberAnnotations.elementAt(i);
					if ((ht != null) &&
						(ht.size() > 0)) {
						printNameValuePairs("#pragma hint ." + fn._memberNames.elementAt(i) + " ", ht);
						newLine();
					}
				}
			}
		}
	}
	
	/**
	 * Callers pass only non-empty tables, which nextToken needs to return a first token. The first
	 * pair follows the prefix directly.
	 */
	private void printNameValuePairs(String prefix, Hashtable table) {
		ensureNewLine();
		StringTokenizer tokens = new StringTokenizer(expandAnnotations(table), ",");
		print(prefix);
		add(tokens.nextToken().trim());
		
		// line wrap properly
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken().trim();
			// When the next pair would reach the preferred width, a new line starts with the
			// prefix repeated; otherwise pairs are joined with a bare ','.
			if (_horizPos + token.length() >= _preferredLineWidth) {
				newLine();
				print(prefix);
				add(token);
			}
			else {
				add(',');
				add(token);
			}
		}
	}

	private void printOriginalName(AttributeNode n, boolean setter) {
		if (setter) {
			if (n._mutatorName == null)
				return;
		}
		else {
			if (n._accessorName == null)
				return;
		}

		String expectedName;
		if (setter)
			expectedName = "set_" + n._mutatorName;
		else
			expectedName = "get_" + n._accessorName;
			
		if (setter) {
			if (! expectedName.equals(n._name))
				println("#pragma original_setter_name " + n._beName + 
								" \"" + n._mutatorName + "\"");
		}
		else {
			if (! expectedName.equals(n._name))
				println("#pragma original_getter_name " + n._beName + 
								" \"" + n._accessorName + "\"");
		}
	}

	/**
	 * Printed only when an original name exists and differs from the current name.
	 */
	private void printOriginalName(ExceptionNode n, boolean inside) {
		if ((n._originalName != null) &&
				(! n._originalName.equals(n._name))) {
			if (inside)
				println("#pragma original_name \"" + n._originalName + "\"");
			else
				println("#pragma original_name " + n._beName + " \"" + n._originalName + "\"");
		}
	}

	private void printOriginalName(OperationNode n) {
		if ((n._originalName != null) &&
				(! n._originalName.equals(n._name)))
			println("#pragma original_name " + n._beName + " \"" + n._originalName + "\"");
	}

	private void printStylePragmas(InterfaceNode n, boolean forward) {
		if (n._pseudo)
			println("#pragma pseudo " + n._beName);
	}

	/**
	 * Same rule as the interface form, applied to a valuetype flagged pseudo.
	 */
	private void printStylePragmas(ValueNode n, boolean forward) {
		if (n._pseudo)
			println("#pragma pseudo " + n._beName);
	}
}
