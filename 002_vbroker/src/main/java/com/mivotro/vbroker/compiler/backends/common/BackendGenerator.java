package com.mivotro.vbroker.compiler.backends.common;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.PrintER;
import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 *  This class implements the Back End Generator, which reads an input file
 *  containing instructions and code fragments written in a template
 *  language and builds Java source files incorporating these fragments.
 */
public final class BackendGenerator {

  public static final String _toolName = "BackendGenerator";

  public static final Integer ERROR = new Integer(-1);

  /**
   * Specifies that a template will not be fired at the default entry
   * points.
   */
  public static final Integer NONE = new Integer(0);

  /**
   * Templates with this mode are fired when a type is forward declared.
   * This mode is permissible only for methods that accept a parameter
   * of type Interface or Value.
   */
  public static final Integer DECLARE = new Integer(1);

  /**
   * Templates with this mode are fired at the beginning of a module
   * or repository.
   */
  public static final Integer BEGIN = new Integer(2);

  /**
   * Templates with this mode are fired at the end of a module
   * or repository.
   */
  public static final Integer END = new Integer(3);

  /**
   * Templates with this mode are fired when a module is opened.
   */
  public static final Integer OPEN = new Integer(4);

  /**
   * Templates with this mode are fired when a module is closed.
   */
  public static final Integer CLOSE = new Integer(5);

  /**
   * This mode is the default used by the Template Compiler when scanning the list
   * of templates for firing at the default entry points.  For example, when
   * generating an interface definition, all templates of type InterfaceNode
   * and mode DEFINE or DECLARE_DEFINE are fired.
   */
  public static final Integer DEFINE = new Integer(6);

  /** Fired both on declaration and on definition. */
  public static final Integer DECLARE_DEFINE = new Integer(7);

  /** Fired on declaration, and on definition only if the type was not
      forward declared. */
  public static final Integer DECLARE_XOR_DEFINE = new Integer(8);

  /** Combines <BEGIN> and <OPEN>. */
  public static final Integer BEGIN_OPEN = new Integer(9);
  /** Combines <END> and <CLOSE>. */
  public static final Integer END_CLOSE = new Integer(10);

  public static final Integer ALL = new Integer(11);

  private static final boolean Debug = false;

  //======================================================================
  // Data members

  private ErrorReporter _ER;

  private static final String LINE_SEP = System.getProperty("line.separator");
  private static final String FILE_SEP = System.getProperty("file.separator");

  String LangName;		// capitalized; e.g., "C"
  String ClassName;		// capitalized; e.g., "C"
  String ASTClassPrefix;	// uncapitalized; e.g., "c"
  String ASTFieldPrefix;	// uncapitalized; e.g., "C_"
  String _package;		// name of Java class's package
  String FileName;

  String CWD;

  // Maps the type names usable in templates to their node types
  Hashtable TypeTable;

  // Classes to be imported by the generated class.
  Vector _imports = new Vector();

  // The values in this Vector are Strings that contain the
  // user-defined pass names declared by the schema file.
  Vector _passes = new Vector();

  // Current pass, updated after each "setPass" call.
  Integer _currentPass = new Integer(0);

  //======================================================================
  // Writing to files

  /** Buffered writer for outputting generated .java file */
  private BufferedWriter Writer;

  private SimpleStringBuffer _fileBuffer = new SimpleStringBuffer();
  private SimpleStringBuffer _parseBuffer = new SimpleStringBuffer();

  // Used by parser for saving current buffer on a stack
  private Stack _bufferStack = new Stack();

  // This is the writer that is currently being used
  private SimpleStringBuffer _currentBuffer = _fileBuffer;

  // Used for indenting the produced file
  String Tab;

  // Method signature given by the template being translated
  // ("@@signature"), or null for the generated one.
  String _signature;

  //======================================================================
  // Template data members

  private String[] Names;
  private File  [] Files;
  private String[] FileNames;
  private String[] Types;
  private Integer[] Dispatch;
  private boolean[] IsCode;	// boolean
  private boolean[] IsInlined;	// boolean
  private int   [][] Passes;	// corresponding to the user-defined passes

  private Vector NamesV	= new Vector(100);
  private Vector FilesV	= new Vector(100);
  private Vector FileNamesV = new Vector(100);
  private Vector TypesV = new Vector(100);
  private Vector DispatchV = new Vector(100);
  private Vector IsCodeV = new Vector(100);
  private Vector IsInlinedV = new Vector(100);
  private Vector PassesV = new Vector(100);

  //======================================================================
  // Constructor

  public BackendGenerator(ErrorReporter ER, String fileName) {
    // Save the reporter as an instance variable.
    _ER = ER;

    initializeModeTable();

    // Parse the "fileName" file, setting various internal data members
    if (loadSchema(fileName)) {
      // We didn't have any parsing errors
      openGeneratedClass(FileName, fileName);
      translate();
      genDispatch();
      closeGeneratedClass(FileName);
      flushToFile();
    }
  }

  //======================================================================

  void initializeTypeTable(String pre) {
    TypeTable = new Hashtable(50);
    String[] prefixes = { "", pre };
    for (int i=0; i<2; ++i) {
      String p = prefixes[i];
      TypeTable.put(p + "AliasNode", "AliasNode");
      TypeTable.put(p + "ArrayNode", "ArrayNode");
      TypeTable.put(p + "AttributeNode", "AttributeNode");
      TypeTable.put(p + "ConstantNode", "ConstantNode");
      TypeTable.put(p + "EnumNode", "EnumNode");
      TypeTable.put(p + "ExceptionNode", "ExceptionNode");
      TypeTable.put(p + "FixedNode", "FixedNode");
      TypeTable.put(p + "InterfaceNode", "InterfaceNode");
      TypeTable.put(p + "ModuleNode", "ModuleNode");
      TypeTable.put(p + "NativeNode", "NativeNode");
      TypeTable.put(p + "OperationNode", "OperationNode");
      TypeTable.put(p + "PrimitiveNode", "PrimitiveNode");
      TypeTable.put(p + "RepositoryNode", "RepositoryNode");
      TypeTable.put(p + "SequenceNode", "SequenceNode");
      TypeTable.put(p + "StringNode", "StringNode");
      TypeTable.put(p + "StructNode", "StructNode");
      TypeTable.put(p + "UnionNode", "UnionNode");
      TypeTable.put(p + "ValueBoxNode", "ValueBoxNode");
      TypeTable.put(p + "ValueMemberNode", "ValueMemberNode");
      TypeTable.put(p + "ValueNode", "ValueNode");
      TypeTable.put(p + "WStringNode", "WStringNode");
      TypeTable.put(p + "RepositoryNode", "RepositoryNode");
    }

    TypeTable.put("ContainedContainerNode", "ContainedContainerNode");
    TypeTable.put("ContainedNode", "ContainedNode");
    TypeTable.put("ContainerNode", "ContainerNode");
    TypeTable.put("FieldNode", "FieldNode");
    TypeTable.put("InheritableNode", "InheritableNode");
    TypeTable.put("Node", "Node");

    TypeTable.put("EnumNameNode", "EnumNameNode");
  }

  // The following Hashtable is a table of key-value pairs.
  // The keys are Strings (Java type names, as returned by the
  // TypeTable), and the values are Vectors containing Integer
  // elements.
  // For each of the Integer modes Mode, then the following
  // relationship holds:
  //    Mode exists in the Vector indexed by Key if and only if
  //    calls to gen<Key> occur when processing Mode.
  // In other words, ModeTable answers the question, "What are
  // all the modes that processing a node of a given Java type
  // (key) encounter?"  For instance, if the following rule is
  // fulfilled:
  //   ModeTable.get("InterfaceNode").contains(DECLARE) == true;
  //    
  // Then user templates with mode DECLARE can be written which
  // accept actual parameters of type Interface.
  Hashtable ModeTable;

  private void initializeModeTable() {
    ModeTable = new Hashtable(22);

    Vector dv = new Vector(2);
    dv.addElement(DEFINE);
    dv.addElement(ALL);
    ModeTable.put("AliasNode", dv);
    ModeTable.put("ArrayNode", dv);
    ModeTable.put("AttributeNode", dv);
    ModeTable.put("ConstantNode", dv);
    ModeTable.put("EnumNode", dv);
    ModeTable.put("ExceptionNode", dv);
    ModeTable.put("FixedNode", dv);
    ModeTable.put("NativeNode", dv);
    ModeTable.put("OperationNode", dv);
    ModeTable.put("PrimitiveNode", dv);
    ModeTable.put("RepositoryNode", dv);
    ModeTable.put("SequenceNode", dv);
    ModeTable.put("StringNode", dv);
    ModeTable.put("StructNode", dv);
    ModeTable.put("UnionNode", dv);
    ModeTable.put("ValueBoxNode", dv);
    ModeTable.put("ValueMemberNode", dv);
    ModeTable.put("WStringNode", dv);

    Vector idv = new Vector(4);
    idv.addElement(DECLARE);
    idv.addElement(DEFINE);
    idv.addElement(DECLARE_DEFINE);
    idv.addElement(DECLARE_XOR_DEFINE);
    idv.addElement(ALL);
    ModeTable.put("InterfaceNode", idv);
    ModeTable.put("ValueNode", idv);

    Vector mv = new Vector(7);
    mv.addElement(BEGIN);
    mv.addElement(END);
    mv.addElement(OPEN);
    mv.addElement(CLOSE);
    mv.addElement(BEGIN_OPEN);
    mv.addElement(END_CLOSE);
    mv.addElement(ALL);
    ModeTable.put("ModuleNode", mv);

    Vector rv = new Vector(3);
    rv.addElement(BEGIN);
    rv.addElement(END);
    rv.addElement(ALL);
    ModeTable.put("RepositoryNode", rv);
  }

  //======================================================================
  // Parsing the schema file

  /**
   * Reads the file specified by <CODE>fileName</CODE> and parses its
   * contents.  This method effectively sets the values of the instance
   * variables that direct the processing of the fragments of code.
   *
   * <p>Returns <CODE>true</CODE> upon successful parsing of the schema
   * file.</p>
   */
  private boolean loadSchema(String fileName) {

    // Check that file exists and is accessible
    File sf = new File(fileName);
    if (!sf.exists()) {
      _ER.error("Comp.BE.Parser.SchemaFileNonexistent", fileName);
    }
    if (!sf.canRead()) {
      _ER.error("Comp.BE.Parser.SchemaFileInaccessible", fileName);
    }
    if (sf.isDirectory()) {
      _ER.error("Comp.BE.Parser.SchemaFileIsDirectory", fileName);
    }

    // Read file and pass to schema parser
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(fileName));
      _ER.setFile(fileName);
      SchemaParser sp = new SchemaParser(_ER, br, this);
      sp.parse();

      if (_ER._numErrors == 0) {
	// Copy the temporary lists of templates into arrays.
	int size = FilesV.size();
	Names = new String   [size]; 
	Files = new File     [size];
	FileNames = new String[size];
	Types = new String   [size];
	Dispatch = new Integer[size];
	IsCode = new boolean [size];
	IsInlined = new boolean [size];
	Passes = new int   [size][];

	for (int i=0; i<size; ++i) {
	  Names     [i] = (String)NamesV    .elementAt(i);
	  Files     [i] = (File)  FilesV    .elementAt(i);
	  FileNames [i] = (String)FileNamesV.elementAt(i);
	  Types     [i] = (String)TypesV    .elementAt(i);
	  Dispatch  [i] = (Integer)DispatchV.elementAt(i);
	  IsCode    [i] = ((Boolean)IsCodeV  .elementAt(i)).booleanValue();
	  IsInlined [i] = ((Boolean)IsInlinedV.elementAt(i)).booleanValue();
	  Vector pv = (Vector)PassesV.elementAt(i);
	  Passes[i] = new int[pv.size()];
	  for (int j=0; j<pv.size(); ++j) {
	    Passes[i][j] = ((Integer)pv.elementAt(j)).intValue();
          }
	}

	return true;
      }
      else {
	return false;
      }

    } catch (IOException e) {
      _ER.error("Comp.BE.Parser.SchemaFileReadFailed", fileName);
      return false;
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
        }
      }
    }
  }

  //======================================================================
  // These methods are called only during schema file parsing.

  /**
   * Import the class specified as <code>name</code> into the generated
   * Java class.
   */
  void addImport(String name) {
    _imports.addElement(name);
  }

  /**
   * A user named one of the passes performed by this compiler back
   * end.  Only execute this pass if it hasn't been defined yet; if
   * it has (e.g., two templates have used this name), then return
   * false, otherwise return true.
   */
  boolean setPass(String pass) {
    if (_passes.contains(pass)) {
      return false;
    }
    else {
      _passes.addElement(pass);
      _currentPass = new Integer(_currentPass.intValue() + 1);
      return true;
    }
  }

  void addTemplate(String name, String file, boolean isCode, boolean isInlined, String type, Integer dispatch) {
    // If a current working directory is set, prepend it
    // to the file name.
    String fn;
    if (CWD != null) {
      fn = CWD + FILE_SEP + file;
    } else {
      fn = file;
    }

    NamesV    .addElement(name);
    FilesV    .addElement(new File(fn));
    FileNamesV.addElement(fn);
    TypesV    .addElement(type);
    DispatchV .addElement(dispatch);
    IsCodeV   .addElement(isCode     ? Boolean.TRUE : Boolean.FALSE);
    IsInlinedV.addElement(isInlined  ? Boolean.TRUE : Boolean.FALSE);

    // Each template is associated with a list of
    // integers designating the user-defined passes
    // during which this action should be taken.
    Vector al = new Vector(4);
    al.addElement(_currentPass);
    PassesV.addElement(al);
  }

  void addPassToTemplate(String templateName, String templateType) {
    // Find the entry in the lists for the template name.
    // Note that a template can only be listed once for
    // a given Java type.
    int index = NamesV.indexOf(templateName);

    // Check the type of this entry (if more than one entry
    // for templateName)
    while (index >= 0) {
      if (TypesV.elementAt(index).equals(templateType)) {
	break;
      } else {
	index = NamesV.indexOf(templateName, index + 1);
      }
    }

    if (index == -1) {
      _ER.error("Comp.BE.Parser.Schema.UndefinedTemplate", templateName);
      return;
    }

    // Check that user isn't asking us to fire the template
    // twice for the same pass.
    Vector al = (Vector)PassesV.elementAt(index);
    if (al.contains(_currentPass)) {
      _ER.error("Comp.BE.Parser.Schema.DuplicatePassForTemplate",
	new Object[] { templateName, _passes.lastElement() } );
      return;
    }

    // Indicate that this pass should be performed.
    ((Vector)PassesV.elementAt(index)).addElement(_currentPass);
  }

  //======================================================================

  private void openGeneratedClass(String file, String schema) {

    // Open the file
    try {
      Writer = new BufferedWriter(new FileWriter(file));
    } catch (IOException e) {
      _ER.fatal("Comp.BE.Parser.File.cantWriteTo", new Object[] {file} );
    }
    
    // Insert some comments
    wln("// AUTOMATICALLY GENERATED FILE (template compiler) --- DO NOT EDIT");
    wln();

    // Begin definition of class
    wln("package com.mivotro.vbroker.compiler.backends." + LangName.toLowerCase() + ";");

    wln("import java.util.Vector;");
    wln("import com.mivotro.vbroker.compiler.util.BufferWriter;");
    wln("import com.mivotro.vbroker.compiler.ast.*;");
    wln("import com.mivotro.vbroker.compiler.backends.depsolver.*;");
    wln("import com.mivotro.vbroker.compiler.util.IndentableStringBuffer;");

    // Add other imports
    for (int i=0; i < _imports.size(); i++) {
      wln("import " + (String)_imports.elementAt(i) + ";");
    }

    wln();
    wln();

    // Emit a header comment
    wln("/**");
    wln(" * Generated class, created from schema file " + schema);
    wln(" */");
    wln("public final class " + ClassName + " extends " + LangName + "Base {");
    wln();

    if (_passes.size() > 0) {
      wln("  /**");
      wln("   * Current pass.");
      wln("   */");
      wln("  private int _pass = " + _passes.elementAt(0) + ";");
      wln();

      wln("  // User-defined pass names:");
      for (int i=0; i<_passes.size(); ++i) {
	wln("  private final static int " + (String)_passes.elementAt(i) + " = " + (i+1) + ";");
      }
      wln();
      wln();
    }

    wln("  public " + ClassName + " (final ContainerNode container, final BufferWriter bufferWriter, final String rootFile, final Vector topLevelInclFiles) {");
    wln("    super(((Node)container)._repository, bufferWriter, rootFile, topLevelInclFiles);");
    wln("    generate(container);");
    wln("  }");
    wln();
    wln();

    if (_passes.size() > 0) {
      wln("  protected final void gen ()" + " {");
      wln("    // Iterate through the dependency solver's ordered list of IDL definitions once");
      wln("    // for each pass; only the templates designated for that pass will be fired.");
      wln("    super.gen();");
      wln("    if (_depSolver == _topDepSolver) {");
      wln("      // Perform pass iteration only at toplevel.");
      for (int i=1; i<_passes.size(); ++i) {
	wln("      _pass = " + (String)_passes.elementAt(i) + ";");
        wln("      super.gen();");
      }
      wln("    }");
      wln("  }");
      wln();
      wln();
    }
  }

  // For each Node type <X> in the ModeTable, generate a dispatcher
  // method named "gen" followed by X without its "Node" suffix (thus,
  // "ValueNode" becomes "genValue"), provided that templates exist for it.
  // The module, forward declaration and repository dispatchers are
  // generated separately with their own sets of modes.
  private void genDispatch() {
    Vector dv = new Vector(4);
    dv.addElement(DEFINE);
    dv.addElement(DECLARE_DEFINE);
    dv.addElement(DECLARE_XOR_DEFINE);
    dv.addElement(ALL);

    Vector idv = new Vector(4);
    idv.addElement(DECLARE);
    idv.addElement(DECLARE_DEFINE);
    idv.addElement(DECLARE_XOR_DEFINE);
    idv.addElement(ALL);

    Vector bmv = new Vector(3);
    bmv.addElement(BEGIN);
    bmv.addElement(BEGIN_OPEN);
    bmv.addElement(ALL);

    Vector omv = new Vector(3);
    omv.addElement(OPEN);
    omv.addElement(BEGIN_OPEN);
    omv.addElement(ALL);

    Vector emv = new Vector(3);
    emv.addElement(END);
    emv.addElement(END_CLOSE);
    emv.addElement(ALL);

    Vector cmv = new Vector(3);
    cmv.addElement(CLOSE);
    cmv.addElement(END_CLOSE);
    cmv.addElement(ALL);

    Vector brv = new Vector(2);
    brv.addElement(BEGIN);
    brv.addElement(ALL);

    Vector erv = new Vector(2);
    erv.addElement(END);
    erv.addElement(ALL);

    // Iterate through keys in the mode table.
    Enumeration mk = ModeTable.keys();
    while (mk.hasMoreElements()) {
      String key = (String)mk.nextElement();

      // Skip the "module" key
      if (key.equals("ModuleNode")) continue;

      // Chop the suffix "Node" off key name
      String suffix = key.substring(0,key.length()-4);

      // Prepend "gen" and call method gen<suffix>
      genTemplateDispatcher("gen" + suffix, key, dv);
    }

    genTemplateDispatcher("beginModule", "ModuleNode", bmv);
    genTemplateDispatcher("endModule", "ModuleNode", emv);
    genTemplateDispatcher("openModule", "ModuleNode", omv);
    genTemplateDispatcher("closeModule", "ModuleNode", cmv);
    genTemplateDispatcher("forwardDeclareInterface", "InterfaceNode", idv);
    genTemplateDispatcher("forwardDeclareValue", "ValueNode", idv);
    genTemplateDispatcher("beginRepository", "RepositoryNode", brv);
    genTemplateDispatcher("endRepository", "RepositoryNode", erv);
  }

  // Template dispatcher methods.
  //
  // This method iterates through the table of all user-defined templates,
  // firing those templates whose node association and mode fulfill the
  // conditions of this Dispatcher method.

  // Generate Java code that performs the templates with modes from the
  // Vector "modes"
  private void genTemplateDispatcher(String methodName, String nodeType, Vector modes) {
    // If the "methodName" begins with "forwardDeclare", then
    // DECLARE_XOR_DEFINE templates are fired unconditionally.
    boolean forwardDeclare = methodName.startsWith("forwardDeclare") ;

    // Generate method if necessary.
    boolean necessary = false;
    // Contains 1 if corresponding template must be fired inside an if block.
    byte[] tf = new byte[Types.length];

    for (int i=0; i<Types.length; ++i) {
      if (modes.contains(Dispatch[i]) && Types[i] != null
		&& ((String)TypeTable.get(Types[i])).equals(nodeType)) {
	necessary = true;
	tf[i] = (Dispatch[i] == DECLARE_XOR_DEFINE && !forwardDeclare) ? (byte)1 : (byte)2;
      }
    }

    if (necessary) {

      // Emit method signature
      String suff = (String)TypeTable.get(nodeType);
      if (suff.equals("StructNode") || suff.equals("UnionNode") || suff.equals("EnumNode")) {
	wln("  protected final void " + methodName + " (final " + suff + " def, final String declarator) {");
      } else {
	wln("  protected final void " + methodName + " (final " + suff + " def) {");
      }

      // If we aren't performing iteration over passes, then the pass index is zero;
      // otherwise it's a positive integer.
      if (_passes.size() > 0) {
	wln("    switch (_pass) {");
	for (int i=1; i<=_passes.size(); ++i) {
	  wln("    case " + (String)_passes.elementAt(i-1) + ":");
	  dispatchActiveTemplates(i, tf);
	  wln("      break;");
	}
	wln("    }");
      }
      else {
	dispatchActiveTemplates(0, tf);
      }
      wln("  }");
      wln();
      wln();
    }
  }

  private void dispatchActiveTemplates(int i, byte[] tf) {
    // Emit code to fire the template, only if the
    // template is active during the i-th pass.
    // (Or for the sole pass in effect.)
    for (int j=0; j<tf.length; ++j) {
      if (contains(Passes[j], i) || contains(Passes[j],0)) {
	boolean inTestBlock = tf[j] == (byte)1;
	String indent = (_passes.size() == 0) ? "" : ((inTestBlock) ? "    " : "  ");
	String type = Types[j];
	if (type != null) {
	  boolean cast = (type != (String)TypeTable.get(type));
	  if (tf[j] > 0) {
	    if (inTestBlock) {
	      // Avoid firing "XOR DECLARE" templates again if an
	      // actual definition of the declaration has already
	      // been emitted.
	      wln(indent + "  if (!isForwardDeclared(def)) {");
	    }
	    if (cast) {
	      wln(indent + "    " + Names[j] + "((" + type + ")def);");
	    } else {
	      wln(indent + "    " + Names[j] + "(def);");
	    }
	    if (inTestBlock) {
	      wln(indent + "  }");
	    }
	  }
	}
      }
    }
  }

  private boolean contains(int[] arr, int val) {
    for (int i=0; i<arr.length; ++i) {
      if (arr[i] == val) {
	return true;
      }
    }
    return false;
  }

  //======================================================================

  private void closeGeneratedClass(String file) {
    wln("}");
  }

  //======================================================================

  // Read the files specified in the schema file, and perform the
  // appropriate transformations.
  private void translate()
  {
    for (int i=0; i<Files.length; ++i) {

      try {
	BufferedReader br = new BufferedReader(new FileReader(Files[i]));

	if (IsCode[i]) {

	  Tab = "  ";
	  generateProlog(FileNames[i]);
	  String line;
	  while ((line = br.readLine()) != null) {
	    indent();
	    wln(line);
	  }
	  wln();
	  wln();
	    
	} else {

	  _ER.setFile(FileNames[i]);
	  TemplateParser tp = new TemplateParser(_ER, br, this, IsInlined[i]);
	    
	  _currentBuffer = _parseBuffer;
	  Tab = "    ";	    // tab inside method ("maximum" tab)
	  _signature = null;	// signature will be set if/when template's
				// action block is started.
	  tp.parse();
	  _ER.setToolName(_toolName);

	  _currentBuffer = _fileBuffer;
	  Tab = "  ";	    // outside method ("minimum" tab)

	  // Prolog consists of the Javadoc naming the template file.
	  generateProlog(FileNames[i]);

	  // Generate the signature, unless the template supplied its own
	  if (_signature == null) {
	    generateSignature(Types[i], Names[i]);
	  } else {
	    indent();
	    wln(_signature + " {");
	  }

	  // Append the contents captured by the parser, and
	  // emit the epilog.
	  _currentBuffer.append(_parseBuffer.toString());
	  generateEpilog();

	  // Reset the the buffer used by the parser
	  _parseBuffer.reset();
	}

	br.close();

	_ER.setToolName(_toolName);
	_ER._currentLineNumber = 0;

      } catch (IOException e) {
	_ER.error("Comp.BE.Parser.File.failed", FileNames[i]);
      }

    } // for (int i=0...)
  }

  //======================================================================

  // Generate method signature into the current buffer
  private void generateSignature(String suff, String name) {

    // If "suff" is null, then no argument is required.
    if (suff == null) {
      wln("  private final void " + name + " () {");
    } else {
      wln("  private final void " + name + " (final " + suff + " def) {");
    }
  }

  // Generate the Javadoc prolog of the method, incorporating the
  // "name" parameter, which is a path name to the template file.
  private void generateProlog(String name) {

    // A backslash followed by "u" or "U" is doubled, so that the
    // path does not form a Unicode escape in the generated source.
    int idx = name.indexOf("\\u");
    for (; idx>=0; idx = name.indexOf("\\u", idx+3)) {
      name = name.substring(0, idx) + '\\' + name.substring(idx);
    }
    idx = name.indexOf("\\U");
    for (; idx>=0; idx = name.indexOf("\\U", idx+3)) {
      name = name.substring(0, idx) + '\\' + name.substring(idx);
    }

    wln("  /**");
    wln("   * Generated from \"" + name + "\"");
    wln("   */");
  }

  // Close the generated method
  private void generateEpilog() {

    wln("  }");
    wln();
    wln();
  }

  //======================================================================

  // Methods by which the Parser instance reads and writes
  // into the current buffer

  // Used to temporarily divert output into a new SimpleStringBuffer
  void pushTemporaryBuffer() {
    _bufferStack.push(_currentBuffer);
    _currentBuffer = new SimpleStringBuffer();
  }

  // Returns the String consisting of the contents of the buffer
  // until this call, then restores the previous one that was
  // used prior to the last call to push...
  String popTemporaryBuffer() {
    String s = _currentBuffer.toString();
    _currentBuffer = (SimpleStringBuffer)_bufferStack.pop();
    return s;
  }

  void indent() {
    w(Tab);
  }


  //======================================================================
  // Writeout methods

  private void flushToFile() {
    try {
      Writer.write(_fileBuffer.toString());
      Writer.close();
    } catch (IOException e) {
      _ER.error("Comp.BE.Parser.Output.writeFailed");
    }
  }

  // The following methods append the argument to the current buffer;
  // the "wln" versions also append a line separator.
  void wln(String s) {
    _currentBuffer.append(s);
    _currentBuffer.append(LINE_SEP);
  }

  void wln() {
    _currentBuffer.append(LINE_SEP);
  }

  void w(String s) {
    _currentBuffer.append(s);
  }

  void w(char c) {
    _currentBuffer.append(c);
  }

  //======================================================================

  /**
   * Returns the substring of the String str starting at beginIndex and
   * ending at endIndex-1.
   *
   * If beginIndex is out of range or endIndex is out of range, then just
   * return an empty string.
   */
  public static String substring(String str, int beginIndex, int endIndex) {
    int length = str.length();
    if (beginIndex < 0 || beginIndex >= length) {
      return "";
    } else if (endIndex >= 0 && endIndex <= length) {
      return str.substring(beginIndex, endIndex);
    } else {
      return "";
    }
  }

  /**
   * Returns the substring of the String str starting at beginIndex and
   * ending at the end of the input String, i.e. str.length()-1.
   *
   * If beginIndex is out of range, then just return an empty string.
   */
  public static String substring(String str, int beginIndex) {
    return substring(str, beginIndex, str.length());
  }

  //======================================================================

  /**
   * This method is invoked from the command line with the
   * name of the schema file as its only parameter.
   */
  public static void main(String argv[])
  {
    // Instantiate the reporter with the message resources.
    ErrorReporter ER = null;
    try {
      ER = new PrintER("com.mivotro.vbroker.compiler.backends.common.Messages");
      if (ER == null) {
        System.err.println("BackendGenerator: unable to instantiate new classes; giving up");
        System.exit(1);
      }
    } catch (Throwable t) {
      System.err.println("BackendGenerator: unable to load resources; giving up");
      System.exit(1);
    }

    // For command-line usage
    ER._verbose = true;
    ER.setToolName(_toolName);
    ER._currentLineNumber = 0;

    // Argument to the command is the name of the schema file.
    if (argv.length != 1) {
      ER.error("Comp.BE.Parser.Usage");
      System.exit(1);
    }

    try {
      new BackendGenerator(ER, argv[0]);
    } catch (Throwable e) {
      ER.fatal("Comp.BE.Parser.Unrecoverable", new Object[] { e.toString() } );
    }
  }

}
