package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PMethod;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PModuleNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PRepositoryNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PUnionNode;
import java.util.Enumeration;

public final class PascalBackend extends PascalBase {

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
}// PascalBackend
