/*
 * Converts compiled Java classes into nodes of an IDL syntax tree rooted at a RepositoryNode. A
 * caller constructs the front end, calls root(...) to bind the repository, error reporter and file
 * index and to seed the type map with primitives and predefined java, javax and CORBA types, and
 * then calls parse(...). parse turns each class file name into a dotted class name, loads the
 * class, and toNode dispatches on the TypeDescriptor flags to build an interface, value type,
 * value box, alias or exception, caching each result by Class in _typeMap. Interfaces and values
 * whose bases are not yet defined are parked in _forwardDecl and completed after each top-level
 * class. The static _importMap decides which IDL file each generated node is attributed to.
 */
package com.mivotro.vbroker.compiler.frontends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.SequenceNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueMemberNode;
import com.mivotro.vbroker.compiler.ast.ValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaMapper;
import com.mivotro.vbroker.compiler.util.BufferReader;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.SerialBufferReader;
import com.mivotro.vbroker.util.AttributeDescriptor;
import com.mivotro.vbroker.util.Comparator;
import com.mivotro.vbroker.util.FieldDescriptor;
import com.mivotro.vbroker.util.JavaClassTable;
import com.mivotro.vbroker.util.MethodDescriptor;
import com.mivotro.vbroker.util.QuickSort;
import com.mivotro.vbroker.util.SimpleStringBuffer;
import com.mivotro.vbroker.util.StringFunctions;
import com.mivotro.vbroker.util.TypeDescriptor;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.TypeCodePackage.BadKind;

/**
 * Holds the conversion state for one generated file; _importMap and the cached Class fields are
 * static, so they are shared by every instance in the JVM.
 */
public class JFrontEnd {

    /**
     * Static and reassigned from the error reporter's verbose flag in root(), so the most recent
     * root() call decides tracing for every instance.
     */
    private static boolean Trace = false;
    String _toolName;
    String _fileName;
    int _fileNumber;


    /**
     * Default IDL file names for the predefined packages; exportAll replaces each of them with
     * _fileName so those types are attributed to the file being generated.
     */
    String _orbIdl         =  "orb.idl";
    String _javaIdl        =  "java.idl";
    String _rmiIdl         =  "rmi.idl";
    String _cosTransactionsIdl = "CosTransactions.idl";
    String _ejbIdl         = "ejb.idl";


    /**
     * Version suffix passed to every define call and appended by repId; repId strips exactly four
     * characters from a parent id, which matches ":1.0".
     */
    private String _version = "1.0";
    /**
     * Maps a dotted package prefix to the IDL file that declares it; idlFileName searches it from
     * the longest prefix down.
     */
    static Hashtable _importMap = new Hashtable();

    /**
     * Cache from Java Class to its converted Node, checked first by toNode and also read by
     * remangle to name parameter types.
     */
    private Hashtable _typeMap = new Hashtable();
    /**
     * Maps a TypeDescriptor to a node that has been declared but whose members were not yet added,
     * because one of its bases was still undefined.
     */
    private Hashtable _forwardDecl = new Hashtable();

    private RepositoryNode _root = null;
    private ContainerNode _container;
    /**
     * The org::omg::boxedRMI module, where lookup_container places every array type; it is created
     * even under the back-compat mapping.
     */
    private ContainerNode _boxedRMI;
    /**
     * The org::omg::boxedIDL module for boxes around IDL entities; it stays null under the
     * back-compat mapping, where those entities resolve in the root scope instead.
     */
    private ContainerNode _boxedIDL;
    /**
     * The node java.lang.String maps to: the plain string primitive under back-compat, otherwise
     * the ::CORBA::WStringValue box of wstring.
     */
    private com.mivotro.vbroker.compiler.ast.Type _stringType;
    private com.mivotro.vbroker.compiler.ast.Type _classType;
    private ErrorReporter _ER;



    private boolean _exportAll = false;
    private boolean _backCompatMapping = false;
    private boolean _mangleSuffixes = false;

    private BufferReader _reader;


    // Orders exception classes so that subclasses come before their superclasses
    private static final QuickSort _exceptionsorter = new QuickSort(new Comparator() {
	    // Ascending sort order puts o2 first when o1 is assignable from it:
	    // compare(Exception.class, IOException.class) returns 1, so IOException is placed before
	    // Exception.
	    public int compare(Object o1, Object o2) {
		if (o1 == o2) {
		    return 0;
		}
		else if (((Class)o1).isAssignableFrom((Class)o2)) {
		    return 1;
		}
		else {
		    return -1;
		}
	    }
	});

    /**
     * Per-instance cache from exception Class to its ExceptionNode, so each thrown class yields
     * one exception definition no matter how many operations declare it.
     */
    private final Hashtable exCache = new Hashtable();

    /**
     * Class objects resolved lazily on the first initRootTypes call and then reused by every
     * instance.
     */
    static Class stringClass;
    static Class objectClass;
    static Class serializableClass;
    static Class externalizableClass;
    static Class remoteClass;
    static Class classClass;



    public JFrontEnd (String toolName,
		      String fileName,
		      BufferReader reader,
		      JavaFeOptions options) {
	// The reader is kept only to supply a class loader in toNode(String); without one, a
	// SerialBufferReader built on the options' error reporter is used.
	_toolName = toolName;
	_fileName = fileName;
	_reader = reader;
	if (_reader == null) {
	    _reader = new SerialBufferReader(options._ER);
	}

	// Defaults go into _importMap first, so the imported and exported entries applied by
	// processOptions replace them for the same package keys.
	setImports();
	processOptions(options);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so a missing JDK class
     * stops the run without a throws clause on callers.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }


    /**
     * Adds members to a declared interface and then sets _defined, which is the flag that
     * toRemoteInterface, toAbstractInterface and toValueType test on bases to decide whether a new
     * node must be forward declared.
     */
    private final void defineNode (TypeDescriptor td, InheritableNode n) {

	n.cache();
	// Only an interface (Node.INTERFACE) gets operations, attributes and
	// constants here. Value members and constants are added in toValue.
	if (n._kind == Node.INTERFACE) {
	    populateMethodsAndAttributes(td, n);
	    populateConstants(td, n);
	}

	n._defined = true;

	if (Trace) {
	    System.out.println("Done w/ definition " + n._fullName);
	}

    }


    /**
     * Attributes every predefined package to the output file; setImports is called again so the
     * new names actually reach the static _importMap.
     */
    public void exportAll() {
	_orbIdl     =  _fileName;
	_javaIdl    =  _fileName;
	_rmiIdl     =  _fileName;
	_cosTransactionsIdl = _fileName;
	_ejbIdl     = _fileName;


	_exportAll = true;
	setImports();
    }


    /**
     * Completes every node parked in _forwardDecl, repeating full passes because defining one node
     * can convert further types and park new entries; the loop ends after a pass in which no
     * undefined node was found.
     */
    private final void finishForwardDeclarations() {

	boolean again = true;
	while (again) {
	again = false;
	// The pass enumerates a clone, because defineNode can add entries to _forwardDecl while the
	// pass is running.
	Enumeration pending = ((Hashtable)_forwardDecl.clone()).keys();


	while (pending.hasMoreElements()) {


   	    TypeDescriptor td = (TypeDescriptor)pending.nextElement();
	    InheritableNode n = (InheritableNode)_forwardDecl.get(td);
	    if (!n._defined) {
		defineNode(td,n);
		again = true;
	    }

	}
	}
	_forwardDecl.clear();


    }

    /**
     * Looks up the owning IDL file by cutting the last dotted segment off the name and trying each
     * shorter prefix; for java.rmi.RemoteException the first try is java.rmi, which maps to the
     * RMI file, while a name whose prefixes are all unmapped falls back to _fileName once no dot
     * remains.
     */
    private final String idlFileName(TypeDescriptor td) {

	String full = td._fullName;

	do {
	    int lastDot = full.lastIndexOf('.');
	    if (lastDot != -1) {
		full = full.substring(0,lastDot);
		if (Trace) {
		    System.out.print("idlFileName> searching: " + full + " => ");
		}
		String fname = (String)_importMap.get(full);
		if (fname != null) {
		    if (Trace) {
			System.out.println(fname);
		    }
		    return fname;
		}
		if (Trace) {
		    System.out.println("Not found");
		}
	    } else {
		if (Trace) {
		    System.out.println("idlFileName> defaulting to " + _fileName);
		}
		return _fileName;
	    }
	} while (true);

    }


    /**
     * Requires _root and _ER, so it runs from root(); it maps the Java primitives to IDL
     * primitives, for example int to long, long to long long, char to wchar and byte to octet.
     */
    public void initRootTypes () {

	_typeMap.put(JavaClassTable._any, _root.getPrimitive(PrimitiveNode.ANY));
	_typeMap.put(JavaClassTable._typecodeClass,
		     _root.getPrimitive(PrimitiveNode.TYPECODE));
	_typeMap.put(JavaClassTable._corbaObject,
		     _root.getPrimitive(PrimitiveNode.OBJREF));
	_typeMap.put(java.lang.Boolean.TYPE, _root.getPrimitive(PrimitiveNode.BOOLEAN));
	_typeMap.put(java.lang.Byte.TYPE, _root.getPrimitive(PrimitiveNode.OCTET));
	_typeMap.put(java.lang.Character.TYPE, _root.getPrimitive(PrimitiveNode.WCHAR));
	_typeMap.put(java.lang.Short.TYPE, _root.getPrimitive(PrimitiveNode.SHORT));
	_typeMap.put(java.lang.Integer.TYPE, _root.getPrimitive(PrimitiveNode.LONG));
	_typeMap.put(java.lang.Long.TYPE,
		     _root.getPrimitive(PrimitiveNode.LONGLONG));
	_typeMap.put(java.lang.Float.TYPE, _root.getPrimitive(PrimitiveNode.FLOAT));
	_typeMap.put(java.lang.Double.TYPE, _root.getPrimitive(PrimitiveNode.DOUBLE));
	_typeMap.put(java.lang.Void.TYPE, _root.getPrimitive(PrimitiveNode.VOID));

	// Registers the predefined IDL files with the error reporter; the returned indexes become the
	// _fileNumber of the predefined modules defined below.
	int IdlSourceIndex =
	    _ER.setFile((String)_importMap.get("org.omg.CORBA"));

	int JavaSourceIndex =
	    _ER.setFile((String)_importMap.get("java"));


	int RmiSourceIndex =
	    _ER.setFile((String)_importMap.get("java.rmi"));






	// Under back-compat, String maps to the plain string primitive and no CORBA module is defined
	// here.
	if (_backCompatMapping) {
	    _stringType = _root.getPrimitive(PrimitiveNode.STRING);
	}
	else {
	    ContainerNode corba  =
		(ContainerNode) _root.define(Node.MODULE,
					     "CORBA",
					     "IDL:omg.org/CORBA:1.0",
					     _version,
					     "");
	    ((Node)corba)._fileNumber = IdlSourceIndex;


	    _stringType = (ValueBoxNode)corba.define(Node.VALUEBOX,
						     "WStringValue",
						     "IDL:omg.org/CORBA/WStringValue:1.0",
						     _version,
						     "");

	    ((ValueBoxNode)_stringType)._type =
		_root.getPrimitive(PrimitiveNode.WSTRING);
	    ((ValueBoxNode)_stringType)._idlEntity = true;
	    ((Node)_stringType)._fileNumber = IdlSourceIndex;
	}


	// The Class is resolved once per JVM and stored in the static field for later instances.
	Class klass = stringClass;
	if (klass == null) {
	    stringClass =
		klass = classForName("java.lang.String");
	}
	_typeMap.put(klass, _stringType);


	// The org::omg modules are built unconditionally because toArray always resolves array boxes
	// inside org::omg::boxedRMI.
	ContainerNode org = (ContainerNode)_root.define(Node.MODULE,
							"org",
							"IDL:org:1.0",
							_version,
							"");

	((Node)org)._fileNumber = JavaSourceIndex;

	ContainerNode orgOmg = (ContainerNode)org.define(Node.MODULE,
							 "omg",
							 "IDL:org/omg:1.0",
							 _version,
							 "");
	((Node)orgOmg)._fileNumber = JavaSourceIndex;
	_boxedRMI =
	    (ContainerNode)orgOmg.define(Node.MODULE,
					 "boxedRMI",
					 "IDL:org/omg/boxedRMI:1.0",
					 _version,
					 "");
	((Node)_boxedRMI)._fileNumber = JavaSourceIndex;
	if (!_backCompatMapping) {

	    _boxedIDL =
		(ContainerNode)orgOmg.define(Node.MODULE,
					     "boxedIDL",
					     "IDL:org/omg/boxedIDL:1.0",
					     _version,
					     "");
	    ((Node)_boxedIDL)._fileNumber = JavaSourceIndex;
	}


	// Object, Serializable and Externalizable all become aliases of the any primitive.
	com.mivotro.vbroker.compiler.ast.Type objectType =
	    _root.getPrimitive(PrimitiveNode.ANY);




	ContainerNode javaLang, javaIO, javaRMI;

	ContainerNode java =
	    (ContainerNode)_root.define(Node.MODULE,
					"java",
					"IDL:java:1.0",
					_version,
					"");
	((Node)java)._fileNumber = JavaSourceIndex;

	if (!_backCompatMapping) {

	    javaLang = (ContainerNode)java.define(Node.MODULE,
						  "lang",
						  "IDL:java/lang:1.0",
						  _version,
						  "");
	    ((Node)javaLang)._fileNumber = JavaSourceIndex;
	    AliasNode objectAlias = (AliasNode)javaLang.define(Node.ALIAS,
							       "Object",
							       "IDL:java/lang/Object:1.0",
							       _version,
							       "");
	    objectAlias._type = objectType;
	    objectAlias._fromJava = true;
	    objectAlias._fileNumber = JavaSourceIndex;

	    klass = objectClass;
	    if (klass == null) {
		objectClass =
		    klass = classForName("java.lang.Object");
	    }
	    _typeMap.put(klass, objectAlias);

	    // java.lang.Class becomes a value type marked defined with no members, so it never enters
	    // the forward-declaration queue.
	    _classType = (ValueNode)javaLang.define(Node.VALUE,
						    "Class",
						    "IDL:java/lang/Class:1.0",
						    _version,
						    "");
	    ((ValueNode)_classType)._idlEntity = false;
	    ((ValueNode)_classType).cache();
	    ((ValueNode)_classType)._defined = true;
	    ((Node)_classType)._fileNumber = JavaSourceIndex;



	    javaIO = (ContainerNode)java.define(Node.MODULE,
						"io",
						"IDL:java/io:1.0",
						_version,
						"");
	    ((Node)javaIO)._fileNumber = JavaSourceIndex;
	    AliasNode serAlias = (AliasNode)javaIO.define(Node.ALIAS,
							  "Serializable",
							  "IDL:java/io/Serializable:1.0",
							  _version,
							  "");
	    serAlias._type = objectType;
	    serAlias._fromJava = true;
	    serAlias._fileNumber = JavaSourceIndex;
	    klass = serializableClass;
	    if (klass == null) {
		serializableClass =
		    klass = classForName("java.io.Serializable");
	    }
	    _typeMap.put(klass, serAlias);




	    AliasNode extAlias = (AliasNode)javaIO.define(Node.ALIAS,
							  "Externalizable",
							  "IDL:java/io/Externalizable:1.0",
							  _version,
							  "");
	    extAlias._type = objectType;
	    extAlias._fromJava = true;
	    extAlias._fileNumber = JavaSourceIndex;
	    klass = externalizableClass;
	    if (klass == null) {
		externalizableClass =
		    klass = classForName("java.io.Externalizable");
	    }
	    _typeMap.put(klass, extAlias);
	}

	if (!_backCompatMapping) {
	    javaRMI = (ContainerNode)java.define(Node.MODULE,
						 "rmi",
						 "IDL:java/rmi:1.0",
						 _version,
						 "");
	    ((Node)javaRMI)._fileNumber = RmiSourceIndex;
	    // java.rmi.Remote becomes an alias of the object-reference primitive.
	    AliasNode remoteAlias = (AliasNode)javaRMI.define(Node.ALIAS,
							      "Remote",
							      "IDL:java/rmi/Remote:1.0",
							      _version,
							      "");


	    remoteAlias._type = _root.getPrimitive(PrimitiveNode.OBJREF);
	    remoteAlias._fromJava = true;
	    remoteAlias._fileNumber = RmiSourceIndex;
	    klass = remoteClass;
	    if (klass == null) {
		remoteClass =
		    klass = classForName("java.rmi.Remote");
	    }
	    _typeMap.put(klass, remoteAlias);
	}


	// The javax module is created in both mappings; only without back-compat does it receive
	// rmi::CORBA::ClassDesc.
	ContainerNode javax = (ContainerNode)_root.define(Node.MODULE,
							  "javax",
							  "IDL:javax:1.0",
							  _version,
							  "");
	((Node)javax)._fileNumber = RmiSourceIndex;

	if (!_backCompatMapping) {

	    ContainerNode javaxRMI = (ContainerNode)javax.define(Node.MODULE,
								 "rmi",
								 "IDL:javax/rmi:1.0",
								 _version,
								 "");
	    ((Node)javaxRMI)._fileNumber = RmiSourceIndex;

	    ContainerNode javaxCORBA = (ContainerNode)javaxRMI.define(Node.MODULE,
								      "CORBA",
								      "IDL:javax/rmi/CORBA:1.0",
								      _version,
								      "");
	    ((Node)javaxCORBA)._fileNumber = RmiSourceIndex;

	    // ClassDesc aliases the java::lang::Class value, and java.lang.Class itself is mapped to
	    // this alias rather than to the value.
	    AliasNode clAlias = (AliasNode)javaxCORBA.define(Node.ALIAS,
							     "ClassDesc",
							     "IDL:javax/rmi/CORBA/ClassDesc:1.0",
							     _version,
							     "");

	    clAlias._type = _classType;
	    clAlias._fromJava = true;
	    klass = classClass;
	    if (klass == null) {
		classClass =
		    klass = classForName("java.lang.Class");
	    }
	    _typeMap.put(klass, clAlias);
	}


    }


    /**
     * Walks every name segment except the last, creating missing modules along the way; for names
     * {"a","b","C"} it resolves or defines a and then a::b, and returns a::b as the scope for C.
     */
    private final ContainerNode
    lookup_container (TypeDescriptor desc) {

	//
	//  THIS METHOD RETURNS THE CONTAINER WHICH IS THE SCOPE IN WHICH
	//  THE GIVEN TYPE RESOLVES
	//

	StringBuffer path = new StringBuffer();
	String[] names;

	ContainerNode scope;

	// Arrays are placed by the package of their deepest component type, not by the array class
	// itself.
	if (desc._array) {
	    //  ARRAYS GO IN BOXED RMI
	    scope = _boxedRMI;
	    names = TypeDescriptor.get(desc._deepestComponentType,false)._namesArray;

	} else if (desc._corbaIdlEntity) {

	    //  IDL ENTITIES GO IN BOXED IDL OR THE ROOT SCOPE
	    //  IF _backCompatMapping
	    if (_backCompatMapping) {
		scope = _root;
	    } else {
		scope = _boxedIDL;
	    }
	    names = desc._namesArray;

	} else {

	    //  OTHER TYPES GO IN THE ROOT SCOPE
	    scope = _root;
	    names = desc._namesArray;

	}


	for (int i = 0; i < names.length - 1; i++) {

	    Node pathNode;
	    String name = names[i];

	    // A segment such as FooPackage names the scope of type Foo: the seven characters of
	    // "Package" are removed and the class path plus "Foo" is converted, so the enclosing type
	    // exists before its nested types are placed.
	    if ((desc._corbaIdlEntity) && (!name.startsWith("_")) && (name.endsWith("Package"))) {

		//  STRIP THE "Package" SUFFIX AND RESOLVE THE ENCLOSING TYPE

		name = name.substring(0, name.length() - 7);
		pathNode = toNode(path.toString() + name);
	    } else {

		pathNode = scope.lookup(name, true);
	    }

	    // Each missing segment becomes a new module whose repository id is built from its parent
	    // by repId and which belongs to the current file.
	    if (pathNode == null) {

		scope = (ContainerNode)(scope.define(Node.MODULE,
						     name,
						     repId(scope, name),
						     _version,
						     ""));
		((Node)scope)._fileNumber = _fileNumber;



	    } else if (!pathNode.isContainer()) {

		// A segment that resolves to a non-container node is fatal, since nothing can be defined
		// inside it.
		_ER.fatal("Comp.AST.NotAContainer", new String[] { name });

	    } else {

		scope = (ContainerNode)pathNode;
	    }

	    // path collects the segments already walked, in dotted form, for the Package-suffix case
	    // above.
	    path.append(name);
	    path.append(".");
	}

	return scope;



    }


    /**
     * Attributes the given package prefix to the file being generated.
     */
    public void mark_exported(String symbol) {

	_importMap.put(symbol, _fileName);
    }


    public void mark_imported(String symbol, String fileName) {

	_importMap.put(symbol, fileName);
    }


    /**
     * A name like a/b/C.class becomes a.b.C on a platform whose separator is '/'; forward
     * declarations are completed after each class so no node is left half-defined before the next
     * one starts.
     */
    public void parse(Vector fileNames) {

	Enumeration e = fileNames.elements();

	while (e.hasMoreElements()) {

	    String fileName = (String)e.nextElement();


	    String extension = ".class";
	    if (fileName.endsWith(extension)) {
		fileName = fileName.substring(0,
					      fileName.length() -
					      extension.length());
	    }
	    char sep = File.separatorChar;
	    fileName = fileName.replace(sep, '.');


	    toNode(fileName);


	    finishForwardDeclarations();

	}

    }


    /**
     * Defines one constant per field descriptor, converting its declared type through toNode.
     */
    private final void populateConstants (TypeDescriptor td, ContainerNode n) {

	for (Enumeration constants = td._constants.elements(); constants.hasMoreElements();) {

	    FieldDescriptor fd = (FieldDescriptor)constants.nextElement();
	    // A name already visible in the container is reported as a collision with an inherited
	    // member.
	    Vector v = n.find(fd._idlName, 1, Node.ALL, false);
	    if (v.size() > 0) {
		_ER.error("Comp.FE.JAVA.constantCollisionWithInherited", fd._idlName);
	    }
	    ConstantNode cn = (ConstantNode)n.define(Node.CONSTANT,
						     fd._idlName,
						     repId(n, fd._idlName),
						     _version,
						     "");
	    cn._fileNumber = _fileNumber;


	    cn._type = (com.mivotro.vbroker.compiler.ast.Type)toNode(fd._desc);
	    com.mivotro.vbroker.compiler.ast.Type trueType = cn._type.trueType();

	    // When the constant's type unwinds to the wstring primitive (the one boxed by
	    // WStringValue), the constant uses that primitive, not the alias or box.
	    if (trueType.kind() == Node.PRIMITIVE &&
		((PrimitiveNode)trueType)._pkind == PrimitiveNode.WSTRING) {
		cn._type = trueType;
	    }
	    cn._value = fd._value;
	}

    }



    /**
     * Attributes come from the getter's return type and are read-only when there is no setter;
     * operations follow, with names remangled on demand so overloaded or inherited names stay
     * distinct.
     */
    private final void populateMethodsAndAttributes (TypeDescriptor td,
						     ContainerNode n) {
	if (Trace) {
	    System.out.println("JFrontEnd> populateMethodsAndAttributes(...) invoked.");
	}
	if (Trace) {
	    System.out.println("JFrontEnd> Processing attributes for " +
			       td._fullName + "...");
	}
	for (Enumeration attributes = td._attributes.elements(); attributes.hasMoreElements();) {

	    Node t = null;
	    AttributeDescriptor attr = (AttributeDescriptor)attributes.nextElement();

	    if (Trace) {
		System.out.println("JFrontEnd> Processing attr " +
				   attr._name + "...");
	    }
	    Class theClass = null;
	    // A plain getter wins over the boolean is-getter when both exist; with neither, the
	    // internal error returns from the whole method, so no further attributes and no operations
	    // are added.
	    if (attr._get != null) {
		theClass = attr._get.getReturnType();
	    } else if (attr._booleanGet != null){
		theClass = attr._booleanGet.getReturnType();
	    } else {
		_ER.internalError("No read method for attribute" + td._name);
		return;
	    }

	    t = toNode(TypeDescriptor.get(theClass, false));

	    // A name that resolves to a non-type node cannot be used as an attribute type; the
	    // attribute is reported and skipped.
	    if (!t.isType()) {

		if (!t.isRepository()) {
		    _ER.error("Comp.FE.JAVA.nonTypeCollisionWithType",
			      new String[] {
				  t.typeName(), ((ContainedNode)t)._fullName,
				  theClass.getName() });
		    continue;

		} else {

		    _ER.internalError("Got Repository from toNode");
		}

	    }

	    com.mivotro.vbroker.compiler.ast.Type theType = (com.mivotro.vbroker.compiler.ast.Type)t;

	    Vector v = n.find(attr._name, 1, Node.ALL, false);

	    if (v.size() > 0) {
		_ER.error("Comp.AST.operationOrAttributeCollisionWithInherited",
			  new String[] {
			      ((ContainedNode)n)._beFullName + "." + attr._name });
		continue;
	    }

	    AttributeNode a = (AttributeNode)n.define(Node.ATTRIBUTE,
						      attr._name,
						      repId(n, attr._name),
						      _version,
						      "");


	    // define returns the ERROR sentinel on failure, in which case the attribute is left
	    // unpopulated.
	    if (a != AttributeNode.ERROR) {
		a._fileNumber = _fileNumber;
		a._type = theType;
		a._readOnly = attr._set == null;
		// The getter's Java name: getX, else the boolean isX.
		a._accessorName = (attr._get != null ? attr._get : attr._booleanGet).getName();
		if (attr._booleanGet != null) {
		    a._hasBooleanAccessor = true;
		    a._booleanAccessorName = attr._booleanGet.getName();
		}

		if (attr._set != null) {
		    a._mutatorName = attr._set.getName();
		}



	    }


	}

	if (Trace) {
	    System.out.println("JFrontEnd> Processing methods...");
	}
	for (Enumeration mEnum = td._operations.elements(); mEnum.hasMoreElements();) {


	    MethodDescriptor md = (MethodDescriptor)mEnum.nextElement();


	    // Methods already flagged as mangled are renamed before the collision check, so the check
	    // sees the final IDL name.
	    if (md.isMangled()) {
		remangle(md);
	    }


	    if (Trace) {
		System.err.println("Creating " + md._name);
	    }


	    Vector v = n.find(md._name, 1, Node.ALL, false);

	    // On a collision the name is remangled with parameter types and checked again; only a
	    // second collision is reported, and the method is skipped.
	    if (v.size() > 0) {


		remangle(md);


		v = n.find(md._name, 1, Node.ALL, false);
		if (v.size() > 0) {

		    _ER.error("Comp.AST.operationOrAttributeCollisionWithInherited",
			      new String[] {
				  ((ContainedNode)n)._beFullName + "." +md._name + "(" + md._method.getName() + ")" });
		    continue;
		}
	    }

	    String mname = md._method.getName();
	    Vector paramTypes = new Vector();

	    Class[] pt = md._method.getParameterTypes();

	    // Parameter types are converted before the operation is defined, so any types they need
	    // exist first.
	    for (int i = 0; i < pt.length; i++) {

		paramTypes.addElement(toNode(TypeDescriptor.get(pt[i], false)));
	    }


	    OperationNode on = (OperationNode)n.define(Node.OPERATION,
						       md._name,
						       repId(n, md._name),
						       _version,
						       "");


	    if (on != OperationNode.ERROR) {
		if (Trace) {
		    System.out.println("Created method " + md._name);
		}
		on._fileNumber = _fileNumber;
		on._oneWay = false;
		on._originalName = mname;
		Node ta = toNode(TypeDescriptor.get(md._method.getReturnType(),
						    false));

		if (!ta.isType()) {

		    if (!ta.isRepository()) {

			_ER.error("Comp.FE.JAVA.nonTypeCollisionWithType",
				  new String[] {
				      ta.typeName(), ((ContainedNode)ta)._fullName,
				      md._method.getReturnType().getName() });

			continue;

		    } else {

			_ER.internalError("Got Repository from toNode");
		    }
		}
		on._result = (com.mivotro.vbroker.compiler.ast.Type)ta;
		on._paramTypes = paramTypes;
		// Java reflection gives no parameter names, so they become arg0, arg1 and so on, all with
		// in mode.
		int howMany = paramTypes.size();
		for (int i = 0; i < howMany; i++) {
		    on._paramNames.addElement("arg" + i);
		    on._paramModes.addElement(OperationNode.PARAM_IN);
		}
		String[] names = new String[0];


		// Thrown classes are ordered subclass first; toException returns null for non-exception or
		// ignored classes, which are then left out of the raises list.
		Class[] preferred = md._method.getExceptionTypes();
		_exceptionsorter.quicksort(preferred, 0, preferred.length - 1);

		for (int i = 0; i < preferred.length; i++) {

		    ExceptionNode es = (ExceptionNode)toException(TypeDescriptor.get(preferred[i],
							 false));
		    if (es != null) {
			on._exceptions.addElement(es);
		    }


		}
	    }
	}
	if (Trace) {
	    System.out.println("JFrontEnd> populateMethodsAndAttributes(...) completed.");
	}
    }


    private final void processOptions(JavaFeOptions options) {

	if (options._imported != null) {
	    Enumeration e = options._imported.keys();
	    while (e.hasMoreElements()) {
		String pkg = (String)e.nextElement();
		mark_imported(pkg, (String)options._imported.get(pkg));
	    }
	}

	if (options._exported != null) {
	    Enumeration e = options._exported.elements();
	    while (e.hasMoreElements()) {
		mark_exported((String)e.nextElement());
	    }
	}

	if (options._exportAll) {
	    exportAll();
	}

	_backCompatMapping = options._backCompatMapping;
	_mangleSuffixes = options._mangleSuffixes;
    }



    /**
     * Builds name__part__part: for each parameter the name segments except the last are joined
     * with '_' and followed by the IDL name, or by the last segment for types found in _typeMap. A
     * parameter with segments {"a","b","C"} and IDL name C gives a_b_C, so foo with that one
     * parameter becomes foo__a_b_C, and a method with no parameters becomes foo__.
     */
    private final void remangle (MethodDescriptor md) {


	Method m = md._method;


	SimpleStringBuffer buf = new SimpleStringBuffer(m.getName());
	buf.append("__");

	Class[] theTypes = m.getParameterTypes();

	for (int i = 0; i < theTypes.length; i++) {

	    String[] namesArray = null;
	    String idlName      = null;

	    // Types already converted are named from their node: a primitive by its IDL type name, any
	    // other contained node by splitting its full name on "::".
	    Node t = (Node)_typeMap.get(theTypes[i]);
	    if (t != null) {
		switch (t.kind()) {
		case Node.PRIMITIVE:
		    namesArray = StringFunctions.toStringArray(((PrimitiveNode)t).typeName(), "::");
		    break;
		default:
		    if (t.isContained()) {
			namesArray = StringFunctions.toStringArray(((ContainedNode)t)._fullName, "::");
		    } else {

			_ER.internalError("Unknown/unexpected node type in _typeMap");
		    }
		}
	    } else {

		TypeDescriptor p = TypeDescriptor.get(theTypes[i], md._runtime);
		namesArray = p._namesArray;
		idlName = p._idlName;
	    }

	    if (namesArray != null) {
		for (int j = 0; j < namesArray.length - 1; j++) {
		    buf.append(namesArray[j]);
		    buf.append('_');
		}
	    }

	    if (idlName != null) {
		buf.append(idlName);
	    } else if (namesArray != null) {
		buf.append(namesArray[namesArray.length - 1]);
	    }

	    if (i < theTypes.length - 1) {
		buf.append("__");
	    }

	}
	md._name = buf.toString();
    }


    /**
     * Builds a child repository id from the parent's id. For an IDL parent IDL:M:1.0 and name X
     * the last four characters are cut, giving IDL:M/X:1.0; for an RMI parent the id is cut at the
     * colon after RMI:, the name is appended and the hash is zeroed; a root scope gives IDL:X:1.0.
     */
    private final String repId(ContainerNode scope, String name) {

	StringBuffer s = new StringBuffer();
	boolean isRmi = false;

	if (scope.isContained()) {

	    String scopeId = ((ContainedNode)scope)._repId;
	    if (scopeId.startsWith("RMI:")) {


		// The search starts at index 4, just past "RMI:", so the substring ends at the colon that
		// begins the hash part.
		s.append(scopeId.substring(0, scopeId.indexOf(':', 4)));
		s.append('/');
		isRmi = true;

	    } else {

		s.append(scopeId.substring(0, scopeId.length() - 4));
		s.append("/");
	    }

	} else {

	    s.append("IDL:");
	}

	s.append(name);
	if (isRmi) {

	    s.append(":0000000000000000");

	} else {

	    s.append(":" + _version);
	}

	return s.toString();
    }


    /**
     * Must be called once before parse; it binds the repository and error reporter, registers this
     * file's index, and builds the predefined types.
     */
    public void root(RepositoryNode root) {

	_root = root;
	_ER = _root._ER;
	Trace = _ER._verbose;
	TypeDescriptor.setErrorReporter(_ER);
	_fileNumber = root._fileNumber = _ER.setFile(_fileName);
	_container = _root;
	initRootTypes();

	// Suffix mangling is forced on whenever the repository's mapper is not a JavaMapper, in which
	// case the backend names keep the IDL names.
	_mangleSuffixes |= !(_root._mapper instanceof JavaMapper);
    }


    /**
     * Default package-to-file mapping; javax.rmi.CORBA shares the RMI file with java.rmi.
     */
    void setImports() {

	_importMap.put("java.rmi", _rmiIdl);
	_importMap.put("java",     _javaIdl);

	_importMap.put("org.omg.CosTransactions", _cosTransactionsIdl);
	_importMap.put("javax.ejb", _ejbIdl);


        _importMap.put("org.omg.CORBA", _orbIdl);
	_importMap.put("javax.rmi.CORBA", _rmiIdl);

    }


    /**
     * Declares the interface before converting its bases, so a base that refers back to this type
     * finds it by name through toNode's scope lookup instead of defining it again.
     */
    private final Node toAbstractInterface (TypeDescriptor td) {

	if (Trace) {
	    System.out.println("Converting abstract interface " + td._fullName);
	}


	ContainerNode n = lookup_container(td);

	// Any existing definition of this name in the scope is fatal.
	if (n.find(td._idlName, 1, Node.ALL, false).size() > 0) {

	    _ER.fatal("Comp.FE.JAVA.AbstractInterfaceAlreadyExists", new String[] { td._idlName });

	}
	InterfaceNode iface = (InterfaceNode)n.define(Node.INTERFACE,
						      td._idlName,
						      td._repId,
						      _version,
						      "",
						      true);

	boolean forward = false;
	Vector bases = new Vector(td._bases.length);

	for (int i = 0; i < td._bases.length; i++) {

	    // Every base must convert to an abstract interface; any other base is fatal.
	    Node tBase = toNode(td._bases[i]);
	    if (tBase._kind != Node.INTERFACE) {

		_ER.fatal("Comp.FE.JAVA.BaseIsNotAbstractInterface", new Object[] { td._fullName, td._bases[i]._fullName });
		continue;
	    }

	    InterfaceNode base = (InterfaceNode)tBase;

	    if (base._abstract) {

		bases.addElement(base);
		if (!base._defined) {
		    forward = true;
		}

		if (Trace) {
		    System.out.println("Found a good base " + base._fullName);
		}
	    } else {

		_ER.fatal("Comp.FE.JAVA.BaseIsNotAbstractInterface", new Object[] { td._fullName, td._bases[i]._fullName });
	    }
	}

	iface._fileNumber = _fileNumber;
	iface._idlEntity = false;
	iface._abstract = true;
	iface._bases = bases;
	// Style 2 marks an EJB object, style 1 every other abstract interface, matching the numbering
	// in toRemoteInterface.
	iface._style = (td._ejbObject ? (short) 2 : (short) 1);
	iface._fromJava = true;
	iface._hasOperations = true;

	// Without suffix mangling, the backend keeps the Java simple and full names.
	if (!_mangleSuffixes) {
	    iface._beName = td._name;
	    iface._beFullName = td._fullName;
	}

	if (!forward) {
	    defineNode(td, iface);
	} else {
	    _forwardDecl.put(td, iface);
	    if (Trace) {
		System.out.println("Forward declared abstract definition " + iface._fullName);
	    }
	}
	return iface;
    }


    private final Node toAbstractValue (TypeDescriptor td) {
        return toValueType(td, true);
    }


    /**
     * Arrays become a boxed sequence of the converted component type, or a plain alias of the
     * sequence under back-compat; an existing box already wrapping the same sequence is returned
     * unchanged.
     */
    private final Node toArray (TypeDescriptor td) {


	ContainerNode n = lookup_container(td);
	// The component is converted first, so for int[][] the int[] box exists before the outer
	// sequence is requested.
	Type t = (Type)toNode(TypeDescriptor.get(td._componentType,false));

	SequenceNode x = _root.getSequence(t, 0, false);
	Node existing = n.lookup(td._idlName, true);



	if (existing != null) {
	    if ((existing._kind == Node.VALUEBOX) &&
		((((ValueBoxNode)existing)._type) == x)) {
		return existing;
	    }
	}

	x._fileNumber = _fileNumber;
	if (_backCompatMapping) {
	    AliasNode a = (AliasNode) n.define(Node.ALIAS,
					       td._idlName,
					       td._repId,
					       _version,
					       "");
	    a._fileNumber = _fileNumber;
	    a._type = x;
	    return a;

	}

	ValueBoxNode vbn = (ValueBoxNode)n.define(Node.VALUEBOX,
						  td._idlName,
						  td._repId,
						  _version,
						  "");
	vbn._fileNumber = _fileNumber;
	vbn._type = x;
	vbn._idlEntity = false;


	return vbn;

    }


    /**
     * Wraps an IDL entity node in a value box under the entity's IDL name; under back-compat the
     * node itself is used.
     */
    private final Node toBoxedIDL (TypeDescriptor td, ContainedNode n) {

	if (_backCompatMapping) {
	    return n;
	}

	ContainerNode scope = lookup_container(td);
	Type t = (Type)n;

	ValueBoxNode vbn =
	    (ValueBoxNode)scope.define(Node.VALUEBOX,
				       td._idlName,
				       td._repId,
				       _version,
				       "");
	vbn._fileNumber = _fileNumber;
	vbn._type = t;
	vbn._idlEntity = false;
	return vbn;

    }



    private final Node toException (TypeDescriptor td) {

	// Only classes flagged as exceptions and not flagged as ignored produce a node; all others
	// yield null.
	if (td._exception && (!td._ignoreException)) {

	    ExceptionNode e = (ExceptionNode)exCache.get(td._clazz);
	    if (e != null) {
		return e;
	    }

	    Node n = null;
	    // Under back-compat only UserException subclasses are converted; other exceptions get an
	    // exception node with no members.
	    if ((!_backCompatMapping) ||
		(JavaClassTable._userException).isAssignableFrom(td._clazz)) {
		n = toNode(td);
	    }


	    // An IDL-entity exception is already an exception node and is returned as is.
	    if (n != null && n.kind() == Node.EXCEPTION) {
		return n;
	    }

	    ValueNode memberType = (ValueNode)n;
	    ContainerNode scope = lookup_container(td);

	    if (scope.find(td._exName, 1, Node.ALL, false).size() > 0) {
		_ER.fatal("Comp.FE.JAVA.ExceptionRedefinition", new String[] { td._exName });
	    }

	    ExceptionNode en = (ExceptionNode)scope.define(Node.EXCEPTION,
							   td._exName,
							   repId(scope, td._exName),
							   _version,
							   "");

	    en._fileNumber = _fileNumber;
	    if (!_backCompatMapping) {
		// Without back-compat the exception carries one member, value, typed by the value type of
		// the Java exception class.
		en._memberNames.addElement("value");
		en._memberTypes.addElement(memberType);
	    }
	    en._originalName = td._name;
	    en._idlEntity = false;

	    exCache.put(td._clazz, en);
	    return en;
	}


	return null;
    }


    /**
     * Finds the IDL node that this Java IDL entity was generated from, by the repository id of the
     * content type of its typecode.
     */
    private final Node toIDLEntity (TypeDescriptor td) {



	String id = null;
	try {
	    id = td._typeCode.content_type().id();
	} catch (BadKind e) {
	    _ER.fatal("Comp.FE.JAVA.couldNotFindIdlEntity", new Object[] { td._fullIdlName });
	}



	Node n = _root.lookupId(id);

	if (n == null) {
	    _ER.fatal("Comp.FE.JAVA.couldNotFindIdlEntity", new Object[] { td._fullIdlName });
	}

	// Exceptions are used directly; any other entity is boxed by toBoxedIDL.
	if (n.kind() == Node.EXCEPTION) {
	    return n;
	} else {
	    return toBoxedIDL(td, (ContainedNode) n);
	}
    }


    /**
     * Resolves a Java type to a node: first from the class cache, then by name in the scope
     * lookup_container gives, and only then by conversion.
     */
    private final Node toNode (TypeDescriptor td) {


	if (Trace) {
	    System.out.println("Converting " + td._fullName);
	}


	Node n = null;
	n = (Node)_typeMap.get(td._clazz);

	// Arrays skip the name lookup, because toArray does its own lookup and only reuses a box over
	// the same sequence.
	if (n == null && (!td._array)) {


	    ContainerNode nm = lookup_container(td);
	    n = nm.lookup(td._idlName, true);
	}


	if (n != null) {
	    return n;
	}

	Node result;

	// The branch order matters: an IDL entity is tested before the CORBA interface, array and
	// serializable flags, and everything else falls through to the non-conforming mapping.
	if (td._corbaIdlEntity) {

	    result = toIDLEntity(td);

	} else if (td._corbaInterface) {

	    result = toRemoteInterface(td);

	} else if (td._array) {

	    result = toArray(td);

	} else if (td._serial) {
	    // Back-compat mapping has no form for serializable or other non-IDL classes, so reaching
	    // either of these branches is fatal.
	    if (_backCompatMapping) {
		_ER.fatal("Comp.FE.JAVA.couldNotConvertBackCompat",
			  new Object[] {td._fullName});
	    }
	    result = toValue(td);
	} else {

	    if (_backCompatMapping) {
		_ER.fatal("Comp.FE.JAVA.couldNotConvertBackCompat",
			  new Object[] {td._fullName});
	    }
	    result = toNonConformingClass(td);
	}

	if (result == null) {
	    _ER.fatal("Comp.FE.JAVA.couldNotConvert", new Object[] { td._fullName });
	}

	_typeMap.put(td._clazz, result);
	// Replaces the file number set during conversion with the file that idlFileName picks from the
	// package, for example the RMI file for a class in java.rmi.
	result._fileNumber = _ER.setFile(idlFileName(td));

	return result;
    }



    /**
     * Loads a class by dotted name, through the reader's class loader when it has one, and
     * converts it; a missing class reports the name plus a classpath hint as fatal and returns
     * null.
     */
    private final Node toNode(String name) {

	if (Trace) {
	    System.out.println("TRACE> toNode got called for class:" + name);
	}


	Class cl;
	Node n = null;

	try {


	    if (_reader.getClassLoader() == null) {
		cl = Class.forName(name);
	    } else {
		cl = _reader.getClassLoader().loadClass(name);
	    }

	    TypeDescriptor td = TypeDescriptor.get(cl, false);
	    n = toNode(td);
	    return n;

	} catch (ClassNotFoundException e) {

	    _ER.error("Comp.FE.JAVA.couldNotLoad", name);
	    _ER.fatal("Comp.FE.JAVA.classpathHint");
	    return null;
	}

    }


    /**
     * A concrete serializable class becomes a value, a class whose methods are all remote becomes
     * an abstract interface, and any other class becomes an abstract value.
     */
    private final Node toNonConformingClass (TypeDescriptor td) {

	if (td._serial && (!td._abstract)) {

	    return toValueType(td);
	} else if (td._allRemoteMethods) {

	    return toAbstractInterface(td);
	} else {

	    return toAbstractValue(td);
	}


    }


    /**
     * Style 0 is a plain CORBA interface and an IDL entity, style 1 an RMI remote interface, style
     * 2 an EJB object.
     */
    private final Node toRemoteInterface (TypeDescriptor td) {


	if (Trace) {
	    System.out.println("Converting remote interface " + td._fullName);
	}


	ContainerNode scope = lookup_container(td);
	InterfaceNode iface = (InterfaceNode)scope.define(Node.INTERFACE,
							  td._idlName,
							  td._repId,
							  _version,
							  "",
							  true);

	int itfType = 0;

	if (td._ejbObject) {

	    itfType = 2;

	} else if (td._remoteObject) {

	    itfType = 1;

	    // Only a remote object flagged multi-remote has _remoteObject set.
	    if (td._multiRemote) {
		iface._remoteObject = true;
	    }
	}

	if (Trace) {
	    System.out.println("Selected itftype = " + itfType);
	}

	boolean forward = false;
	Vector bases = new Vector(td._bases.length);

	for (int i = 0; i < td._bases.length; i++) {

	    // Non-interface bases are reported and left out; any undefined interface base defers this
	    // interface's members to the forward-declaration pass.
	    Node base = toNode(td._bases[i]);
	    if (base._kind == Node.INTERFACE) {
		if (Trace) {
		    System.out.println("Found good base " + ((InterfaceNode)base)._fullName);
		}
		bases.addElement(base);

		if (!((InterfaceNode)base)._defined) {
		    forward = true;
		}

	    } else {
		_ER.error("Comp.FE.JAVA.baseNotInterface", td._bases[i]._fullName);
	    }
	}


	if (Trace) {
	    System.out.println("Done w/ bases");
	}

	iface._abstract = false;
	iface._bases = bases;
	iface._style = (short)itfType;
	iface._fileNumber = _fileNumber;

	if (itfType == 0) {

	    iface._idlEntity = true;
	    // A plain CORBA interface exposes operations only when its descriptor names an operations
	    // interface.
	    iface._hasOperations = (td._corbaOperationsInterface != null);

	} else {

	    iface._idlEntity = false;
	}


	// A remote object that is a class, not an interface, is marked as not coming from Java.
	if (td._remoteObject && (!td._interface)) {
	    iface._fromJava = false;
	} else {
	    iface._fromJava = true;
	}


	if (!_mangleSuffixes) {
	    iface._beName = td._name;
	    iface._beFullName = td._fullName;
	}

	if (!forward) {
	    defineNode(td, iface);
	} else {
	    _forwardDecl.put(td, iface);
	    if (Trace) {
		System.out.println("Forward declared interface " +
				   iface._fullName);
	    }
	}
	return iface;

    }

    /**
     * Adds value members for each field, with the field's public flag, and then the class's
     * constants, to the value node that toValueType declared.
     */
    private final Node toValue (TypeDescriptor td) {

	ValueNode vn = (ValueNode)toValueType(td);


	for (int i = 0; i < td._fields.length; i++) {
	    FieldDescriptor fd = td._fields[i];
	    Vector v = vn.find(fd._idlName, 1, Node.ALL, false);
	    if (v.size() > 0) {
		_ER.error("Comp.FE.JAVA.fieldCollisionWithInherited", fd._idlName);
	    }
	    ValueMemberNode vmn = (ValueMemberNode)vn.define(Node.VALUEMEMBER,
							     fd._idlName,
							     repId(vn, fd._idlName),
							     _version,
							     "");

	    vmn._fileNumber = _fileNumber;
	    vmn._type = (Type)toNode(fd._desc);
	    vmn._public = fd._public;

	}


	populateConstants(td, vn);

	return vn;
    }


    private final Node toValueType(TypeDescriptor td) {

	return toValueType(td, false);

    }

    /**
     * Declares the value, then resolves a concrete base and the remaining bases; the members are
     * added now or, when any base is still undefined, later from _forwardDecl.
     */
    private final Node toValueType (TypeDescriptor td, boolean isAbstract) {


	if (Trace) {
	    System.out.println("Converting value " + td._fullName);
	}


	ContainerNode n = lookup_container(td);
	// A value whose name already exists in the scope is fatal.
	if (n.find(td._idlName, 1, Node.ALL, false).size() > 0) {
	    _ER.fatal("Comp.FE.JAVA.ValueAlreadyExists", new String[] { td._idlName });
	}

	ValueNode vn = (ValueNode)n.define(Node.VALUE,
					   td._idlName,
					   td._repId,
					   _version,
					   "",
					   true);

	boolean custom = td._custom;
	boolean forward = false;
	if (td._basevalue!= null) {
	    vn._concreteBase = (ValueNode)toNode(td._basevalue);
	    if (!vn._concreteBase._defined) {
		forward = true;
	    }
	    // Being custom is inherited: a value whose concrete base is custom becomes custom too.
	    custom |= vn._concreteBase._custom;
	}

	for (int i = 0; i < td._bases.length; i++) {

	    Node base = toNode(td._bases[i]);

	    // At most one concrete interface can be supported; later ones are reported, while abstract
	    // interfaces are all added.
	    if (base._kind == Node.INTERFACE) {


		InterfaceNode in = (InterfaceNode)base;
		if (!in._abstract) {

		    if (vn._supportedInterface == null) {
			vn.setSupportedInterface(in);
		    } else {
			_ER.error("Comp.FE.JAVA.multipleConcreteIntfNotSupported",
				  new Object[] {td._fullName, ((ContainedNode)vn._supportedInterface)._beFullName});
		    }
		} else {
		    vn.addAbstractInterface(in);
		}
		if (!in._defined) {
		    forward = true;
		}
	    } else if (base._kind == Node.VALUE){


		ValueNode baseValue = (ValueNode)base;
		// Only abstract values may be added as further bases; the concrete base comes from
		// _basevalue alone.
		if (!baseValue._abstract) {
		    _ER.internalError("Valuetype inheriting more than one concrete value");

		} else {
		    vn.addAbstractBase(baseValue);
		}

		if (!baseValue._defined) {
		    forward = true;
		}
	    }
	}

	vn._fileNumber = _fileNumber;
	vn._custom = custom;
	vn._idlEntity = false;
	vn._abstract = isAbstract;
	vn._truncatable = false;

	if (!_mangleSuffixes) {
	    vn._beName = td._name;
	    vn._beFullName = td._fullName;
	}

	if (!forward) {
	    defineNode(td, vn);
	} else {
	    _forwardDecl.put(td, vn);
	    if (Trace) {
		System.out.println("Forward declared value " + vn._fullName);
	    }
	}
	return vn;
    }


}
