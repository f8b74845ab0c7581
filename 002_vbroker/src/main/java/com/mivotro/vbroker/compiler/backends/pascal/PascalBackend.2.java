package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.ModuleNode;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PAliasNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PArrayNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PAttributeNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PConstantNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PEnumNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PExceptionNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PMethod;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PModuleNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.POperationNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PRepositoryNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PSequenceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PStructNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PUnionNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PascalBeOptions;

import java.security.MessageDigest;

/**
 * Generates Pascal units in up to four passes, numbered 0 to 3. Per-node state such as
 * pascalUnstarted, pascalUnwritten and componentBuffers is indexed by the pass number held in
 * _pass.
 */
public final class PascalBackend extends PascalBase {

  /* Variables **************************************************************/

  /** Current generation pass (0 to 3). */
  private int _pass;


    /* Implementation-Specific Methods *****************************************/

  /**
   * Assembles the component buffers of the specified {@link PStructNode} into
   * the interface buffer in the correct order and discards the component
   * buffers for that {@link PStructNode} in this pass.
   */
  private void assembleSignature(PStructNode p_structNode) {
    // set current buffers
    usePascalUnitInterfaceDescriptionBuffer(_pass, p_structNode);

    // In pass 0, accessor and mutator methods go before the properties, and each group is written
    // only when its buffer is non-empty.
    switch (_pass) {
      case 0:
        if (getPascalAdtPropertyMethodsBuffer(_pass, p_structNode).length() > 0) {
          writeIdlComment("Accessor and mutator methods for IDL Structure Elements.");
          printUnindented(getPascalAdtPropertyMethodsBuffer(_pass,
            p_structNode).toString());
        } // end if
        if (getPascalAdtPropertiesBuffer(_pass, p_structNode).length() > 0) {
          writeIdlComment("Properties representing IDL Structure Elements.");
          printUnindented(getPascalAdtPropertiesBuffer(_pass, p_structNode).
              toString());
        } // end if

        break;
      case 1:
        if (getPascalAdtPropertyMethodsBuffer(_pass, p_structNode).length() > 0) {
          println("private");
          printUnindented(getPascalAdtPropertiesBuffer(_pass, p_structNode).toString());
        } // end if
        if (getPascalAdtPropertiesBuffer(_pass, p_structNode).length() > 0) {
          println("public");
          printUnindented(getPascalAdtPropertyMethodsBuffer(_pass, p_structNode).
              toString());
        } // end if
        break;
      default:
        break;
    } // end switch

    // discard component buffers
    p_structNode.componentBuffers.discard(_pass);
  } // assembleSignature(PStructNode)

  /**
   * Assembles the component buffers of the specified {@link PUnionNode} into
   * the interface buffer in the correct order and discards the component
   * buffers for that {@link PUnionNode} in this pass.
   */
  private void assembleSignature(PUnionNode p_unionNode) {
    // set current buffers
    usePascalUnitInterfaceDescriptionBuffer(_pass, p_unionNode);

    switch (_pass) {
      case 0:
        if (getPascalAdtPropertyMethodsBuffer(_pass, p_unionNode).length() > 0) {
          writeIdlComment(
              "Accessor and mutator methods for IDL Union Elements.");
          printUnindented(getPascalAdtPropertyMethodsBuffer(_pass,
            p_unionNode).toString());
        } // end if
        if (getPascalAdtPropertiesBuffer(_pass, p_unionNode).length() > 0) {
          writeIdlComment("Properties representing IDL Union Elements.");
          printUnindented(getPascalAdtPropertiesBuffer(_pass, p_unionNode).
              toString());
        } // end if
        break;
      case 1:
        if (getPascalAdtPropertyMethodsBuffer(_pass, p_unionNode).length() > 0) {
          println("private");
          printUnindented(getPascalAdtPropertiesBuffer(_pass, p_unionNode).toString());
        } // end if
        if (getPascalAdtPropertiesBuffer(_pass, p_unionNode).length() > 0) {
          println("public");
          printUnindented(getPascalAdtPropertyMethodsBuffer(_pass, p_unionNode).
              toString());
        } // end if
        break;
      default:
        break;
    } // end switch

    // discard component buffers
    p_unionNode.componentBuffers.discard(_pass);
  } // assembleSignature(PUnionNode)

  /**
   * Begins buffering for an IDL Repository in the current pass.
   */
  private void beginDefaultModule(RepositoryNode p_repositoryNode) {
    // cast IDL RepositoryNode to pascal version
    PRepositoryNode pascalRepositoryNode = (PRepositoryNode) p_repositoryNode;

    // Resets a pass's repository buffers at most once, and never for an empty unit.
    if (!(pascalRepositoryNode.bUnitIsEmpty) &&
        (pascalRepositoryNode.pascalUnstarted[_pass])) {
      // reset component buffer for module
      pascalRepositoryNode.componentBuffers.reset(_pass);
      pascalRepositoryNode.pascalUnstarted[_pass] = false;
    } // end if
  } // beginDefaultModule(RepositoryNode)

  /**
   * Marks the beginning of a sequence of lines for which the line breaking
   * algorithm should be applied.
   */
  protected final void beginLineBreaking() {
    // These wrappers bind line-buffer operations to the current pass, so each pass writes only to
    // its own line buffer.
    super.beginLineBreaking(_pass);
  } // beginLineBreaking(void)

  /**
   * Generates code for an IDL Module.
   *
   * @param p_moduleNode The {@link ModuleNode} whose contents are to be
   *                     generated.
   */
  protected void beginModule(ModuleNode p_moduleNode) {
    super.beginModule(p_moduleNode);

    // cast IDL ModuleNode to pascal version
    PModuleNode pascalModuleNode = (PModuleNode) p_moduleNode;

    // reset component buffer for module in passes 0 and 1
    switch (_pass) {
      // Buffers for passes 0 and 1 are reset on every entry during those passes.
      case 0:
        pascalModuleNode.componentBuffers.reset(0);
        pascalModuleNode.pascalUnstarted[0] = false;
        break;
      case 1:
        pascalModuleNode.componentBuffers.reset(1);
        pascalModuleNode.pascalUnstarted[1] = false;
        break;
      default:
        break;
    } // end switch

	// Buffers for passes 2 and 3 are reset only on the first entry, whatever the current pass.
	// After that, their contents carry through later calls.
	if (pascalModuleNode.pascalUnstarted[2]) {
	  pascalModuleNode.componentBuffers.reset(2);
	  pascalModuleNode.pascalUnstarted[2] = false;
	}

	if (pascalModuleNode.pascalUnstarted[3]) {
	  pascalModuleNode.componentBuffers.reset(3);
	  pascalModuleNode.pascalUnstarted[3] = false;
	}
  } // beginModule(ModuleNode)

  /**
   * Digests the signature of a Pascal method into the specified
   * {@link MessageDigest} object.
   *
   * @param p_method       The {@link PMethod} whose signature is to be
   *                       digested.
   * @param p_md           The {@link MessageDigest} object into which the
   *                       method signature is to be digested.
   * @param p_pascalMode   The Pascal mode from which the call is being made;
   *                       only mode 12 is supported.
   */
  private final void calcMethodGuid(PMethod p_method,
                                    MessageDigest p_md,
                                    int p_pascalMode) {
    switch (p_pascalMode) {
      case 12:
        // The order and separators of these updates define the GUID. Any change to them, or to the
        // names fed in, yields a different GUID for an unchanged method.
        p_md.update((byte) '.');
        p_md.update(p_method.pascalName.getBytes());
        p_md.update((byte) '.');
        for (int i = 0; i < p_method.pascalParamNames.length; i++ ) {
          // A parameter's helper name is digested in place of its type name whenever one is set.
          // Both arrays must be at least as long as pascalParamNames.
          if (p_method.pascalParamHelperNames[i] != null) {
            p_md.update(p_method.pascalParamHelperNames[i].getBytes());
          } // end if
          else {
            p_md.update(p_method.pascalParamTypeNames[i].getBytes());
          } // end else
          p_md.update((byte) '.');
        } // end for

        // A method with no return value digests "void", so it never hashes the same as one
        // returning a type that produces other text.
        if (p_method.hasReturnValue) {
          p_md.update(writeReturnText(p_method, p_pascalMode).getBytes());
        } // end if
        else {
          p_md.update("void".getBytes());
        } // end else
        break;
      default:
        // Modes other than 12 digest nothing here and are only reported.
        _ER.internalError(
            "invalid mode " + p_pascalMode +
            " passed to calcMethodGuid (PMethod, MessageDigest, int)");
        break;
    } // end switch
  } // calcMethodGuid(PMethod, MessageDigest, int)

  /**
   * Digests the signatures of the methods of the specified attributes and
   * operations into the specified {@link MessageDigest} object.
   *
   * @param p_members      An array of {@link ContainedNode} objects, each
   *                       representing an attribute or operation, whose
   *                       signatures are to be digested.
   * @param p_md           The {@link MessageDigest} object into which the
   *                       method signatures are to be digested.
   * @param p_pascalMode   The Pascal mode from which the call is being made.
   */
  private final void calcMethodGuids(ContainedNode[] p_members,
                                     MessageDigest p_md,
                                     int p_pascalMode) {
    int length = p_members.length;
    for (int i = 0; i < length; i++) {
      // Members are digested in array order; reordering attributes or operations changes the
      // result.
      switch (p_members[i]._kind) {
        case 7: // operation
          calcMethodGuid( ((POperationNode) p_members[i]).pascalMethod, p_md,
                         p_pascalMode);
          break;
        case 2: // attribute
          PAttributeNode p_attr = (PAttributeNode) p_members[i];
          calcMethodGuid(p_attr.pascalGetMethod, p_md, p_pascalMode);
          // A read-only attribute contributes only its getter, so toggling readonly changes the
          // digest.
          if (!p_attr._readOnly) {
            calcMethodGuid(p_attr.pascalSetMethod, p_md, p_pascalMode);
          } // end if
          break;
        default:
          _ER.internalError("invalid kind " + p_members[i]._kind +
                            " passed to calcMethodGuids(ContainedNode[], MessageDigest, int)");
          break;
      } // end switch
    } // end for
  } // calcMethodGuids(ContainedNode[], MessageDigest, int)

  /**
   * Finishes generating code for an IDL Repository.
   *
   * @param p_repositoryNode The {@link RepositoryNode} whose code is to be
   *                         finished.
   */
  protected void endDefaultModule(RepositoryNode p_repositoryNode) {
    // cast IDL RepositoryNode to pascal version
    PRepositoryNode pascalRepositoryNode = (PRepositoryNode) p_repositoryNode;

    // An empty unit produces no file in any pass.
    if (!pascalRepositoryNode.bUnitIsEmpty) {
      // open and assemble component buffers for each mode
      switch (_pass) {
        case 0:
          // Used units are written before the file is started and assembled, in every pass.
          // Clearing pascalUnwritten afterwards marks this unit as emitted for the pass.
          writeUsedUnits(0, pascalRepositoryNode);
          writeUsedUnits2(0, pascalRepositoryNode);
          startPascalIFile(pascalRepositoryNode);
          assemblePascalIFile(pascalRepositoryNode);
          pascalRepositoryNode.pascalUnwritten[0] = false;
          break;
        case 1:
          writeUsedUnits(1, pascalRepositoryNode);
          writeUsedUnits2(1, pascalRepositoryNode);
          startPascalCFile(pascalRepositoryNode);
          assemblePascalCFile(pascalRepositoryNode);
          pascalRepositoryNode.pascalUnwritten[1] = false;
          break;
        case 2:
          writeUsedUnits(2, pascalRepositoryNode);
          writeUsedUnits2(2, pascalRepositoryNode);
          startPascalSFile(pascalRepositoryNode);
          assemblePascalSFile(pascalRepositoryNode);
          pascalRepositoryNode.pascalUnwritten[2] = false;
          break;
        case 3:
          writeUsedUnits(3, pascalRepositoryNode);
          writeUsedUnits2(3, pascalRepositoryNode);
          startPascalPFile(pascalRepositoryNode);
          assemblePascalPFile(pascalRepositoryNode);
          pascalRepositoryNode.pascalUnwritten[3] = false;
          break;
        default:
          break;
      } // end switch
    } // end if
  } // endDefaultModule(RepositoryNode)

  /**
   * Marks the end of the current sequence of lines to which a line breaking is
   * to be applied, and performs the necessary processing.
   */
  protected final void endLineBreaking() {
    super.endLineBreaking(_pass);
  } // endLineBreaking(void)

  /**
   * Finishes generating code for an IDL Module.
   *
   * @param p_moduleNode The {@link ModuleNode} whose code is to be finished.
   */
  protected void endModule(ModuleNode p_moduleNode) {
    super.endModule(p_moduleNode);

    // cast IDL ModuleNode to pascal version
    PModuleNode pascalModuleNode = (PModuleNode) p_moduleNode;

    // open and assemble component buffers for each mode
    switch (_pass) {
      case 0:
        // Same sequence as endDefaultModule, but with no empty-unit check: every module ends with
        // a file for the current pass.
        writeUsedUnits(0, pascalModuleNode);
        writeUsedUnits2(0, pascalModuleNode);
        startPascalIFile(pascalModuleNode);
        assemblePascalIFile(pascalModuleNode);
        pascalModuleNode.pascalUnwritten[0] = false;
        break;
      case 1:
        writeUsedUnits(1, pascalModuleNode);
        writeUsedUnits2(1, pascalModuleNode);
        startPascalCFile(pascalModuleNode);
        assemblePascalCFile(pascalModuleNode);
        pascalModuleNode.pascalUnwritten[1] = false;
        break;
      case 2:
        writeUsedUnits(2, pascalModuleNode);
        writeUsedUnits2(2, pascalModuleNode);
        startPascalSFile(pascalModuleNode);
        assemblePascalSFile(pascalModuleNode);
        pascalModuleNode.pascalUnwritten[2] = false;
        break;
      case 3:
        writeUsedUnits(3, pascalModuleNode);
        writeUsedUnits2(3, pascalModuleNode);
        startPascalPFile(pascalModuleNode);
        assemblePascalPFile(pascalModuleNode);
        pascalModuleNode.pascalUnwritten[3] = false;
        break;
      default:
        break;
    } // end switch
  } // endModule(ModuleNode)

  /**
   * Inserts indentation characters into the specified line buffer as necessary
   * to indent it to the current indentation level.
   */
  protected final void ensureIndent() {
    super.ensureIndent(_pass);
  } // ensureIndent()

  /**
   * Makes sure that the newline state of the specified line buffer is that it
   * is at the beginning of a line.
   */
  protected final void ensureNewLine() {
    super.ensureNewLine(_pass);
  } // ensureNewLine()

  /**
   * Converts the specified {@link MessageDigest} object's encoded representation
   * to an upper-case hex String with dashes in the UUID layout.
   *
   * @param p_digest  The {@link MessageDigest} object representing a 5-field
   *                  fingerprint.
   *
   * @return The fingerprint, encoded appropriately.
   */
  private final String formatGuid(MessageDigest p_digest) {
    // get encoded representation
    byte[] digest = p_digest.digest();

    int length = digest.length;

    // resulting StringBuffer
    StringBuffer encodedBuf = new StringBuffer((2 * length) + 4);

    // Each digest byte becomes exactly two hex digits, so dashes fall after 8, 4, 4 and 4 digits.
    // A 16-byte digest gives 32 digits plus 4 dashes, 36 characters in all. A longer digest runs
    // on in the last field without more dashes.
    for (int i = 0; i < length; i++) {
      int byteVal = digest[i] & 0xff;
      int len = encodedBuf.length();

      // The length is checked before each byte is appended, so a dash goes in at lengths 8, 13, 18
      // and 23. The first three cases fall through to the shared append.
      switch (len) {
        case 8:

        case 13:

        case 18:

        case 23:
          encodedBuf.append('-');
          break;
        default:
          break;
      } // end switch

      // Zero padding keeps every byte at two characters. Without it, a byte such as 0x0A would add
      // one digit and move every later dash.
      if (byteVal < 16) {
        encodedBuf.append("0" + Integer.toHexString(byteVal));
      } // end if
      else {
        encodedBuf.append(Integer.toHexString(byteVal));
      } // end else
    } // end for

    return encodedBuf.toString().toUpperCase();
  } // formatGuid(MessageDigest)

  /**
   * Generates a program to implement a given IDL Specification.
   */
  protected final void gen() {
    // Only the top-level dependency solver drives the passes. Nested solvers reuse whatever _pass
    // is current. Each enabled pass walks the whole repository again, always in the order 0, 1, 2,
    // 3. _pass keeps the last value run afterwards.
    if (_depSolver == _topDepSolver) {
		if (PascalBeOptions.generateInterfaces) {
		  _pass = 0;
		  beginDefaultModule(_repository);
		  super.gen();
		  endDefaultModule(_repository);
		} // end if

		if (PascalBeOptions.generateStubs) {
		  _pass = 1;
		  beginDefaultModule(_repository);
		  super.gen();
		  endDefaultModule(_repository);
		} // end if

		if (PascalBeOptions.generateSkeletons) {
		  _pass = 2;
		  beginDefaultModule(_repository);
		  super.gen();
		  endDefaultModule(_repository);
		} // end if

		if (PascalBeOptions.generateImplementations) {
		  _pass = 3;
		  beginDefaultModule(_repository);
		  super.gen();
		  endDefaultModule(_repository);
		} // end if
    } // end if
    else {
      super.gen();
    } // end else
  } // gen(void)

  /**
   * Generates code for the Pascal implementation of an IDL Alias for all Pascal
   * modes.
   *
   * @param p_aliasNode The {@link AliasNode} for which code is to be
   *                    generated.
   */
  protected final void genAlias(AliasNode p_aliasNode) {
    // cast IDL AliasNode to Pascal version
    PAliasNode pascalAliasNode = (PAliasNode) p_aliasNode;

    // don't regenerate bodies for already processed AliasNodes
    if (!pascalAliasNode.pascalUnwritten[_pass]) {
      // pascalUnwritten is per pass, so an alias reached more than once, for example as an
      // anonymous member and again in the tree, is emitted only once per pass.
      return;
    } // end if

    // perform the appropriate action for the Pascal mode
    switch (_pass) {
      case 0:
        pascalIfaceSignature(pascalAliasNode);
        break;
      case 1:
        pascalHelperSignature(pascalAliasNode);
        pascalHelperImplementation(pascalAliasNode);
        break;
      default:
        break;
    } // end switch

    // mark this alias as written for the current pass
    pascalAliasNode.pascalUnwritten[_pass] = false;
  } // genAlias(AliasNode)
  
  /**
   * Generates code for the Pascal implementation of an IDL Constant for all
   * Pascal modes.
   *
   * @param p_constantNode The {@link ConstantNode} for which code is to be
   *                       generated.
   */
  protected final void genConstant(ConstantNode p_constantNode) {
    // cast Constant Node to Pascal version
    PConstantNode pascalConstantNode = (PConstantNode) p_constantNode;

    // don't regenerate bodies for already processed ConstantNodes
    if (!pascalConstantNode.pascalUnwritten[_pass]) {
      return;
    } // end if

    // perform the appropriate action for the Pascal mode
    switch (_pass) {
      case 0:
        pascalIfaceSignature(pascalConstantNode);
        break;
      default:
        break;
    } // end switch

    // Mark this Constant as finished.
    pascalConstantNode.pascalUnwritten[_pass] = false;
  } // genConstant(ConstantNode)

  /**
   * Generates code for the Pascal implementation of an IDL Enum for all Pascal
   * modes.
   *
   * @param p_enumNode The {@link EnumNode} for which code is to be
   *                   generated.
   */
  protected void genEnum(EnumNode p_enumNode, String name) {
    // cast Enum Node to Pascal version
    PEnumNode pascalEnumNode = (PEnumNode) p_enumNode;

    // don't regenerate bodies for already processed EnumNodes
    if (pascalEnumNode.pascalUnwritten[_pass]) {
      // perform appropriate action for Pascal mode
      switch (_pass) {
        case 0:
          pascalIfaceSignature(pascalEnumNode);
          break;
        case 1:
          pascalHelperSignature(pascalEnumNode);
          pascalHelperImplementation(pascalEnumNode);
          break;
        default:
          break;
      } // end switch
      pascalEnumNode.pascalUnwritten[_pass] = false;
    } // end if
  } // genEnum(EnumNode)

  /**
   * Generates code for the Pascal implementation of an IDL Exception for all
   * Pascal modes.
   *
   * @param p_exceptionNode The {@link ExceptionNode} for which code is to be
   *                        generated.
   */
  protected final void genException(ExceptionNode p_exceptionNode) {
    // cast Exception Node to Pascal version
    PExceptionNode pascalExceptionNode = (PExceptionNode) p_exceptionNode;

    // don't regenerate bodies for already processed ExceptionNodes
    if (!pascalExceptionNode.pascalUnwritten[_pass]) {
      return;
    } // end if

    // perform the appropriate action for the Pascal mode
    switch (_pass) {
      case 0:

      case 2:

      case 3:
        // nothing to generate in these passes
        break;
      case 1:
        pascalStubSignature(pascalExceptionNode);
        pascalStubImplementation(pascalExceptionNode);
        pascalStubInitialization(pascalExceptionNode);
        pascalStubFinalization(pascalExceptionNode);
        break;
      default:
        _ER.internalError(
          "invalid mode " + _pass + " passed to genException (final PExceptionNode, int)");
        break;
    } // end switch

    // Exceptions emit code only in pass 1, but their contents are generated in every pass.
    pascalExceptionNode.pascalUnwritten[_pass] = false;

    // generate the contents of the exception
    genContents(p_exceptionNode);
  } // genException(ExceptionNode)

  /**
   * Generates code for the Pascal implementation of an IDL Interface for all
   * Pascal modes.
   *
   * @param p_interfaceNode The {@link InterfaceNode} for which code is to be
   *                        generated.
   */
  protected final void genInterface(InterfaceNode p_interfaceNode) {
    // cast IDL InterfaceNode to pascal version
    PInterfaceNode pascalInterfaceNode = (PInterfaceNode) p_interfaceNode;

    // don't regenerate bodies for already processed InterfaceNodes
    if (pascalInterfaceNode.pascalUnwritten[_pass]) {
      // perform the appropriate action for the Pascal mode
      switch (_pass) {
        case 0:
          pascalIfaceSignature(pascalInterfaceNode);
          break;
        // In pass 1, helper and stub signatures are written before their implementations, and
        // helper initialization comes last.
        case 1:
          pascalHelperSignature(pascalInterfaceNode);
          pascalStubSignature(pascalInterfaceNode);
          pascalHelperImplementation(pascalInterfaceNode);
          pascalStubImplementation(pascalInterfaceNode);
          pascalHelperInitialization(pascalInterfaceNode);
          break;

        case 2:
          pascalSkeletonSignature(pascalInterfaceNode);
          pascalSkeletonImplementation(pascalInterfaceNode);
          break;
        case 3:
          pascalImplSignature(pascalInterfaceNode);
          pascalImplImplementation(pascalInterfaceNode);
          break;
        default:
          break;
      } // end switch
      // Marking before genContents keeps nested definitions from re-entering this interface's
      // generation in the same pass.
      pascalInterfaceNode.pascalUnwritten[_pass] = false;

      // ensure the contents of the Interface are generated
      genContents(p_interfaceNode);
    } // end if
  } // genInterface(InterfaceNode)

  /**
   * Generates code for the Pascal implementation of an IDL Structure for all
   * Pascal modes.
   *
   * @param p_structNode The {@link StructNode} for which code is to be
   *                     generated.
   */
  protected final void genStruct(StructNode p_structNode, String name) {
    // cast IDL StructNode to Pascal version
    PStructNode pascalStructNode = (PStructNode) p_structNode;

    // don't regenerate bodies for already processed StructNodes
    if (!pascalStructNode.pascalUnwritten[_pass]) {
      return;
    } // end if

    // loop over members of the Struct to generate code for anonymous
    // alias member types
    int length = pascalStructNode.pascalMembersAreAnonymousAliases.length;
    // Anonymous alias member types are generated before the struct's own signature, so their
    // declarations come first in the output. pascalMemberTypes is indexed in step with
    // pascalMembersAreAnonymousAliases. genAlias skips aliases already written in this pass.
    for (int i = 0; i < length; i++) {
      if (pascalStructNode.pascalMembersAreAnonymousAliases[i]) {
        genAlias( (AliasNode) pascalStructNode.pascalMemberTypes[i]);
      } // end if
    } // end for

    // perform appropriate actions for Pascal Mode
    switch (_pass) {
      case 0:
        pascalIfaceSignature(pascalStructNode);

        break;

      case 1:
        pascalHelperSignature(pascalStructNode);
        pascalStubSignature(pascalStructNode);
        pascalHelperImplementation(pascalStructNode);
        pascalStubImplementation(pascalStructNode);
        break;
      default:
        break;
    } // end switch
    // The node is marked written before its contents are generated. Any path that leads back to it
    // during genContents then returns early rather than emitting it twice.
    pascalStructNode.pascalUnwritten[_pass] = false;

    genContents(p_structNode);
  } // genStruct(StructNode)

  /**
   * Generates code for the Pascal implementation of an IDL Union for all Pascal
   * modes.
   *
   * @param p_unionNode The {@link UnionNode} for which code is to be
   *                    generated.
   */
  protected final void genUnion(UnionNode p_unionNode, String name) {
    // cast IDL UnionNode to Pascal version
    PUnionNode pascalUnionNode = (PUnionNode) p_unionNode;

    // don't regenerate bodies for already processed UnionNodes
    if (!pascalUnionNode.pascalUnwritten[_pass]) {
      return;
    } // end if

    // loop over members of the Union to generate code for anonymous
    // alias member types
    int length = pascalUnionNode.pascalMembersAreAnonymousAliases.length;
    // As in genStruct, anonymous alias members are emitted ahead of the union itself.
    for (int i = 0; i < length; i++) {
      if (pascalUnionNode.pascalMembersAreAnonymousAliases[i]) {
        genAlias( (AliasNode) pascalUnionNode.pascalMemberTypes[i]);
      } // end if
    } // end for

    // perform appropriate actions for Pascal Mode
    switch (_pass) {
      case 0:
        pascalIfaceSignature(pascalUnionNode);

        break;
      case 1:
        pascalHelperSignature(pascalUnionNode);
        pascalStubSignature(pascalUnionNode);
        pascalHelperImplementation(pascalUnionNode);
        pascalStubImplementation(pascalUnionNode);
        break;
      default:
        break;
    } // end switch
    pascalUnionNode.pascalUnwritten[_pass] = false;

    genContents(p_unionNode);
  } // genUnion(UnionNode)

  /**
   * Generate code of the specified type for this {@link ContainerNode}.
   *
   * @param p_container The {@link ContainerNode} whose code is to be generated.
   */
  public void generate(ContainerNode p_container) {
	  super.generate(p_container);
  } // generate(ContainerNode)

  /**
   * Queries the horizontal position of the last character written to the
   * specified line buffer.
   *
   * @return The horizontal position of the last character written to the
   *         specified line buffer.
   */
  protected final int horizPos() {
    return super.horizPos(_pass);
  } // horizPos(void)

  /**
   * Increments the current indentation level of the specified line buffer.
   */
  protected final void indent() {
    super.indent(_pass);
  } // indent()

  /**
   * Adjusts the indentation level of the specified line buffer up or down.
   *
   * @param p_direction The amount to adjust the indentation level.  If this
   *                    parameter is greater than zero, the indentation level
   *                    is adjusted right; similarly, if this parameter is less
   *                    than zero, the indentation level is adjusted left.
   */
  protected final void indent(int p_direction) {
    super.indent(_pass, p_direction);
  } // indent(int)

  /**
   * Indents the specified line buffer to the specified position.
   */
  protected final void indentTo(int p_position) {
    super.indentTo(_pass, p_position);
  } // indentTo()

  // true for primitive types of primitive kind 17
  private boolean needsRangeCheck(Type p_type)
  {
  	// The cast to PrimitiveNode relies on kind 13 meaning a primitive node.
  	if(p_type.kind() == 13)
  	{
  		PrimitiveNode p = (PrimitiveNode) p_type;
  		if(p._pkind == 17)
  		{
  			return true;
		}
	}
	return false;
  }
  /**
   * Writes a newline to the specified line buffer.
   */
  protected final void newLine() {
    super.newLine(_pass);
  } // newLine()

  /**
   * Pads the given comment to the width permitted for comments and wraps it
   * in braces.
   */
  private String padCommentToLength(String p_cmt) {
    // The braces add two characters beyond the padded width.
    String cmt = "{" + padToLength(p_cmt) + "}";
    return cmt;
  }// padCommentToLength(String)

  private String padCommentToLength(String p_cmt, String p_firstSuffix) {
    String rslt = null;
    // The available width is 77 minus comment, suffix and current indent. For example, comment 40,
    // suffix 20 and indent 4 leave 13, so everything stays on one line. Comment 60, suffix 20 and
    // indent 4 give -7, so the suffix moves to its own braced line, indented and prefixed by two
    // spaces.
    int allowedLength = 77 - p_cmt.length() - p_firstSuffix.length() -
        getCurrentIndent(_pass).length();
    if (allowedLength < 0) {
      // move the first suffix to a new line
      rslt = padCommentToLength(p_cmt) + "\n" + getCurrentIndent(_pass) +
          padCommentToLength("  " + p_firstSuffix);
    } // end if
    else {
      rslt = padCommentToLength(p_cmt + p_firstSuffix);
    } // end else
    return rslt;
  } // padCommentToLength(String, String)

  /**
   * Attempts to format the specified <code>String</code> into the width
   * permitted for code when followed by a comment.
   *
   * @param p_commentBase  The <code>String</code> to be padded to permitted length of the comment to follows on the same line.
   *
   * @return  The formatted <code>String</code>.(with addition spaces on the right)
   */
  private String padToLength(String p_commentBase) {
    return padToLength(p_commentBase, 77);
  }// padToLength(String)

  /**
   * Attempts to format the specified <code>String</code> into the specified
   * width permitted for code.
   *
   * @param p_commentBase  The <code>String</code> to be padded.
   * @param   p_length    The width of comment.
   * @return  The formatted <code>String</code>.
   */
  private String padToLength(String p_commentBase, int p_length) {
    // create StringBuffer
    StringBuffer            rslt = null;
    int                     lengthCount;
    int                     i;
    // Text already at or past the width is returned unpadded and is never cut.
    if (p_commentBase.length() >= p_length) {
        return p_commentBase;
    }
    else {
        rslt = new StringBuffer(p_length);
    } // end else
    // build comment
    rslt.append(p_commentBase);
    // Padding counts the current indent. For example, width 77, text 30 and indent 4 give a
    // lengthCount of 44, and the loop appends 43 spaces, making 73 characters plus 4 of indent.
    // When text plus indent already exceed the width, the count is clamped and no spaces are
    // added.
    lengthCount = p_length - p_commentBase.length() -
        getCurrentIndent(_pass).length() + 1;
    if (lengthCount < 0) {
      lengthCount = 0;
    } // end if
    for (i = 1; i < lengthCount; i++ ) {
      rslt.append(' ');
    } // end for

    return rslt.toString();
  }// padToLength(String, int)
 
  /**
   * Writes the forward class declaration for the specified {@link ContainedNode} to the forward declaration buffer.  The
   * class name used for the forward declaration is contained in the specified String.
   *
   * @param p_node       The IDL Node whose Helper class forward declaration is
   *                     to be written.
   * @param p_className  The name of the class to be forward declared.
   */
  private final void pascalHelperFwdDef(ContainedNode p_node, String p_className) {
    // set current buffers
    usePascalUnitInterfaceFwdDefBuffer(_pass, p_node);
    
    // The forward declaration is indented one level inside the type section, and the level is
    // restored afterwards so later output is unaffected.
    indent(1);
    println(p_className + " = class;");
    indent(-1);
  } // pascalHelperFwdDef(ContainedNode, String)
  
 
  /**
   * Writes the forward class declaration of the Helper class for the specified {@link PInterfaceNode} to the forward
   * declaration buffer.
   *
   * @param p_interfaceNode The Interface node whose Helper class forward 
   *							declaration is to be written.
   */
  private final void pascalHelperFwdDef(PInterfaceNode p_interfaceNode) {
    // set current buffers
    usePascalUnitInterfaceFwdDefBuffer(_pass, p_interfaceNode);
    
    indent(1);
    println(p_interfaceNode.pascalHelperName + " = class;");
    indent(-1);
  } // pascalHelperFwdDef(PInterfaceNode)

  /**
   * Writes the implementation for an IDL Alias to the Pascal Helper buffer for
   * the current mode.
   *
   * @param p_aliasNode The {@link PAliasNode} whose impl. for the Pascal mode
   *                    is to be written.
   */
  private final void pascalHelperImplementation(PAliasNode p_aliasNode) {
    // The kind of the IDL type picks the overload. pascalType must then really be a PSequenceNode
    // for kind 15 or a PArrayNode for kind 16, or the cast fails.
    switch (p_aliasNode._type.kind()) {
      case 15: // sequence
        pascalHelperImplementation(p_aliasNode, (PSequenceNode) p_aliasNode.pascalType);
        break;
      case 16: // array
        pascalHelperImplementation(p_aliasNode, (PArrayNode) p_aliasNode.pascalType);
        break;
      default:
        pascalHelperImplementation(p_aliasNode, p_aliasNode.pascalType);
        break;
    } // end switch
  }

} // class PascalBackend
