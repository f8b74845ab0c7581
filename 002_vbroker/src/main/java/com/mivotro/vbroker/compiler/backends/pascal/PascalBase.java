/*
 * Base of the Pascal code generator: text is written through a four-slot table of current section
 * buffers, indexed by section ID, and a usePascal... call must fill a slot before anything is
 * written to it. To fill a slot, the code starts at a tree node, climbs its container chain to the
 * nearest node whose PascalBufferMgr owns the wanted buffer group, and fetches one buffer of that
 * group by active ID and section index. initialize records whether the unit holds anything besides
 * modules. useFile and closeFile add the Pascal extension to file names, and printIdlSource
 * renders a node back to IDL through a shared IDL backend.
 */
package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.idl.IdlBackend;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PRepositoryNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PascalBeOptions;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PascalBufferMgr;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PascalNodeFactory;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.IndentableStringBuffer;
import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.util.Vector;

/**
 * PascalBase is the common base of the Pascal code generator.
 *
 * Output is written into section buffers; each buffer set is held by the
 * nearest enclosing node that owns the matching buffer group.
 */
public class PascalBase extends GenericBackend
{
  protected static final transient boolean trace = false;

  /**
   * Pascal-typed options that hide the base class field of the same name; it starts null and is
   * assigned in initialize by casting that base field.
   */
  protected PascalBeOptions _options;
  protected SimpleStringBuffer _buf = new SimpleStringBuffer();
  /**
   * One current buffer per section ID, 0 to 3, and every slot starts null. A use... method must
   * bind a slot before add, print or any other writer uses that ID, and an ID outside 0..3 throws
   * ArrayIndexOutOfBoundsException.
   */
  protected IndentableStringBuffer pascalCurrentSectionBuffer[] = { null, null, null, null };

  /**
   * Static, so one IDL backend is shared by every instance of this class; printIdlSource reuses it
   * for each node it renders.
   */
  private static IdlBackend _idlBackend = new IdlBackend();

  /**
   * Runs once at class load and sets the shared IDL backend's comment flag, with HTML output
   * turned off, before any printIdlSource call can use it.
   */
  static
  {
    _idlBackend._forComments = true;
    _idlBackend.OutputAsHTML = false;
  }

  /**
   * Hands a new PascalDependencySpec, the IDL file name and the writer to the generic backend.
   */
  protected PascalBase(RepositoryNode rep,
                   BufferWriter w,
                   String idlFileName,
                   Vector errorListeners)
  {
    super(rep, new PascalDependencySpec(), idlFileName, w);
  }

  /**
   * This writer and the ones like it forward to whatever buffer occupies slot nSectionID at call
   * time, so the same call writes to a different section once a use... method rebinds the slot.
   */
  protected void add(int nSectionID, char c)
  {
    pascalCurrentSectionBuffer[nSectionID].add(c);
  }

  protected void add(int nSectionID, int i)
  {
    pascalCurrentSectionBuffer[nSectionID].add(i);
  }

  protected void add(int nSectionID, String s)
  {
    pascalCurrentSectionBuffer[nSectionID].add(s);
  }

  protected void addln(int nSectionID, int i)
  {
    pascalCurrentSectionBuffer[nSectionID].addln(i);
  }

  protected void addln(int nSectionID, long l)
  {
    pascalCurrentSectionBuffer[nSectionID].addln(l);
  }

  protected void addln(int nSectionID, String s)
  {
    pascalCurrentSectionBuffer[nSectionID].addln(s);
  }

  protected void beginLineBreaking(int nSectionID)
  {
    pascalCurrentSectionBuffer[nSectionID].beginLineBreaking();
  }

  /**
   * Appends PascalBeOptions.fileExtension to the bare name, as useFile does, before the generic
   * backend closes the file.
   */
  protected void closeFile(String filename, boolean theCloseFile)
  {
    super.closeFile(filename + PascalBeOptions.fileExtension, theCloseFile);
  }

  protected void endLineBreaking(int nSectionID)
  {
    pascalCurrentSectionBuffer[nSectionID].endLineBreaking();
  }

  protected void ensureIndent(int nSectionID)
  {
    pascalCurrentSectionBuffer[nSectionID].ensureIndent();
  }

  protected void ensureNewLine(int nSectionID)
  {
    pascalCurrentSectionBuffer[nSectionID].ensureNewLine();
  }

  private Node findPascalAdtWriteBuffers(Node currentNode)
  {
    Node resultNode = findPascalWriteBuffers(currentNode, PascalAdtBuffers.GROUP_ID);

    return resultNode;
  }

  private Node findPascalExceptionWriteBuffers(Node currentNode)
  {
    Node resultNode = findPascalWriteBuffers(currentNode, PascalExceptionBuffers.GROUP_ID);

    return resultNode;
  }

  private Node findPascalInterfaceWriteBuffers(Node currentNode)
  {
    Node resultNode = findPascalWriteBuffers(currentNode, PascalInterfaceBuffers.GROUP_ID);

    return resultNode;
  }

  /**
   * Unlike the single-group finders, this stops at the first node on the chain that owns either an
   * interface group or an adt group, so properties of both kinds share one lookup. It returns null
   * if the container chain runs out first.
   */
  private Node findPascalPropertyWriteBuffers(Node currentNode)
  {
    // Search up for an ancestor node that has an interface or adt buffer set.
    while ((currentNode != null) &&
           ((PascalBufferMgr)currentNode).hasWriteBufferGroup(-1, PascalInterfaceBuffers.GROUP_ID) == false &&
           ((PascalBufferMgr)currentNode).hasWriteBufferGroup(-1, PascalAdtBuffers.GROUP_ID) == false)
    {
      // Moves to the parent through _container; each node passed through is cast to ContainedNode
      // and PascalBufferMgr.
      currentNode = (Node)((ContainedNode)currentNode)._container;
    }
    return currentNode;
  }

  private Node findPascalUnitWriteBuffers(Node currentNode)
  {
    Node resultNode = findPascalWriteBuffers(currentNode, PascalUnitBuffers.GROUP_ID);

    return resultNode;
  }

  /**
   * Tests currentNode itself first, so a node that owns the group is returned unchanged; otherwise
   * the loop climbs _container links. The loop ends only on a match, so the node or one of its
   * ancestors must own nGroupID.
   */
  private Node findPascalWriteBuffers(Node currentNode, int nGroupID)
  {
    while (!((PascalBufferMgr)currentNode).hasWriteBufferGroup(-1, nGroupID))
    {
      currentNode = (Node)((ContainedNode)currentNode)._container;
    }
    return currentNode;
  }

  protected final String getCurrentIndent(int nSectionID)
  {
    return pascalCurrentSectionBuffer[nSectionID].getCurrentIndent();
  }

  /**
   * Each getter below follows one pattern: find the owning node for its group, view it as a
   * PascalBufferMgr, and fetch the buffer at (active ID, section index). This one returns the adt
   * properties section, index 1.
   */
  protected IndentableStringBuffer getPascalAdtPropertiesBuffer(int nActiveBufferID,
                                                                Node currentNode)
  {
    Node codeNode = findPascalAdtWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalAdtBuffers.PASCAL_PROPERTIES);
  }

  /**
   * Same adt lookup as above, but it returns index 0, the property methods section.
   */
  protected IndentableStringBuffer getPascalAdtPropertyMethodsBuffer(int nActiveBufferID,
                                                                     Node currentNode)
  {
    Node codeNode = findPascalAdtWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalAdtBuffers.PASCAL_PROPERTY_METHODS);
  }

  /**
   * Returns the same unit buffer as getPascalUnitConstantsBuffer, since both read
   * PASCAL_CONST_SUBSECTION (index 4) from the nearest owner of group 1.
   */
  protected IndentableStringBuffer getPascalConstBuffer(int nActiveBufferID,
                                                        Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr mgr = (PascalBufferMgr) codeNode;
    IndentableStringBuffer cBuffer =
               (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID,
                                           PascalUnitBuffers.PASCAL_CONST_SUBSECTION);

    return cBuffer;
  }

  protected String getPascalCurrentBufferString() {
    // returns the array's own string form, not the buffer contents
    return pascalCurrentSectionBuffer.toString();
  }

  /**
   * The exception getters climb to the nearest owner of PascalExceptionBuffers.GROUP_ID and choose
   * one of its five sections; this one takes the factory section, index 4.
   */
  protected IndentableStringBuffer getPascalExceptionFactoryBuffer(int nActiveBufferID,
                                                                Node currentNode)
  {
    Node codeNode = findPascalExceptionWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalExceptionBuffers.PASCAL_FACTORY);
  }

  /**
   * Exception fields section, index 3 of the exception group.
   */
  protected IndentableStringBuffer getPascalExceptionFieldsBuffer(int nActiveBufferID,
                                                                Node currentNode)
  {
    Node codeNode = findPascalExceptionWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalExceptionBuffers.PASCAL_FIELDS);
  }

  /**
   * Exception methods section, index 2 of the exception group.
   */
  protected IndentableStringBuffer getPascalExceptionMethodsBuffer(int nActiveBufferID,
                                                                Node currentNode)
  {
    Node codeNode = findPascalExceptionWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalExceptionBuffers.PASCAL_METHODS);
  }

  /**
   * Exception properties section, index 1 of the exception group.
   */
  protected IndentableStringBuffer getPascalExceptionPropertiesBuffer(int nActiveBufferID,
                                                                Node currentNode)
  {
    Node codeNode = findPascalExceptionWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalExceptionBuffers.PASCAL_PROPERTIES);
  }

  /**
   * Exception property methods section, index 0 of the exception group.
   */
  protected IndentableStringBuffer getPascalExceptionPropertyMethodsBuffer(int nActiveBufferID,
                                                                Node currentNode)
  {
    Node codeNode = findPascalExceptionWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalExceptionBuffers.PASCAL_PROPERTY_METHODS);
  }

  /**
   * The interface getters climb to the nearest owner of group 2; this one returns the methods
   * section, index 2.
   */
  protected IndentableStringBuffer getPascalInterfaceMethodsBuffer(int nActiveBufferID,
                                                                   Node currentNode)
  {
    Node codeNode = findPascalInterfaceWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalInterfaceBuffers.PASCAL_METHODS);
  }

  /**
   * Interface properties section, index 1 of the interface group.
   */
  protected IndentableStringBuffer getPascalInterfacePropertiesBuffer(int nActiveBufferID,
                                                                      Node currentNode)
  {
    Node codeNode = findPascalInterfaceWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalInterfaceBuffers.PASCAL_PROPERTIES);
  }

  /**
   * Interface property methods section, index 0 of the interface group.
   */
  protected IndentableStringBuffer getPascalInterfacePropertyMethodsBuffer(int nActiveBufferID,
                                                                           Node currentNode)
  {
    Node codeNode = findPascalInterfaceWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalInterfaceBuffers.PASCAL_PROPERTY_METHODS);
  }

  /**
   * Reads the interface constant PASCAL_PROPERTIES (1) even when the lookup lands on an adt owner.
   * This works because PascalAdtBuffers.PASCAL_PROPERTIES is also 1, so the two classes must keep
   * these indexes equal.
   */
  protected IndentableStringBuffer getPascalPropertiesBuffer(int nActiveBufferID,
                                                             Node currentNode)
  {
    Node codeNode = findPascalPropertyWriteBuffers(currentNode);
    PascalBufferMgr mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalInterfaceBuffers.PASCAL_PROPERTIES);
  }

  /**
   * Same shared lookup, using index 0, which is the property methods section in both the interface
   * group and the adt group.
   */
  protected IndentableStringBuffer getPascalPropertyMethodsBuffer(int nActiveBufferID,
                                                                  Node currentNode)
  {
    Node codeNode = findPascalPropertyWriteBuffers(currentNode);
    PascalBufferMgr mgr = (PascalBufferMgr) codeNode;

    return (IndentableStringBuffer) mgr.getWriteBuffer(nActiveBufferID, PascalInterfaceBuffers.PASCAL_PROPERTY_METHODS);
  }

  /**
   * The unit getters climb to the nearest owner of group 1; this one returns the constants
   * section, index 4.
   */
  protected IndentableStringBuffer getPascalUnitConstantsBuffer(int nActiveBufferID,
                                                                Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_CONST_SUBSECTION);
  }

  /**
   * Unit enum section, index 5 of the unit group.
   */
  protected IndentableStringBuffer getPascalUnitEnumsBuffer(int nActiveBufferID,
                                                                Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_ENUM_SUBSECTION);
  }



  /**
   * Unit finalisation section, index 12, the last of the unit group's thirteen.
   */
  protected IndentableStringBuffer getPascalUnitFinalisationBuffer(int nActiveBufferID,
                                                                       Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_FINAL_SECTION);
  }

  /**
   * Unit implementation section, index 9 of the unit group.
   */
  protected IndentableStringBuffer getPascalUnitImplementationBuffer(int nActiveBufferID,
                                                                     Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_IMPL_SECTION);
  }

  /**
   * Unit implementation variable section, index 8 of the unit group.
   */
  protected IndentableStringBuffer getPascalUnitImplementationVarBuffer(int nActiveBufferID,
                                                                     Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_IMPL_VAR_SECTION);
  }

  /**
   * Unit initialisation exception section, index 11 of the unit group.
   */
  protected IndentableStringBuffer getPascalUnitInitialisationExceptionBuffer(int nActiveBufferID,
                                                                Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_INIT_EXCEPTION_SECTION);
   }

  /**
   * Unit initialisation manager section, index 10 of the unit group.
   */
  protected IndentableStringBuffer getPascalUnitInitialisationManagerBuffer(int
      nActiveBufferID,
      Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_INIT_MANAGER_SECTION);
  }

  /**
   * Unit interface definition section, index 6 of the unit group.
   */
  protected IndentableStringBuffer getPascalUnitInterfaceDescriptionBuffer(int
      nActiveBufferID,
      Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_INTERFACE_DEF_SUBSECTION);
  }

  /**
   * Unit interface forward definition section, index 7 of the unit group.
   */
  protected IndentableStringBuffer getPascalUnitInterfaceFwdDefBuffer(int
      nActiveBufferID,
      Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_INTERFACE_FWD_DEF_SUBSECTION);
  }

  /**
   * Unit preamble section, index 0 of the unit group.
   */
  protected IndentableStringBuffer getPascalUnitPreambleBuffer(int
      nActiveBufferID,
      Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_PREAMBLE_SECTION);
  }

 /**
  * Unit type definition section, index 3 of the unit group.
  */
 protected IndentableStringBuffer getPascalUnitTypedefBuffer(int
      nActiveBufferID,
      Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_TYPEDEF_SUBSECTION);
  }

  /**
   * Second units-used section, index 2 of the unit group; it is separate from index 1.
   */
  protected IndentableStringBuffer getPascalUnitUnitsUsed2Buffer(int
      nActiveBufferID,
      Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_UNITSUSED2_SUBSECTION);
  }

  /**
   * First units-used section, index 1 of the unit group.
   */
  protected IndentableStringBuffer getPascalUnitUnitsUsedBuffer(int
      nActiveBufferID,
      Node currentNode)
  {
    Node codeNode = findPascalUnitWriteBuffers(currentNode);
    PascalBufferMgr  mgr = (PascalBufferMgr) codeNode;
    return (IndentableStringBuffer) mgr.getWriteBuffer(
        nActiveBufferID,
        PascalUnitBuffers.PASCAL_UNITSUSED_SUBSECTION);
  }

  protected int horizPos(int nSectionID)
  {
    return pascalCurrentSectionBuffer[nSectionID].horizPos();
  }

  protected void indent(int nSectionID)
  {
    pascalCurrentSectionBuffer[nSectionID].indent();
  }

  protected void indent(int nSectionID, int delta)
  {
    pascalCurrentSectionBuffer[nSectionID].indent(delta);
  }

  protected void indentTo(int nSectionID, int target)
  {
    pascalCurrentSectionBuffer[nSectionID].indentTo(target);
  }

  /**
   * Runs the generic setup first, then keeps the options under the Pascal type; the cast throws
   * ClassCastException if the base holds a different options class.
   */
  protected void initialize()
  {
    super.initialize();
    _options = (PascalBeOptions)super._options;

    // The unit counts as empty unless it holds a node of a kind other than 6.
    PRepositoryNode repositoryNode = (PRepositoryNode)_repository;

    // Starts true, and the loop clears it at the first top-level node that is not a module, which
    // also ends the scan early. Only the repository's direct contents are checked: [module,
    // module] stays true, [module, interface] turns false at i = 1, and an empty repository stays
    // true.
    repositoryNode.bUnitIsEmpty = true;
    int nNumberInFile = repositoryNode._contents.size();

    for(int i = 0; (i < nNumberInFile) && (repositoryNode.bUnitIsEmpty == true); i++)
    {
      Node currentNode = (Node) repositoryNode._contents.elementAt(i);
      if(currentNode._kind != Node.MODULE)
        repositoryNode.bUnitIsEmpty = false;
    }
  }

  /**
   * Static hook that supplies Pascal node classes to the parser; the casts in this class to
   * PascalBufferMgr, ContainedNode and PRepositoryNode expect nodes built by that factory.
   */
  public static NodeFactory makeNodeFactory(ErrorReporter reporter)
  {
    return new PascalNodeFactory(reporter);
  }

  protected void newLine(int nSectionID)
  {
    pascalCurrentSectionBuffer[nSectionID].newLine();
  }

  protected void print(int nSectionID, String string)
  {
    pascalCurrentSectionBuffer[nSectionID].print(string);
  }

  /**
   * Writes straight to the generic backend's output, bypassing the section slots and their
   * per-buffer indentation.
   */
  protected final void printDirect(String string)
  {
    super.print(string);
  }

  /**
   * Copies this backend's Indent to the shared IDL backend and gives it a new empty buffer on each
   * call, so only this node's IDL is appended. The text goes through the one-argument add
   * inherited from the generic backend, not into a section slot.
   */
  protected void printIdlSource(ContainedNode node)
  {
      // add to current buffer the IDL code for the current node's parse tree
      _idlBackend.Indent = Indent;
      _idlBackend.Buffer = new SimpleStringBuffer();
      _idlBackend.dispatch(node);
      add(_idlBackend.Buffer.toString());
  }

  protected void printUnindented(int nSectionID, String string)
  {
    pascalCurrentSectionBuffer[nSectionID].printUnindented(string);
  }

  protected void println(int nSectionID, String string)
  {
    pascalCurrentSectionBuffer[nSectionID].println(string);
  }

  /**
   * Appends the Pascal file extension, so callers pass a name without one; closeFile must be given
   * the same bare name.
   */
  protected void useFile(String idlName)
  {
    super.useFile(idlName + PascalBeOptions.fileExtension);
  }

  /**
   * Each use... method rebinds slot nActiveBufferID to the buffer found from currentNode, and that
   * ID also serves as the section ID for later writes. The slot keeps pointing there until another
   * use... call replaces it. This one binds the exception factory section.
   */
  protected void usePascalExceptionFactoryBuffer(int nActiveBufferID,
                                                 Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalExceptionFactoryBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the exception fields section (index 3) of the nearest exception group owner.
   */
  protected void usePascalExceptionFieldsBuffer(int nActiveBufferID,
                                                 Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalExceptionFieldsBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the exception methods section (index 2).
   */
  protected void usePascalExceptionMethodsBuffer(int nActiveBufferID,
                                                 Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalExceptionMethodsBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the exception properties section (index 1).
   */
  protected void usePascalExceptionPropertiesBuffer(int nActiveBufferID,
                                                 Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalExceptionPropertiesBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the exception property methods section (index 0).
   */
  protected void usePascalExceptionPropertyMethodsBuffer(int nActiveBufferID,
                                                         Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalExceptionPropertyMethodsBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the interface methods section (index 2) of the nearest owner of group 2.
   */
  protected void usePascalInterfaceMethodsBuffer(int nActiveBufferID,
                                                 Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalInterfaceMethodsBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the interface properties section (index 1).
   */
  protected void usePascalInterfacePropertiesBuffer(int nActiveBufferID,
                                                    Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalInterfacePropertiesBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the interface property methods section (index 0).
   */
  protected void usePascalInterfacePropertyMethodsBuffer(int nActiveBufferID,
                                                         Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalInterfacePropertyMethodsBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot through the combined interface-or-adt lookup, so the same calls serve
   * properties of either kind.
   */
  protected void usePascalPropertiesBuffer(int nActiveBufferID,
                                           Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalPropertiesBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Combined interface-or-adt lookup for property methods, index 0 in both groups.
   */
  protected void usePascalPropertyMethodsBuffer(int nActiveBufferID,
                                                Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalPropertyMethodsBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit constants section, the same buffer getPascalConstBuffer returns.
   */
  protected void usePascalUnitConstantsBuffer(int nActiveBufferID,
                                              Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitConstantsBuffer(nActiveBufferID, currentNode);
  }

/**
 * Binds the slot to the unit enum section (index 5).
 */
protected void usePascalUnitEnumsBuffer(int nActiveBufferID,
                                              Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitEnumsBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit finalisation section (index 12).
   */
  protected void usePascalUnitFinalisationBuffer(int nActiveBufferID,
                                                 Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitFinalisationBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit implementation section (index 9).
   */
  protected void usePascalUnitImplementationBuffer(int nActiveBufferID,
                                                   Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitImplementationBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit implementation variable section (index 8).
   */
  protected void usePascalUnitImplementationVarBuffer(int nActiveBufferID,
                                                   Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitImplementationVarBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit initialisation exception section (index 11).
   */
  protected void usePascalUnitInitialisationExceptionBuffer(int nActiveBufferID,
      Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitInitialisationExceptionBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit initialisation manager section (index 10).
   */
  protected void usePascalUnitInitialisationManagerBuffer(int nActiveBufferID,
                                                          Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitInitialisationManagerBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit interface definition section (index 6).
   */
  protected void usePascalUnitInterfaceDescriptionBuffer(int nActiveBufferID,
      Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitInterfaceDescriptionBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit interface forward definition section (index 7).
   */
  protected void usePascalUnitInterfaceFwdDefBuffer(int nActiveBufferID,
                                                    Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitInterfaceFwdDefBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit preamble section (index 0).
   */
  protected void usePascalUnitPreambleBuffer(int nActiveBufferID,
                                             Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitPreambleBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the unit type definition section (index 3).
   */
  protected void usePascalUnitTypedefBuffer(int nActiveBufferID,
                                            Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitTypedefBuffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the second units-used section (index 2).
   */
  protected void usePascalUnitUnitsUsed2Buffer(int nActiveBufferID,
                                               Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitUnitsUsed2Buffer(nActiveBufferID, currentNode);
  }

  /**
   * Binds the slot to the first units-used section (index 1).
   */
  protected void usePascalUnitUnitsUsedBuffer(int nActiveBufferID,
                                              Node currentNode)
  {
    pascalCurrentSectionBuffer[nActiveBufferID] = getPascalUnitUnitsUsedBuffer(nActiveBufferID, currentNode);
  }

}
