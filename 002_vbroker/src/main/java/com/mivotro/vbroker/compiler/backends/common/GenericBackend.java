package com.mivotro.vbroker.compiler.backends.common;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.ModuleNode;
import com.mivotro.vbroker.compiler.ast.NativeNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueMemberNode;
import com.mivotro.vbroker.compiler.ast.ValueNode;
import com.mivotro.vbroker.compiler.backends.depsolver.DepSolver;
import com.mivotro.vbroker.compiler.backends.depsolver.DepSolverDefs;
import com.mivotro.vbroker.compiler.backends.depsolver.DependencySpec;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.io.File;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 *
 * This class is the root class for all generic backends.
 * The client interface is a single public method, generate,
 * which is called for all repository contents (since
 * the repository is a ContainerNode).
 */
public abstract class GenericBackend {

  private static final boolean _trace = false;
  protected DepSolver             _depSolver, _topDepSolver;
  protected DependencySpec        _depSpec;
  protected BufferWriter          _bufferWriter;

  /**
   *
   * Many backends use the line separator as a string.
   * So set up that string, as well as the char representing
   * the start of a line separator.
   */
  protected static final String LINE_SEP = System.getProperty("line.separator");
  protected static final char   LINE_SEP_CHAR = LINE_SEP.charAt(0);
  protected static final String COMMA_LINE_SEP = ','+LINE_SEP;

  protected int _preferredLineWidth = 78;
  protected int _horizPos;
  private   int _savedHorizPos;
  protected int _virtualCharCount;
  private   int[] _virtualCountStack = new int[10];
  private   int[] _realCountStack = new int[10];
  private   int _conditionalStackDepth; 

  private Stack _bufferPool = new Stack();

  public ErrorReporter _ER;
  protected RepositoryNode _repository;
  protected CommonOptions _options;
  protected int           _rootFile;

  /**
   *
   * Stack of open files, so this is protected so various
   * backends can handle it in a more specialized way.
   */
  protected Stack _openFiles = new Stack();

  protected GenericBackend(RepositoryNode repository,
                           DependencySpec depSpec,
                           String rootFile,
                           BufferWriter outputWriter) {
    _repository = repository;
    _depSpec = depSpec;
    _bufferWriter = outputWriter;

    // Without a repository, _ER and _rootFile stay unset, and generate cannot be used.
    if (_repository != null) {
      _ER = _repository._ER;
      _rootFile = _ER.setFile(rootFile);
    }
  }

  /**
   *
   * Dispatches a contained definition to the generator method
   * for its node kind.
   */
  protected void _dispatch(ContainedNode cn, String prefix)
  {
    switch (cn._kind) {
      case Node.ALIAS:
        genAlias( (AliasNode)cn );
        break;
      case Node.ATTRIBUTE:
        genAttribute( (AttributeNode)cn );
        break;
      case Node.CONSTANT:
        genConstant( (ConstantNode)cn );
        break;
      case Node.ENUM:
        genEnum( (EnumNode)cn , prefix);
        break;
      case Node.EXCEPTION:
        genException( (ExceptionNode)cn );
        break;
      case Node.INTERFACE:
        InterfaceNode in = (InterfaceNode)cn;
        genInterface (in );
        break;
      case Node.OPERATION:
        genOperation( (OperationNode)cn );
        break;
      case Node.STRUCT:
        genStruct( (StructNode)cn , prefix );
        break;
      case Node.UNION:
        genUnion( (UnionNode)cn, prefix );
        break;
      case Node.VALUE:
        genValue((ValueNode)cn );
        break;
      case Node.VALUEBOX:
        genValueBox((ValueBoxNode) cn);
        break;
      case Node.VALUEMEMBER:
        genValueMember((ValueMemberNode) cn);
        break;
      case Node.NATIVE:
        genNative( (NativeNode)cn );
        break;
      default:
        _ER.internalError("unknown or invalid type "
                            +Node.typeName(cn._kind)
                            +" ("+cn._kind
                            +") in GeneraticBackend.dispatch()");
      }
  }

  /**
   *
   * add(char ...) is specialized to avoid creation of Strings
   */
  protected void add(char toAdd) {
    Buffer.append(toAdd);
    _horizPos++;
    _virtualCharCount++;
  }

  /**
   *
   * add(int ...) can actually be used to add any integral types
   * smaller than a long.
   */
  protected void add(int toAdd) {
    add(Integer.toString(toAdd));
  }

  protected void add(String toAdd) {
    int len = toAdd.length();
    Buffer.append(toAdd);
    _horizPos+=len;
    _virtualCharCount+=len;
  }

  /**
   * Append character and newline.
   **/
  protected void addln(char c) {
      Buffer.append(c);
      Buffer.append(LINE_SEP);
      // The column resets to 0, while the virtual count adds one for LINE_SEP whatever its real
      // length.
      _horizPos=0;
      _virtualCharCount++;
      _virtualCharCount++; // LINE_SEP is at least 1 character
  }

  /**
   * Append integer and newline.
   **/
  protected void addln(int c) {
      addln(Integer.toString(c));
  }

  /**
   * Append integer and newline.
   **/
  protected void addln(long c) {
      addln(Long.toString(c));
  }

  /**
   * Append String and newline.
   **/
  protected void addln(String s) {
    int len = s.length();

    Buffer.append(s);
    Buffer.append(LINE_SEP);
    _horizPos = 0;

    _virtualCharCount+=len;
    _virtualCharCount++; // LINE_SEP is at least 1 character
  }

  /**
   *
   * Redirects output into the line-breaking buffer until
   * endLineBreaking is called.
   */
  protected void beginLineBreaking()
  {
    _savedHorizPos = _horizPos;
    _lineBreakBuffer.reset();
    _formerBuffer = Buffer;
    Buffer = _lineBreakBuffer;
  }

  /**
   *
   * The default is to do nothing; sub-classes can
   * define these.
   */
  protected void beginModule(ModuleNode mod)
  { }

  protected void beginRepository(RepositoryNode repository)
  { }

  /**
   *
   * Close the most recently opened file.
   */
  protected void closeFile() {
      closeFile(true);
  }

  /**
   *
   * This method closes the indicated file.
   */
  protected void closeFile(String fileName, boolean reuse) {
    // A non-zero indent here means begin/end calls were unbalanced; it is reset so the next file
    // starts at column 0.
    if (Indent != 0) {
      if (_ER._verbose)
        _ER.untranslatedMessage(
          "Bad Indent "+Indent
          +"at close of file "+fileName
        );
      Indent=0;
    }

    String filePath = fileName;
    if (_options._rootDir != null) {
      filePath = _options._rootDir+File.separatorChar+fileName;
    }

    Object value = FileTable.get(fileName);

    // A name with no entry was never opened with useFile; a Boolean entry means the file was
    // already written out.
    if (value == null) {
      _ER.fatal("Comp.BE.generatingNonExistent",new Object[] {filePath});
    } else if (value == Boolean.TRUE || value == Boolean.FALSE) {
      throw new RuntimeException("attempting to close previously closed file"+filePath);
    } else {
      if (_options._listFiles) {
        System.out.println(filePath);
      }

      boolean retVal = _bufferWriter.write(filePath, (SimpleStringBuffer)value, true, _bufferPool, reuse);
      if (retVal) {
        FileTable.put(fileName, Boolean.TRUE);
      } else {
        FileTable.put(fileName, Boolean.FALSE);
      }
    }
  }

  /**
   * Closes the file on top of _openFiles and makes the enclosing file current again, so output
   * resumes there. Calling it with no open file throws EmptyStackException.
   */
  protected void closeFile(boolean reuse) {
    closeFile((String)_openFiles.pop(), reuse);
    
    if (! _openFiles.empty()) {
      useFile((String)_openFiles.peek());
    }
  }

  /**
   *
   * The default is to do nothing; sub-classes can
   * define these.
   */
  protected void closeModule(ModuleNode mod)
  {  }

  /**
   *
   * Output a comma-separated list of definition names, starting and ending correctly.
   * If the fullName argument is true, the full name is output, else a simple
   * name is output.
   */
  protected final void commaSepDefs(Vector list, boolean fullName)
  {
    int startPos = _horizPos;
    int len = list.size();
    Node node; String str;

    for (int i = 0; i < len; i++) {
      node = (ContainedNode)list.elementAt(i);
      str = fullName?((ContainedNode)node)._beFullName:((ContainedNode)node)._beName;

      if (i==0) {
        add(str);
      } else {
        // The +2 allows for the ", " separator. The first test keeps at least one item on each
        // line. Example: start column 20, column 70, name of 7: 70+7+2=79 > 78, so a trailing
        // comma is written and the name starts a new line at column 20. An empty list writes
        // nothing.
        if ((_horizPos > startPos)
            && ((_horizPos+str.length()+2) > _preferredLineWidth)) {
          add(',');
          newLine();
          indentTo(startPos);
        } else {
          add(", ");
        }        
        add(str);
      }
    }
  }

  /**
   *
   * Output a comma-separated list of literals of the given type,
   * starting and ending correctly.
   */
  protected final void commaSepList(Type type, Vector list)
  {
    int startPos = _horizPos;
    int len = list.size();
    String str;

    for (int i = 0; i < len; i++) {
      str = type.toLiteral(list.elementAt(i)); 

      if (i==0) {
        add(str);
      } else {
        // Same wrapping rule as commaSepDefs, applied to literals rendered by the type.
        if ((_horizPos > startPos)
            && ((_horizPos+str.length()+2) > _preferredLineWidth)) {
          add(',');
          newLine();
          indentTo(startPos);
        } else {
          add(", ");
        }        
        add(str);
      }
    }
  }

  /**
   *
   * Modules (kind 6) only get their begin/end hooks called;
   * every other definition is dispatched by kind.
   */
  public void dispatch(ContainedNode cn)
  {
    // A module reached here only gets its begin and end hooks; its contents are not dispatched.
    if (cn._kind == Node.MODULE) {
      ModuleNode mod = (ModuleNode)cn;
      beginModule(mod);
      endModule(mod);
    } else {
      _dispatch(cn, null);
    }
  }

  protected void dispatch(ContainedNode cn, String prefix) {
    _dispatch(cn, prefix);
  }

  /**
   *
   * To unbreak lines. has to rebreak them in smaller than _preferredLineWidth.
   *
   * NOTE: if word is > _preferredLineWidth, we can't break them
   */
  protected void endLineBreaking()
  {
      // Restores the buffer and column saved by beginLineBreaking, so the rewrapped text is laid
      // out from the column where line-breaking began.
      Buffer = _formerBuffer;
      _horizPos = _savedHorizPos;

      boolean needsBreak = true;      
      String lastbuf = _lineBreakBuffer.toString();
      int len = lastbuf.length();

      char ch;

      // Each comma ends a word and stays with it, and any whitespace right after it is dropped;
      // every other character, including line breaks not following a comma, is kept inside the
      // current word.
      for (int i=0; i < len; i++) {
        if ((ch = lastbuf.charAt(i)) == ',') {
          while (((i + 1) < len) && (((ch = lastbuf.charAt(i+1)) == ' ') || (ch == '\n') || (ch == '\r') || (ch == '\t')))
            i++;
          _tmpBuffer.append(',');
          needsBreak = lineBreakWord(needsBreak);
        } else {
          _tmpBuffer.append(ch);
        }
      }
      // Flushes the text after the last comma, which no comma triggers a flush for.
      lineBreakWord(needsBreak);
  }

  /**
   *
   * The default is to do nothing; sub-classes can
   * define these.
   */
  protected void endModule(ModuleNode mod)
  {  }

  protected void endRepository(RepositoryNode repository)
  { }

  /**
   *
   * Check whether the current file position is the beginning of a line or not,
   * and if so, indent by the appropriate amount.
   */
  protected void ensureIndent()
  {
    if (_horizPos == 0) { indent(); }
  }

  /**
   *
   * Check whether the current file position is the beginning of a line or not,
   * and if not then start a new line.
   */
  protected void ensureNewLine()
  {
    if (_horizPos != 0) { newLine(); }
  }

  /**
   *
   * If a backend needs to do post-generation manipulation or processing,
   * it can override this.
   */
  protected void finish()
  { }

  /**
   *
   * Finishes every definition in the dependency graph, recursing
   * into containers, and drops definitions that are not to be generated.
   */
  private final void finishNodes(DepSolver ds)
  {
    _repository.finish(2);
    int len = ds._numDefinitions;
    ContainedNode idlDefn;
    int code;
    boolean genCode;

    for (int i=0; i < len; i++) {
      idlDefn = ds._definitions[i];
      code = ds._codes[i];
      genCode = idlDefn.finish(code);
      if ((idlDefn.isContainer() && code == DepSolverDefs.DEFINE) ||
          (idlDefn._kind == Node.MODULE 
            && code == DepSolverDefs.BEGIN
            && !_depSpec._modulesAreBreakable)) {
        DepSolver.ContainerDepNode depnode = (DepSolver.ContainerDepNode) ds.idlDefn2DepNode(idlDefn,true);
        finishNodes(depnode.Subgraph);
      }
      
      // A null entry tells gen to skip the definition.
      if (!genCode) {
        ds._definitions[i] = null;
        continue;
      }
      
      // A definition from another file is dropped unless included files are generated; _rootFile
      // is the number returned by setFile in the constructor.
      if ((!_options._genInclFiles) && idlDefn._fileNumber != _rootFile) {
        // If not generating code for included definitions, and the
        // definition did not occur in the root file, then just bail.
        ds._definitions[i] = null;
        continue;
      }
    }
  }

  /**
   * This method forward declares the specified interface.
   * @param in The interface to forward declare.
   */

  protected void forwardDeclareInterface(InterfaceNode in) {}

  /**
   * This method forward declares the specified value type.
   * @param in The value type to forward declare.
   */
  protected void forwardDeclareValue(ValueNode in) {}

  /**
   *
   * This method is a dispatcher for generation of definitions.
   * Uses a pluggable DepSolver to determine the correct dependency
   * ordering, then dispatches definition-writing according to
   * the code attached to each definition.
   */
  protected void gen()
  {
    // Repository hooks run only for the top-level solver, because genContents reuses gen for
    // nested subgraphs.
    if (_depSolver == _topDepSolver)
      beginRepository(_repository);

    int len = _depSolver._numDefinitions;
    ContainedNode idlDefn;
    int idlCode;

    for (int i=0; i < len; i++) {
      idlDefn = _depSolver._definitions[i];
      idlCode = _depSolver._codes[i];
      if (idlDefn == null) { continue; }

      switch (idlCode) {
        case DepSolverDefs.BEGIN:
          beginModule((ModuleNode)idlDefn);
          break;
        case DepSolverDefs.END:
          endModule((ModuleNode)idlDefn);
          break;
        case DepSolverDefs.DECLARE: // forward declaration
          // Any forward-declared definition that is not an interface is cast to ValueNode.
          if (idlDefn instanceof InterfaceNode) {                 
              forwardDeclareInterface((InterfaceNode) idlDefn);            
          } else {
              forwardDeclareValue((ValueNode) idlDefn);
          }
        break;          
        case DepSolverDefs.OPEN:
          openModule((ModuleNode)idlDefn);
          break;
        case DepSolverDefs.CLOSE:
          closeModule((ModuleNode)idlDefn);
          break;
        case DepSolverDefs.DEFINE: // definition
          dispatch(idlDefn, null);
          break;
        default:
          _ER.internalError("invalid generation code ("+_depSolver._codes[i]+") from DepSolver");
        }
    }
    if (_depSolver == _topDepSolver)
      endRepository(_repository);
  }

  /**
   *
   * Any backend should either have an empty implementation
   * or override this signature.
   */
  protected void genAlias(AliasNode node)
  {  }

  protected void genAttribute(AttributeNode node)
  {  }

  protected void genConstant(ConstantNode node)
  {  }

  protected void genContents(ContainerNode ci)
  {
    // Temporarily points _depSolver at the container's subgraph, so gen and isForwardDeclared work
    // on the nested definitions, then restores the outer solver.
    DepSolver.ContainerDepNode depnode = (DepSolver.ContainerDepNode) _depSolver.idlDefn2DepNode((Node) ci,true);
    DepSolver oldDepSolver = _depSolver;
    _depSolver = depnode.Subgraph;
    gen();
    _depSolver = oldDepSolver;
  }

  protected void genEnum(EnumNode node, String prefix)
  { }

  protected void genException(ExceptionNode node)
  {  }

  protected void genInterface(InterfaceNode node)
  {  }

  protected void genNative(NativeNode node)
  {  }

  protected void genOperation(OperationNode node)
  {  }

  protected void genStruct(StructNode node, String prefix)
  { }

  protected void genUnion(UnionNode node, String prefix)
  { }

  protected void genValue(ValueNode node)
  { }

  protected void genValueBox(ValueBoxNode node)
  { }

  protected void genValueMember(ValueMemberNode node) 
  { }

  /**
   *
   * This method produces backend-specific code.
   */
  public void generate(ContainerNode root)
  {
    // initialize must run before finishNodes, which reads _options; an overriding initialize has
    // to call this one or _options stays null.
    _topDepSolver = _depSolver = new DepSolver(_depSpec, root);
    initialize();
    finishNodes(_depSolver);
    gen();
    finish();
  }

  /**
   * Protected accessor to the current indentation string.
   * Makes sure to use the tabstring if set, for languages like Python
   **/
  protected String getCurrentIndent()
  {
    if (TabString == null) {
        if (Indent == 0)
          return ""; // empty string, no indent

        if (Indent == 1)
          return "  ";

        if (Indent == 2)
          return "    ";
        
        String tab = "";
        
        for (int i=0; i<(Indent*NUM_SPACES_PER_INDENT); i++)
          tab += ' ';

        return tab;
    }
    return TabString;
  }

  /**
   *
   * Add indentation for the current indent level.
   */
  protected void indent()
  {
    int ilen;

    if (TabString == null) {
      ilen = NUM_SPACES_PER_INDENT * Indent;
      Buffer.append(' ',ilen);
      _horizPos += ilen;
    } else {
      ilen = TabString.length();
      Buffer.append(TabString);
      _horizPos += ilen;
    }
  }

  /**
   *
   * Add exactly in spaces.
   */
  protected void indentTo(int in)
  {
      Buffer.append(' ', in);
      _horizPos += in;
  }

  /**
   *
   * Hook for sub-classes to do per-backend initialization.
   * Extract options from repository.
   */
  protected void initialize()
  {
    this._options = _repository._options;
    _repository.finishParameterizedTypes();
  }

  /**
   *
   * A convenience method for determining if an inheritable
   * definition has already been forward-declared.
   */
  protected final boolean isForwardDeclared(InheritableNode in)
  {
    return _depSolver.isForwardDeclared(in);
  }

  /**
   *
   * It's basically word-wrapping, but we put commas at the end
   * of the line not the start.
   */
  private final boolean lineBreakWord(boolean needsBreak)
  {
        String word;
        if (_tmpBuffer.length() > 0) {
          if ((word = _tmpBuffer.toString()) != null) {
            _tmpBuffer.reset();
            
            // needsBreak is true only until the first word is emitted, so the first word gets no
            // leading space and no wrap check.
            if (needsBreak) {
                // first word
                add(word);
            } else {               
                // 2..n word, add 1 for the length of the space character
                if (((_horizPos + 1 + word.length()) > _preferredLineWidth)
                    && (_horizPos > _savedHorizPos)) {
                    newLine();
                    indentTo(_savedHorizPos);
                    add(word);
                } else {
                    add(' ');
                    add(word);
                }
            }
            return false; 
          }
        } 
        return needsBreak;
  }  

  /**
   * Start a new line.
   **/
  protected void newLine()
  {
      Buffer.append(LINE_SEP);
      _horizPos = 0;
      
      _virtualCharCount++;
  }

  /**
   *
   * By default, do nothing here, but subclasses
   * may want to do something else.
   */
  protected void openModule(ModuleNode node) {  }

  protected final void popConditional(int min)
  {
    _conditionalStackDepth--;
    
    int vcisave = _virtualCountStack[_conditionalStackDepth];
    int rcisave = _realCountStack[_conditionalStackDepth];

    // Output written since the matching push is discarded when it adds no more than min virtual
    // characters. Indentation is never counted, so a block holding only indentation and short text
    // can be dropped.
    if ((_virtualCharCount - vcisave) <= min) {
      Buffer.reset( rcisave );
      _virtualCharCount = vcisave;
    }
  }

  /**
   *
   * print(char ...) is specialized to avoid creation of Strings
   */
  protected final void print(char toAdd) {
    indent();
    Buffer.append(toAdd);
    _horizPos++;
    _virtualCharCount++;
  }

  /**
   *
   * print(int ...) can actually be used to print any primitive types
   * smaller than an int.
   */
  protected final void print(int toAdd) {
    print(Integer.toString(toAdd));
  }

  /**
   * Always indents first, even mid-line; use add to continue a line.
   */
  protected void print(String toPrint) {
    indent();
    int len = toPrint.length();
    Buffer.append(toPrint);
    _horizPos+=len;
    _virtualCharCount+=len;
  }

  protected final void println(char toPrint) {
    indent();
    Buffer.append(toPrint);
    Buffer.append(LINE_SEP);
    _horizPos = 0;
    _virtualCharCount++;
    _virtualCharCount++; // LINE_SEP is at least 1 character
  }

  protected void println(String toPrint) {
    indent();
    int len = toPrint.length();

    Buffer.append(toPrint);
    Buffer.append(LINE_SEP);
    _horizPos = 0;

    _virtualCharCount+=len;
    _virtualCharCount++; // LINE_SEP is at least 1 character
  }

  /**
   * Saves both counts, because the virtual count treats each LINE_SEP as one character while the
   * real buffer length grows by its full length. The arrays allow 10 nested pushes; an 11th
   * overflows them. Every push needs one matching popConditional on the same Buffer.
   */
  protected final void pushConditional()
  {
    _virtualCountStack[_conditionalStackDepth] = _virtualCharCount;
    _realCountStack[_conditionalStackDepth] = Buffer.length();
    _conditionalStackDepth++;
  }

  /**
   *
   * The input to this will be the location of the file
   * without the prepended rootDir; this method puts it into the
   * table of open files and associates it with a buffer.
   */
  protected void useFile(String baseName)
  {    
    // 32768 is only the initial buffer capacity; the buffer grows as needed.
    useFile( baseName, 32768 );
  }

  /**
   * 
   * @param fileName The baseName of the file
   * @param size Suggested size to initialize the buffer
   */
  protected void useFile(String fileName, int size)
  {    
    // FileTable maps a name to its buffer while the file is open; a Boolean value marks a file
    // already closed.
    Object value = FileTable.get(fileName);
    if (value == null)
    {
        //Check for available buffers, otherwise grab a new one 
        if (_bufferPool.size() > 0) {
            Buffer = (SimpleStringBuffer) _bufferPool.pop();
            Buffer.ensureCapacity(size);
        } else {
            Buffer = new SimpleStringBuffer(size);
        }
        FileTable.put(fileName, Buffer);
        _openFiles.push(fileName);
    } else if (value instanceof Boolean) {
      String filePath = fileName;
      if (_options._rootDir != null) {
        filePath = _options._rootDir+File.separatorChar+fileName;
      }
      throw new RuntimeException("attempt to re-open file "+filePath+" after closing it");
    } else {
      Buffer = (SimpleStringBuffer) value;
    }
  }    

/**
 *
 * Output state common to the code generation process.
 */


  protected static final int NUM_SPACES_PER_INDENT = 2;
  public int    Indent = 0; // indent counter
  public String TabString = null; // an explicit indent string set by the backend


  // a "pen" provides support for multiple buffers for different output files
  protected SimpleStringBuffer _outputBuffer     = new SimpleStringBuffer();
  public SimpleStringBuffer   Buffer = _outputBuffer; // the actual output buffer in use
  private   SimpleStringBuffer _formerBuffer; // the buffer in use when line-breaking is set in effect
  private SimpleStringBuffer _lineBreakBuffer    = new SimpleStringBuffer();
  private SimpleStringBuffer _tmpBuffer          = new SimpleStringBuffer();

  public Hashtable FileTable = new Hashtable();

  //
  // cached indent strings
  //
  protected final static String[] SPACES =
   {" "," "," "," "," "," "," "," "," "};
}
