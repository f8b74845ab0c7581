package com.mivotro.vbroker.migration.ast;

import com.mivotro.vbroker.migration.MigratorOptions;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The UnitNode class is a container node for compilation units.
 */
public class UnitNode 
extends NamedNode
implements Block {

	/*-----------------------------------------------------------------------*\
	                                  Instance Variables
	\*-----------------------------------------------------------------------*/

	/** Holds names of all packages and classes to import */
	public Vector _imports;

	/** Holds contents defined by user */
	public Vector _contents;

	/** Holds all classes defined in the unit */ 
	public Vector _classes;

	/** Holds class cache of this unit */ 
	public Hashtable _classCache;

	/** 
	 * Holds classpath to use to search class files. Initial value is set
	 * by the {@link #getClassPath getClassPath} method.
	 */
	public final static String[] _classPath = getClassPath();

	/*-----------------------------------------------------------------------*\
	                                  Fields
	\*-----------------------------------------------------------------------*/

	/** Hold migrator options to use for this unit */
	public MigratorOptions _options;

	/** Holds node factory to use for this unit */
	public NodeFactory _factory;

	/** Whether user wants verbose compilation */
	public boolean _verbose;

	/*-----------------------------------------------------------------------*\
	                                  Constructors     
	\*-----------------------------------------------------------------------*/

	/**
	 * Creates new unit node.
	 */
	public UnitNode() {

		super(NodeConstants.UNIT);

		// compilation unit is always its own unit
		_unit  = this;

		// clear names of the unit
		_fullName = _name = "";

		// lists of the unit
		_classes   = new Vector();
		_imports   = new Vector();
		_classCache = new Hashtable();

		// list of declared classes of the unit
		_contents = new Vector();
	}

	/**
	 * Creates new unit node.
	 * @param  kind node kind
	 */
	protected UnitNode(int kind) {

		super(kind);

		// compilation unit is always its own unit
		_unit  = this;

		// clear names of the unit
		_fullName = _name = "";

		// lists of the unit
		_classes   = new Vector();
		_imports   = new Vector();
		_classCache = new Hashtable();

		// list of declared classes of the unit
		_contents = new Vector();
	}

	/*-----------------------------------------------------------------------*\
	                                  Public Methods   
	\*-----------------------------------------------------------------------*/

	/**
	 * Adds class to the unit.
	 * @param  clas class to add to this unit.
	 */
	public final void addClass(ObjectTypeNode clas) {
		_classes.addElement(clas);
	}

	/**
	 * Adds import definition to this unit. 
	 * @param  idef import definition.
	 */
	public final void addImport(NamedNode idef) {
		_imports.addElement(idef);
	}

	/**
	 * Returns the cached class node for the given full name, creating
	 * and caching a new node if none exists yet.
	 */
	final ObjectTypeNode cacheClass(String name, String fullName) {

		// get from cache
		Object oclass = _classCache.get(fullName);

		// if class stored in cache
		if (oclass instanceof ObjectTypeNode) {
			return (ObjectTypeNode)oclass;
		}

		ObjectTypeNode atclass = (ObjectTypeNode)_factory.getNode(NodeConstants.OBJECT);
		// A cache miss leaves oclass either null or a Class stored by findClass. When it is a
		// Class, the loaded class's own name takes precedence over the given names.
		Class aclass = (Class)oclass;

		atclass._fullName = aclass != null ? aclass.getName() : fullName;
		// Example: "java.util.Vector" gives "Vector". A name without a dot is kept whole, since
		// lastIndexOf returns -1.
		atclass._name = aclass != null ? atclass._fullName.substring(
			atclass._fullName.lastIndexOf('.') + 1) : name;

		atclass._container = this;
		atclass._class     = aclass;
		// The class node sits one level below this unit.
		atclass._depth     = _depth + 1;

		// put to the cache
		_classCache.put(atclass._name, atclass);
		// Stored under both the short and the full name, so later lookups by either name find the
		// node. This replaces any Class stored under the full name.
		_classCache.put(atclass._fullName, atclass);

		// finish the new class node
		atclass.finish();

		return atclass;
	}

	/**
	 * Clears this compilation unit.
	 */
	public final void clear() {

		// clear node specific info
		_imports.clear();
		_classes.clear();
		_contents.clear();

		// The class cache survives clear, so classes already resolved stay cached for the next use
		// of this unit.
		_finished = _migrated = false;

		//clear name info
		_fullName = _name = "";
	}

	// implementing Node
	public final Node define(int kind, String name) {

		// list of nodes to define at
		Vector definitions = null;

		// NAMED goes into the imports and type kinds go into the classes. Any other kind throws.
		if (kind == NodeConstants.NAMED) {
			definitions = _imports;
		}
		else if (isType(kind)) {
			definitions = _classes;
		}
		else { 
			throw new IllegalArgumentException("Bad node kind to define"+
				" ["+kind+"]");
		}

		return Node.define(kind, name, this, definitions);
	}

	/**
	 * Here classPath is the simple class name sought, and classFullName is an import or package
	 * pattern.
	 */
	final String findClass(String classPath, String classFullName) {

		if (classFullName.endsWith("*")) {

			// Wildcard example: "java.util.*" with "Vector" becomes "java.util.Vector", which is
			// then searched for as a full name.
			String classToCheck = new StringBuffer().
				append(classFullName.substring(0, 
				classFullName.length() - 1)).
				append(classPath).
				toString();

			return findClass(classToCheck, true) != null ? 
			classToCheck : null;
		}

		// check only one possible case
		if (classFullName.equals(classPath) ||
			classFullName.endsWith("." + classPath)) {
			// A single-class import is accepted only if its last name segments match the sought name.
			return findClass(classFullName, true);
		}

		return null;
	}

	/**
	 * If newSearch is true, classPath is a full name: it is tried as a loadable class, then as a
	 * .java file under the classpath. If false, it is a simple name resolved first against the
	 * unit's package, then against the imports.
	 */
	final String findClass(String classPath, boolean newSearch) {

		// try to find a class
		if (newSearch) {
			// Any failure to load, linkage errors included, falls through to the source file
			// search.
			try {
				// using the same classloader
				if (_classCache.get(classPath) == null) {
					// The loaded Class is cached under the full name. cacheClass later replaces it
					// with a node.
					_classCache.put(classPath, Class.forName(classPath));
				}
				return classPath; // we have found a class!
			} catch (Throwable t) {
				// ClassNotFound or NoClassDefFound exceptions
			}

			// if not found - check source files
			String classFilePath = classPath.replace('.', File.separatorChar);

			for (int i = 0; i < _classPath.length; i++) {

				String classPath2 = _classPath[i]; 

				// get normalized classpath (with separators at the end)
				if (!_classPath[i].endsWith(File.separator)) {
					classPath2 = new StringBuffer().
					append(_classPath[i]).
					append(File.separator).
					toString();
				}

				// Example: entry "src" and "a.b.C" give "src/a/b/C.java" where the separator is
				// '/'.
				File file = new File(classPath2 + classFilePath + ".java");

				if (file.exists()) {
					// Only the file's existence is checked here, and nothing is cached.
					return classPath; // we have found a source file!
				}
			}

			return null;
		}

		// search pattern for the unit's own package
		String nameSearch = new StringBuffer().
			append(_name).append(".*").
			toString();

		// look at the unit's own package first, then at the imports
		String foundClass = findClass(classPath, nameSearch);

		// Stops at the first match, so the unit's own package wins over imports, and earlier
		// imports win over later ones.
		for (int i = 0; foundClass == null && i < _imports.size(); i++) {
			foundClass = findClass(classPath, 
			((NamedNode)_imports.elementAt(i))._name);
		}

		return foundClass;
	}

	// implementing   Node.
	// overridden NamedNode.
	public final void finish() {

		super.finish();

		// finish usings
		Node.finish(_imports);

		// finish classes
		int numClasses = _classes.size();

		// initialize all classes 
		for (int i = 0; i < numClasses; i++) {

			Node classNode = (Node)_classes.elementAt(i);

			Node.finish(classNode);

			// Only CLASS nodes marked as declarations enter _contents, and toString prints only
			// those.
			switch (classNode._kind) {

				case NodeConstants.CLASS:

					// only declarations are added to the contents
					if (((ClassNode)classNode)._declaration) {
						_contents.addElement(classNode);
					}

					break;

				default:
					break;
			}
		}
	}

	/**
	 * Splits java.class.path on the platform path separator, trims each entry and drops empty
	 * ones. Example on Unix: "a.jar: :lib" gives {"a.jar", "lib"}.
	 */
	static final String[] getClassPath() {

		Vector classPathElements = new Vector();
		String classPath = System.getProperty("java.class.path", "");

		while (!classPath.equals("")) {

			int pathLen = classPath.indexOf(File.pathSeparatorChar);

			String pathElem;

			if (pathLen >= 0) {
				// current classpath element
				pathElem  = classPath.substring(0, pathLen).trim();
				// The pre-increment skips the separator itself.
				classPath = classPath.substring(++pathLen); 
			}
			else {
				// end of classpath
				pathElem  = classPath.trim();
				classPath = "";
			}

			// only for non-empty elements
			if (!pathElem.equals("")) {
				classPathElements.addElement(pathElem);
			}
		}

		// create classpath array
		String[] onlyOne = new String[classPathElements.size()];
		classPathElements.copyInto(onlyOne);

		return onlyOne;
	}

	// implementing Block
	public final Node lookup(int kind, String path, boolean asKind) {

		// class lookups go through the class cache
		if (kind == NodeConstants.OBJECT) {
			// Class lookups may load classes and add them to the cache.
			return lookupClass(path);
		}

		Vector nodes = null;

		if (kind == NodeConstants.NAMED) {
			nodes = _imports;
		}
		else if (isType(kind)) {
			nodes = _classes;
		}
		else {
			// Unlike define, an unsupported kind returns null instead of throwing.
			return null;
		}

		return BlockNode.lookupName(kind, path, nodes);
	}

	/**
	 * Loads a class with specified name and returns the node describing the 
	 * class. If the class was not found returns null. Tries to find the full 
	 * name of the node first, and then package/class.
	 * @param  className class name to search for.
	 */
	public final ObjectTypeNode lookupClass(String className) {

		// A dotted name is tried as a full name first. If that fails, it is tried as a simple name
		// through the package and the imports.
		boolean isFullName = className.indexOf('.') >= 0;
		ObjectTypeNode atclass = lookupClass(className, isFullName);

		if (atclass == null && isFullName) {
			atclass = lookupClass(className, !isFullName);
		}

		return atclass;
	}

	public final ObjectTypeNode lookupClass(String className, boolean check) {

		// first check in cache
		ObjectTypeNode atclass = (ObjectTypeNode)_classCache.get(className);

		// A cached node is returned without searching again.
		if (atclass != null) {
			return atclass;
		}

		String foundName = findClass(className, check);

		if (foundName != null) {
			atclass = cacheClass(className, foundName);
		}

		return atclass;
	}

	public final String toString() {

		String ln = Node.ln();
		StringBuffer buffer = new StringBuffer();

		// The package line is written only when _beName is non-empty.
		if (!_beName.equals("")) {
			buffer.append(new StringBuffer().
				append("package").
				append(" ").
				append(_beName).
				append(";").
				append(ln).
				toString()
			);
		}

		buffer.append(ln);
		int numImports = _imports.size();

		// add imports
		for (int i = 0; i < numImports; i++) {
			NamedNode anImport = (NamedNode)_imports.elementAt(i);
			buffer.append(new StringBuffer().
				append("import").
				append(" ").
				append(anImport).
				append(";").
				append(ln).
				toString()
			);
		}

		buffer.append(ln);
		int numTypes = _contents.size();

		// add user defined contents
		for (int i = 0; i < numTypes; i++) {
			ClassNode atclass = (ClassNode)_contents.elementAt(i);
			buffer.append(new StringBuffer().
				append(atclass).
				append(ln).
				toString()
			);
		}

		return buffer.toString();
	}
}
