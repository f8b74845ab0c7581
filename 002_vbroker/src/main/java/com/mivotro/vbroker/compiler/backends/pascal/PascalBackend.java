package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PExceptionNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PModuleNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PRepositoryNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PascalBeOptions;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import java.util.Vector;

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
            case 6: // module
                pascalCStubFile = ((PModuleNode) n).pascalCFilePath
                        + ((PModuleNode) n).pascalCUnitName;
                break;
            case 17: // repository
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
            case 6:
                ((PModuleNode) n).componentBuffers.discard(_pass);
                break;
            case 17:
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
            case 6: // module
                pascalIUnitName = ((PModuleNode) n).pascalIFilePath
                        + ((PModuleNode) n).pascalIUnitName;
                break;
            case 17: // repository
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
            case 6:
                ((PModuleNode) n).componentBuffers.discard(_pass);
                break;
            case 17:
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
            case 6: // module
                pascalPFileName = ((PModuleNode) n).pascalSFilePath
                        + ((PModuleNode) n).pascalPUnitName;
                break;
            case 17: // repository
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
            case 6:
                ((PModuleNode) n).componentBuffers.discard(_pass);
                break;
            case 17:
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
            case 6: // module
                pascalSUnitName = ((PModuleNode) n).pascalSFilePath
                        + ((PModuleNode) n).pascalSUnitName;
                break;
            case 17: // repository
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
            case 6:
                ((PModuleNode) n).componentBuffers.discard(_pass);
                break;
            case 17:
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
}
