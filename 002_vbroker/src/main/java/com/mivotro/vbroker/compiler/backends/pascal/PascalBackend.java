package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.ModuleNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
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
import com.mivotro.vbroker.compiler.backends.pascal.ast.PPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PRepositoryNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PSequenceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PStructNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PType;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PUnionNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PascalBeOptions;
import com.mivotro.vbroker.compiler.util.BufferWriter;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Generates Pascal units in up to four passes, numbered 0 to 3. Per-node state such as
 * pascalUnstarted, pascalUnwritten and componentBuffers is indexed by the pass number held in
 * _pass.
 */
public final class PascalBackend extends PascalBase {

    public PascalBackend(ContainerNode repo,
                         BufferWriter out,
                         String idlRoot,
                         Vector errorList) {
        super(((Node) repo)._repository, out, idlRoot, errorList);
        PRepositoryNode prn = (PRepositoryNode) ((Node) repo)._repository;
        prn.pascalInit(idlRoot); // set up unit defs for the repo
        generate(repo);
    }

    public PascalBackend(ContainerNode node,
                         BufferWriter out,
                         String idlRoot,
                         Vector errorList,
                         String interceptorName) {
        super(((Node) node)._repository, out, idlRoot, errorList);

        PRepositoryNode prn = (PRepositoryNode) node;
        prn.pascalInit(interceptorName); // set up unit defs.

        generate(node);
    }

    /** Current generation pass (0 to 3). */
    private int _pass;
    private final int COMMENT_LENGTH = 77;

    private static final int NUMBER_OF_PASSES = 4;

    // output passes, one per generated unit
    private static final int PASCAL_I_FILE = 0;
    private static final int PASCAL_C_FILE = 1;
    private static final int PASCAL_S_FILE = 2;
    private static final int PASCAL_P_FILE = 3;

    private static final int GENERATE_I_FILE_DEFS = 11;
    private static final int GENERATE_I_GUID = 12;
    private static final int GENERATE_C_FILE_DEFS = 31;
    private static final int GENERATE_C_FILE_IMP = 32;
    private static final int GENERATE_C_STUB_IMP = 33;
    private static final int GENERATE_C_FILE_ADT_DEFS = 34;
    private static final int GENERATE_C_EXCEPTION_DEF = 35;
    private static final int GENERATE_C_EXCEPTION_IMP = 36;
    private static final int GENERATE_S_FILE_DEFS = 51;
    private static final int GENERATE_S_FILE_IMP = 52;
    private static final int GENERATE_S_EXCEPTION_DESCRIPTION = 53;
    private static final int GENERATE_S_EXCEPTION_HOOK_DESCRIPTION = 54;
    private static final int GENERATE_S_FILE_DESCRIPTION = 55;
    private static final int GENERATE_S_FILE_HOOK_DESCRIPTION = 56;
    private static final int GENERATE_S_SKELETON_IMP = 71;
    private static final int GENERATE_S_SKELETON_MARSHAL = 72;
    private static final int GENERATE_P_FILE_DEFS = 81;
    private static final int GENERATE_P_FILE_IMPL = 82;
    private static final int GENERATE_P_FILE_PROPERTY_PROXIES = 83;

    private int nextMethodIndex;
    private static final int METHOD_TYPE_PRIMARY = 101;
    private static final int METHOD_TYPE_SECONDARY = 102;

    protected final void add(char ch) {
        super.add(_pass, ch);
    }

    protected final void add(int i) {
        super.add(_pass, i);
    }

    protected final void add(String s) {
        super.add(_pass, s);
    }

    protected final void addln(int i) {
        super.addln(_pass, i);
    }

    protected final void addln(long l) {
        super.addln(_pass, l);
    }

    protected final void addln(String s) {
        super.addln(_pass, s);
    }

    // assemble implementation for an ExceptionNode
    private void assembleImplementation(PExceptionNode exn) {
        usePascalUnitImplementationBuffer(_pass, exn);

        switch (_pass) {
            case PASCAL_C_FILE:
                // properties
                if (getPascalExceptionPropertiesBuffer(_pass, exn).length() > 0) {
                    printUnindented(getPascalExceptionPropertiesBuffer(_pass, exn).toString());
                }

                // property mutators & accessors
                if (getPascalExceptionPropertyMethodsBuffer(_pass, exn).length() > 0) {
                    printUnindented(getPascalExceptionPropertyMethodsBuffer(_pass, exn).toString());
                }

                // methods
                if (getPascalExceptionMethodsBuffer(_pass, exn).length() > 0) {
                    printUnindented(getPascalExceptionMethodsBuffer(_pass, exn).toString());
                }
                break;
            default:
                // No impls in these passes
                break;
        }

        exn.componentBuffers.discard(_pass);
    }

    // assemble implementation for an InterfaceNode
    private void assembleImplementation(PInterfaceNode in) {
        usePascalUnitImplementationBuffer(_pass, in);

        switch (_pass) {
            case PASCAL_I_FILE:
                // property mutators & accessors
                if (getPascalInterfacePropertyMethodsBuffer(_pass, in).length() > 0) {
                    writeIdlComment("Implementation of Accessor and mutator methods for Properties (IDL Attributes).");
                    printUnindented(getPascalInterfacePropertyMethodsBuffer(_pass, in).toString());
                }

                // primary methods
                if (getPascalInterfaceMethodsBuffer(_pass, in).length() > 0) {
                    writeIdlComment("Implementation of Interface methods representing IDL operations.");
                    printUnindented(getPascalInterfaceMethodsBuffer(_pass, in).toString());
                }
                break;
            case PASCAL_C_FILE:
                // property mutators & accessors
                if (getPascalInterfacePropertyMethodsBuffer(_pass, in).length() > 0) {
                    writeIdlComment("Implementation of Accessor and mutator methods for Properties (IDL Attributes).");
                    printUnindented(getPascalInterfacePropertyMethodsBuffer(_pass, in).toString());
                }
                // methods
                if (getPascalInterfaceMethodsBuffer(_pass, in).length() > 0) {
                    writeIdlComment("Implementation of Interface methods representing IDL operations.");
                    printUnindented(getPascalInterfaceMethodsBuffer(_pass, in).toString());
                }
                break;
            case PASCAL_S_FILE:
            case PASCAL_P_FILE:
                // property mutators & accessors
                if (getPascalInterfacePropertyMethodsBuffer(_pass, in).length() > 0) {
                    writeIdlComment("Implementation of Accessor and mutator methods for Properties (IDL Attributes).");
                    printUnindented(getPascalInterfacePropertyMethodsBuffer(_pass, in).toString());
                    newLine();
                }

                // methods
                if (getPascalInterfaceMethodsBuffer(_pass, in).length() > 0) {
                    writeIdlComment("Implementation of Interface methods representing IDL operations.");
                    printUnindented(getPascalInterfaceMethodsBuffer(_pass, in).toString());
                }
                break;
        }

        in.componentBuffers.discard(_pass);
    }

    private void assemblePascalCFile(Node n) {
        String pascalCStubFile = null;

        switch (n._kind) {
            case Node.MODULE: // module
                pascalCStubFile = ((PModuleNode) n).pascalCFilePath
                        + ((PModuleNode) n).pascalCUnitName;
                break;
            case Node.REPOSITORY: // repository
                pascalCStubFile = ((PRepositoryNode) n).pascalCFilePath
                        + ((PRepositoryNode) n).pascalCUnitName;
                break;
            default:
                _ER.internalError("invalid Node kind " + n._kind + " passed to assemblePascalCFile(Node, String)");
                break;
        }

        // **** Pascal C file
        assemblePascalFile(n, PASCAL_C_FILE, PascalBeOptions.overwriteStubs, pascalCStubFile,
                "",
                "",
                "",
                "Warning : This section should contain no type definitions. There may have been an error in the operation of the idl2pas compiler.",
                "",
                "Warning : This section should contain no constants. There may have been an error in the operation of the idl2pas compiler.",
                "",
                "Warning : This section should contain no enumerated datatypes. There may have been an error in the operation of the idl2pas compiler.",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        );


        // finished Pascal C Stub file
        switch (n._kind) {
            case Node.MODULE:
                ((PModuleNode) n).componentBuffers.discard(_pass);
                break;
            case Node.REPOSITORY:
                ((PRepositoryNode) n).componentBuffers.discard(_pass);
                break;
            default:
                _ER.internalError("invalid Node kind " + n._kind + " passed to assemblePascalCFile(Node, String)");
                break;
        }
    }

    // Builds and prints a Pascal unit
    private final void assemblePascalFile(
            Node n,
            int assemblerPass,
            boolean overWriteFlag,
            String pascalUnitName,
            String undefineFlagStr,
            String unitsUsedBeforeString,
            String unitsUsedAfterString,
            String interfaceTypedefsBeforeString,
            String interfaceTypedefsAfterString,
            String constantsBeforeString,
            String constantsAfterString,
            String enumsBeforeString,
            String enumsAfterString,
            String interfaceFwdDefsBeforeString,
            String interfaceFwdDefsAfterString,
            String interfaceDescriptionBeforeString,
            String interfaceDescriptionAfterString,
            String implVarsBeforeString,
            String implVarsAfterString,
            String implBeforeString,
            String implAfterString,
            String initializationBeforeString,
            String initializationAfterString,
            String finalizationBeforeString,
            String finalizationAfterString
    ) {
        boolean unitInterfaceEmpty = false;
        boolean unitEnumsEmpty = false;
        boolean unitConstantsEmpty = false;

        unitInterfaceEmpty = ((getPascalUnitInterfaceFwdDefBuffer(assemblerPass, n).toString().length() <= 0)
                && (getPascalUnitTypedefBuffer(assemblerPass, n).toString().length() <= 0)
                && (getPascalUnitInterfaceDescriptionBuffer(assemblerPass, n).toString().length() <= 0)
        );

        unitEnumsEmpty = (getPascalUnitEnumsBuffer(assemblerPass, n).toString().length() > 0) ? false : true;

        unitConstantsEmpty = (getPascalUnitConstantsBuffer(assemblerPass, n).toString().length() > 0) ? false : true;

        if ((!unitInterfaceEmpty || !unitEnumsEmpty || !unitConstantsEmpty) || PascalBeOptions.generateEmptyUnits) {

            useFile(pascalUnitName);

            printDirect(getPascalUnitPreambleBuffer(assemblerPass, n).toString());
            printDirect(GenericBackend.LINE_SEP);
            printDirect(GenericBackend.LINE_SEP);
            printDirect("interface");
            printDirect(GenericBackend.LINE_SEP);


            if (!unitConstantsEmpty || !unitEnumsEmpty || !unitInterfaceEmpty) {
                printSubsectionToFile("uses", getPascalUnitUnitsUsedBuffer(assemblerPass, n).toString(), unitsUsedBeforeString,
                        unitsUsedAfterString);
            }

            if (!unitEnumsEmpty) {
                printSubsectionToFile("type", getPascalUnitEnumsBuffer(assemblerPass, n).toString(), enumsBeforeString,
                        enumsAfterString);
            }


            if (!unitConstantsEmpty) {
                printSubsectionToFile("const", getPascalUnitConstantsBuffer(assemblerPass, n).toString(), constantsBeforeString,
                        constantsAfterString);
            }
            if (!unitInterfaceEmpty) {
                printDirect(GenericBackend.LINE_SEP);
                printDirect("type");
                printDirect(GenericBackend.LINE_SEP);

                printSubsectionToFile("", getPascalUnitInterfaceFwdDefBuffer(assemblerPass, n).toString(), interfaceFwdDefsBeforeString,
                        interfaceFwdDefsAfterString);

                printSubsectionToFile("", getPascalUnitTypedefBuffer(assemblerPass, n).toString(), interfaceTypedefsBeforeString,
                        interfaceTypedefsAfterString);
                printSubsectionToFile("", getPascalUnitInterfaceDescriptionBuffer(assemblerPass, n).toString(), interfaceDescriptionBeforeString,
                        interfaceDescriptionAfterString);
            }

            printDirect(GenericBackend.LINE_SEP);
            printDirect(GenericBackend.LINE_SEP);
            printDirect("implementation");
            printDirect(GenericBackend.LINE_SEP);

            if ((getPascalUnitUnitsUsed2Buffer(assemblerPass, n).toString().length() > 0)
                    && (getPascalUnitUnitsUsed2Buffer(assemblerPass, n).toString().trim().length() > 0)) {
                printSubsectionToFile("uses", getPascalUnitUnitsUsed2Buffer(assemblerPass, n).toString(), unitsUsedBeforeString,
                        unitsUsedAfterString);
            }
            printSectionToFile("var", getPascalUnitImplementationVarBuffer(assemblerPass, n).toString(), implVarsBeforeString,
                    implVarsAfterString);
            printSectionToFile("", getPascalUnitImplementationBuffer(assemblerPass, n).toString(), implBeforeString,
                    implAfterString);


            printDirect(GenericBackend.LINE_SEP);
            printDirect(GenericBackend.LINE_SEP);
            printDirect("initialization");
            printDirect(GenericBackend.LINE_SEP);

            printSectionToFile("", getPascalUnitInitialisationManagerBuffer(assemblerPass, n).toString(), initializationBeforeString,
                    initializationAfterString);
            printSectionToFile("", getPascalUnitInitialisationExceptionBuffer(assemblerPass, n).toString(), "", "");

            printSectionToFile("finalization", getPascalUnitFinalisationBuffer(assemblerPass, n).toString(), finalizationBeforeString,
                    finalizationAfterString);
            printDirect(GenericBackend.LINE_SEP);
            printDirect(GenericBackend.LINE_SEP);
            printDirect("end.");

            closeFile(pascalUnitName, overWriteFlag);
        }
    }


    private void assemblePascalIFile(Node n) {
        String pascalIUnitName = null;

        switch (n._kind) {
            case Node.MODULE: // module
                pascalIUnitName = ((PModuleNode) n).pascalIFilePath
                        + ((PModuleNode) n).pascalIUnitName;
                break;
            case Node.REPOSITORY: // repository
                pascalIUnitName = ((PRepositoryNode) n).pascalIFilePath
                        + ((PRepositoryNode) n).pascalIUnitName;
                break;
            default:
                _ER.internalError("invalid Node kind " + n._kind + " passed to assemblePascalIFile(Node, String)");
                break;
        }

        assemblePascalFile(n, PASCAL_I_FILE, PascalBeOptions.overwriteInterfaces, pascalIUnitName,
                "",
                "",
                "",
                "",
                "",
                "(Do not edit the values assigned to these constants.)",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "Warning : There should be no implementation variables in this unit. There may have been an error in the operation of the idl2pas compiler.",
                "",
                "Warning : There should be no implementation code in this unit. There may have been an error in the operation of the idl2pas compiler.",
                "",
                "Warning : There should be no initialization code in this unit. There may have been an error in the operation of the idl2pas compiler.",
                "",
                "Warning : There should be no finalization code in this unit. There may have been an error in the operation of the idl2pas compiler.",
                ""
        );

        switch (n._kind) {
            case Node.MODULE:
                ((PModuleNode) n).componentBuffers.discard(_pass);
                break;
            case Node.REPOSITORY:
                ((PRepositoryNode) n).componentBuffers.discard(_pass);
                break;
            default:
                _ER.internalError("invalid Node kind " + n._kind + " passed to assemblePascalIFile(Node, String)");
                break;
        }
    }

    // **** Pascal Proxy file
    private void assemblePascalPFile(Node n) {
        String pascalPFileName = null;

        switch (n._kind) {
            case Node.MODULE: // module
                pascalPFileName = ((PModuleNode) n).pascalSFilePath
                        + ((PModuleNode) n).pascalPUnitName;
                break;
            case Node.REPOSITORY: // repository
                pascalPFileName = ((PRepositoryNode) n).pascalSFilePath
                        + ((PRepositoryNode) n).pascalPUnitName;
                break;
            default:
                _ER.internalError("invalid Node kind " + n._kind + " passed to assemblePascalPFile(Node, String)");
                break;
        }

        assemblePascalFile(n, PASCAL_P_FILE, PascalBeOptions.overwriteImplementations, pascalPFileName,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        );


        switch (n._kind) {
            case Node.MODULE:
                ((PModuleNode) n).componentBuffers.discard(_pass);
                break;
            case Node.REPOSITORY:
                ((PRepositoryNode) n).componentBuffers.discard(_pass);
                break;
            default:
                _ER.internalError("invalid Node kind " + n._kind + " passed to assemblePascalPFile(Node, String)");
                break;
        }
    }

    private void assemblePascalSFile(Node n) {
        String pascalSUnitName = null;

        switch (n._kind) {
            case Node.MODULE: // module
                pascalSUnitName = ((PModuleNode) n).pascalSFilePath
                        + ((PModuleNode) n).pascalSUnitName;
                break;
            case Node.REPOSITORY: // repository
                pascalSUnitName = ((PRepositoryNode) n).pascalSFilePath
                        + ((PRepositoryNode) n).pascalSUnitName;
                break;
            default:
                _ER.internalError("invalid Node kind " + n._kind + " passed to assemblePascalSFile(Node, String)");
                break;
        }

        assemblePascalFile(n, PASCAL_S_FILE, PascalBeOptions.overwriteSkeletons, pascalSUnitName,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        );

        // finished Pascal Skeleton file

        switch (n._kind) {
            case Node.MODULE:
                ((PModuleNode) n).componentBuffers.discard(_pass);
                break;
            case Node.REPOSITORY:
                ((PRepositoryNode) n).componentBuffers.discard(_pass);
                break;
            default:
                _ER.internalError("invalid Node kind " + n._kind + " passed to assemblePascalSFile(Node, String)");
                break;
        }
    }

    // assemble signature for an Exception node
    private void assembleSignature(PExceptionNode exn) {
        usePascalUnitInterfaceDescriptionBuffer(_pass, exn);

        switch (_pass) {
            case PASCAL_I_FILE:
                break;
            case PASCAL_S_FILE:
                break;
            case PASCAL_C_FILE:
                // private section: fields
                if (getPascalExceptionFieldsBuffer(_pass, exn).length() > 0) {
                    println("private");
                    printUnindented(getPascalExceptionFieldsBuffer(_pass, exn).toString());
                }
                // protected section: property methods
                if (getPascalExceptionPropertyMethodsBuffer(_pass, exn).length() > 0) {
                    println("protected");
                    printUnindented(getPascalExceptionPropertyMethodsBuffer(_pass, exn).toString());
                }
                // public section: properties and other methods
                if ((getPascalExceptionPropertiesBuffer(_pass, exn).length() > 0) ||
                        (getPascalExceptionMethodsBuffer(_pass, exn).length() > 0)
                ) {
                    println("public");
                    if (getPascalExceptionPropertiesBuffer(_pass, exn).length() > 0) {
                        printUnindented(getPascalExceptionPropertiesBuffer(_pass, exn).toString());
                    }

                    if (getPascalExceptionMethodsBuffer(_pass, exn).length() > 0) {
                        printUnindented(getPascalExceptionMethodsBuffer(_pass, exn).toString());
                    }
                }
                break;

        }

        exn.componentBuffers.discard(_pass);
    }

    private void assembleSignature(PInterfaceNode in) {
        usePascalUnitInterfaceDescriptionBuffer(_pass, in);

        switch (_pass) {
            case PASCAL_I_FILE:
                // Accessor and mutator method signatures
                if (getPascalInterfacePropertyMethodsBuffer(_pass, in).length() > 0) {
                    writeIdlComment("Accessor and mutator methods for Properties (IDL Attributes).");
                    printUnindented(getPascalInterfacePropertyMethodsBuffer(_pass, in).toString());
                }
                // Primary method signatures
                if (getPascalInterfaceMethodsBuffer(_pass, in).length() > 0) {
                    writeIdlComment("Interface methods representing IDL operations.");
                    printUnindented(getPascalInterfaceMethodsBuffer(_pass, in).toString());
                }

                // Property signatures
                if (getPascalInterfacePropertiesBuffer(_pass, in).length() > 0) {
                    writeIdlComment("Properties representing IDL Attributes.");
                    printUnindented(getPascalInterfacePropertiesBuffer(_pass, in).toString());
                }
                break;
            case PASCAL_C_FILE:
                // Accessor and mutator method signatures
                if (getPascalInterfacePropertyMethodsBuffer(_pass, in).length() > 0) {
                    println("protected");
                    printUnindented(getPascalInterfacePropertyMethodsBuffer(_pass, in).toString());
                }
                // Primary method signatures
                if (getPascalInterfaceMethodsBuffer(_pass, in).length() > 0) {
                    println("public");
                    printUnindented(getPascalInterfaceMethodsBuffer(_pass, in).toString());
                }
                // Property signatures
                if (getPascalInterfacePropertiesBuffer(_pass, in).length() > 0) {
                    println("published");
                    printUnindented(getPascalInterfacePropertiesBuffer(_pass, in).toString());
                }
                break;
            case PASCAL_S_FILE:
                // Property signatures
                if (getPascalInterfacePropertiesBuffer(_pass, in).length() > 0) {
                    println("private");
                    printUnindented(getPascalInterfacePropertiesBuffer(_pass, in).toString());
                }
                // Primary method signatures
                if (getPascalInterfaceMethodsBuffer(_pass, in).length() > 0) {
                    println("public");
                    printUnindented(getPascalInterfaceMethodsBuffer(_pass, in).toString());
                }
                // Accessor and mutator method signatures
                if (getPascalInterfacePropertyMethodsBuffer(_pass, in).length() > 0) {
                    println("published");
                    printUnindented(getPascalInterfacePropertyMethodsBuffer(_pass, in).toString());
                }
                break;

            case PASCAL_P_FILE:
                // Accessor and mutator method signatures
                if (getPascalInterfacePropertyMethodsBuffer(_pass, in).length() > 0) {
                    printUnindented(getPascalInterfacePropertyMethodsBuffer(_pass, in).toString());
                }
                // Primary method signatures
                if (getPascalInterfaceMethodsBuffer(_pass, in).length() > 0) {
                    println("public");
                    printUnindented(getPascalInterfaceMethodsBuffer(_pass, in).toString());
                }
                // Property signatures
                if (getPascalInterfacePropertiesBuffer(_pass, in).length() > 0) {
                    printUnindented(getPascalInterfacePropertiesBuffer(_pass, in).toString());
                }
                break;
        }
        in.componentBuffers.discard(_pass);
    }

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
        case Node.OPERATION: // operation
          calcMethodGuid( ((POperationNode) p_members[i]).pascalMethod, p_md,
                         p_pascalMode);
          break;
        case Node.ATTRIBUTE: // attribute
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
        // helper and stub initialization come last.
        case 1:
          pascalHelperSignature(pascalInterfaceNode);
          pascalStubSignature(pascalInterfaceNode);
          pascalHelperImplementation(pascalInterfaceNode);
          pascalStubImplementation(pascalInterfaceNode);
          pascalHelperInitialization(pascalInterfaceNode);
          pascalStubInitialization(pascalInterfaceNode);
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

  // true for primitive types of primitive kind ULONGLONG
  private boolean needsRangeCheck(Type p_type)
  {
  	// The cast to PrimitiveNode relies on kind PRIMITIVE meaning a primitive node.
  	if(p_type.kind() == Node.PRIMITIVE)
  	{
  		PrimitiveNode p = (PrimitiveNode) p_type;
  		if(p._pkind == PrimitiveNode.ULONGLONG)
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
    // for kind SEQUENCE or a PArrayNode for kind ARRAY, or the cast fails.
    switch (p_aliasNode._type.kind()) {
      case Node.SEQUENCE: // sequence
        pascalHelperImplementation(p_aliasNode, (PSequenceNode) p_aliasNode.pascalType);
        break;
      case Node.ARRAY: // array
        pascalHelperImplementation(p_aliasNode, (PArrayNode) p_aliasNode.pascalType);
        break;
      default:
        pascalHelperImplementation(p_aliasNode, p_aliasNode.pascalType);
        break;
    } // end switch
  }

    private final void pascalHelperImplementation(PAliasNode n, PArrayNode node) {

        usePascalUnitImplementationBuffer(_pass, n);
        writeIdlSectionComment(n, "Implementation of Pascal helper class : ", n.pascalHelperFullName,
                "supporting Pascal interface           : ", n.pascalFullName);
        newLine();

        // INSERT
        println("class procedure " + n.pascalHelperName + ".Insert(var _A: CORBA.Any; const _Value : " + n.pascalFullName + ");");
        println("var");
        indent(1);
        println("_Output : CORBA.OutputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("_Output := ORB.CreateOutputStream;");
        println(n.pascalHelperName + ".Write(_Output, _Value);");
        println("ORB.PutAny(_A, " + n.pascalHelperName + ".TypeCode, _Output);");
        indent(-1);
        println("end;");

        // EXTRACT
        newLine();
        println("class function  " + n.pascalHelperName + ".Extract(const _A : CORBA.Any): " + n.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Input : CORBA.InputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("Orb.GetAny(_A, _Input);");
        println("Result := " + n.pascalHelperName + ".Read(_Input);");
        indent(-1);
        println("end;");

        //TYPECODE
        newLine();
        println("class function  " + n.pascalHelperName + ".TypeCode: CORBA.TypeCode;");
        println("begin");
        indent(1);
        // The element TypeCode comes from the element's helper when one exists. Otherwise it is
        // built from the element's kind name.
        print("Result := ORB.CreateArrayTC(" + node._length + ", ");
        if (node.getTkHelperFullName() != null)
            add(node.getTkHelperFullName() + ".TypeCode()");
        else
            add("ORB.CreateTC(Integer(" + node.getTkName() + "))");

        addln(");");

        indent(-1);
        println("end;");

        //repositoryid implementation
        newLine();
        println("class function  " + n.pascalHelperName + ".RepositoryId: string;");
        println("begin");
        indent(1);
        println("Result := '" + n._repId + "';");
        indent(-1);
        println("end;");

        /**
         * Read / Write
         */
        PAliasNode a = n;

        // aAgg selects one element and aDim is the declaration list. For three dimensions they are
        // "[I0][I1][I2]" and "I0, I1, I2".
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < a.pascalDimensions.length; i++)
            out.append("[I" + i + "]");
        String aAgg = out.toString();
        out = new StringBuffer();
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            if (i > 0)
                out.append(", ");
            out.append("I".concat(String.valueOf(i)));
        }
        String aDim = out.toString();

        newLine();
        println("class function  " + n.pascalHelperName + ".Read(const _Input: CORBA.InputStream) : " + n.pascalFullName + ";");
        println("var");
        indent(1);
        // All loop indices share one Cardinal declaration, so this path expects at least one
        // dimension. With none, the line would declare no name.
        println(aDim + " : Cardinal;");
        indent(-1);
        println("begin");
        // for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            indent(1);
            // The upper bound is computed here, so a dimension of 3 emits "for I0 := 0 to 2 do".
            println("for I" + i + " := 0 to " + (a.pascalDimensions[i] - 1) + " do");
            println("begin");
        }
        indent(1);
        if (node.getHelperFullName() != null)
            println("Result" + aAgg + " := " + node.getHelperFullName() + ".Read(_Input);");
        else
            println("_Input.Read" + node.getReadWritePrefix() + "(Result" + aAgg + ");");

        // RUNTIME BOUND CHECK
      writeReadRangeCheck(node.pascalType ,"Result".concat(String.valueOf(aAgg)) , n.pascalFullName);


        indent(-1);

        // end for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            println("end;");
            indent(-1);
        }
        println("end;");

        newLine();
        println("class procedure " + n.pascalHelperName + ".Write(const _Output: CORBA.OutputStream; const _Value: " + n.pascalFullName + ");");
        println("var");
        indent(1);
        println(aDim + " : Cardinal;");
        indent(-1);
        println("begin");
        // for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            indent(1);
            println("for I" + i + " := 0 to " + (a.pascalDimensions[i] - 1) + " do");
            println("begin");
        }
        indent(1);


        // On write the range check runs before the element goes to _Output. On read it runs after
        // the read, once the value is in Result.
        writeWriteRangeCheck(node.pascalType ,"_Value".concat(String.valueOf(aAgg)) , n.pascalFullName);


        if (node.getHelperFullName() != null)
            println(node.getHelperFullName() + ".Write(_Output, _Value" + aAgg + ");");
        else
            println("_Output.Write" + node.getReadWritePrefix() + "(_Value" + aAgg + ");");

        indent(-1);
        // end for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            println("end;");
            indent(-1);
        }

        println("end;");


    }


    private final void pascalHelperImplementation(PAliasNode n, PSequenceNode node) {

        usePascalUnitImplementationBuffer(_pass, n);
        writeIdlSectionComment(n, "Implementation of Pascal helper class : ", n.pascalHelperFullName,
                "supporting Pascal interface           : ", n.pascalFullName);
        newLine();

        // INSERT
        println("class procedure " + n.pascalHelperName + ".Insert(var _A : CORBA.Any; const _Value : "
                + n.pascalFullName + ");");
        println("var");
        indent(1);
        println("_Output : CORBA.OutputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("_Output := ORB.CreateOutputStream;");
        println(n.pascalHelperName + ".Write(_Output, _Value);");
        println("ORB.PutAny(_A, " + n.pascalHelperName + ".TypeCode, _Output);");
        indent(-1);
        println("end;");

        // EXTRACT
        newLine();
        println("class function " + n.pascalHelperName + ".Extract(const _A : CORBA.Any): "
                + n.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Input : InputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("Orb.GetAny(_A, _Input);");
        println("Result := " + n.pascalHelperName + ".Read(_Input);");
        indent(-1);
        println("end;");

        //TYPECODE
        newLine();
        println("class function  " + n.pascalHelperName + ".TypeCode: CORBA.TypeCode;");
        println("begin");
        indent(1);
        print("Result := ORB.CreateSequenceTC(" + node._bound + ", ");
        if (node.getTkHelperFullName() != null)
            add(node.getTkHelperFullName() + ".TypeCode()");
        else
            add("ORB.CreateTC(Integer(" + node.getTkName() + "))");
        addln(");");
        indent(-1);
        println("end;");

        //repositoryid implementation
        newLine();
        println("class function  " + n.pascalHelperName + ".RepositoryId: string;");
        println("begin");
        indent(1);
        println("Result := '" + n._repId + "';");
        indent(-1);
        println("end;");

        /**
         * Read / Write
         */
        PAliasNode a = n;

        StringBuffer out = new StringBuffer();
        for (int i = 0; i < a.pascalDimensions.length; i++)
            out.append("[I" + i + "]");
        String aAgg = out.toString();
        out = new StringBuffer();
        StringBuffer lenOut = new StringBuffer();
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            if (i > 0) {
                out.append(", ");
                lenOut.append(", ");
            }
            out.append("I".concat(String.valueOf(i)));
            lenOut.append("L".concat(String.valueOf(i)));
        }
        String aDim = out.toString();
        String lenDim = lenOut.toString();

        newLine();
        println("class function  " + n.pascalHelperName + ".Read(const _Input : CORBA.InputStream) : "
                + n.pascalFullName + ";");
        println("var");
        indent(1);
        // One Cardinal length variable per level (L0, L1, ...), each filled by ReadULong or
        // Length.
        println(lenDim + " : Cardinal;");
        println(aDim + " : Cardinal;");
        indent(-1);
        println("begin");
        // for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            indent(1);
            // array of sequence length expression
            out = new StringBuffer();
            for (int j = 0; j < i; j++)
                out.append("[I" + j + "]");
            String lenAgg = out.toString();
            // sequence length and bound check
            println("_Input.ReadULong(L" + i + ");");
            // A dimension of 0 marks an unbounded level, so its dynamic array is sized with
            // SetLength from the length just read. A nonzero value is the bound, and a longer
            // incoming length raises MARSHAL with COMPLETED_YES, since the length has already been
            // taken from the stream.
            if (a.pascalDimensions[i] != 0)
                println("if (L" + i + " > " + a.pascalDimensions[i] + ") then raise MARSHAL.Create(0, COMPLETED_YES);");
            else
                println("SetLength(Result" + lenAgg + ", L" + i + ");");
            // The L > 0 guard keeps an empty sequence out of the loop, because High of an empty
            // dynamic array is -1 and the loop index is a Cardinal.
            println("if (L" + i + " > " + "0" + ") then");
            println("begin");
            indent(1);
            println("for I" + i + " := 0 to High(Result" + lenAgg + ") do");
            println("begin");
        }

        indent(1);
        if (node.getHelperFullName() != null)
            println("Result" + aAgg + " := " + node.getHelperFullName() + ".Read(_Input);");
        else
            println("_Input.Read" + node.getReadWritePrefix() + "(Result" + aAgg + ");");

        // RUNTIME BOUND CHECK

        writeReadRangeCheck(node.pascalType ,"Result".concat(String.valueOf(aAgg + "")) , n.pascalFullName);

        indent(-1);
        // end for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            // Each level opened two begin blocks, one for the if and one for the for. So two end;
            // lines and two indent(-1) calls close it, matching the two indent(1) calls per level.
            println("end;");
            indent(-1);
            println("end;");
            indent(-1);
        }
        println("end;");

        newLine();
        println("class procedure " + n.pascalHelperName + ".Write(const _Output: CORBA.OutputStream; const _Value: "
                + n.pascalFullName + ");");
        println("var");
        indent(1);
        println(lenDim + " : Cardinal;");
        println(aDim + " : Cardinal;");
        indent(-1);
        println("begin");
        // for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            indent(1);
            // array of sequence length expression
            out = new StringBuffer();
            for (int j = 0; j < i; j++)
                out.append("[I" + j + "]");
            String lenAgg = out.toString();
            println("L" + i + " := Length(_Value" + lenAgg + ");");
            // The bound check comes before WriteULong, so an oversized sequence raises MARSHAL
            // with COMPLETED_NO and nothing for this level has been written.
            if (a.pascalDimensions[i] != 0)
                println("if (L" + i + " > " + a.pascalDimensions[i]
                        + ") then raise MARSHAL.Create(0, COMPLETED_NO);");
            println("_Output.WriteULong(L" + i + ");");
            println("if (L" + i + " > " + "0" + ") then");
            println("begin");
            indent(1);
            println("for I" + i + " := 0 to High(_Value" + lenAgg + ") do");
            println("begin");
        }


        indent(1);

        // Same order as the array Write: range check first, then the element is written.
        writeWriteRangeCheck(node.pascalType ,"_Value".concat(String.valueOf(aAgg  )) , n.pascalFullName);

        if (node.getHelperFullName() != null)
            println(node.getHelperFullName() + ".Write(_Output, _Value" + aAgg + ");");
        else
            println("_Output.Write" + node.getReadWritePrefix() + "(_Value" + aAgg + ");");


        indent(-1);
        // end for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            println("end;");
            indent(-1);
            println("end;");
            indent(-1);
        }
        println("end;");


    }

    private void pascalHelperImplementation(PAliasNode n, PType type) {

        usePascalUnitImplementationBuffer(_pass, n);
        writeIdlSectionComment(n, "Implementation of Pascal helper class : ", n.pascalHelperFullName,
                "supporting Pascal interface           : ", n.pascalFullName);
        newLine();

        // INSERT
        println("class procedure " + n.pascalHelperName + ".Insert(var _A : CORBA.Any; const _Value : " + n.pascalFullName + ");");
        // Insert relies on Pascal assignment from the value to CORBA.Any rather than on an output
        // stream.
        println("begin");
        indent(1);
        println("_A := _Value;");
        indent(-1);
        println("end;");

        // EXTRACT
        newLine();
        println("class function " + n.pascalHelperName + ".Extract(const _A : CORBA.Any) : " + n.pascalFullName + ";");
        // Kind PRIMITIVE is cast to PPrimitiveNode, so only nodes of that class may carry it. For
        // primitive kind CHAR the Any is assigned to a string and its first character is cast to the
        // alias type. Other primitives are read through a stream into a temporary of the
        // underlying type, then cast.
        if (type.kind() == Node.PRIMITIVE) {
            if (((PPrimitiveNode) type)._pkind == PrimitiveNode.CHAR) {
                println("var");
                indent(1);
                println("_s : String;");
                indent(-1);
                println("begin");
                indent(1);
                println("_s := _A;");
                println("Result := " + n.pascalFullName + "(_s[1]);");
                indent(-1);
                println("end;");
            } else {
                println("var");
                indent(1);
                println("_Input : InputStream;");
                println("_Temp  : " + type.getTypeFullName() + ";");
                indent(-1);
                println("begin");
                indent(1);
                println("Orb.GetAny(_A, _Input);");
                println("_Input.Read" + type.getReadWritePrefix() + "(_Temp);");
                println("Result := " + n.pascalFullName + "(_Temp);");
                indent(-1);
                println("end;");
            }
        } else {
            // Non-primitive aliased types hand Extract to the helper of the aliased type, so that
            // type must have a helper name.
            println("begin");
            indent(1);
            println("Result := " + type.getHelperFullName() + ".Extract(_A);");
            indent(-1);
            println("end;");
        }

        //TYPECODE
        newLine();
        println("class function  " + n.pascalHelperName + ".TypeCode : CORBA.TypeCode;");
        println("begin");
        indent(1);
        println("Result := ORB.CreateAliasTC(RepositoryId, '" + n.pascalName + "', ORB.CreateTC(Integer(0)));");
        indent(-1);
        println("end;");

        //repositoryid implementation
        newLine();
        println("class function  " + n.pascalHelperName + ".RepositoryId : string;");
        println("begin");
        indent(1);
        println("Result := '" + n._repId + "';");
        indent(-1);
        println("end;");


        newLine();
        println("class function  " + n.pascalHelperName + ".Read(const _Input: CORBA.InputStream) : " + n.pascalFullName + ";");
        println("begin");
        indent(1);

        // A type without a helper is read directly with the stream method named by its read/write
        // prefix, as _Input.Read<prefix>(Result).
        if (type.getHelperFullName() != null)
            println("Result := " + type.getHelperFullName() + ".Read(_Input);");
        else
            println("_Input.Read" + type.getReadWritePrefix() + "(Result);");

        // RUNTIME BOUND CHECK
        writeReadRangeCheck(type ,"Result" , n.pascalFullName);


        indent(-1);
        println("end;");

        newLine();
        println("class procedure " + n.pascalHelperName + ".Write(const _Output : CORBA.OutputStream; const _Value :" + n.pascalFullName + ");");
        println("begin");
        indent(1);


        writeWriteRangeCheck( type,"_Value" , n.pascalFullName);


        if (type.getHelperFullName() != null)
            println(type.getHelperFullName() + ".Write(_Output, _Value);");
        else
            println("_Output.Write" + type.getReadWritePrefix() + "(_Value);");

        indent(-1);
        println("end;");
    }

    private final void pascalHelperImplementation (PEnumNode _idlNode)
    {
      int idx;

      // Selects the target buffer. It must run before any print, because every later print,
      // println and add call writes into whichever buffer is current.
      usePascalUnitImplementationBuffer(_pass, _idlNode);
      writeIdlSectionComment(_idlNode, "Implementation of Pascal helper class : ",
                                      _idlNode.pascalHelperFullName,
                             "supporting Pascal interface           : ",
                                      _idlNode.pascalFullName);

      newLine();

      // Insert
      println("class procedure " + _idlNode.pascalHelperName +
              ".Insert(var _A : CORBA.Any; const _Value : " + _idlNode.pascalFullName + ");");
      println("begin");
      indent(1);
      println("_A := _Value;");
      indent(-1);
      println("end;");

      newLine();

      // Extract
      println("class function " + _idlNode.pascalHelperName +
              ".Extract(const _A : CORBA.Any) : " + _idlNode.pascalFullName + ";");
      println("begin");
      indent(1);
      println("Result := " + _idlNode.pascalFullName + "(_A);");
      indent(-1);
      println("end;");

      newLine();

      // TypeCode
      println("class function " + _idlNode.pascalHelperName +
              ".TypeCode : CORBA.TypeCode;");
      println("begin");
      indent(1);
      print("Result := ORB.CreateEnumTC(RepositoryId, '" + _idlNode.pascalName + "'" +
            ", [");

      // Separators go only between names. Members A, B, C give ['A', 'B', 'C'], and an empty
      // member list gives [].
      for (idx = 0; idx < _idlNode._memberNames.size(); idx++)
      {
        add ("'" + _idlNode._memberNames.elementAt(idx).toString() + "'");

        if (idx < _idlNode._memberNames.size() - 1)
          add (", ");
      }
      addln("]);");
      indent(-1);
      println("end;");

      newLine();

      // RepositoryId
      println("class function " + _idlNode.pascalHelperName +
              ".RepositoryId: string;");
      println("begin");
      indent(1);
      println("Result := '" + _idlNode._repId + "';");
      indent(-1);
      println("end;");

      newLine();

      // Read
      println("class function " + _idlNode.pascalHelperName +
              ".Read(const _Input : CORBA.InputStream) : " + _idlNode.pascalFullName + ";");
      println("var");
      indent(1);
      println("_Temp: Cardinal;");
      indent(-1);
      println("begin");
      indent(1);
      // The enum goes on the wire as an unsigned long held in a Cardinal. Write below uses
      // WriteULong with the same cast, so change both together or values will not round-trip.
      println("_Input.ReadULong(_Temp);");
      println("Result := " + _idlNode.pascalFullName + "(_Temp);");
      indent(-1);
      println("end;");

      newLine();

      // Write
      println("class procedure " + _idlNode.pascalHelperName +
              ".Write(const _Output : CORBA.OutputStream; const _Value  : " + _idlNode.pascalFullName + ");");
      println("begin");
      indent(1);
      println("_Output.WriteULong(Cardinal(_Value));");
      indent(-1);
      println("end;");
    }

    private final void pascalHelperImplementation(PInterfaceNode _idlNode)
    {
        usePascalUnitImplementationBuffer(_pass, _idlNode);
        writeIdlSectionComment(_idlNode, "Implementation of Pascal helper class : ",
                _idlNode.pascalHelperFullName,
                "supporting Pascal interface           : ",
                _idlNode.pascalFullName, "", "");
        newLine();
        // Insert
        println("class procedure " + _idlNode.pascalHelperName +
                ".Insert(var _A : CORBA.Any; const _Value : " + _idlNode.pascalFullName + ");");
        println("begin");
        indent(1);
        println("_A := Orb.MakeObjectRef( " +  _idlNode.pascalHelperName + ".TypeCode, _Value as CORBA.CORBAObject);");
        indent(-1);
        println("end;");

        newLine();
        // Extract
        println("class function " + _idlNode.pascalHelperName +
                ".Extract(var _A : CORBA.Any): " + _idlNode.pascalFullName + ";");
        println("var");
        indent(1);
        println("_obj : Corba.CorbaObject;");
        indent(-1);
        println("begin");
        indent(1);
        println("_obj := Orb.GetObjectRef(_A);");
        println("Result := " + _idlNode.pascalHelperName + ".Narrow(_obj, True);");
        indent(-1);
        println("end;");
        newLine();

        // TypeCode
        println("class function " + _idlNode.pascalHelperName +
                ".TypeCode : CORBA.TypeCode;");
        println("begin");
        indent(1);
        println("Result := ORB.CreateInterfaceTC(RepositoryId, '" +
                _idlNode.pascalName + "');");
        indent(-1);
        println("end;");
        newLine();

        // RepositoryId
        println("class function " + _idlNode.pascalHelperName +
                ".RepositoryId : string;");
        println("begin");
        indent(1);
        println("Result := '" + _idlNode._repId + "';");
        indent(-1);
        println("end;");
        newLine();

        // Read
        println("class function " + _idlNode.pascalHelperName +
                ".Read(const _Input : CORBA.InputStream) : " + _idlNode.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Obj : CORBA.CORBAObject;");
        indent(-1);
        println("begin");
        indent(1);
        println("_Input.ReadObject(_Obj);");
        println("Result := Narrow(_Obj, True)");
        indent(-1);
        println("end;");
        newLine();

        // Write
        println("class procedure " + _idlNode.pascalHelperName +
                ".Write(const _Output : CORBA.OutputStream; " +
                "const _Value : " + _idlNode.pascalFullName + ");");
        println("begin");
        indent(1);
        println("_Output.WriteObject(_Value as CORBA.CORBAObject);");
        indent(-1);
        println("end;");
        newLine();

        // Narrow
        println("class function " + _idlNode.pascalHelperName +
                ".Narrow(const _Obj : CORBA.CORBAObject; _IsA : Boolean) : " +
                _idlNode.pascalFullName + ";");
        println("begin");
        indent(1);
        println("Result := nil;");
        // A nil object gives nil. A QueryInterface result of 0 means the object already supports
        // the interface, so Result is already set and Narrow exits without making a stub.
        println("if (_Obj = nil) or (_Obj.QueryInterface(" + _idlNode.pascalFullName + ", Result) = 0) then");
        indent(1);
        println("exit;");
        indent(-1);
        // A stub wraps the object only when the caller asked for the _IsA check and the object
        // confirms the repository id. Otherwise Result stays nil.
        println("if _IsA and _Obj._IsA(RepositoryId) then");
        indent(1);
        println("Result := " + _idlNode.pascalStubName + ".Create(_Obj);");
        // Steps back two levels at once, closing both the if body and the method body, because the
        // if body above is not closed on its own.
        indent(-2);
        println("end;");
        newLine();

        // Bind 1
        println("class function " + _idlNode.pascalHelperName +
                ".Bind(const _InstanceName : string = ''; " +
                "_HostName: string = '') : " + _idlNode.pascalFullName + ";");
        println("begin");
        indent(1);
        // Both Bind overloads narrow with _IsA set to True, so a bound object that fails the
        // repository id check comes back as nil.
        println("Result := Narrow(ORB.bind(RepositoryId, _InstanceName, _HostName), True);");
        indent(-1);
        println("end;");
        newLine();

        // Bind 2
        println("class function " + _idlNode.pascalHelperName +
                ".Bind(_Options : BindOptions; const _InstanceName : string = ''; " +
                "_HostName : string = '') : " + _idlNode.pascalFullName + ";");
        println("begin");
        indent(1);
        println("Result := Narrow(ORB.bind(RepositoryId, _Options, _InstanceName, _HostName), True);");
        indent(-1);
        println("end;");
    }

    private final void pascalHelperImplementation(PStructNode _idlNode)
    {
        // All pascalMember* arrays are read at the same index as pascalMemberNames, so each must
        // hold at least Count1 entries.
        final int Count1 = _idlNode.pascalMemberNames.length;
        int idx;

        usePascalUnitImplementationBuffer(_pass, _idlNode);
        writeIdlSectionComment(_idlNode, "Implementation of Pascal helper class : ",
                                        _idlNode.pascalHelperFullName,
                               "supporting Pascal interface           : ",
                                        _idlNode.pascalFullName);
        newLine();
        println("class procedure " + _idlNode.pascalHelperName +
                ".Insert(var _A : CORBA.Any; const _Value : " + _idlNode.pascalFullName + ");");
        println("var");
        indent(1);
        println("_Output : CORBA.OutputStream;");
        indent(-1);
        println("begin");
        indent(1);
        // Insert marshals through Write and Extract unmarshals through Read, so the Any contents
        // are correct only while Read and Write stay exact inverses.
        println("_Output := ORB.CreateOutputStream;");
        println(_idlNode.pascalHelperName + ".Write(_Output, _Value);");
        println("ORB.PutAny(_A, " + _idlNode.pascalHelperName + ".TypeCode, _Output);");
        indent(-1);
        println("end;");
        newLine();

        println("class function " + _idlNode.pascalHelperName +
                ".Extract(const _A : CORBA.Any) : " + _idlNode.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Input : CORBA.InputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("Orb.GetAny(_A, _Input);");
        println("Result := " + _idlNode.pascalHelperName + ".Read(_Input);");
        indent(-1);
        println("end;");
        newLine();

        println("class function " + _idlNode.pascalHelperName + ".TypeCode : CORBA.TypeCode;");
        println("var");
        indent(1);
        println("_Seq: StructMemberSeq;");
        indent(-1);
        println("begin");
        indent(1);
        // One entry per member, filled at indices 0 to Count1-1. Two members fill _Seq[0] and
        // _Seq[1].
        println("SetLength(_Seq, " + _idlNode.pascalMemberNames.length + ");");

        for (idx = 0; idx < Count1; idx++)
        {
          println("_Seq[" + idx + "].Name := '" + _idlNode.pascalMemberNames[idx] + "';");
          print  ("_Seq[" + idx + "].TC   := ");
          // A member type with its own helper supplies that helper's TypeCode. Otherwise a basic
          // TypeCode is built from the member's kind name.
          if (_idlNode.pascalMemberTkHelperFullNames[idx] != null)
            add(_idlNode.pascalMemberTkHelperFullNames[idx] + ".TypeCode");
          else
            add("ORB.CreateTC(Integer(" + _idlNode.pascalMemberTkNames[idx] + "))");
          addln(";");
        }

        println("Result := ORB.MakeStructureTypecode(RepositoryID, '" + _idlNode.pascalName + "', _Seq);");
        indent(-1);
        println("end;");
        newLine();

        println("class function " + _idlNode.pascalHelperName + ".RepositoryId : string;");
        println("begin");
        indent(1);
        println("Result := '" + _idlNode._repId + "';");
        indent(-1);
        println("end;");
        newLine();

        println("class function " + _idlNode.pascalHelperName +
                ".Read(const _Input : CORBA.InputStream) : " + _idlNode.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Value : " + _idlNode.pascalStubFullName + ";");
        indent(-1);
        println("begin");
        indent(1);
        println("_Value := " + _idlNode.pascalStubFullName + ".Create;");
        // Members are read in declaration order. Write below must use the same order, because the
        // stream carries no field names.
        for (idx = 0; idx < Count1; idx++)
        {
          if (_idlNode.pascalMemberHelperFullNames[idx] != null)
            println("_Value." + _idlNode.pascalMemberNames[idx] + " := " +
                    _idlNode.pascalMemberHelperFullNames[idx] + ".Read(_Input);");
          else
            println("_Input.Read" + _idlNode.pascalMemberReadWritePrefixes[idx] + "(_Value." +
                    _idlNode.pascalMemberNames[idx] + ");");

          // Each member is range-checked right after it is read. In Write, the check comes before
          // the value is written.
          writeReadRangeCheck(_idlNode.pascalMemberTypes[idx], "_Value." + _idlNode.pascalMemberNames[idx],
                              _idlNode.pascalFullName);
        }
        println("Result := _Value;");
        indent(-1);
        println("end;");
        newLine();

        println("class procedure " + _idlNode.pascalHelperName +
                ".Write(const _Output : CORBA.OutputStream; const _Value : " + _idlNode.pascalFullName + ");");
        println("begin");
        indent(1);
        for (idx = 0; idx < Count1; idx++)
        {
          writeWriteRangeCheck(_idlNode.pascalMemberTypes[idx], "_Value." + _idlNode.pascalMemberNames[idx],
                               _idlNode.pascalFullName);

          if (_idlNode.pascalMemberHelperFullNames[idx] != null)
            println(_idlNode.pascalMemberHelperFullNames[idx] + ".Write(_Output, _Value." + _idlNode.pascalMemberNames[idx] + ");");
          else
            println("_Output.Write" + _idlNode.pascalMemberReadWritePrefixes[idx] + "(_Value." + _idlNode.pascalMemberNames[idx] + ");");
        }
        indent(-1);
        println("end;");
    }

    private final void pascalHelperImplementation(PUnionNode _idlNode)
    {
      final int Count1 = _idlNode.pascalMemberNames.length;
      // Count2 sets the TypeCode sequence length. It must equal the total number of labels across
      // all members, plus one when a default exists. For example, members with 2 and 1 labels plus
      // a default give 4, and seqIdx fills indices 0 to 3.
      final int Count2 = _idlNode.pascalNumMembers;

      int idx1, idx3, Count3, seqIdx;

      usePascalUnitImplementationBuffer(_pass, _idlNode);
      writeIdlSectionComment(_idlNode, "Implementation of Pascal helper class : ",
                                       _idlNode.pascalHelperFullName,
                             "supporting Pascal interface           : ",
                                       _idlNode.pascalFullName);
      newLine();
      println("class procedure " + _idlNode.pascalHelperName +
              ".Insert(var _A : CORBA.Any; const _Value : " + _idlNode.pascalFullName + ");");
      println("var");
      indent(1);
      println("_Output : CORBA.OutputStream;");
      indent(-1);
      println("begin");
      indent(1);
      println("_Output := ORB.CreateOutputStream;");
      println(_idlNode.pascalHelperName + ".Write(_Output, _Value);");
      println("ORB.PutAny(_A, " + _idlNode.pascalHelperName + ".TypeCode, _Output);");
      indent(-1);
      println("end;");
      newLine();

      println("class function " + _idlNode.pascalHelperName +
              ".Extract(const _A : CORBA.Any) : " + _idlNode.pascalFullName + ";");
      println("var");
      indent(1);
      println("_Input : CORBA.InputStream;");
      indent(-1);
      println("begin");
      indent(1);
      println("Orb.GetAny(_A, _Input);");
      println("Result := " + _idlNode.pascalHelperName + ".Read(_Input);");
      indent(-1);
      println("end;");
      newLine();

      println("class function " + _idlNode.pascalHelperName + ".TypeCode : CORBA.TypeCode;");
      println("var");
      indent(1);
      println("Seq: UnionMemberSeq;");
      indent(-1);
      println("begin");
      indent(1);

      println("SetLength(Seq, " + Count2 + ");");

      // Insert TypeCodes into the SEQ variable
      seqIdx = 0;
      for (idx1 = 0; idx1 < Count1; idx1++)
      {
        // A member with null labels gets a count of -1, so the loop below skips it and it adds no
        // entry here.
        if (_idlNode.pascalMemberLabels[idx1] != null)
          Count3 = _idlNode.pascalMemberLabels[idx1].length;
        else
          Count3 = -1;

        // Adds one sequence entry per label, so a member with several labels appears several
        // times, each time with its own label.
        for (idx3 = 0; idx3 < Count3; idx3++)
        {
          writeTypecodeSequenceElement(_idlNode, idx1, idx3, seqIdx);
          seqIdx++;
        }
      }

      // The default entry is always placed after all labelled entries.
      if (_idlNode.pascalDefaultExists)
      {
        writeTypecodeSequenceDefaultElement(_idlNode, seqIdx);
        seqIdx++;
      }

      print("Result := ORB.CreateUnionTC(RepositoryID, '" + _idlNode.pascalName + "', ");
      // The discriminator TypeCode comes from its helper when one exists. Otherwise it comes from
      // the basic kind name.
      if (_idlNode.pascalDiscHelperName != null)
        add(_idlNode.pascalDiscHelperName + ".TypeCode");
      else
        add("ORB.CreateTC(Integer(" + _idlNode.pascalDiscTkName + "))");
      addln(", Seq);");

      indent(-1);
      println("end;");
      newLine();

      println("class function " + _idlNode.pascalHelperName + ".RepositoryId: string;");
      println("begin");
      indent(1);
      println("Result := '" + _idlNode._repId + "';");
      indent(-1);
      println("end;");
      newLine();

      println("class function " + _idlNode.pascalHelperName + ".Read(const _Input: CORBA.InputStream): " + _idlNode.pascalFullName + ";");
      println("var");
      indent(1);
      println("_Value : " + _idlNode.pascalStubFullName + ";");
      // An enum discriminator is read as a signed long into an Integer and then cast. Write
      // converts it back with Integer() and WriteLong, so the two must change together.
      if (_idlNode.pascalDiscIsEnum)
      {
        // Read needs a temporary variable for the enum discriminator.
        println("_Temp  : Integer;");
      }
      indent(-1);
      println("begin");
      indent(1);
      println("_Value := " + _idlNode.pascalStubName + ".Create;");

      if (_idlNode.pascalDiscIsEnum)
      {
        println("_Input.ReadLong(_Temp);");
        println("_Value._discriminator := " + _idlNode.pascalDiscTypeName + "(_Temp);");
      }
      else
        println("_Input.Read" + _idlNode.pascalDiscReadWritePrefix + "(_Value._discriminator);");

      // The discriminator is checked before the case dispatch, so an out-of-range value is caught
      // before any arm is chosen.
      writeReadRangeCheck(_idlNode._discriminator, "_Value._discriminator", _idlNode.pascalFullName);

      println("case _Value._discriminator of");
      indent(1);
      // Emits one case arm per label, in the same member and label order used for the TypeCode and
      // for Write.
      for (idx1 = 0; idx1 < Count1; idx1++)
      {
        if (_idlNode.pascalMemberLabels[idx1] != null)
          Count3 = _idlNode.pascalMemberLabels[idx1].length;
        else
          Count3 = -1;

        for (idx3 = 0; idx3 < Count3; idx3++)
          writeReadElement(_idlNode, idx1, idx3);
      }

      // The default arm is emitted after all labelled arms.
      if (_idlNode.pascalDefaultExists)
      {
        writeReadElement(_idlNode);
      }
      indent(-1);
      println("end;");
      println("Result := _Value;");
      indent(-1);
      println("end;");
      newLine();

      println("class procedure " + _idlNode.pascalHelperName +
              ".Write(const _Output : CORBA.OutputStream; const _Value : " + _idlNode.pascalFullName + ");");
      // The var section is emitted only for an enum discriminator, because only that path uses
      // temp.
      if (_idlNode.pascalDiscIsEnum)
      {
        println("var");
        indent(1);
        println("temp  : Integer;");
        indent(-1);
      }
      println("begin");
      indent(1);

      // The discriminator is range-checked before anything is written to the stream.
      writeWriteRangeCheck(_idlNode._discriminator, "_Value._discriminator", _idlNode.pascalFullName);

      if (_idlNode.pascalDiscIsEnum)
      {
        println("temp := Integer(_Value._discriminator);");
        println("_Output.WriteLong(temp);");
      }
      else
        println("_Output.Write" + _idlNode.pascalDiscReadWritePrefix + "(_Value._discriminator);");

      println("case _Value._discriminator of");
      indent(1);
      for (idx1 = 0; idx1 < Count1; idx1++)
      {
        if (_idlNode.pascalMemberLabels[idx1] != null)
          Count3 = _idlNode.pascalMemberLabels[idx1].length;
        else
          Count3 = -1;

        for (idx3 = 0; idx3 < Count3; idx3++)
          writeWriteElement(_idlNode, idx1, idx3);
      }
      if (_idlNode.pascalDefaultExists)
      {
        writeWriteElement(_idlNode);
      }
      // The first step back closes the case arms and the second closes the method body.
      indent(-1);
      println("end;");
      indent(-1);
      println("end;");
    }

    /**
     * Writes only the section comment into the initialisation buffer chosen for this pass.
     */
    private final void pascalHelperInitialization(PInterfaceNode _idlNode)
    {
      usePascalUnitInitialisationManagerBuffer(_pass, _idlNode);
      writeIdlSectionComment(_idlNode, "Initialization of the Pascal helper class : ",
                                       _idlNode.pascalStubFullName);
    }

	/**
	 * Writes the helper class declaration shared by alias, enum, struct and union helpers. The
	 * forward definition under helperName is emitted before the description buffer is selected.
	 */
	private final void pascalHelperSignature(
		ContainedNode cnode,
		String comment,
		String helperName,
		String targetName) {
		pascalHelperFwdDef(cnode, helperName);
		usePascalUnitInterfaceDescriptionBuffer(_pass, cnode);
		indent(1);
		writeIdlSectionComment(cnode, comment);
		newLine();
		println(helperName + " = class");
		indent(1);
		println(
			"class procedure Insert (var   _A: CORBA.Any; const _Value : " + targetName + ");");
		println("class function  Extract(const _A: CORBA.Any): " + targetName + ";");
		println("class function  TypeCode    : CORBA.TypeCode;");
		println("class function  RepositoryId: string;");
		println(
			"class function  Read (const _Input  : CORBA.InputStream) : "
				+ targetName
				+ ";");
		println(
			"class procedure Write(const _Output : CORBA.OutputStream; const _Value : "
				+ targetName
				+ ");");
		indent(-1);
		println("end;");
		indent(-1);
	}

	private final void pascalHelperSignature(PAliasNode node) {
		String comment =
			"Signature of Pascal helper class \""
				+ node.pascalHelperFullName
				+ "\"supporting Pascal interface \""
				+ node.pascalFullName
				+ "\".";
		pascalHelperSignature(
			node,
			comment,
			node.pascalHelperName,
			node.pascalFullName);
	}

	private final void pascalHelperSignature(PEnumNode node) {
		String comment =
			"Signature of Pascal helper class \""
				+ node.pascalHelperFullName
				+ "\"supporting Pascal interface \""
				+ node.pascalFullName
				+ "\".";
		pascalHelperSignature(
			node,
			comment,
			node.pascalHelperName,
			node.pascalFullName);
	}

	/**
	 * Unlike the shared helper signature, interface helpers add Narrow and two Bind overloads, and
	 * Extract takes its Any as var rather than const.
	 */
	private final void pascalHelperSignature(PInterfaceNode node) {
		pascalHelperFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal helper class : ",
			node.pascalHelperFullName,
			"supporting Pascal interface      : ",
			node.pascalFullName);
		newLine();
		println(node.pascalHelperName + " = class");
		indent(1);
		println(
			"class procedure Insert (var _A: CORBA.Any; const _Value : "
				+ node.pascalFullName
				+ ");");
		println(
			"class function  Extract(var _A: CORBA.Any) : "
				+ node.pascalFullName
				+ ";");
		println("class function  TypeCode     : CORBA.TypeCode;");
		println("class function  RepositoryId : string;");
		println(
			"class function  Read (const _Input  : CORBA.InputStream) : "
				+ node.pascalFullName
				+ ";");
		println(
			"class procedure Write(const _Output : CORBA.OutputStream; const _Value : "
				+ node.pascalFullName
				+ ");");
		println(
			"class function  Narrow(const _Obj   : CORBA.CORBAObject; _IsA : Boolean = False) : "
				+ node.pascalFullName
				+ ";");
		println(
			"class function  Bind(const _InstanceName : string = ''; _HostName : string = '') : "
				+ node.pascalFullName
				+ "; overload;");
		println(
			"class function  Bind(_Options : BindOptions; const _InstanceName : string = ''; _HostName: string = '') : "
				+ node.pascalFullName
				+ "; overload;");
		indent(-1);
		println("end;");
		indent(-1);
	}

	private final void pascalHelperSignature(PStructNode node) {
		String comment =
			"Signature of Pascal helper class \""
				+ node.pascalHelperFullName
				+ "\"supporting Pascal interface \""
				+ node.pascalFullName
				+ "\".";
		pascalHelperSignature(
			node,
			comment,
			node.pascalHelperName,
			node.pascalFullName);
	}

	private final void pascalHelperSignature(PUnionNode node) {
		String comment =
			"Signature of Pascal helper class \""
				+ node.pascalHelperFullName
				+ "\"supporting Pascal interface \""
				+ node.pascalFullName
				+ "\".";
		pascalHelperSignature(
			node,
			comment,
			node.pascalHelperName,
			node.pascalFullName);
	}

	private final void pascalIfaceFwdDef(PInterfaceNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalName + " = interface;");
		indent(-1);
	}

	private final void pascalIfaceFwdDef(PStructNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalName + " = interface;");
		indent(-1);
	}

	private final void pascalIfaceFwdDef(PUnionNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalName + " = interface;");
		indent(-1);
	}

	/**
	 * Writes the type declaration for an IDL alias into the typedef buffer.
	 */
	private final void pascalIfaceSignature(PAliasNode node) {
		usePascalUnitTypedefBuffer(_pass, node);
		indent(1);
		// Sequence and array aliases become Pascal array types; any other
		// alias maps directly onto its Pascal type.
		switch (node._type.kind()) {
			case Node.SEQUENCE:
				{
					newLine();
					writeIdlSectionComment(
						node,
						"Pascal array              : ",
						node.pascalFullName,
						"derived from IDL sequence : ",
						node._name);
					if (node.isAnonymous) {
						writeIdlSectionComment(
							node,
							"(This is a generated alias for an anonymous sequence.)");
					}
					PSequenceNode pType = (PSequenceNode) node.pascalType;
					print(node.pascalName + " = array");
					horizPos();
					// Each dimension after the first opens a nested " of array " level, so the
					// result is an array of arrays, not a single multi-dimensional array.
					for (int i = 0, len = node.pascalDimensions.length; i < len; i++) {
						if (i > 0) {
							add(" of array ");
						}
						// A zero dimension gets no bounds and so yields an open, dynamic array
						// level. For dimensions {5, 0} the outer level is [0..4] and the inner
						// level has no bounds.
						if (node.pascalDimensions[i] != 0) {
							add("[0.." + (node.pascalDimensions[i] -1) + "]");
						}
					}
					add(" of " + node.pascalType.getTypeFullName());
					addln(";");
				}
				break;
			case Node.ARRAY:
				newLine();
				writeIdlSectionComment(
					node,
					"Pascal array           : ",
					node.pascalFullName,
					"derived from IDL array : ",
					node._name);
				if (node.isAnonymous) {
					writeIdlSectionComment(
						node,
						"(This is a generated alias for an anonymous array.)");
				}
				PArrayNode pType = (PArrayNode) node.pascalType;
				print(node.pascalName + " = array");
				horizPos();
				for (int i = 0, len = node.pascalDimensions.length; i < len; i++) {
					if (i > 0) {
						add(" of array ");
					}
					// Each array dimension n always becomes the bounds 0..n-1, so dimensions {2,
					// 3} give "array[0..1] of array [0..2] of T".
					add("[0.." + (node.pascalDimensions[i] - 1) + "]");
				}
				add(" of " + node.pascalType.getTypeFullName());
				addln(";");
				break;
			default :
				newLine();
				writeIdlSectionComment(
					node,
					"Pascal alias           : ",
					node.pascalFullName,
					"derived from IDL alias : ",
					node._name);
				println(
					node.pascalName + " = " + node.pascalType.getTypeFullName() + ";");
		}
		indent(-1);
	}

	/**
	 * A constant is emitted as a typed Pascal constant, "Name : Type = Value;".
	 */
	private final void pascalIfaceSignature(PConstantNode node) {
		usePascalUnitConstantsBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Pascal constant           : ",
			node.pascalFullName,
			"derived from IDL constant : ",
			node._name);
		newLine();
		println(
			node.pascalName
				+ " : "
				+ node.pascalTypeName
				+ " = "
				+ node.pascalValue
				+ ";");
		indent(-1);
	}

	private final void pascalIfaceSignature(PEnumNode node) {
		usePascalUnitEnumsBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Pascal enumeration           : ",
			node.pascalFullName,
			"derived from IDL enumeration : ",
			node._name);
		newLine();
		print(node.pascalName + " = (");
		// Members are joined with ", ": {A, B, C} gives "X = (A, B, C);". With no members the
		// output is "X = ();".
		for (int i = 0, len = node.pascalMemberNames.length; i < len; i++) {
			if (i > 0) {
				add(" ");
			}
			add(node.pascalMemberNames[i]);
			if (i < (len - 1)) {
				add(",");
			}
		}
		println(");");
		indent(-1);
	}

	private final void pascalIfaceSignature(PInterfaceNode node) {
		// The forward declaration goes into the forward-definition buffer first, so the interface
		// name can be used by types declared before its full declaration.
		pascalIfaceFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal interface : ",
			node.pascalFullName,
			"derived from IDL interface    : ",
			node._name);
		newLine();
		print(node.pascalName + " = interface");
		writeIfaceInheritance(node);
		indent(1);
		writeGuid(node);
		// The reset must come before the write calls. Resetting afterwards would discard the
		// methods before assembleSignature combines them.
		node.componentBuffers.reset(_pass);
		writeMethods(node, 11);
		writeSecondaryMethods(node, 11);
		// Re-selects the description buffer, so assembleSignature writes there whichever buffer
		// the write calls above left selected.
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		indent(-1);
		println("end;");
		indent(-1);
	}

	/**
	 * Structs are declared as Pascal interfaces with a GUID. Unlike IDL interfaces they get no
	 * inheritance clause and no secondary methods.
	 */
	private final void pascalIfaceSignature(PStructNode node) {
		pascalIfaceFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal interface : ",
			node.pascalFullName,
			"derived from IDL structure    : ",
			node._name);
		newLine();
		println(node.pascalName + " = interface");
		indent(1);
		writeGuid(node);
		node.componentBuffers.reset(_pass);
		writeMethods(node, 11);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		indent(-1);
		println("end;");
		indent(-1);
	}

	private final void pascalIfaceSignature(PUnionNode node) {
		pascalIfaceFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal interface : ",
			node.pascalFullName,
			"derived from IDL union        : ",
			node._name);
		newLine();
		println(node.pascalName + " = interface");
		indent(1);
		writeGuid(node);
		node.componentBuffers.reset(_pass);
		writeMethods(node, 11);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		indent(-1);
		println("end;");
		indent(-1);
	}

	/**
	 * The generated constructor calls inherited before the user-code placeholder. Generated method
	 * bodies follow it.
	 */
	private void pascalImplImplementation(PInterfaceNode node) {
		usePascalUnitImplementationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Implementation of Pascal class : ",
			node.pascalImplFullName,
			"supporting Pascal interface    : ",
			node.pascalFullName);
		newLine();
		println("constructor " + node.pascalImplName + ".Create;");
		println("begin");
		indent(1);
		println("inherited;");
		println("{ *************************** }");
		println("{ *** User code goes here *** }");
		println("{ *************************** }");
		indent(-1);
		println("end;");
		node.componentBuffers.reset(_pass);
		writeMethods(node, 82);
		writeSecondaryMethods(node, 82);
		writeInheritedMethods(node, 82);
		// Re-selects the implementation buffer before assembling, for the same reason as in the
		// signature methods.
		usePascalUnitImplementationBuffer(_pass, node);
		assembleImplementation(node);
	}

	/**
	 * The protected section with the user-variable placeholder is written before the generated
	 * constructors, proxy attributes and methods.
	 */
	private void pascalImplSignature(PInterfaceNode node) {
		pascalImplSignatureFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		newLine();
		print(node.pascalImplName + " = class");
		writeImplInheritance(node);
		println("protected");
		indent(1);
		println("{******************************}");
		println("{*** User variables go here ***}");
		println("{******************************}");
		indent(-1);
		node.componentBuffers.reset(_pass);
		writeConstructors(node, 0);
		writeImplProxyAttributes(node, 83);
		writeMethods(node, 81);
		writeSecondaryMethods(node, 81);
		writeInheritedMethods(node, 81);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		println("end;");
		indent(-1);
	}

	private final void pascalImplSignatureFwdDef(PInterfaceNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalImplName + " = class;");
		indent(-1);
	}

	private final void pascalSkeletonFwdDef(PInterfaceNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalSkeletonName + " = class;");
		indent(-1);
	}

	private void pascalSkeletonImplementation(PInterfaceNode node) {
		usePascalUnitImplementationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Implementation of Pascal skeleton class : ",
			node.pascalSkeletonFullName,
			"supporting Pascal interface             : ",
			node.pascalFullName);
		newLine();
		println(
			"constructor "
				+ node.pascalSkeletonName
				+ ".Create(const InstanceName : string; const Impl : "
				+ node.pascalFullName
				+ ");");
		println("begin");
		indent(1);
		// With zero or one base, the parameterless inherited constructor runs before
		// CreateSkeleton. With two or more bases it is omitted and only CreateSkeleton is called.
		if (node.pascalBases.length == 0) {
			println("inherited;");
		} else if (node.pascalBases.length == 1) {
			println("inherited;");
		}
		println(
			"inherited CreateSkeleton(InstanceName, '"
				+ node.pascalName
				+ "', '"
				+ node._repId
				+ "');");
		// The implementation reference is stored only after the inherited constructors have run.
		println("FImplementation := Impl;");
		indent(-1);
		println("end;");
		newLine();
		println("destructor "+node.pascalSkeletonName+".Destroy;");
		println("begin");
		indent(1);
		// The implementation reference is cleared before the inherited destructor runs, so it is
		// released first.
		println("FImplementation := nil;");
		println("inherited;");
		indent(-1);
		println("end;");
		newLine();
		println("function "+node.pascalSkeletonName+".GetImplementation : "+node.pascalFullName+";");
		println("begin");
		indent(1);
		// The Pascal "as" cast makes the generated getter raise a run-time error if the stored
		// object does not support the interface.
		println("result := FImplementation as "+node.pascalFullName+";");
		indent(-1);
		println("end;");
		node.componentBuffers.reset(_pass);
		writeMethods(node, 71);
		writeInheritedMethods(node, 71);
		writeSecondaryMethods(node, 71);
		// All three method groups are written for 71 before any group is written for 72.
		writeMethods(node, 72);
		writeInheritedMethods(node, 72);
		writeSecondaryMethods(node, 72);
		usePascalUnitImplementationBuffer(_pass, node);
		assembleImplementation(node);
	}

	private final void pascalSkeletonInitialisation(PInterfaceNode node) {
		usePascalUnitInitialisationManagerBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Initialization of Pascal skeleton class : ",
			node.pascalSkeletonFullName,
			"supporting Pascal interface             : ",
			node.pascalFullName);
		// Registers the skeleton class with SkeletonManager in the unit initialisation section.
		println(
			"SkeletonManager.RegisterSkeleton(_ISkeleton, "
				+ node.pascalSkeletonName
				+ ");");
	}

	private void pascalSkeletonSignature(PInterfaceNode node) {
		pascalSkeletonFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal skeleton class : ",
			node.pascalSkeletonFullName,
			"supporting IDL interface           : ",
			node._name);
		newLine();
		print(node.pascalSkeletonName + " = class");
		writeSkelInheritance(node);
		node.componentBuffers.reset(_pass);
		usePascalInterfacePropertiesBuffer(_pass, node);
		// The field sits two indent levels deeper than the class header. The indent is restored
		// before the constructors are written.
		indent(2);
		println("FImplementation : " + node.pascalName + ";");
		indent(-2);
		writeConstructors(node, 0);
		writeMethods(node, 55);
		writeInheritedMethods(node, 55);
		writeSecondaryMethods(node, 55);
		writeHookMethods(node, 56);
		writeInheritedHookMethods(node, 56);
		writeSecondaryHookMethods(node, 56);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		println("end;");
		indent(-1);
	}

	/**
	 * Unregisters the exception proxy class in the unit finalization section.
	 */
	private final void pascalStubFinalization(PExceptionNode node) {
		usePascalUnitFinalisationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Finalization of the Pascal exception : ",
			node.pascalFullName);
		println("UnRegisterUserException("+node.pascalProxyFullName+");");
	}

	private final void pascalStubFwdDef(PExceptionNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalStubName + " = class;");
		indent(-1);
	}

	private final void pascalStubFwdDef(PInterfaceNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalStubName + " = class;");
		indent(-1);
	}

	private final void pascalStubFwdDef(PStructNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalStubName + " = class;");
		indent(-1);
	}

	private final void pascalStubFwdDef(PUnionNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalStubName + " = class;");
		indent(-1);
	}

	/**
	 * Exception stubs also get constructors and copy methods. The factory method is written only
	 * after assembleImplementation has combined the component buffers.
	 */
	private final void pascalStubImplementation(PExceptionNode node) {
		writeExceptionProxyVar(node);
		usePascalUnitImplementationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Implementation of Pascal stub class : ",
			node.pascalStubFullName,
			"supporting Pascal interface         : ",
			node.pascalFullName);
		node.componentBuffers.reset(_pass);
		writeMethods(node, 36);
		writeConstructors(node, 36);
		writeCopyMethods(node, 36);
		assembleImplementation(node);
		writeFactoryMethod(node);
	}

	/**
	 * Stub methods are written in the order own, secondary, then inherited.
	 */
	private final void pascalStubImplementation(PInterfaceNode node) {
		usePascalUnitImplementationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Implementation of Pascal stub class : ",
			node.pascalStubFullName,
			"supporting Pascal interface         : ",
			node.pascalFullName);
		node.componentBuffers.reset(_pass);
		writeMethods(node, 33);
		writeSecondaryMethods(node, 33);
		writeInheritedMethods(node, 33);
		usePascalUnitImplementationBuffer(_pass, node);
		assembleImplementation(node);
	}

	private final void pascalStubImplementation(PStructNode pType) 
	{
		usePascalUnitImplementationBuffer(_pass, pType);
		writeIdlSectionComment(pType, "Implementation of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface         : ", pType.pascalFullName);

		newLine();
		println( "constructor " + pType.pascalStubName + ".Create;" );
		println( "begin" );
		indent(1);
		println( "inherited Create;" );
		indent(-1);
		println( "end;" );

		newLine();

		//  constructor taking one value per member
		print( "constructor " + pType.pascalStubName + ".Create(" );
		int pos = horizPos();
		int len = pType.pascalMemberNames.length;
		for ( int i = 0; i < len; i++)
		{
			add( "const " + pType.pascalMemberNames[i] + ": " + pType.pascalMemberTypeNames[i] );

			// ";" separates the parameters and is not written after the last one. Each following
			// parameter is aligned to the column after the opening parenthesis.
			if (i < len - 1)
			{
				addln(";");
				indentTo(pos);
			}
		}
		println( ");" );

		println( "begin" );
		indent(1);

		len = pType.pascalMemberNames.length;

		for (int i = 0; i < len; i++)
		{
			// "Self." is needed because each constructor parameter has the same name as its member
			// and shadows it.
			println( "Self." + pType.pascalMemberNames[i] + " := " + pType.pascalMemberNames[i] + ";" );
		}


		indent(-1);
		println( "end;" );

		//
		//   for each member generate get and set methods
		//
		len = pType.pascalMemberNames.length;
		for ( int i = 0; i < len; i++)
		{
			newLine();
			println( "function  " + pType.pascalStubName + "." + pType.pascalMembers[i].pascalGetMethod.pascalName + ": " + pType.pascalMemberTypeNames[i] + ";");
			println( "begin" );
			indent(1);
			println( "Result := " + pType.pascalMemberNames[i] + ";" );
 		    // The read check runs after Result is loaded, so it tests the value actually returned.
 		    writeReadRangeCheck( pType.pascalMemberTypes[i], "Result", pType.pascalFullName );
			indent(-1);
			println( "end;" );
			newLine();
			println( "procedure " + pType.pascalStubName + "." + pType.pascalMembers[i].pascalSetMethod.pascalName + "(const _Value : " + pType.pascalMemberTypeNames[i] + ");");
			println( "begin" );
			indent(1);
			// The write check comes before the assignment, so the check runs before the member is
			// changed.
			writeWriteRangeCheck(pType.pascalMemberTypes[i], "_Value", pType.pascalFullName);
			println( pType.pascalMemberNames[i] + " := _Value;" );
			indent(-1);
			println( "end;" );
		}

	}
	
	//union
	private final void pascalStubImplementation(PUnionNode pType) 
	{
		usePascalUnitImplementationBuffer(_pass, pType);
		writeIdlSectionComment(pType, "Implementation of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface         : ", pType.pascalFullName);

		newLine();
		println( "constructor " + pType.pascalStubName + ".Create;" );
		println( "begin" );
		indent(1);
		// The discriminator starts at pascalDiscInitValue, cast to the discriminator type.
		println( "Self._discriminator := " + pType.pascalDiscTypeName + "(" + pType.pascalDiscInitValue + ");" );
		indent(-1);
		println( "end;" );

		//create discriminator header

		newLine();
		println( "function  " + pType.pascalStubName + "._get_discriminator: " + pType.pascalDiscTypeName + ";");
		println( "begin" );
		indent(1);
		println( "Result := _discriminator;" );
   		writeReadRangeCheck( pType._discriminator, "Result", pType.pascalFullName );

		indent(-1);
		println( "end;" );

	//   for each member generate get and set methods
		int len = pType.pascalMemberNames.length;

		for ( int i = 0; i < len; i++)
		{
			//the getter raises BAD_OPERATION unless the discriminator selects this member
			int lLen;

			newLine();
			println( "function  " + pType.pascalStubName + "." + pType.pascalMembers[i].pascalGetMethod.pascalName + ": " + pType.pascalMemberTypeNames[i] + ";");
			println( "begin" );
			indent(1);
			print("if ( ");
			int pos = horizPos();

			// A null label array gives -1, so the label loop never runs and the default test below
			// is written without a leading "and".
			if(pType.pascalMemberLabels[i] != null)
				lLen = pType.pascalMemberLabels[i].length;
			else
				lLen = -1;

			for (int j=0; j< lLen; j++)
			{
				// The getter raises unless the discriminator equals one of this member's labels,
				// so the labels are joined as "<>" tests with "and". For example, labels 1 and 2
				// give "( _discriminator <> 1 )  and ( _discriminator <> 2 )".
				add("( _discriminator <> " + pType.pascalMemberLabels[i][j] + " ) ");

				if (j < lLen - 1)
				{
					addln(" and");
				    indentTo(pos);
				}
			}

			if (pType.pascalDefaultExists && pType._defaultIndex == i)
			{
				// "and" is needed only when at least one label test came before the default test.
				if(lLen > 0)
				{
					addln(" and");
				    indentTo(pos);
				}
				add("( _discriminator <> " + pType.pascalDefaultDescValue + " ) ");
			}

			newLine();
			// The closing parenthesis goes on its own line, one column left of where the first
			// test starts.
			indentTo(pos - 1);
			addln(")");

			indent(1);
				println( "then raise BAD_OPERATION.Create(0, COMPLETED_YES);" );
			indent(-1);

			println( "Result := " + pType.pascalMemberNames[i] + ";" );
		    writeReadRangeCheck( pType.pascalMemberTypes[i], "Result", pType.pascalFullName );
			// This closes the indent opened after "begin". The indent around the "then raise" line
			// is already balanced.
			indent(-1);
			println( "end;" );
			newLine();
			println( "procedure " + pType.pascalStubName + "." + pType.pascalMembers[i].pascalSetMethod.pascalName + "(const _Value : " + pType.pascalMemberTypeNames[i] + ");");
			println( "begin" );
			indent(1);

			print("_discriminator := ");
			// Setting a member also switches the union to it. The first label is used, or the
			// default discriminator value when the member has no labels.
			if (pType.pascalMemberLabels[i] != null && pType.pascalMemberLabels[i].length > 0)
			{
				add(pType.pascalMemberLabels[i][0]);
			}
			else
				add(pType.pascalDefaultDescValue);

			addln(";");

			writeWriteRangeCheck(pType.pascalMemberTypes[i], "_Value", pType.pascalFullName);
			println( pType.pascalMemberNames[i] + " := _Value;" );
			indent(-1);
			println( "end;" );
		}
	}

	private final void pascalStubInitialization(PExceptionNode pType)
	{
	   usePascalUnitInitialisationExceptionBuffer(_pass, pType);
	   writeIdlSectionComment(pType, "Initalization of Pascal stub class : ", pType.pascalFullName,
								 "supporting Pascal exception        : ", pType.pascalFullName,
								 "IDL exception                      : ", pType._name);

	   // The proxy variable is assigned the result of registering the exception's name, repository
	   // id and factory.
	   println( pType.pascalProxyFullName + " := RegisterUserException('" + pType._name +
					   "', '" + pType._repId + "', @" + pType.pascalFactoryFullName + ");" );
	}

	private final void pascalStubInitialization(PInterfaceNode pType) 
	{
		usePascalUnitInitialisationManagerBuffer(_pass, pType);
		writeIdlSectionComment(pType, "Initialization of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface         : ", pType.pascalFullName);

		// Registers the stub class against its Pascal interface with the stub manager.
		println( "CORBA.StubManager.RegisterStub(" + pType.pascalFullName + ", " + pType.pascalStubFullName + ");" ); 
	}

	private final void pascalStubSignature(PExceptionNode pType)
	{
        pascalStubFwdDef(pType);
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		indent(1);
		writeIdlSectionComment(pType, "Signature of Pascal stub class : ", pType.pascalStubFullName, "supporting IDL exception       : ", pType._name);

		newLine();
		println( pType.pascalStubName + " = class(UserException)" );

		// This node's component buffers for the current pass are reset before the write calls
		// below fill them.
		pType.componentBuffers.reset(_pass);
		writeMethods (pType, 35);
		writeConstructors (pType, 35);

		/* now do the copy methods */
		writeCopyMethods ( pType, 35);


				assembleSignature(pType);
		println( "end;");
		indent(-1);
	}

	private final void pascalStubSignature(PInterfaceNode pType)
	{
        pascalStubFwdDef(pType);
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		indent(1);
		writeIdlSectionComment(pType, "Signature of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface    : ", pType.pascalFullName);

		newLine();
		print( pType.pascalStubName + " = class" );

		writeStubInheritance(pType);

		pType.componentBuffers.reset(_pass);

		writeMethods (pType, 31);
		writeSecondaryMethods (pType, 31);
		writeInheritedMethods (pType, 31);

		/* switch back to the description buffer before assembling the signature */
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		assembleSignature(pType);
		println( "end;" );
		indent(-1);
	}
	
	private final void pascalStubSignature(PStructNode pType)
	{
        pascalStubFwdDef(pType);
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		indent(1);
		writeIdlSectionComment(pType, "Signature of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface    : ", pType.pascalFullName);

		newLine();
		println( pType.pascalStubName + " = class (TInterfacedObject, " + pType.pascalFullName + ")" );

		pType.componentBuffers.reset(_pass);

		writeMethods (pType, 34);
		writeConstructors(pType, 34);

		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		assembleSignature(pType);
		println( "end;" );
		indent(-1);
	}
	
	private final void pascalStubSignature(PUnionNode pType)
	{
        pascalStubFwdDef(pType);
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		indent(1);
		writeIdlSectionComment(pType, "Signature of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface    : ", pType.pascalFullName);

		newLine();
		println( pType.pascalStubName + " = class (TInterfacedObject, " + pType.pascalFullName + ")" );

		pType.componentBuffers.reset(_pass);
		writeMethods (pType, 34);
		writeConstructors(pType, 34);

		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		assembleSignature(pType);
		println( "end;" );
		indent(-1);
	}

	/**
	 * Wraps a call to GenericBackend#print(int, String)
	 * that passes {@link #_pass} as the PASS parameter.
	 **/
	protected final void print(String str)
	{
		super.print(_pass, str);
	}

	/**
	 * A private mechanism for writing delimited section content
	 * to the backend output file.
	 */
	private void printSectionToFile(String title, String desc, String nodeType, String nodeName)
	{
		// Nothing is written when both desc and nodeName are empty. Neither may be null here,
		// because length() is called on both.
		if (desc.length() != 0 || nodeName.length() != 0)
		{
			if (title != null && title.length() > 0)
			{
				// A section title is preceded by two line separators, while a subsection title is
				// preceded by one.
				printDirect(GenericBackend.LINE_SEP);
				printDirect(GenericBackend.LINE_SEP);
				printDirect(title);
				printDirect(GenericBackend.LINE_SEP);
			}

			printToFile(desc, nodeType, nodeName);
		}
	}

	/**
	 * A private mechanism for writing delimited subsection content
	 * to the backend output file.
	 */
	private void printSubsectionToFile(String title, String desc, String nodeType, String nodeName)
	{
		if (desc.length() != 0 || nodeName.length() != 0)
		{
			if (title != null && title.length() > 0)
			{
				printDirect(GenericBackend.LINE_SEP);
				printDirect(title);
				printDirect(GenericBackend.LINE_SEP);
			}

			printToFile(desc, nodeType, nodeName);
		}
	}

	/**
	 * A private mechanism for writing content to the backend output file.
	 */
	private void printToFile(String desc, String nodeType, String nodeName)
	{
		// Without a description, only the node name is written as a heading. With one, the node
		// type heading comes first and then the description.
		if (desc == null || desc.length() == 0)
		{
			if (nodeName != null && nodeName.length() > 0)
			{
				printDirect("  { " + nodeName + " }");
				printDirect(GenericBackend.LINE_SEP);
			}
		}
		else
		{
			if (nodeType != null && nodeType.length() > 0)
			{
				printDirect("  { " + nodeType + " }");
				printDirect(GenericBackend.LINE_SEP);
			}
			printDirect(desc);
            // A separator is added only when desc does not already end with one, so no empty line
            // is doubled.
            if (!desc.endsWith(GenericBackend.LINE_SEP))
				printDirect(GenericBackend.LINE_SEP);
		}
	}

	/**
	 * Wraps a call to GenericBackend#printUnindented(int, String)
	 * that passes {@link #_pass} as the PASS parameter.
	 **/
	private final void printUnindented(String str)
	{
           super.printUnindented(_pass, str);
	}

	/**
	 * Wraps a call to GenericBackend#println(int, String)
	 * that passes {@link #_pass} as the PASS parameter.
	 **/
	protected final void println(String str)
	{
   	   super.println(_pass, str);
	}

	/**
	 * The unit header must be the first line of the preamble. setUnit is therefore called right
	 * after the preamble buffer is chosen.
	 */
	private final void setUnit(int unitType, String name)
	{
		println(unitType, "unit " + name + ";");
    }

	private final void startPascalCFile(PModuleNode pType)
	{
		// The file is selected before its preamble buffer. Unit type 1 is the stub (C) unit, 0 the
		// interface (I) unit, 2 the skeleton (S) unit and 3 the implementation (P) unit.
		useFile(pType.pascalCUnitName);
		usePascalUnitPreambleBuffer(1, pType);
		setUnit(1, pType.pascalCUnitName);
		writeUserComments(1, pType);
		writeIdlSectionComment(pType, "This unit contains the stub code for IDL module : ", pType._name);
	}

	/**
	 * Unlike the module variant, no section comment naming an IDL module is written.
	 */
	private final void startPascalCFile(PRepositoryNode pType)
	{
		useFile(pType.pascalCUnitName);
		usePascalUnitPreambleBuffer(1, pType);
		setUnit(1, pType.pascalCUnitName);
		writeUserComments(1, pType);
	}


	private final void startPascalIFile(PModuleNode pType)
	{
	   	useFile(pType.pascalIUnitName);
		usePascalUnitPreambleBuffer(0, pType);
		setUnit(0, pType.pascalIUnitName);
		writeUserComments(0, pType);
		writeIdlSectionComment(pType, "This unit contains the pascal interface code for IDL module : ", pType._name);

	}

	private final void startPascalIFile(PRepositoryNode pType)
	{
		useFile(pType.pascalIUnitName);
		usePascalUnitPreambleBuffer(0, pType);
		setUnit(0, pType.pascalIUnitName);
		writeUserComments(0, pType);
	}

	private final void startPascalPFile(PModuleNode pType)
	{
		useFile(pType.pascalPUnitName);
		usePascalUnitPreambleBuffer(3, pType);
		setUnit(3, pType.pascalPUnitName);
		writeUserComments(3, pType);
		writeIdlSectionComment(pType, "This unit contains the implementation code for IDL module : ", pType._name );
	}

	private final void startPascalPFile(PRepositoryNode pType)
	{
		useFile(pType.pascalPUnitName);
		usePascalUnitPreambleBuffer(3, pType);
		setUnit(3, pType.pascalPUnitName);
		writeUserComments(3, pType);
	}

	private final void startPascalSFile(PModuleNode pType)
	{
		useFile(pType.pascalSUnitName);
		usePascalUnitPreambleBuffer(2, pType);
		setUnit(2, pType.pascalSUnitName);
		writeUserComments(2, pType);
		writeIdlSectionComment(pType, "This unit contains the skeleton code for IDL module : ", pType._name);
	}

	private final void startPascalSFile(PRepositoryNode pType)
	{
		useFile(pType.pascalSUnitName);
		usePascalUnitPreambleBuffer(2, pType);
		setUnit(2, pType.pascalSUnitName);
		writeUserComments(2, pType);
	}

	/**
	 * Wraps a call to GenericBackend#useFile(String).
	 **/
	protected final void useFile(String filename)
	{
	   super.useFile(filename);
	}

	private final void writeComments(int type, String first, String firstComment, String second, String secondComment, String third, String thirdComment)
	{
	    // Hint comments are written only when codeHints is set. Each label and comment pair is
	    // skipped when both parts are empty.
	    if (_options.codeHints)
		{
		    if (first.length() > 0 || firstComment.length() > 0)
				println(padCommentToLength(first, firstComment));
		    if (second.length() > 0 || secondComment.length() > 0)
				println(padCommentToLength(second, secondComment));
		    if (third.length() > 0 || thirdComment.length() > 0)
				println(padCommentToLength(third, thirdComment));
		}
	}

	// 35 writes the constructor declarations, 36 their implementations
	private void writeConstructors(PExceptionNode pType, int method)
	{
		switch (method)
		{
			// Code 35 writes the constructor declarations and 36 their bodies. Any other code
			// writes nothing.
			case 35:
            usePascalExceptionMethodsBuffer(_pass, pType);
		    indent(2);
			println( "constructor Create; overload;" );
			// The member-wise constructor is written only when the exception has members.
			// Otherwise only the parameterless Create exists.
			if ( pType.pascalMemberNames.length > 0 )
			{
				print( "constructor Create" );
				if (  pType.pascalMemberNames != null && pType.pascalMemberNames.length > 0 )
				{
					add("(");
					int pos = horizPos();
					int len = pType.pascalMemberNames.length;
					for( int i = 0; i < len ; i ++ )
					{
						add("const " + pType.pascalMemberNames[i] + " : " + pType.pascalMemberTypeNames[i]);
						if (i < len - 1)
						{
							add(";");
							newLine();
						    indentTo(pos);
						}
					}
				add(")");
				}
			addln("; overload;");
			}
			indent(-2);
			break;

			case 36:
            usePascalExceptionMethodsBuffer(_pass, pType);
			newLine();
		    println( "constructor " + pType.pascalName + ".Create;");
		    println( "begin" );
		    indent(1);
		    println( "inherited Create;" );
		    indent(-1);
		    println( "end;" );
			//  constructor taking one value per member
			if ( pType.pascalMemberNames.length > 0 )
			{
  			 	newLine();
				print( "constructor " + pType.pascalName + ".Create" );
				if (  pType.pascalMemberNames != null && pType.pascalMemberNames.length > 0 )
				{
					add("(");
					int pos = horizPos();
					int len = pType.pascalMemberNames.length;
					for( int i = 0; i < len ; i ++ )
					{
						add("const " + pType.pascalMemberNames[i] + " : " + pType.pascalMemberTypeNames[i]);
						if (i < len - 1)
						{
							add(";");
							newLine();
						    indentTo(pos);
						}
					}
					add(")");
				}
				addln(";");
		        println( "begin" );
		        indent(1);
		        println( "inherited Create;" );

				if (  pType.pascalMemberNames != null && pType.pascalMemberNames.length > 0 )
				{
					int len = pType.pascalMemberNames.length;
					for( int i = 0; i < len ; i ++ )
					{
						// The left side uses the field names and the right side the parameter
						// names, so no "Self." qualifier is written.
						println( pType.pascalFieldNames[i] + " := " + pType.pascalMemberNames[i] + ";" );
					}
				}

			    indent(-1);
			    println( "end;" );
			}
			break;

			default:
			break;
	 	}
	}

	private void writeConstructors(PInterfaceNode pType, int method)
	{
		// The branch depends on _pass and never reads method. Pass 2 declares a constructor that
		// takes an instance name and an implementation object, plus a destructor and
		// GetImplementation. Pass 3 declares only a plain Create.
		switch (_pass)
		{
			   case 2:
			   		usePascalInterfaceMethodsBuffer(_pass, pType);
					indent(2);
	                println("constructor Create(const InstanceName: string; const Impl: " + pType.pascalName + ");");
	                println("destructor Destroy; override;");

	                println("function GetImplementation : " + pType.pascalName + ";");
			   		indent(-2);
					break;
			   case 3:
			   		usePascalInterfaceMethodsBuffer(_pass, pType);
					indent(2);
					println("constructor Create;");
			   		indent(-2);
					break;
			   default:
					break;
		}

	}

	/**
	 * method is ignored here. The parameterless Create is declared in the properties buffer, and
	 * the member-wise overload in the property-methods buffer.
	 */
	private void writeConstructors(PStructNode pType, int method)
	{
		usePascalPropertiesBuffer(_pass, pType);
		indent(2);
		println( "constructor Create; overload;" );
		indent(-2);

		usePascalPropertyMethodsBuffer(_pass, pType);
		indent(2);

		print( "constructor Create (" );
		int pos = horizPos();
		int len = pType.pascalMemberNames.length;
		for ( int i = 0; i < len; i++)
		{
			add( "const " + pType.pascalMemberNames[i] + " : " + pType.pascalMemberTypeNames[i] );
			if (i < len - 1)
			{
				addln(";");
				print("");
				indentTo(pos);
			}
		}
		// The closing "); overload;" goes on its own line, one column left of the first parameter.
		newLine();
		indentTo(pos - 1);
		addln("); overload;");
				indent(-2);
	}
	private void writeConstructors(PUnionNode pType, int method)
	{
		usePascalPropertyMethodsBuffer(_pass, pType);
		indent(2);
		println("constructor Create;");
		indent(-2);
	}

	// ----------------------------------------------------------------------------
	// Private Functions:
	// ----------------------------------------------------------------------------
	private void	writeCopyMethods(PExceptionNode inode, int writeMode)
	{
		
		// The buffer is switched before the mode is checked, so even a mode other than 35 or 36
		// leaves the exception methods buffer selected.
		usePascalExceptionMethodsBuffer(_pass, inode);
		switch (writeMode)
		{
		// Mode 35 writes only the override declarations inside the class body, two levels deep.
		// Mode 36 writes the bodies, and any other mode writes nothing.
		case 35:
			indent(2);
			println("procedure Copy(const _Input : InputStream); override;");
			println("procedure WriteExceptionInfo(var _Output : OutputStream); override;");
			indent(-2);
			break;
		case 36:
			newLine();
			println("procedure " + inode.pascalName + ".Copy(const _Input: InputStream);");
			println("begin");
			indent(1);
			// Copy reads the members in the same order WriteExceptionInfo writes them, so the two
			// loops must keep the same order. The loop runs over pascalMemberNames but indexes the
			// other member arrays, so they all need at least that many entries.
			for (int i = 0; i < inode.pascalMemberNames.length; i++)
				if (inode.pascalMemberHelperFullNames[i] != null)
					println(inode.pascalFieldNames[i] + " := " + inode.pascalMemberHelperFullNames[i] + ".Read(_Input);");
				else
				{
					println("_Input.Read" + inode.pascalMemberReadWritePrefixes[i] + "(" + inode.pascalFieldNames[i] + ");");
					// The range check is written after the read here but before the write in
					// WriteExceptionInfo, so the value is checked once it is in the field.
					writeReadRangeCheck(inode.pascalMemberTypes[i], inode.pascalFieldNames[i], inode.pascalFullName);
				}
			indent(-1);
			println("end;");
			newLine();
			println("procedure " + inode.pascalName +
					".WriteExceptionInfo(var _Output : OutputStream);");
			println("begin");
			indent(1);
			// The repository id is written ahead of the members, but Copy starts reading at the
			// first member, so the id is never read back by the generated Copy.
			println("_Output.WriteString('" + inode._repId + "');");
			for (int i = 0; i < inode.pascalMemberNames.length; i++)
				if (inode.pascalMemberHelperFullNames[i] != null)
					println(inode.pascalMemberHelperFullNames[i] + ".Write(_Output, " +
							inode.pascalFieldNames[i] + ");");
				else
				{
					writeWriteRangeCheck(inode.pascalMemberTypes[i], inode.pascalFieldNames[i], inode.pascalFullName);
					println("_Output.Write" + inode.pascalMemberReadWritePrefixes[i] + "(" +
							inode.pascalFieldNames[i] + ");");
				}
			indent(-1);
			println("end;");
			break;
		
		default:;
		}
	}
	
	private final void	writeExceptionProxyVar(PExceptionNode inode)
	{
		
		usePascalUnitImplementationVarBuffer(_pass, inode);
		indent(1);
		writeIdlSectionComment(
				inode,
				"Pascal proxy \""+inode.pascalProxyFullName+"\" for the IDL exception "+inode._name+".");
		newLine();
		// Declares one proxy description variable per exception in the unit's implementation var
		// section.
		println(inode.pascalProxyName+" : PExceptionDescription;");
		indent(-1);
	}
	
	private final void	writeFactoryMethod(PExceptionNode inode)
	{
		
		usePascalUnitImplementationBuffer(_pass, inode);
		println("");
		println("function  " + inode.pascalFactoryName
				+ ": PExceptionProxy; cdecl;");
		println("begin");
		indent(1);
		// The factory creates a new exception object and returns its Proxy. It is declared cdecl,
		// so it must match the calling convention of whatever calls it.
		println("with " + inode.pascalFullName + ".Create() do Result := Proxy;");
		indent(-1);
		println("end;");
	}
	
	private final void	writeFileComments(
			int pass, String idlFileName, String interfaceUnit,
			String clientUnit, String serverUnit, String implementationUnit)
	{
		
		String	unitName = null;
		// pass must be 0 to 3, picking the interface, client, server or implementation unit. Any
		// other value leaves unitName null and the first equals call fails.
		switch (pass)
		{
		case 0:
			unitName = interfaceUnit;
			break;
		case 1:
			unitName = clientUnit;
			break;
		case 2:
			unitName = serverUnit;
			break;
		case 3:
			unitName = implementationUnit;
		}
		
		// These two header lines are always written; the description and unit list below need
		// idlHints.
		writeIdlFixedComment(pass, "Delphi Pascal unit      : "+unitName);
		writeIdlFixedComment(pass, "derived from IDL module : "+idlFileName);
		
		newLine();
		if (unitName.equals(interfaceUnit))
		{
			writeIdlComment(pass, "This unit declares the interfaces and variables used by the other generated");
			writeIdlComment(pass, "units and must be used with the following generated units;");
		}
		else if (unitName.equals(clientUnit))
		{
			writeIdlComment(pass, "This unit implements the client-side stub and helper classes and must be used");
			writeIdlComment(pass, "with the following generated units;");
		}
		else if (unitName.equals(serverUnit))
		{
			writeIdlComment(pass, "This unit implements the server-side skeleton classes and must be used with");
			writeIdlComment(pass, "the following generated units;");
		}
		else if (unitName.equals(implementationUnit))
		{
			writeIdlComment(pass, "This unit supports the user-coded server implementation classes and must be");
			writeIdlComment(pass, "used with the following generated units;");
		}
		// Every unit except the current one is listed. If two unit names are equal, both are left
		// out.
		if (!unitName.equals(interfaceUnit))
			writeIdlComment(pass, "* interface unit      : "+interfaceUnit);
		if (!unitName.equals(clientUnit))
			writeIdlComment(pass, "* client unit         : "+clientUnit);
		if (!unitName.equals(serverUnit))
			writeIdlComment(pass, "* server unit         : "+serverUnit);
		if (!unitName.equals(implementationUnit))
			writeIdlComment(pass, "* implementation unit : "+implementationUnit);
	}
	
	// The GUID is an MD5 digest of the full Pascal name and the members.
	private final void	writeGuid(PInterfaceNode inode)
	{
		
		try {
			// MD5 gives the same GUID for the same full name and members, so regenerating keeps
			// the GUID stable until one of them changes. getBytes uses the platform default
			// charset, so a non-ASCII name can hash differently on other platforms.
			MessageDigest	digest = MessageDigest.getInstance("MD5");
			digest.update(inode.pascalFullName.getBytes());
			calcMethodGuids(inode._beMethods, digest, 12);
			println("['{"+formatGuid(digest)+"}']");
		} catch (Exception e) {
			_ER.internalError("invalid GUID digest Algorihm in calcGuid(PInterfaceNode)");
		}
	}
	
	private final void	writeGuid(PStructNode inode)
	{
		
		try {
			MessageDigest	digest = MessageDigest.getInstance("MD5");
			digest.update(inode.pascalFullName.getBytes());
			calcMethodGuids(inode.pascalMembers, digest, 12);
			println("['{"+formatGuid(digest)+"}']");
		} catch (Exception e) {
			_ER.internalError("invalid GUID digest Algorihm in calcGuid(PStructNode)");
		}
	}
	
	private final void	writeGuid(PUnionNode inode)
	{
		
		try {
			MessageDigest	digest = MessageDigest.getInstance("MD5");
			digest.update(inode.pascalFullName.getBytes());
			calcMethodGuids(inode.pascalMembers, digest, 12);
			println("['{"+formatGuid(digest)+"}']");
		} catch (Exception e) {
			_ER.internalError("invalid GUID digest Algorihm in calcGuid(PUnionNode)");
		}
	}
	
	private final void	writeHookMethods(PInterfaceNode inode, int writeMode)
	{
		
		ContainedNode[]	pascalMembers = inode._beMethods;
		if (pascalMembers != null)
		{
			for (int i = 0, n = pascalMembers.length; i < n; i++)
			switch (pascalMembers[i]._kind)
			{
			// Attributes and operations go to separate buffers. The buffer is reselected for every
			// member, so each buffer keeps the members in declaration order.
			case Node.ATTRIBUTE:
				usePascalPropertyMethodsBuffer(_pass, inode);
				writeMethod((PAttributeNode) pascalMembers[i], writeMode);
				break;
			case Node.OPERATION:
				usePascalInterfacePropertyMethodsBuffer(_pass, inode);
				writeMethod((POperationNode) pascalMembers[i], writeMode);
				break;
			
			default:
				_ER.internalError("invalid kind "+
			pascalMembers[i]._kind+" passed to PascalBackend.writeHookMethods (PInterfaceNode, int)");
			}
		}
	}
	
	private final void	writeIdlComment(int pass, String comment)
	{
		
		if (_options.idlHints)
			writeIdlFixedComment(pass, comment);
	}
	
	private final void	writeIdlComment(String comment)
	{
		
		if (_options.idlHints)
			writeIdlComment(_pass, comment);
	}
	
	private final void writeIdlFixedComment(int pass, String comment)
		
	{
		
		println(pass, padCommentToLength(comment));
	}
	
	private final void	writeIdlSectionComment(int pass, ContainedNode inode)
	{
		
		if (_options.idlHints)
		{
			// Writes the source file and line, repository id and IDL type, which lets generated
			// code be traced back to its IDL.
			println(padCommentToLength("IDL Source    : ", "\""+inode.ER().getFileName(inode._fileNumber)+"\", line "+inode._lineNumber));
			println(padCommentToLength("Repository Id : ", "\""+inode._repId+"\""));
			println(padCommentToLength("IDL Type      : ", inode.typeName()));
		}
	}
	
	private final void	writeIdlSectionComment(int pass, ContainedNode inode,
			String commentPrefix)
	{
		
		// The blank line depends on codeHints, but the prefix and source details depend on
		// idlHints, so either can appear without the other.
		if (_options.codeHints)
			newLine(pass);
		writeIdlComment(pass, commentPrefix);
		writeIdlSectionComment(pass, inode);
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode)
	{
		
		writeIdlSectionComment(_pass, inode);
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode,
			String commentPrefix)
	{
		
		writeIdlSectionComment(_pass, inode, commentPrefix);
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode,
			String comment1, String comment2)
	{
		
		writeIdlSectionComment(inode, comment1, comment2, "", "");
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode,
			String comment1, String comment2, String comment3, String comment4)
	{
		
		writeIdlSectionComment(inode, comment1, comment2, comment3, comment4, "", "");
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode,
			String comment1, String comment2, String comment3,
			String comment4, String comment5, String comment6)
	{
		
		// The six caption lines need codeHints, while the source details written after them need
		// idlHints.
		if (_options.codeHints)
		{
			newLine(_pass);
			writeComments(_pass, comment1, comment2, comment3, comment4, comment5, comment6);
		}
		writeIdlSectionComment(_pass, inode);
	}
	
	private final void	writeIdlSectionComment(String comment1, String comment2,
			String comment3, String comment4)
	{
		
		writeComments(_pass, comment1, comment2, comment3, comment4, "", "");
	}
	
	private void	writeIfaceInheritance(PInterfaceNode inode)
	{
		
		// Only the first base is written, since a Pascal interface names one ancestor.
		if (inode._bases.size() > 0)
			addln(" ("+((PInterfaceNode) inode._bases.elementAt(0)).pascalFullName+")");
		else
			newLine();
	}
	
	private void writeImplImlpMethod(PInterfaceNode iheadnode,
			PMethod imethod, int paramMode, int methodMode)
	{
		
		PInterfaceNode	iparentnode = (PInterfaceNode) imethod.node._container;
		newLine();
		print(writeMethodTypeText(imethod));
		switch (paramMode)
		{
		// 101 qualifies the method with the implementation class of the interface that declares
		// it, and 102 with the head interface. Any other value leaves the name starting with ".".
		case 101:
			add(iparentnode.pascalImplName);
			break;
		case 102:
			add(iheadnode.pascalImplName);
			
		}
		add("."+imethod.pascalImplName+" ");
		if (imethod.pascalParamNames.length > 0)
		{
			add("(");
			// Continuation lines are indented to the column just after "(", so each parameter
			// lines up under the first.
			int valueThreshold = horizPos();
			for (int i = 0, n = imethod.pascalParamTypeNames.length; i < n; i++)
			{
				add(" "+imethod.pascalParamDirections[i]+" "+imethod.pascalParamNames[i]+" : "+
				imethod.pascalParamTypeNames[i]);
				if (i < n - 1)
				{
					add(";");
					newLine();
					indentTo(valueThreshold);
				}
			}
			add(")");
		}
		if (imethod.hasReturnValue)
			add(": "+writeReturnText(imethod, methodMode));
		addln(";");
		println("begin");
		indent(1);
		println("{ *************************** }");
		println("{ *** User code goes here *** }");
		println("{ *************************** }");
		indent(-1);
		println("end;");
	}
	
	private void writeImplImplMethod(PInterfaceNode iheadnode,
			PMethod imethod, int paramMode, int methodMode)
	{
		
		PInterfaceNode	iparentnode = (PInterfaceNode) imethod.node._container;
		newLine();
		print(writeMethodTypeText(imethod));
		switch (paramMode)
		{
		case 101:
			add(iparentnode.pascalImplName);
			break;
		case 102:
			add(iheadnode.pascalImplName);
			
		}
		add("."+imethod.pascalImplName+" ");
		if (imethod.pascalParamNames.length > 0)
		{
			add("(");
			int valueThreshold = horizPos();
			for (int i = 0, n = imethod.pascalParamTypeNames.length; i < n; i++)
			{
				add(" "+imethod.pascalParamDirections[i]+" "+imethod.pascalParamNames[i]+" : "+
				imethod.pascalParamTypeNames[i]);
				if (i < n - 1)
				{
					add(";");
					newLine();
					indentTo(valueThreshold);
				}
			}
			add(")");
		}
		if (imethod.hasReturnValue)
			add(": "+writeReturnText(imethod, methodMode));
		addln(";");
		println("begin");
		indent(1);
		println("{ *************************** }");
		println("{ *** User code goes here *** }");
		println("{ *************************** }");
		indent(-1);
		println("end;");
	}
	
	private void writeImplInheritance(PInterfaceNode inode)
	{
		
		add("(");
		// With no bases or one base, the class descends from TInterfacedObject and implements only
		// its own interface.
		if (inode.pascalBases.length == 0)
		{
			add("TInterfacedObject");
			add(", "+inode.pascalFullName);
		}
		else if (inode.pascalBases.length == 1)
		{
			add("TInterfacedObject");
			add(", "+inode.pascalFullName);
		}
		else
		{
			// With bases A, B and C, this writes (AImpl, B, C, own interface). The first base
			// supplies the ancestor class and the rest are added as interfaces. The loop counts
			// _bases but indexes pascalBases, so both must have the same length.
			add(((PInterfaceNode) inode._bases.elementAt(0)).pascalImplFullName);
			for (int i = 1, nbases = inode._bases.size(); i < nbases; i++)
				add(", "+inode.pascalBases[i].pascalFullName);
			add(", "+inode.pascalFullName);
		}
		addln(")");
	}
	
	private void writeImplPropertyProxyMethod(PMethod imethod, int methodMode)
	{
		
		switch (methodMode)
		{
		// Only mode 82 writes anything; every other mode leaves the output unchanged.
		case 82:
		{
			PInterfaceNode	iparentnode = (PInterfaceNode) imethod.node._container;
			newLine();
			print(writeMethodTypeText(imethod)+iparentnode.pascalImplName+"."+imethod.pascalImplName+" ");
			if (imethod.pascalParamNames.length > 0)
			{
				add("(");
				int valueThresh = horizPos();
				for (int i = 0, n = imethod.pascalParamTypeNames.length; i < n; i++)
				{
					add(" "+imethod.pascalParamDirections[i]+" "+imethod.pascalParamNames[i]+" : "+
					imethod.pascalParamTypeNames[i]);
					if (i < n - 1)
					{
						add(";");
						newLine();
						indentTo(valueThresh);
					}
				}
				add(")");
			}
			if (imethod.hasReturnValue)
				add(": "+writeReturnText(imethod, methodMode));
			addln(";");
			println("begin");
			indent(1);
			println("{ *************************** }");
			println("{ *** Optional user code  *** }");
			println("{ ***      goes here      *** }");
			println("{ *************************** }");
			if (imethod.hasReturnValue)
				println("Result := _"+imethod.pascalName.substring(5)+";");
			else
				println("_"+imethod.pascalParamNames[0]+" := "+imethod.pascalParamNames[0]+";");
			indent(-1);
			println("end;");
			break;
		}
		}
	}
	
	private void writeImplProxyAttributes(PInterfaceNode inode, int writeMode)
	{
		
		ContainedNode[]	methodNodes = inode._beMethods;
		if (methodNodes != null)
		{
			for (int i = 0, n = methodNodes.length; i < n; i++)
			switch (methodNodes[i]._kind)
			{
			case Node.ATTRIBUTE:
				usePascalInterfacePropertyMethodsBuffer(_pass, inode);
				writePropertyField((PAttributeNode) methodNodes[i], writeMode);
				break;
			// Operations have no backing field, so only attributes produce one here.
			case Node.OPERATION:
				break;
			
			default:
				_ER.internalError("invalid kind "+
			methodNodes[i]._kind+" passed to PascalBackend.writeImplProxyAttributes(PInterfaceNode, int)");
			}
		}
	}
	
	private final void	writeInheritedHookMethods(PInterfaceNode inode, int writeMode)
	{
		
		ContainedNode[]	pascalInheritedMethods = inode.pascalInheritedMethods;
		if (pascalInheritedMethods != null)
		{
			for (int i = 0, n = pascalInheritedMethods.length; i < n; i++)
			switch (pascalInheritedMethods[i]._kind)
			{
			case Node.ATTRIBUTE:
				usePascalPropertyMethodsBuffer(_pass, inode);
				writeSecondaryMethods(inode, (PAttributeNode) pascalInheritedMethods[i], writeMode);
				break;
			case Node.OPERATION:
				usePascalInterfacePropertyMethodsBuffer(_pass, inode);
				writeSecondaryMethod(inode, ((POperationNode) pascalInheritedMethods[i]).pascalMethod, writeMode);
				break;
			
			default:
				_ER.internalError("invalid kind "+
			pascalInheritedMethods[i]._kind+" passed to writeSecondaryHookMethods (PInterfaceNode, int)");
			}
		}
	}
	
	private void writeInheritedMethod(PInterfaceNode iheadnode,
			PMethod imethod, int methodMode)
	{
		
		writeSecondaryMethod(iheadnode, imethod, methodMode);
	}
	
	private final void	writeInheritedMethods(PInterfaceNode inode, int writeMode)
	{
		
		ContainedNode[]	pascalInheritedMethods = inode.pascalInheritedMethods;
		if (pascalInheritedMethods != null)
		{
			for (int i = 0, n = pascalInheritedMethods.length; i < n; i++)
			switch (pascalInheritedMethods[i]._kind)
			{
			case Node.ATTRIBUTE:
				// Mode 55 puts inherited attribute accessors with the interface methods. Other
				// modes put them with the property methods.
				if (writeMode == 55)
					usePascalInterfaceMethodsBuffer(_pass, inode);
				else
					usePascalPropertyMethodsBuffer(_pass, inode);
				writeSecondaryMethods(inode, (PAttributeNode) pascalInheritedMethods[i], writeMode);
				// An inherited attribute writes its accessors first and then its property, each in
				// its own buffer.
				usePascalPropertiesBuffer(_pass, inode);
				writeSecondaryProperty(inode, (PAttributeNode) pascalInheritedMethods[i], writeMode);
				break;
			case Node.OPERATION:
				usePascalInterfaceMethodsBuffer(_pass, inode);
				writeSecondaryMethod(inode, ((POperationNode) pascalInheritedMethods[i]).pascalMethod, writeMode);
				break;
			
			default:
				_ER.internalError("invalid kind "+
			pascalInheritedMethods[i]._kind+" passed to genSecondaryMethods (PInterfacesNode, PInterfaceNode, int)");
			}
		}
	}
	
	private final void	writeInheritedMethods(PInterfaceNode iheadnode,
			PAttributeNode imethod, int methodMode)
	{
		
		writeSecondaryMethods(iheadnode, imethod, methodMode);
	}
	
	private final void	writeInheritedProperty(PInterfaceNode iheadnode,
			PAttributeNode imethod, int methodMode)
	{
		
		writeSecondaryProperty(iheadnode, imethod, methodMode);
	}

    /**
     * Emits an IDL attribute as its get method plus, unless the attribute is read-only, its set
     * method. Any mode not listed here ends in an internal error, so a new mode must be added to
     * this switch as well as to the PMethod switch below.
     */
    private final void writeMethod(PAttributeNode attribute, int mode) {
        switch (mode) {
            case 11:
            case 31:
            case 34:
            case 55:
                writeMethod(attribute.pascalGetMethod, mode);
                if (!attribute._readOnly)
                    writeMethod(attribute.pascalSetMethod, mode);
                break;

            // Unlike the other modes, these go through writeImplPropertyProxyMethod rather than
            // writeMethod(PMethod, int), with a blank line before each accessor.
            case 82:
                newLine();
                writeImplPropertyProxyMethod(attribute.pascalGetMethod, mode);
                if (!attribute._readOnly) {
                    newLine();
                    writeImplPropertyProxyMethod(attribute.pascalSetMethod, mode);
                }
                break;

            case 33:
            case 56:
            case 71:
            case 72:
                newLine();
                writeMethod(attribute.pascalGetMethod, mode);
                if (!attribute._readOnly) {
                    newLine();
                    writeMethod(attribute.pascalSetMethod, mode);
                }
                break;

            // These modes deliberately emit nothing for an attribute.
            case 53:
            case 54:
            case 83:
                break;

            // Only the getter is written here, whatever _readOnly says.
            case 35:
                writeMethod(attribute.pascalGetMethod, mode);
                break;

            case 36:
                newLine();
                writeMethod(attribute.pascalGetMethod, mode);
                break;

            case 81:
                writeMethod(attribute.pascalGetMethod, mode);
                if (!attribute._readOnly)
                    writeMethod(attribute.pascalSetMethod, mode);
                break;

            default:
                // something has gone very wrong here
                _ER.internalError("invalid mode "
                        + mode
                        + " passed to writeMethod(PAttributeNode, int)");
        }
    }

    /**
     * Writes one method in the form selected by mode. The parameter arrays (directions, names,
     * type names, modes, helper names, read/write prefixes, types) are parallel and indexed by the
     * same i. Loops test the length of pascalParamNames but iterate over pascalParamTypeNames, so
     * all of them must have the same length.
     */
    private final void writeMethod(PMethod m, int mode) {
        switch (mode) {
            case 11:
                indent(2);
                print(writeMethodTypeText(m) + m.pascalName + " ");
                // This is the only mode that tolerates a null pascalParamNames. The other modes
                // read its length directly. It is also the only mode that uses
                // pascalResultTypeName instead of writeReturnText.
                if (m.pascalParamNames != null && m.pascalParamNames.length > 0) {
                    add("(");
                    // pinPos is the column just after "(". Each later parameter is indented to it
                    // so the list lines up. If "(" ends at column 30, every continuation line
                    // starts at column 30.
                    int pinPos = horizPos();
                    for (int i = 0; i < m.pascalParamNames.length; i++) {
                        add(m.pascalParamDirections[i]
                                + " " + m.pascalParamNames[i]
                                + " : " + m.pascalParamTypeNames[i]);
                        if (i < m.pascalParamNames.length - 1) {
                            add(";");
                            newLine();
                            indentTo(pinPos);
                        }
                    }
                    add(")");
                }
                if (m.hasReturnValue)
                    add(": " + m.pascalResultTypeName);
                addln(";");
                indent(-2);

                break;

            // Methods are declared as virtual.
            case 31:
                // Declarations are indented two levels for the class body, and each indent(2) is
                // undone by indent(-2) before the break.
                indent(2);
                print(writeMethodTypeText(m) + m.pascalName + " ");

                if (m.pascalParamNames.length > 0) {
                    add("(");
                    int pinPos = horizPos();
                    for (int i = 0; i < m.pascalParamTypeNames.length; i++) {
                        add(" "
                                + m.pascalParamDirections[i]
                                + " " + m.pascalParamNames[i]
                                + " : " + m.pascalParamTypeNames[i]);
                        if (i < m.pascalParamTypeNames.length - 1) {
                            add(";");
                            newLine();
                            indentTo(pinPos);
                        }

                    }
                    add(")");
                }


                if (m.hasReturnValue)
                    add(": " + writeReturnText(m, mode));
                addln("; virtual;");
                indent(-2);
                break;

            // Accessor declaration form. A getter is recognized by having a return value. A setter
            // is assumed to have its value as parameter 0, renamed to _value.
            case 34:
                indent(2);
                print(writeMethodTypeText(m) + m.pascalName + " ");
                if (m.hasReturnValue)
                    addln(": " + writeReturnText(m, mode) + "; virtual;");
                else
                    addln("( "
                            + m.pascalParamDirections[0]
                            + " _value : " + m.pascalParamTypeNames[0]
                            + " ); virtual;");
                indent(-2);
                break;

            case 55:
                indent(2);
                print(writeMethodTypeText(m) + m.pascalName + " ");

                if (m.pascalParamNames.length > 0) {
                    add("(");
                    int pinPos = horizPos();
                    for (int i = 0; i < m.pascalParamTypeNames.length; i++) {
                        add(" "
                                + m.pascalParamDirections[i]
                                + " " + m.pascalParamNames[i]
                                + " : " + m.pascalParamTypeNames[i]);
                        if (i < m.pascalParamTypeNames.length - 1) {
                            add(";");
                            newLine();
                            indentTo(pinPos);
                        }
                    }
                    add(")");
                }
                if (m.hasReturnValue)
                    add(": " + writeReturnText(m, mode));
                addln(";");
                indent(-2);
                break;

            case 81:
                indent(2);
                print(writeMethodTypeText(m) + m.pascalName + " ");

                if (m.pascalParamNames.length > 0) {
                    add("(");
                    int pinPos = horizPos();
                    for (int i = 0; i < m.pascalParamTypeNames.length; i++) {
                        add(" "
                                + m.pascalParamDirections[i]
                                + " " + m.pascalParamNames[i]
                                + " : " + m.pascalParamTypeNames[i]);
                        if (i < m.pascalParamTypeNames.length - 1) {
                            add(";");
                            newLine();
                            indentTo(pinPos);
                        }
                    }
                    add(")");
                }


                if (m.hasReturnValue)
                    add(": " + writeReturnText(m, mode));
                addln(";");
                indent(-2);

                break;

            // Client stub body. The in/inout parameters are written in declaration order, then the
            // result is read, then the out/inout parameters. This must mirror mode 72, which reads
            // in that order and writes the result before the out/inout values.
            case 33:
                String _var;
                String _decl;
                _var = null;
                _decl = null;
                newLine();

                print(writeMethodTypeText(m));

                PInterfaceNode _interface;

                _interface = (PInterfaceNode) m.node._container;
                add(_interface.pascalStubName + "." + m.pascalName + " ");

                if (m.pascalParamNames.length > 0) {
                    add("(");
                    int pinPos = horizPos();
                    for (int i = 0; i < m.pascalParamTypeNames.length; i++) {
                        add(" "
                                + m.pascalParamDirections[i]
                                + " " + m.pascalParamNames[i]
                                + " : " + m.pascalParamTypeNames[i]);
                        if (i < m.pascalParamTypeNames.length - 1) {
                            add(";");
                            newLine();
                            indentTo(pinPos);
                        }
                    }
                    add(")");
                }


                if (m.hasReturnValue)
                    add(": " + writeReturnText(m, mode));
                addln(";");
                println("var");
                indent(1);
                println("_Output: CORBA.OutputStream;");
                println("_Input : CORBA.InputStream;");
                indent(-1);
                println("begin");
                indent(1);

                // check if this is a create request
                if (m.pascalWireName.equalsIgnoreCase("_create")) {
                    // "_create" in any letter case is sent without its leading underscore, keeping
                    // the rest's case, so "_create" becomes "create". Other names pass through
                    // unchanged.
                    String name = m.pascalWireName.substring(1, m.pascalWireName.length());
                    print("inherited _CreateRequest('" + name + "',");
                }
                else
                    print("inherited _CreateRequest('" + m.pascalWireName + "',");
                // The flag is True for a normal call and False for a oneway call.
                add(m.oneway == false ? "True" : "False");
                addln(", _Output);");
                // Parameter modes 0, 1 and 2 mean in, out and inout. A helper's Write is used when
                // one exists. Otherwise the range check is emitted before the primitive write, so
                // the value is checked before it is sent.
                for (int i = 0; i < m.pascalParamTypeNames.length; i++)
                    if (m.pascalParamModes[i] == 0
                            || m.pascalParamModes[i] == 2) // in or inout
                        if (m.pascalParamHelperFullNames[i] != null) {
                            println(m.pascalParamHelperFullNames[i]
                                    + ".Write(_Output, "
                                    + m.pascalParamNames[i] + ");");
                        } else {
                            writeWriteRangeCheck(m.pascalParamTypes[i], m.pascalParamNames[i], _interface.pascalStubName + "." + m.pascalFullName);
                            println("_Output.Write"
                                    + m.pascalParamReadWritePrefixes[i]
                                    + "("
                                    + m.pascalParamNames[i] + ");");
                        }

				println("inherited _Invoke(_Output, _Input);");

                if (m.hasReturnValue) {
                    // use the return helper here
                    if (m.pascalReturnHelperFullName != null)
                        println("Result := " + m.pascalReturnHelperFullName + ".Read(_Input);");
                    else {
                        println("_Input.Read" + m.pascalReturnReadWritePrefix
                                + "(Result);");
                        writeReadRangeCheck(m.pascalResultType, "Result", _interface.pascalStubName + "." + m.pascalFullName);
                    }
                }

                // For values read back, the range check follows the read so it tests what actually
                // arrived.
                for (int i = 0; i < m.pascalParamTypeNames.length; i++)
                    if (m.pascalParamModes[i] == 1
                            || m.pascalParamModes[i] == 2) // out or inout
                        if (m.pascalParamHelperFullNames[i] != null) {
                            println(m.pascalParamNames[i]
                                    + " := "
                                    + m.pascalParamHelperFullNames[i]
                                    + ".Read(_Input);");
                        } else {
                            println("_Input.Read"
                                    + m.pascalParamReadWritePrefixes[i]
                                    + "("
                                    + m.pascalParamNames[i] + ");");
                            writeReadRangeCheck(m.pascalParamTypes[i], m.pascalParamNames[i], _interface.pascalStubName + "." + m.pascalFullName);
                        }
                indent(-1);
                println("end;");
                break;


            case 35:
                indent(2);
                // "function  " has two spaces so it is the same width as "procedure ", 10
                // characters each.
                print("function  " + m.pascalName);
                if (m.hasReturnValue)
                    add(" : " + writeReturnText(m, mode));
                addln("; virtual;");
                indent(-2);
                break;

            // Defines the accessor declared by mode 35, qualified by pascalExceptionName. It
            // simply returns pascalFieldName.
            case 36:
                newLine();
                print("function  " + m.pascalExceptionName + "." + m.pascalName);
                if (m.hasReturnValue)
                    add(" : " + writeReturnText(m, mode));
                addln(";");

                println("begin");
                indent(1);
                println("Result := " + m.pascalFieldName + ";");
                indent(-1);
                println("end;");
                newLine();
                break;

            // This header must match the one mode 72 writes for the same procedure, apart from the
            // class qualifier.
            case 56:
                indent(2);
                println("procedure "
                        + m.pascalSkeletonMarshalName
                        + "(const _Input: CORBA.InputStream; _Cookie: Pointer);");
                indent(-2);
                break;

            // Skeleton method that forwards to FImplementation with the same arguments, one per
            // line.
            case 71:
                _var = null;
                _decl = null;
                newLine();

                print(writeMethodTypeText(m));

                _interface = (PInterfaceNode) m.node._container;
                add(_interface.pascalSkeletonName  +  "." + m.pascalName + " ");

                if (m.pascalParamNames.length > 0) {
                    add("(");
                    int pinPos = horizPos();
                    for (int i = 0; i < m.pascalParamTypeNames.length; i++) {
                        add(" "
                                + m.pascalParamDirections[i]
                                + " " + m.pascalParamNames[i]
                                + " : " + m.pascalParamTypeNames[i]);
                        if (i < m.pascalParamTypeNames.length - 1) {
                            add(";");
                            newLine();
                            indentTo(pinPos);
                        }
                    }
                    add(")");
                }


                if (m.hasReturnValue)
                    add(": " + writeReturnText(m, mode));
                addln(";");
                println("begin");
                indent(1);
                // The empty print keeps the call text following a print, as in the return-value
                // branch, so both start the line the same way.
                if (m.hasReturnValue)
                    print("Result := ");
                else
                    print("");
                add("FImplementation." + m.pascalName);
                // put each argument of the call on its own line
                if (m.pascalParamNames.length > 0) {
                    add("(");
                    int pinPos = horizPos();
                    for (int i = 0; i < m.pascalParamTypeNames.length; i++) {
                        add(" " + m.pascalParamNames[i]);
                        if (i < m.pascalParamTypeNames.length - 1) {
                            add(",");
                            newLine();
                            indentTo(pinPos);
                        }
                    }
                    add(")");
                }


                addln(";");
                indent(-1);
                println("end;");
                break;

            // Server-side unmarshalling procedure. Each parameter gets a local named with a
            // leading underscore, plus _Result when there is a return value.
            case 72:
                _var = null;
                _decl = null;
                _interface = (PInterfaceNode) m.node._container;
                newLine();
                println("procedure " + _interface.pascalSkeletonName
                        + "." + m.pascalSkeletonMarshalName
                        + "(const _Input: CORBA.InputStream; _Cookie: Pointer);");
                println("var");
                indent(1);
                println("_Output : CORBA.OutputStream;");
                if (m.pascalParamNames.length > 0) {
                    for (int i = 0; i < m.pascalParamTypeNames.length; i++)
                        println("_" + m.pascalParamNames[i]
                                + " : " + m.pascalParamTypeNames[i] + ";");
                }
                if (m.hasReturnValue)
                    println("_Result : " + writeReturnText(m, mode) + ";");
                indent(-1);
                println("begin");
                indent(1);
                for (int i = 0; i < m.pascalParamTypeNames.length; i++)
                    if (m.pascalParamModes[i] == 0
                            || m.pascalParamModes[i] == 2) // in or inout
                        if (m.pascalParamHelperFullNames[i] != null) {
                            println("_" + m.pascalParamNames[i]
                                    + " := "
                                    + m.pascalParamHelperFullNames[i]
                                    + ".Read(_Input);");
                        } else {
                            println("_Input.Read"
                                    + m.pascalParamReadWritePrefixes[i]
                                    + "(_"
                                    + m.pascalParamNames[i] + ");");
                            writeReadRangeCheck(m.pascalParamTypes[i], "_" + m.pascalParamNames[i], _interface.pascalStubName + "." + m.pascalFullName);
                        }
                // The try/except is emitted only when the method declares exceptions. Otherwise
                // the call is written bare.
                if (m.pascalExceptions.length > 0) {
                    println("try");
                    indent(1);
                }
                if (m.hasReturnValue)
                    print("_Result := ");
                else
                    print("");
                add(m.pascalName);
                if (m.pascalParamNames.length > 0) {
                    add("(");
                    int pinPos = horizPos();
                    for (int i = 0; i < m.pascalParamTypeNames.length; i++) {
                        add(" _" + m.pascalParamNames[i]);
                        if (i < m.pascalParamTypeNames.length - 1) {
                            add(",");
                            newLine();
                            indentTo(pinPos);
                        }
                    }
                    add(")");
                }
                addln(";");
                // This undoes the indent(1) after "try" so "except" lines up with it.
                if (m.pascalExceptions.length > 0)
                    indent(-1);
                if (m.pascalExceptions.length > 0) {
                    println("except on E: UserException do");
                    indent(1);
                    println("begin");
                    indent(1);
                    println("GetExceptionReplyBuffer(_Cookie, _Output);");
                    println("E.WriteExceptionInfo(_Output);");
                    // After the exception reply is written, the generated code leaves without
                    // reaching GetReplyBuffer, so no normal reply follows.
                    println("exit");
                    indent(-1);
                    println("end;");
                    indent(-1);
                    println("end;");
                }
                // The reply order is result first, then out/inout parameters in declaration order,
                // which is the order mode 33 reads them.
                println("GetReplyBuffer(_Cookie, _Output);");
                if (m.hasReturnValue) {
                    if (m.pascalReturnHelperFullName != null)
                        println(m.pascalReturnHelperFullName + ".Write(_Output, _Result);");
                    else {
                        writeWriteRangeCheck(m.pascalResultType, "_Result", _interface.pascalStubName + "." + m.pascalFullName);
                        println("_Output.Write" + m.pascalReturnReadWritePrefix
                                + "(_Result);");
                    }
                }
                for (int i = 0; i < m.pascalParamTypeNames.length; i++)
                    if (m.pascalParamModes[i] == 1
                            || m.pascalParamModes[i] == 2) // out or inout
                        if (m.pascalParamHelperFullNames[i] != null) {
                            println(m.pascalParamHelperFullNames[i]
                                    + ".Write(_Output, "
                                    + "_" + m.pascalParamNames[i] + ");");
                        } else {
                            println("_Output.Write"
                                    + m.pascalParamReadWritePrefixes[i]
                                    + "(" + "_"
                                    + m.pascalParamNames[i] + ");");
                            writeReadRangeCheck(m.pascalParamTypes[i], "_" + m.pascalParamNames[i], _interface.pascalStubName + "." + m.pascalFullName);
                        }
                indent(-1);
                println("end;");
                break;

            case 83:
                break;

            // Implementation skeleton: the signature with an empty body holding a placeholder
            // comment for hand-written code.
            case 82:
                _var = null;
                _decl = null;

                _interface = (PInterfaceNode) m.node._container;
                newLine();

                print(writeMethodTypeText(m) + _interface.pascalImplName + "." + m.pascalImplName + " ");

                if (m.pascalParamNames.length > 0) {
                    add("(");
                    int pinPos = horizPos();
                    for (int i = 0; i < m.pascalParamTypeNames.length; i++) {
                        add(" "
                                + m.pascalParamDirections[i]
                                + " " + m.pascalParamNames[i]
                                + " : " + m.pascalParamTypeNames[i]);
                        if (i < m.pascalParamTypeNames.length - 1) {
                            add(";");
                            newLine();
                            indentTo(pinPos);
                        }
                    }
                    add(")");
                }


                if (m.hasReturnValue)
                    add(": " + writeReturnText(m, mode));
                addln(";");
                println("begin");
                indent(1);
                println("{ *************************** }");
                println("{ *** User code goes here *** }");
                println("{ *************************** }");
                indent(-1);
                println("end;");

                break;

            // Any mode not handled above ends in an internal error. There is no fallback output.
            default:
                // something has gone very wrong here
                _ER.internalError("invalid mode "
                        + mode
                        + " passed to writeMethod(PMethod, int)");
        }
    }

   // ----------------------
   // write methods
   // ----------------------

   private final void writeMethod(
      POperationNode operationNode,
      int mode)
   {
      int indentAmount = -1;

      switch (mode)
      {
         case 11:
         case 31:
         case 81:
            indentAmount = 2;
            break;

         case 33:
         case 55:
         case 56:
         case 71:
         case 72:
         case 82:
            indentAmount = 1;
            break;

         case 83:
            break;

         default:
            _ER.internalError(
               "invalid mode " +
               mode +
               " passed to writeMethod(POperationNode)"
            );
      }

      if (indentAmount > -1)
      {
         indent(indentAmount);
         writeIdlSectionComment(operationNode);
         indent(-1 * indentAmount);

         writeMethod(operationNode.pascalMethod, mode);
      }
   }

   // Pascal keyword that opens the method declaration
   private String writeMethodTypeText(PMethod pmethod)
   {
      return (pmethod.hasReturnValue) ? "function  " : "procedure ";
   }

   private final void writeMethods(
      PExceptionNode node,
      int mode)
   {
      PAttributeNode[] members = node.pascalMembers;

      node.componentBuffers.reset(this._pass);

      if (members != null)
         for (int i = 0, n = members.length; i < n; ++i)
         {
            usePascalPropertyMethodsBuffer(this._pass, node);
            writeMethod(members[i], mode);
            usePascalPropertiesBuffer(this._pass, node);
            writeProperty(members[i], mode);
            usePascalExceptionFieldsBuffer(this._pass, node);
            writePropertyField(members[i], mode);
         }
   }

   private final void writeMethods(
      PInterfaceNode node,
      int mode)
   {
      ContainedNode[] methods = node._beMethods;
      ContainedNode   methodNode;

      if (methods != null)
         for (int i = 0, n = methods.length; i < n; ++i)
         {
            methodNode = methods[i];
            switch (methodNode._kind)
            {
               case Node.OPERATION:   // operation
                  usePascalInterfaceMethodsBuffer(this._pass, node);
                  writeMethod((POperationNode) methods[i], mode);
                  break;
               case Node.ATTRIBUTE:   // attribute
                  if (mode == 55)
                     usePascalInterfaceMethodsBuffer(this._pass, node);
                  else
                     usePascalPropertyMethodsBuffer(this._pass, node);

                  writeMethod((PAttributeNode) methods[i], mode);
                  usePascalPropertiesBuffer(this._pass, node);
                  writeProperty((PAttributeNode) methods[i], mode);
                  break;

               default:
                  _ER.internalError(
                     "invalid kind " +
                     methods[i]._kind +
                     " passed to writeMethods (PInterfaceNode, int)"
                  );
                  break;
            }
         }
   }

   private final void writeMethods(
      PStructNode node,
      int mode)
   {
      PAttributeNode[] members = node.pascalMembers;

      node.componentBuffers.reset(this._pass);

      if (members != null)
         for (int i = 0, n = members.length; i < n; ++i)
         {
            usePascalPropertyMethodsBuffer(this._pass, node);
            writeMethod(members[i], mode);
            usePascalPropertiesBuffer(this._pass, node);
            writeProperty(members[i], mode);
         }
   }

   private final void writeMethods(
      PUnionNode node,
      int mode)
   {
      PAttributeNode[] members = node.pascalMembers;

      node.componentBuffers.reset(this._pass);

      if (members != null)
         for (int i = 0, n = members.length; i < n; ++i)
         {
            usePascalPropertyMethodsBuffer(this._pass, node);
            writeMethod(members[i], mode);
            usePascalPropertiesBuffer(this._pass, node);
            writeProperty(members[i], mode);
         }
   }

   private final void writePreambleComments(
      int mode,
      String idlFileName)
   {
      Date date = new Date();

      newLine(mode);
      writeIdlFixedComment(mode, "This file was generated on " + date.toGMTString() + " by version " + "03.03.03.C1.A2");
      writeIdlFixedComment(mode, "of the Mivotro VisiBroker idl2pas CORBA IDL compiler.");
      newLine(mode);
      writeIdlFixedComment(mode, "Please do not edit the contents of this file. You should instead edit and");

      // long file names go on a line of their own
      if (idlFileName.length() > 17)
      {
         writeIdlFixedComment(mode, "recompile the original IDL which was located in the file");
         writeIdlFixedComment(mode, idlFileName + ".");
      }
      else
         writeIdlFixedComment(mode, "recompile the original IDL which was located in the file " + idlFileName + ".");
   }

   private final void writePreambleImplComments(
      int mode,
      String idlFileName)
   {
      Date date = new Date();

      newLine(mode);
      writeIdlFixedComment(mode, "This file was generated on " + date.toGMTString() + " by version " + "03.03.03.C1.A2");
      writeIdlFixedComment(mode, "of the Mivotro VisiBroker idl2pas CORBA IDL compiler.");
      newLine(mode);
   }

   private final void writeProperty(
      final PAttributeNode attributeNode,
      int mode)
   {
      switch (mode)
      {
         case 81:
         case 11:
         case 31:
            indent(2);
            print("property  " +
                  attributeNode.pascalName +
                  " : " +
                  writeReturnText(attributeNode.pascalGetMethod, mode) +
                  " read " +
                  attributeNode.pascalGetMethod.pascalName);
            if (!attributeNode._readOnly)
               add(" write " +
                   attributeNode.pascalSetMethod.pascalName);
            addln(";");
            indent(-2);
            break;

         case 34:
            indent(2);
            println(attributeNode.pascalName +
                    " : " + writeReturnText(attributeNode.pascalGetMethod, mode) +
                    ";");
            indent(-2);
            break;

         case 82:
            print(attributeNode.pascalName +
                  " : " +
                  writeReturnText(attributeNode.pascalGetMethod, mode) +
                  ";");
            break;

         case 35:
            indent(2);
            print("property  " +
                  attributeNode.pascalName +
                  " : " +
                  writeReturnText(attributeNode.pascalGetMethod, mode) +
                  " read " +
                  attributeNode.pascalGetMethod.pascalName);
            if (!attributeNode._readOnly)
               add(" write " +
                   attributeNode.pascalSetMethod.pascalName);
            addln(";");
            indent(-2);
            break;

         case 33:
         case 36:
         case 53:
         case 54:
         case 55:
         case 71:
         case 72:
         case 83:
            break;

         default:
            _ER.internalError(
               "invalid mode " +
               mode +
               " passed to writeProperty(final PAttributeNode, int)"
            );
      }
   }

   // Writes the field declaration that backs a property
   private final void writePropertyField(
      final PAttributeNode attributeNode,
      int mode)
   {
      switch (mode)
      {
         case 35:
            indent(2);
            println(attributeNode.pascalFieldName +
                    " : " +
                    writeReturnText(attributeNode.pascalGetMethod, mode) +
                    ";");
            indent(-2);
            break;

         case 83:
            indent(2);
            println("_" +
                    attributeNode.pascalName +
                    " : " +
                    writeReturnText(attributeNode.pascalGetMethod, mode) +
                    ";");
            indent(-2);
            break;

         case 11:
         case 31:
         case 33:
         case 34:
         case 36:
         case 53:
         case 54:
            break;

         default:
            _ER.internalError(
               "invalid mode " +
               mode +
               " passed to genPropertyField (final PAttributeNode, int)"
            );
            break;
      }
   }

   //================================================================
   private void writeReadElement(PUnionNode node)
   {
      print("else ");

      // a range check needs a begin/end block around the read
      if (needsRangeCheck(node.pascalMemberTypes[node._defaultIndex]))
      {
         println("begin");
      }
      // when there is an associated helper, its Read is invoked instead
      if (node.pascalMemberHelperFullNames[node._defaultIndex] != null)
      {
         add("_Value." +
             node.pascalMemberNames[node._defaultIndex] +
             " := " +
             node.pascalMemberHelperFullNames[node._defaultIndex] +
             ".Read(_Input);");
      }
      else
         add("_Input.Read" +
             node.pascalMemberReadWritePrefixes[node._defaultIndex] +
             "(_Value." +
             node.pascalMemberNames[node._defaultIndex] +
             ");");
      writeReadRangeCheck(node.pascalMemberTypes[node._defaultIndex], "_Value." + node.pascalMemberNames[node._defaultIndex],
                          node.pascalFullName, true, true);

      if (needsRangeCheck(node.pascalMemberTypes[node._defaultIndex]))
      {
         println("end;");
      }
   }

   //================================================================
   private void writeReadElement(PUnionNode node,
                                 int         memberIndex,
                                 int         labelIndex)
   {
      print(node.pascalMemberLabels[memberIndex][labelIndex] + " : ");

      // a range check needs a begin/end block around the read
      if (needsRangeCheck(node.pascalMemberTypes[memberIndex]))
      {
         println("begin");
      }

      // when there is an associated helper, its Read is invoked instead
      if (node.pascalMemberHelperFullNames[memberIndex] != null)
      {
         add("_Value." +
             node.pascalMemberNames[memberIndex] +
             " := " +
             node.pascalMemberHelperFullNames[memberIndex] +
             ".Read(_Input); ");
      }
      else
         add("_Input.Read" +
             node.pascalMemberReadWritePrefixes[memberIndex] +
             "(_Value." +
             node.pascalMemberNames[memberIndex] +
             "); ");
      writeReadRangeCheck(node.pascalMemberTypes[memberIndex], "_Value." + node.pascalMemberNames[memberIndex],
                          node.pascalFullName, true, false);
      newLine();

      if (needsRangeCheck(node.pascalMemberTypes[memberIndex]))
      {
         println("end;");
      }

   }

   //
   // Generates code which raises DATA_CONVERSION when the read value is negative
   //
   private void writeReadRangeCheck(Type type, String string, String contributor)
   {
      writeReadRangeCheck(type, string, contributor, false, true);
   }

   private void writeReadRangeCheck(Type type, String string, String contributor, boolean doNotWriteLineStart, boolean writeNewLine)
   {
      if (needsRangeCheck(type))
      {
         if (!doNotWriteLineStart)
            print("");

         add("if (" +
             string +
             " < 0) then raise DATA_CONVERSION.Create(0, COMPLETED_YES);");

         if (writeNewLine)
            newLine();
         else
            add(" ");
      }
   }

   private String writeReturnText(
      PMethod pmethod,
      int mode)
   {
      String rType = "";

      if (pmethod.hasReturnValue)
         rType = pmethod.pascalResultTypeName;

      return rType;
   }

   private final void writeSecondaryHookMethods(
      PInterfaceNode secondaryNode,
      int mode)
   {
      ContainedNode[] hookMethods = secondaryNode.pascalSecondaryMethods;

      if (hookMethods != null)
         for (int i = 0, n = hookMethods.length; i < n; ++i)
         {
            switch (hookMethods[i]._kind)
            {
               case Node.ATTRIBUTE:   // attribute
                  usePascalPropertyMethodsBuffer(this._pass, secondaryNode);
                  writeSecondaryMethods(secondaryNode, (PAttributeNode) hookMethods[i], mode);
                  break;
               case Node.OPERATION:   // operation
                  usePascalInterfacePropertyMethodsBuffer(this._pass, secondaryNode);
                  writeSecondaryMethod(secondaryNode, ((POperationNode) hookMethods[i]).pascalMethod, mode);
                  break;
               default:
                  _ER.internalError(
                     "invalid kind " +
                     hookMethods[i]._kind +
                     " passed to PascalBackend.writeSecondaryHookMethods(PInterfaceNode, int)"
                  );
                  break;
            }
         }
   }

   private void writeSecondaryMethod(
      PInterfaceNode secondaryNode,
      PMethod method,
      int mode)
   {
      switch (mode)
      {
         case 33:
            writeStubImpMethod(secondaryNode, method, 102, mode);
            break;
         case 82:
            writeImplImplMethod(secondaryNode, method, 102, mode);
            break;
         case 71:
            writeSkelImpMethod(secondaryNode, method, 102, mode);
            break;
         case 72:
            writeSkelMarshalMethod(secondaryNode, method, 102, mode);
            break;
         default:
            writeMethod(method, mode);
            break;
      }
   }

   private final void writeSecondaryMethods(
      PInterfaceNode secondaryNode,
      int mode)
   {
      ContainedNode[] secondaries = secondaryNode.pascalSecondaryMethods;
      ContainedNode   methodNode;

      if (secondaries != null)
         for (int i = 0, n = secondaries.length; i < n; ++i)
         {
            methodNode = secondaries[i];
            switch (methodNode._kind)
            {
               case Node.OPERATION:   // operation
                  usePascalInterfaceMethodsBuffer(this._pass, secondaryNode);
                  writeSecondaryMethod(secondaryNode, ((POperationNode) secondaries[i]).pascalMethod, mode);
                  break;
               case Node.ATTRIBUTE:   // attribute
                  if (mode == 55)
                     usePascalInterfaceMethodsBuffer(this._pass, secondaryNode);
                  else
                     usePascalPropertyMethodsBuffer(this._pass, secondaryNode);

                  writeSecondaryMethods(secondaryNode, (PAttributeNode) secondaries[i], mode);
                  usePascalPropertiesBuffer(this._pass, secondaryNode);
                  writeSecondaryProperty(secondaryNode, (PAttributeNode) secondaries[i], mode);
                  break;
               default:
                  _ER.internalError(
                     "invalid kind " +
                     secondaries[i]._kind +
                     " passed to PascalBackend.genSecondaryMethods (PInterfacesNode, PInterfaceNode, int)"
                  );
                  break;
            }
         }
   }

   private final void writeSecondaryMethods(
      PInterfaceNode secondaryNode,
      PAttributeNode attributeNode,
      int mode)
   {
      if (mode != 33)
         writeMethod(attributeNode, mode);
      else
      {
         writeSecondaryMethod(secondaryNode, attributeNode.pascalGetMethod, mode);
         if (!attributeNode._readOnly)
         {
            newLine();
            writeSecondaryMethod(secondaryNode, attributeNode.pascalSetMethod, mode);
         }
      }
   }

   private final void writeSecondaryProperty(
      PInterfaceNode secondaryNode,
      PAttributeNode attributeNode,
      int mode)
   {
      if (mode != 33)
         writeProperty(attributeNode, mode);
   }

   private void writeSkelImpMethod(
      PInterfaceNode primaryNode,
      PMethod methodNode,
      int embedType,
      int mode)
   {
      PInterfaceNode contributor = (PInterfaceNode) methodNode.node._container;

      newLine();
      print(writeMethodTypeText(methodNode));

      // 101 qualifies with the declaring interface's skeleton, 102 with the primary node's
      switch (embedType)
      {
         case 101:
            add(contributor.pascalSkeletonName);
            break;
         case 102:
            add(primaryNode.pascalSkeletonName);
            break;
         default:
            break;
      }

      add("." + methodNode.pascalName + " ");

      if (methodNode.pascalParamNames.length > 0)
      {
         add("(");

         int horizPos = horizPos();

         for (int i = 0; i < methodNode.pascalParamTypeNames.length; i++)
         {
            add(" " +
                methodNode.pascalParamDirections[i] + " " +
                methodNode.pascalParamNames[i] + " : " +
                methodNode.pascalParamTypeNames[i]);
            if (i < methodNode.pascalParamTypeNames.length - 1)
            {
               add(";");
               newLine();
               indentTo(horizPos);
            }
         }
         add(")");
      }
      if (methodNode.hasReturnValue)
         add(": " + writeReturnText(methodNode, mode));

      addln(";");
      println("begin");
      indent(1);

      if (methodNode.hasReturnValue)
         print("Result := ");
      else
         print("");
      add("FImplementation." + methodNode.pascalName);

      if (methodNode.pascalParamNames.length > 0)
      {
         add("(");

         int horizPos = horizPos();

         for (int i = 0; i < methodNode.pascalParamTypeNames.length; i++)
         {
            add(" " + methodNode.pascalParamNames[i]);
            if (i < methodNode.pascalParamTypeNames.length - 1)
            {
               add(",");
               newLine();
               indentTo(horizPos);
            }
         }
         add(")");
      }

      addln(";");

      indent(-1);
      println("end;");
   }

   private void writeSkelInheritance(
      PInterfaceNode pinterface)
   {
      add("(");
      if (pinterface.pascalBases.length == 0)
         add("CORBA.TCorbaObject");
      else
         if (pinterface.pascalBases.length == 1)
            add("CORBA.TCorbaObject");
         else
            add(((PInterfaceNode) pinterface._bases.elementAt(0)).pascalSkeletonFullName);

      add(", " + pinterface.pascalFullName);
      addln(")");
   }

    /**
     * Writes the skeleton marshalling method: reads the in and inout
     * parameters, calls the method and writes the result and the
     * out and inout parameters to the reply buffer.
     */
    private void writeSkelMarshalMethod(PInterfaceNode base, PMethod method, int callScope, int callMode) {
        int i, horizontalPos;

        // The method's container is the interface that declares it. When callScope is 102, this
        // can differ from base. Range-check messages always name the declaring interface's stub.
        PInterfaceNode interf = (PInterfaceNode) method.node._container;

        newLine();
        print("procedure ");
        // Scope 101 qualifies the procedure with the declaring interface's skeleton, and 102 with
        // the skeleton of the interface passed as base. Any other value emits no class name, so
        // the line would start with ".".
        switch (callScope) {  // scope of the call
            case 101:
                add(interf.pascalSkeletonName);
                break;
            case 102:
                add(base.pascalSkeletonName);
                break;
        }
        addln("." + method.pascalSkeletonMarshalName + "(const _Input: CORBA.InputStream; _Cookie: Pointer);");
        println("var");
        indent(1);
        println("_Output : CORBA.OutputStream;");
        // Parameters
        if (method.pascalParamNames.length > 0) {
            // The parameter arrays (names, type names, modes, helpers, prefixes, types) are
            // parallel by index. The guard reads one array and the loop bound reads another, so
            // they must have equal length.
            for (i = 0; i < method.pascalParamTypeNames.length; i++) {
                println("_" + method.pascalParamNames[i] + " : " + method.pascalParamTypeNames[i] + ";");
            }
        }
        // Function result
        if (method.hasReturnValue) {
            println("_Result : " + writeReturnText(method, callMode) + ";");
        }
        indent(-1);
        println("begin");
        indent(1);
        // Read in and inout parameters (modes 0 and 2)
        for (i = 0; i < method.pascalParamTypeNames.length; i++) {
            if (method.pascalParamModes[i] == 0 || method.pascalParamModes[i] == 2) {
                // A non-null helper name means the type is marshalled by its helper's Read.
                // Otherwise the stream's typed Read<prefix> fills the variable in place, and that
                // value is then range-checked.
                if (method.pascalParamHelperFullNames[i] != null) {
                    println("_" + method.pascalParamNames[i] + " := " + method.pascalParamHelperFullNames[i] + ".Read(_Input);");
                } else {
                    println("_Input.Read" + method.pascalParamReadWritePrefixes[i] + "(_" + method.pascalParamNames[i] + ");");
                    writeReadRangeCheck(method.pascalParamTypes[i],
                            "_" + method.pascalParamNames[i],
                            interf.pascalStubName + "." + method.pascalFullName);
                }
            }
        }
        // Call the method, relay method return value and 'out' parameters
        if (method.hasReturnValue)
            print("_Result := ");
        else
            print("");
        add(method.pascalName);
        // Write parameters
        if (method.pascalParamNames.length > 0) {
            add("(");
            // The column is taken just after "(" so every following argument lines up under the
            // first one. For example, "Foo(" ending at column 8 puts each later " _x" at column 8.
            horizontalPos = horizPos();
            for (i = 0; i < method.pascalParamTypeNames.length; i++) {
                add(" _" + method.pascalParamNames[i]);
                if (i < method.pascalParamTypeNames.length - 1) {
                    add(",");
                    newLine();
                    indentTo(horizontalPos);
                }
            }
            add(")");
        }
        addln(";");
        // put away the return and out parameters
        // create the output stream and begin writing
        // write function result
        println("GetReplyBuffer(_Cookie, _Output);");
        if (method.hasReturnValue) {
            if (method.pascalReturnHelperFullName != null) {
                println(method.pascalReturnHelperFullName + ".Write(_Output, _Result);");
            } else {
                // The check is emitted before the write, so a rejected result raises before
                // anything reaches the reply.
                writeWriteRangeCheck(method.pascalResultType,
                        "_Result",
                        interf.pascalStubName + "." + method.pascalFullName);
                println("_Output.Write" + method.pascalReturnReadWritePrefix + "(_Result);");
            }
        }
        // write out and inout parameters (modes 1 and 2)
        for (i = 0; i < method.pascalParamTypeNames.length; i++) {
            // Only out (1) and inout (2) parameters go back to the caller. In parameters (0) are
            // left out of the reply.
            if (method.pascalParamModes[i] == 1 || method.pascalParamModes[i] == 2) {
                if (method.pascalParamHelperFullNames[i] != null) {
                    println(method.pascalParamHelperFullNames[i] + ".Write(_Output, " + "_" + method.pascalParamNames[i] + ");");
                } else {
                    println("_Output.Write" + method.pascalParamReadWritePrefixes[i] + "(" + "_" + method.pascalParamNames[i] + ");");
                    writeReadRangeCheck(method.pascalParamTypes[i],
                            "_" + method.pascalParamNames[i],
                            interf.pascalStubName + "." + method.pascalFullName);
                }
            }
        }
        indent(-1);
        println("end;");
    }

    /**
     * Writes client-side Pascal implementation of a method: creates the
     * request, writes the in and inout parameters, invokes it and reads
     * the result and the out and inout parameters.
     */
    private void writeStubImpMethod(PInterfaceNode base, PMethod method, int callScope, int callMode) {
        int i, horizontalPos;

        PInterfaceNode interf = (PInterfaceNode) method.node._container;

        newLine();
        print(writeMethodTypeText(method));
        switch (callScope) {  // scope of the call
            case 101:
                add(interf.pascalName);
                break;
            case 102:
                add(base.pascalStubName);
                break;
        }
        add("." + method.pascalName + " ");
        // Parameters
        if (method.pascalParamNames.length > 0) {
            add("(");
            horizontalPos = horizPos();
            for (i = 0; i < method.pascalParamTypeNames.length; i++) {
                // These are the method's own formal parameters, so no underscore prefix is used.
                // The skeleton uses "_"-prefixed locals instead.
                add(" " + method.pascalParamDirections[i] + " " + method.pascalParamNames[i] + " : " +
                        method.pascalParamTypeNames[i]);
                if (i < method.pascalParamTypeNames.length - 1) {
                    add(";");
                    newLine();
                    indentTo(horizontalPos);
                }
            }
            add(")");
        }
        // Function result
        if (method.hasReturnValue)
            add(": " + writeReturnText(method, callMode));
        addln(";");
        // declare input and output streams
        println("var");
        indent(1);
        println("_Output: CORBA.OutputStream;");
        println("_Input : CORBA.InputStream;");
        indent(-1);
        println("begin");
        indent(1);

        // Get the OutputStream
        print("inherited _CreateRequest('" + method.pascalWireName + "'," + ((method.oneway) ? "False" : "True"));
        addln(", _Output);");

        // Write in and inout parameters (modes 0 and 2)
        for (i = 0; i < method.pascalParamTypeNames.length; i++) {
            if (method.pascalParamModes[i] == 0 || method.pascalParamModes[i] == 2) {
                if (method.pascalParamHelperFullNames[i] != null)
                    println(method.pascalParamHelperFullNames[i] + ".Write(_Output, " + method.pascalParamNames[i] + ");");
                else {
                    // The check runs before the value is written, so a rejected value raises
                    // before the request is sent.
                    writeWriteRangeCheck(method.pascalParamTypes[i], method.pascalParamNames[i],
                            interf.pascalStubName + "." + method.pascalFullName);
                    println("_Output.Write" + method.pascalParamReadWritePrefixes[i] + "(" + method.pascalParamNames[i] + ");");
                }
            }
        }
        // invoke the method
        println("inherited _Invoke(_Output, _Input);");

        // put away return value
        if (method.hasReturnValue) {
            if (method.pascalReturnHelperFullName != null) {
                // Result here is the implicit result of the generated Pascal function.
                println("Result := " + method.pascalReturnHelperFullName + ".Read(_Input);");
            } else {
                println("_Input.Read" + method.pascalReturnReadWritePrefix + "(Result);");
                writeReadRangeCheck(method.pascalResultType,
                        "Result",
                        interf.pascalStubName + "." + method.pascalFullName);
            }
        }

        // put away the out parameters
        for (i = 0; i < method.pascalParamTypeNames.length; i++) {
            // read out and inout params (modes 1 and 2)
            if (method.pascalParamModes[i] == 1 || method.pascalParamModes[i] == 2) {
                if (method.pascalParamHelperFullNames[i] != null) {
                    println(method.pascalParamNames[i] + " := " + method.pascalParamHelperFullNames[i] + ".Read(_Input);");
                } else {
                    println("_Input.Read" + method.pascalParamReadWritePrefixes[i] + "(" + method.pascalParamNames[i] + ");");
                    writeReadRangeCheck(method.pascalParamTypes[i],
                            method.pascalParamNames[i],
                            interf.pascalStubName + "." + method.pascalFullName);
                }
            }
        }

        indent(-1);
        println("end;");
    }

    /**
     * Writes the ancestor list of a stub class
     */
    private void writeStubInheritance(PInterfaceNode interfaceNode) {
        int j = 0;
        add("(");
        // gets the base interfaces of the main interface
        if (interfaceNode.pascalBases.length == 0) {
            add("CORBA.TCORBAObject");
            add(", " + interfaceNode.pascalFullName);
        } else if (interfaceNode.pascalBases.length == 1) {
            add("CORBA.TCORBAObject");
            add(", " + interfaceNode.pascalFullName);
        } else {
            // interface multiple inheritance: the first base's stub is the ancestor
            PInterfaceNode pn1 = (PInterfaceNode) interfaceNode._bases.elementAt(0);
            add(pn1.pascalStubFullName);
            // add all the base interfaces
            for (j = 1; j < interfaceNode._bases.size(); j++) {
                add(", " + interfaceNode.pascalBases[j].pascalFullName);
            }
            // Add the current interface
            add(", " + interfaceNode.pascalFullName);
        }
        addln(")");
    }

    /**
     * Writes the TCSequence typecode item for the default member of a union
     */
    private void writeTypecodeSequenceDefaultElement(PUnionNode unionNode, int count) {
        // _defaultIndex selects the default member. Its label is the separate
        // pascalDefaultDescValue, not an entry from pascalMemberLabels.
        println("Seq[" + count + "].Member_Name := '" + unionNode.pascalMemberNames[unionNode._defaultIndex] + "';");
        println("Seq[" + count + "].Member_Label:= " + unionNode.pascalDefaultDescValue + ";");
        print("Seq[" + count + "].Member_TC   := ");
        if (unionNode.pascalMemberTkHelperFullNames[unionNode._defaultIndex] != null)
            addln(unionNode.pascalMemberTkHelperFullNames[unionNode._defaultIndex] + ".TypeCode;");
        else
            addln("ORB.CreateTC(Integer(" + unionNode.pascalMemberTkNames[unionNode._defaultIndex] + "));");
    }// writeTypecodeSequenceDefaultElement

    /**
     * Writes TCSequence members's typecodes item
     *
     * var
     *   Seq   : TCSequence;
     * begin
     *   Seq[0].Member_Name := 'red';
     *   Seq[0].Member_Label:= 0;
     *   Seq[0].Member_TC   := ORB.CreateTC(Integer(CORBA.TK_LONG));
     *
     *   Seq[1].Member_Name := 'green';
     *   Seq[1].Member_Label:= 1;
     *   Seq[1].Member_TC   := _tc_FIVE;
     *
     *   Result := ORB.CreateUnionTC (
     *    'IDL:red/EXAMPLE:1.0',
     *    'EXAMPLE',
     *    CORBA.TK_LONG,
     *    TCSequence(Seq)
     *   );
     * end;
     */
    private void writeTypecodeSequenceElement(PUnionNode unionNode, int case_index, int label_index, int count) {
        // Each label of a case gets its own entry, so a case with two labels fills two Seq slots.
        // count is the running slot index, not case_index.
        println("Seq[" + count + "].Member_Name := '" + unionNode.pascalMemberNames[case_index] + "';");
        println("Seq[" + count + "].Member_Label:= " + unionNode.pascalMemberLabels[case_index][label_index] +
                ";");
        print("Seq[" + count + "].Member_TC   := ");
        // A member with a helper uses the helper's TypeCode. Otherwise a basic type code is built
        // from the member's TK kind.
        if (unionNode.pascalMemberTkHelperFullNames[case_index] != null)
            addln(unionNode.pascalMemberTkHelperFullNames[case_index] + ".TypeCode;");
        else
            addln("ORB.CreateTC(Integer(" + unionNode.pascalMemberTkNames[case_index] + "));");
    }// writeTypecodeSequenceElement

    /**
     * Writes Pascal used units
     *
     * uses
     * CORBA;
     */
    private final void writeUsedUnits(int sectionType, PModuleNode module) {
        short _counter = 0;
        Enumeration e = null;
        // Generates a list of the stub that is used in the interface file
        usePascalUnitUnitsUsedBuffer(sectionType, module);
        indent(sectionType, 1);
        // Section 0 lists the _I unit, 1 the _C unit, 2 the _S unit and 3 the _P unit. Each later
        // unit lists the earlier generated units before its own extra units. Any other value
        // leaves e null and writes nothing.
        switch (sectionType) {
            case 0: {
                // Add CORBA unit (only if it is really needed)
                if (module.pascalCorbaUnitRequired) {
                    print(sectionType, "CORBA");
                    // In section 0, CORBA appears only when required. If it is absent and the unit
                    // list is empty, _counter stays 0 and no ";" is written.
                    _counter++;
                }
                // Add all the other units if the file _I
                e = module.pascalIFileUnitsUsedByInterfaceSection.elements();
                break;
            }
            case 1: {
                // Add CORBA unit
                println(sectionType, "CORBA,");
                // Add _I Units
                print(sectionType, module.pascalIUnitName);
                // _counter records how many units are already printed, so the first extra unit
                // gets a leading comma. For example, at 2 the test sees 2 > 0, writes ",", and
                // moves to 3.
                _counter = 2;
                // Add all the other units if the file _C
                e = module.pascalCFileUnitsUsedByInterfaceSection.elements();
                break;
            }
            case 2: {
                // Add CORBA unit and _I units
                println(sectionType, "CORBA,");
                println(sectionType, module.pascalIUnitName + ",");
                // Adds _C unit
                print(sectionType, module.pascalCUnitName);
                // Add all the other units if the file _S
                e = module.pascalSFileUnitsUsedByInterfaceSection.elements();
                _counter = 3;
                break;
            }
            case 3: {
                // Add SysUtils unit
                println(sectionType, "SysUtils,");
                // Add CORBA unit and _I units
                println(sectionType, "CORBA,");
                println(sectionType, module.pascalIUnitName + ",");
                // Adds _C unit
                print(sectionType, module.pascalCUnitName);
                // Add all the other units if the file _P
                e = module.pascalPFileUnitsUsedByInterfaceSection.elements();
                _counter = 4;
                break;
            }
        }
        // Add the other units (if there are)
        if (e != null) {
            while (e.hasMoreElements()) {
                // The test uses the value before the increment. The first unit when _counter is 0
                // gets no comma, and every later one does.
                if (_counter++ > 0) addln(",");
                print(sectionType, e.nextElement().toString());
            }
        }
        // terminates the list
        if (_counter > 0) addln(sectionType, ";");
        indent(sectionType, -1);
    }// writeUsedUnits

    /**
     * Writes Pascal used units
     * (for repository)
     *
     * uses
     * CORBA;
     */
    private final void writeUsedUnits(int sectionType, PRepositoryNode repository) {
        Enumeration e = null;
        short _counter = 0;
        // Generates a list of the stub that is used in the interface file
        usePascalUnitUnitsUsedBuffer(sectionType, repository);
        indent(1);

        // This mirrors the module version but writes through the section-less print, println and
        // indent calls.
        switch (sectionType) {
            case 0: {
                // Add CORBA unit
                if (repository.pascalCorbaUnitRequired) {
                    print("CORBA");
                    _counter++;
                }
                // Add all the other units if the file _I
                e = repository.pascalIFileUnitsUsedByInterfaceSection.elements();
                break;
            }
            case 1: {
                // Add CORBA unit
                println("CORBA,");
                // Add _I Units
                print(repository.pascalIUnitName);
                _counter = 2;
                // Add all the other units if the file _C
                e = repository.pascalCFileUnitsUsedByInterfaceSection.elements();
                break;
            }
            case 2: {
                // Add CORBA unit and _I units
                println("CORBA,");
                println(repository.pascalIUnitName + ",");
                // Adds _C unit
                print(repository.pascalCUnitName);
                // Add all the other units if the file _S
                e = repository.pascalSFileUnitsUsedByInterfaceSection.elements();
                _counter = 3;
                break;
            }
            case 3: {
                // Add SysUtils unit
                println("SysUtils,");
                // Add CORBA unit and _I units
                println("CORBA,");
                println(repository.pascalIUnitName + ",");
                // Adds _C unit
                print(sectionType, repository.pascalCUnitName);
                // Add all the other units if the file _P
                e = repository.pascalPFileUnitsUsedByInterfaceSection.elements();
                _counter = 4;
                break;
            }
        }// end switch

        // Add the other units (if there are)
        if (e != null) {
            while (e.hasMoreElements()) {
                if (_counter++ > 0) addln(",");
                print(e.nextElement().toString());
            }
        }
        // terminates the list
        if (_counter > 0) addln(";");
        indent(-1);
    }// writeUsedUnits

    /**
     * Writes Pascal used units of the implementation section
     *
     * uses
     * CORBA;
     */
    private final void writeUsedUnits2(int sectionType, PModuleNode module) {
        Enumeration e = null;
        int _counter = 0;
        // Generates a list of the units used in the implementation section
        usePascalUnitUnitsUsed2Buffer(sectionType, module);
        indent(1);
        // Section 0 has no implementation-section list, so e stays null and no uses clause is
        // written.
        switch (sectionType) {
            case 1: {
                e = module.pascalCFileUnitsUsedByImplementationSection.elements();
                break;
            }
            case 2: {
                e = module.pascalSFileUnitsUsedByImplementationSection.elements();
                break;
            }
            case 3: {
                e = module.pascalPFileUnitsUsedByImplementationSection.elements();
                break;
            }
        }
        // Add the other units (if there are)
        if (e != null) {
            while (e.hasMoreElements()) {
                // The comma goes before every unit except the first. The ";" is written only if at
                // least one unit was printed.
                if (_counter++ > 0) addln(",");
                print(e.nextElement().toString());
            }
        }
        // terminates the list
        if (_counter > 0) addln(";");
        indent(-1);
    }// writeUsedUnits2

    /**
     * Writes Pascal used units of the implementation section
     * (for repository)
     *
     * uses
     * CORBA;
     */
    private final void writeUsedUnits2(int sectionType, PRepositoryNode repository) {
        Enumeration e = null;
        int _counter = 0;
        // Generates a list of the units used in the implementation section
        usePascalUnitUnitsUsed2Buffer(sectionType, repository);
        indent(1);
        switch (sectionType) {
            case 1: {
                e = repository.pascalCFileUnitsUsedByImplementationSection.elements();
                break;
            }
            case 2: {
                e = repository.pascalSFileUnitsUsedByImplementationSection.elements();
                break;
            }
            case 3: {
                e = repository.pascalPFileUnitsUsedByImplementationSection.elements();
                break;
            }
        }
        // Add the other units (if there are)
        if (e != null) {
            while (e.hasMoreElements()) {
                if (_counter++ > 0) addln(",");
                print(e.nextElement().toString());
            }
        }
        // terminates the list
        if (_counter > 0) addln(";");
        indent(-1);
    }// writeUsedUnits2

    /**
     * Writes user comments for Module
     */
    private final void writeUserComments(int sectionType, PModuleNode module) {
        writePreambleComments(sectionType, module._repository.ER().getFileName(module._fileNumber));
        newLine(sectionType);
        // Writes/codes all the annotations tags
        writeFileComments(sectionType,
                module.pascalName, module.pascalIUnitName,
                module.pascalCUnitName, module.pascalSUnitName,
                module.pascalPUnitName);
    }// writeUserComments

    /**
     * Writes user comments for Repository
     */
    private final void writeUserComments(int sectionType, PRepositoryNode repository) {
        writePreambleComments(sectionType, repository.pascalFileName);
        newLine(sectionType);
        // Writes/codes all the annotations tags
        writeFileComments(sectionType,
                "default", repository.pascalIUnitName,
                repository.pascalCUnitName, repository.pascalSUnitName,
                repository.pascalPUnitName);
    }// writeUserComments

    /**
     * Writes default member for a union
     */
    private void writeWriteElement(PUnionNode unionNode) {
        // This writes the else arm of the generated case statement, which handles the default
        // member.
        print("else ");
        // A case arm takes one statement. begin/end wraps the check and the write only when a
        // check is emitted. The same needsRangeCheck test closes the block, so both calls must
        // agree.
        if (needsRangeCheck(unionNode.pascalMemberTypes[unionNode._defaultIndex]))
            println("begin");
        // newlineFlag true keeps the check on the current line. endlineFlag false follows it with
        // a space instead of a line break.
        writeWriteRangeCheck(unionNode.pascalMemberTypes[unionNode._defaultIndex],
                "_Value." + unionNode.pascalMemberNames[unionNode._defaultIndex],
                unionNode.pascalFullName,
                true,
                false);
        if (unionNode.pascalMemberHelperFullNames[unionNode._defaultIndex] != null)
            println(unionNode.pascalMemberHelperFullNames[unionNode._defaultIndex] + ".Write(_Output, _Value." + unionNode.pascalMemberNames[unionNode._defaultIndex] + ");");
        else
            println("_Output.Write" + unionNode.pascalMemberReadWritePrefixes[unionNode._defaultIndex] +
                    "(_Value." + unionNode.pascalMemberNames[unionNode._defaultIndex] + ");");
        if (needsRangeCheck(unionNode.pascalMemberTypes[unionNode._defaultIndex])) println("end;");
    }// writeWriteElement

    /**
     * Writes value for case element
     */
    private void writeWriteElement(PUnionNode unionNode, int case_index, int label_index) {
        // One arm is written per label. A case with several labels repeats the same member write
        // under each label.
        print(unionNode.pascalMemberLabels[case_index][label_index] + " : ");
        if (needsRangeCheck(unionNode.pascalMemberTypes[case_index]))
            println("begin");
        writeWriteRangeCheck(unionNode.pascalMemberTypes[case_index],
                "_Value." + unionNode.pascalMemberNames[case_index],
                unionNode.pascalFullName,
                true,
                false);
        if (unionNode.pascalMemberHelperFullNames[case_index] != null)
            addln(unionNode.pascalMemberHelperFullNames[case_index] + ".Write(_Output, _Value." + unionNode.pascalMemberNames[case_index] + ");");
        else
            addln("_Output.Write" + unionNode.pascalMemberReadWritePrefixes[case_index] +
                    "(_Value." + unionNode.pascalMemberNames[case_index] + ");");
        if (needsRangeCheck(unionNode.pascalMemberTypes[case_index])) {
            println("end;");
        }
    }// writeWriteElement

    /**
     * Writes a runtime range check if necessary
     */
    private void writeWriteRangeCheck(Type type, String name, String pascalFullName) {
        // The three-argument form always starts the check through print and ends it with a line
        // break.
        writeWriteRangeCheck(type, name, pascalFullName, false, true);
    }// writeWriteRangeCheck

    /**
     * Writes a runtime range check if necessary
     */
    private void writeWriteRangeCheck(Type type,
                                      String name,
                                      String pascalFullName,
                                      boolean newlineFlag,
                                      boolean endlineFlag) {
        // The generated code raises DATA_CONVERSION with COMPLETED_NO when the value is negative.
        // Nothing is emitted for types that need no check.
        if (needsRangeCheck(type)) {
            // With newlineFlag false, the check starts through print like other statement lines.
            // With it true, the check is appended to the current line.
            if (!newlineFlag) print("");
            add("if (" + name + " < 0) then raise DATA_CONVERSION.Create(0, COMPLETED_NO);");
            if (endlineFlag)
                newLine();
            else
                add(" ");
        }
    }// writeWriteRangeCheck
}
