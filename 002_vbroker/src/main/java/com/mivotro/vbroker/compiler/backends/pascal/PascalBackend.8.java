package com.mivotro.vbroker.compiler.backends.pascal;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PAttributeNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PMethod;

public final class PascalBackend extends PascalBase {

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

}
