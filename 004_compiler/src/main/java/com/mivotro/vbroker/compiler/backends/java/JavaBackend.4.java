package com.mivotro.vbroker.compiler.backends.java;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JMethod;

// This part of JavaBackend writes Java method declarations and their bodies,
// choosing the output form by a numeric mode code.
public final class JavaBackend extends JavaBase
{
    /**
     * Indexed directly by javaParamModes[i] to build add_in_arg, add_out_arg or add_inout_arg, so
     * parameter modes 0, 1 and 2 must keep this order; any other mode value throws
     * ArrayIndexOutOfBoundsException while generating.
     */
    private final String[] ParamModeString = {"in", "out", "inout"};

    // Emits one method of the given JMethod in the form selected by mode.
    private final void genMethod(JMethod method, int mode)
    {
        // Mode 14 writes a static factory forwarder with no comment block; every other mode starts
        // with the method's comments.
        if(mode != 14)
            genComments(method);

        // All modes share one layout. Parameter declarations break after every comma and line up
        // under the first parameter. Call argument lists break only once _horizPos passes
        // _preferredLineWidth. The count given to popConditional equals the length of the text
        // added right after pushConditional: 1 for " ", 2 for ", ", 7 for "throws " and 8 for "
        // throws ". Keep that count in step if the prefix text changes.
        switch (mode) {
        case 1:
            print("public static ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            beginLineBreaking();
            // The target comes before the IDL parameters, matching the calls written by mode 2,
            // which pass _target first.
            add("com.mivotro.vbroker.rmi.CORBA.InvocationTarget _target");
            pushConditional();
            add(", ");
            int pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(2);
            // javaContextComma is written unconditionally in every mode. It therefore has to hold
            // the whole separator, and nothing when the method has no contexts, for the parameter
            // list to stay valid.
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add(" org.omg.CORBA.Context _context");
            endLineBreaking();
            addln(')');
            // This single indent level covers both the throws line, written on its own line under
            // the signature, and the method body. It is undone just before the final closing
            // brace.
            Indent++;
            indent();
            pushConditional();
            add("throws ");
            // RemoteException is declared only for a non-zero style. javaExceptionComma follows it
            // and separates it from the user exceptions, so it has to be empty when there are
            // none.
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(7);
            addln(" {");
            // Arguments are boxed into an Object[] in declaration order for the reflective invoke.
            print("java.lang.Object[] _args = {");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypes.length; i += 1) {
                typeNativeToObject(method.javaParamTypes[i], method.javaParamNames[i]);
                if (i < method.javaParamTypes.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            addln("};");
            println("try {");
            Indent++;
            if (method.hasReturnValue)
                print("java.lang.Object _result = ");
                else
                indent();
            add("_target.invoke(_MethodPtrs[");
            add(invokeHandlerMethodIndex());
            addln("], _args);");
            if (method.hasReturnValue) {
                print("return ");
                // The Object result is converted back to the declared result type before it is
                // returned.
                typeObjectToNative(method.resultType, "_result");
                addln(';');
            }
            Indent--;
            println('}');
            // Reflection wraps whatever the target throws. Only declared exceptions whose
            // _idlEntity is false get their own instanceof rethrow; RemoteException is rethrown
            // unchanged, and everything else becomes CORBA UNKNOWN carrying the message.
            println("catch (java.lang.reflect.InvocationTargetException ite) {");
            Indent++;
            println("final java.lang.Throwable t = ite.getTargetException();");
            for (int i = 0; i < method.javaExceptions.length; i += 1)
                if (!((ExceptionNode)method.javaExceptions[i])._idlEntity)
                {
                    print("if (t instanceof ");
                    add(method.javaExceptions[i].javaFullOriginalName);
                    addln(") {");
                    Indent++;
                    print("throw (");
                    add(method.javaExceptions[i].javaFullOriginalName);
                    addln(")t;");
                    Indent--;
                    println('}');
                }
            println("if (t instanceof java.rmi.RemoteException) {");
            Indent++;
            println("throw (java.rmi.RemoteException)t;");
            Indent--;
            println('}');
            println("throw new org.omg.CORBA.UNKNOWN(t.getMessage());");
            Indent--;
            println('}');
            Indent--;
            println('}');
            break;

        case 2:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            beginLineBreaking();
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            endLineBreaking();
            addln(')');
            Indent++;
            indent();
            pushConditional();
            add("throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(7);
            addln(" {");
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // With a concrete container the static call is qualified by that container's invoke
            // handler class name; otherwise it is left unqualified.
            if (method.concreteContainer != null) {
                add(((JInterfaceNode)method.concreteContainer).javaFullInvokeHandlerName);
                add('.');
            }
            add(method.javaName);
            // _target is always passed first, matching the static signature written by mode 1.
            add("(_target");
            if (method.javaParamNames.length > 0)
                add(", ");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            break;

        case 4:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // Forwards the call unchanged to this._delegate and returns its result when there is
            // one.
            add("this._delegate.");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            newLine();
            break;

        case 5:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            // Declaration only: it ends in a semicolon and has no body.
            addln(';');
            newLine();
            break;

        case 6:
        case 10:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // Sample implementation body. Exceptions in this mode are named by _beFullName rather
            // than javaFullOriginalName.
            println("// IMPLEMENT:");
            print("return");
            // The space before the sample value is pushed conditionally with length 1, so the
            // statement can read "return;" when doExampleReturn writes nothing.
            pushConditional();
            add(' ');
            doExampleReturn(method.resultType);
            popConditional(1);
            addln(';');
            Indent--;
            println('}');
            newLine();
            break;

        case 7:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // With object wrappers the public method only dispatches: to _wrapper when one is set,
            // otherwise to _vis_ plus the method name. The _vis_ header is then opened here and
            // its body is left open, so the shared code below becomes the _vis_ body.
            if (_options._objectWrappers) {
                println("if (_wrapper != null) {");
                Indent++;
                if (method.hasReturnValue)
                    print("return ");
                    else
                    indent();
                add("_wrapper.");
                add(method.javaName);
                add('(');
                pos = _horizPos;
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamNames.length - 1) {
                        add(", ");
                        if (_horizPos > _preferredLineWidth) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("_context");
                addln(");");
                Indent--;
                println("} else {");
                Indent++;
                if (method.hasReturnValue)
                    print("return ");
                    else
                    indent();
                add("_vis_");
                add(method.javaName);
                add('(');
                pos = _horizPos;
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamNames.length - 1) {
                        add(", ");
                        if (_horizPos > _preferredLineWidth) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("_context");
                addln(");");
                Indent--;
                println('}');
                Indent--;
                println('}');
                newLine();
                newLine();
                print("public ");
                add(method.javaResultType);
                add(" _vis_");
                add(method.javaName);
                add(" (");
                pos = _horizPos;
                for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                    add(method.javaParamTypeNames[i]);
                    add(' ');
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamTypeNames.length - 1) {
                        add(", ");
                        newLine();
                        indentTo(pos);
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("org.omg.CORBA.Context _context");
                add(')');
                pushConditional();
                add(" throws ");
                if (method.style != 0) {
                    add("java.rmi.RemoteException");
                    add(method.javaExceptionComma);
                }
                pos = _horizPos;
                for (int i = 0; i < method.javaExceptions.length; i += 1) {
                    add(' ');
                    add(method.javaExceptions[i].javaFullOriginalName);
                    if (i < method.javaExceptions.length - 1) {
                        add(", ");
                        newLine();
                        indentTo(pos);
                    }
                }
                popConditional(8);
                addln(" {");
                Indent++;
            }
            Indent--;
            newLine();
            Indent++;
            // The dynamic option builds the call through the DII Request API instead of portable
            // streams.
            if (_options._dynamic) {
                print("org.omg.CORBA.Request _request = this._request(\"");
                add(method.javaWireName);
                addln("\");");
                print("_request.set_return_type(");
                memberTypeCode(method.resultType);
                addln(");");
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    print("org.omg.CORBA.Any __param_");
                    add(method.javaParamNames[i]);
                    add(" = _request.add_");
                    add(ParamModeString[method.javaParamModes[i]]);
                    addln("_arg();");
                    // Out parameters get only a TypeCode on their Any, so the reply can be decoded
                    // into it. In and inout values are inserted, and inout takes the holder's
                    // value field.
                    if (method.javaParamModes[i] == OperationNode.PARAM_OUT.intValue()) {
                        print("__param_");
                        add(method.javaParamNames[i]);
                        add(".type(");
                        memberTypeCode(method.javaParamTypes[i]);
                        addln(");");
                    } else
                        if (method.javaParamModes[i] == OperationNode.PARAM_INOUT.intValue())
                        insertIntoAny(method.javaParamTypes[i], "__param_" + method.javaParamNames[i], method.javaParamNames[i] + ".value");
                        else insertIntoAny(method.javaParamTypes[i], "__param_" + method.javaParamNames[i], method.javaParamNames[i]);
                }
                newLine();
                indent();
                pos = _horizPos;
                for (int i = 0; i < method.javaExceptions.length; i += 1) {
                    add("_request.exceptions().add(");
                    memberTypeCode(method.javaExceptions[i]);
                    add(");");
                    if (i < method.javaExceptions.length - 1) {
                        newLine();
                        indentTo(pos);
                    }
                }
                newLine();
                if (method.javaContexts.length != 0) {
                    println("_request.ctx(_context);");
                    indent();
                    pos = _horizPos;
                    for (int i = 0; i < method.javaContexts.length; i += 1) {
                        add("_request.contexts().add(\"");
                        add(method.javaContexts[i]);
                        add("\");");
                        if (i < method.javaContexts.length - 1)
                            if (_horizPos > _preferredLineWidth) {
                                newLine();
                                indentTo(pos);
                            }
                    }
                    newLine();
                }
                // Oneway operations use send_oneway and do not wait for a reply; everything else
                // uses a blocking invoke.
                if (method.oneway)
                    println("_request.send_oneway();");
                    else
                    println("_request.invoke();");
                newLine();
                // A DII invoke leaves exceptions in the request's environment instead of throwing
                // them, so the generated code must inspect it.
                println("java.lang.Exception _exception = _request.env().exception();");
                println("if (_exception != null) {");
                Indent++;
                // The UnknownUserException branch is emitted only when the operation declares
                // exceptions. Anything not matched there falls through to the cast to
                // SystemException below.
                if (method.javaExceptions.length > 0) {
                    println("if (_exception instanceof org.omg.CORBA.UnknownUserException) {");
                    Indent++;
                    println("org.omg.CORBA.UnknownUserException _userException = (org.omg.CORBA.UnknownUserException)_exception;");
                    for (int i = 0; i < method.javaExceptions.length; i += 1) {
                        print("if (_userException.except.type().equals(\"");
                        memberTypeCode(method.javaExceptions[i]);
                        addln("\")) {");
                        Indent++;
                        print("throw ");
                        extractFromAny(method.javaExceptions[i], "_userException.except");
                        // Across this step the indentation goes +1, -3 and then +2, a net change
                        // of zero, so the closing brace lands at the level of its if.
                        Indent -= 3;
                        newLine();
                        Indent += 2;
                        println('}');
                    }
                    Indent--;
                    println('}');
                }
                println("throw (org.omg.CORBA.SystemException) _exception;");
                Indent--;
                println('}');
                newLine();
                if (method.hasReturnValue) {
                    print(method.javaResultType);
                    addln(" _result;");
                    extractFromAny(method.resultType, "_request.return_value()", "_result");
                }
                // After the call, out and inout holders are refilled from the same Anys that were
                // added to the request. The result has already been extracted before this.
                for (int i = 0; i < method.javaParamNames.length; i += 1)
                    if (method.javaParamModes[i] != OperationNode.PARAM_IN.intValue())
                        extractFromAny(method.javaParamTypes[i], "__param_" + method.javaParamNames[i], method.javaParamNames[i] + ".value");
                if (method.hasReturnValue)
                    println("return _result;");
            } else {
                // For a non-zero style the whole retry loop sits inside one try. The catches
                // emitted after the loop turn CORBA failures into RMI exceptions.
                if (method.style != 0) {
                    println("try {");
                    Indent++;
                }
                // The generated loop retries the whole call. A RemarshalException on the remote
                // path and a null ServantObject on the local path both emit continue, and the next
                // pass tests _is_local() again. Every other way out of the loop has to return,
                // throw or break.
                println("while (true) {");
                Indent++;
                println("if (!_is_local()) {");
                Indent++;
                println("org.omg.CORBA.portable.OutputStream _output = null;");
                println("org.omg.CORBA.portable.InputStream  _input  = null;");
                if (method.hasReturnValue) {
                    print(method.javaResultType);
                    addln(" _result;");
                }
                println("try {");
                Indent++;
                print("_output = this._request(\"");
                add(method.javaWireName);
                add("\", ");
                // The second argument to _request is responseExpected, so oneway operations pass
                // false.
                if (method.oneway)
                    add("false");
                    else
                    add("true");
                addln(");");
                // Only in and inout parameters are marshalled into the request, in declaration
                // order; out parameters travel only in the reply. Inout values are taken from the
                // holder's value field.
                for (int i = 0; i < method.javaParamTypes.length; i += 1) {
                    if (method.javaParamModes[i] == OperationNode.PARAM_IN.intValue())
                        writeMemberToStream(method.javaParamTypes[i], "_output", method.javaParamNames[i]);
                    if (method.javaParamModes[i] == OperationNode.PARAM_INOUT.intValue())
                        writeMemberToStream(method.javaParamTypes[i], "_output", method.javaParamNames[i] + ".value");
                }
                // The context list is written after every argument, which is where the request
                // body places the Context.
                if (method.javaContexts.length > 0) {
                    println("org.omg.CORBA.ContextList _contexts = _orb().create_context_list();");
                    indent();
                    pos = _horizPos;
                    for (int i = 0; i < method.javaContexts.length; i += 1) {
                        add("_contexts.add(\"");
                        add(method.javaContexts[i]);
                        add("\");");
                        if (i < method.javaContexts.length - 1) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                    newLine();
                    // The indentation is raised by 17 for this one line only and lowered straight
                    // after, so the net level is unchanged.
                    Indent += 17;
                    println("_output.write_Context(_context, _contexts);");
                    Indent -= 17;
                }
                println("_input = this._invoke(_output);");
                // Reply values are read in the order the reply carries them: the return value
                // first, then each out and inout parameter in declaration order. Reordering these
                // reads would desynchronise the stream.
                if (method.hasReturnValue)
                    readMemberFromStream(method.resultType, "_input", "_result");
                for (int i = 0; i < method.javaParamTypes.length; i += 1) {
                    if (method.javaParamModes[i] != OperationNode.PARAM_IN.intValue())
                        readMemberFromStream(method.javaParamTypes[i], "_input", method.javaParamNames[i] + ".value");
                }
                if (method.hasReturnValue)
                    println("return _result;");
                Indent--;
                println('}');
                println("catch (org.omg.CORBA.portable.ApplicationException _exception) {");
                Indent++;
                println("final org.omg.CORBA.portable.InputStream in = _exception.getInputStream();");
                println("java.lang.String _exception_id = _exception.getId();");
                for (int i = 0; i < method.javaExceptions.length; i += 1) {
                    // IDL-entity exceptions are matched on their Helper id() and read through the
                    // helper. The others are matched on their repository id literal, and that id
                    // is read off the stream before the exception body.
                    if (((ExceptionNode)method.javaExceptions[i])._idlEntity) {
                        print("if (_exception_id.equals(");
                        add(method.javaExceptions[i].javaFullHelperName);
                        addln(".id())) {");
                        Indent++;
                        print("throw ");
                        readMemberFromStream(method.javaExceptions[i], "_exception.getInputStream()");
                        Indent--;
                        println('}');
                    } else {
                        print("if (_exception_id.equals(\"");
                        add(((ContainedNode)method.javaExceptions[i])._repId);
                        addln("\")) {");
                        Indent++;
                        println("_exception_id = in.read_string();");
                        // An exception with members is read as a value of its first member's type
                        // with read_value. One without members is rebuilt with a no-argument
                        // constructor.
                        if (method.javaExceptions[i].javaMemberTypeNames.length > 0) {
                            print("throw (");
                            add(method.javaExceptions[i].javaMemberTypeNames[0]);
                            addln(")((org.omg.CORBA_2_3.portable.InputStream)in).read_value();");
                            Indent--;
                        } else {
                            Indent++;
                            print("throw new ");
                            add(((ExceptionNode)method.javaExceptions[i])._originalName);
                            addln("();");
                        }
                        Indent--;
                        println('}');
                    }
                }
                // Style 0 reports an undeclared user exception as CORBA UNKNOWN; other styles
                // throw java.rmi.UnexpectedException. Both carry the received id.
                if (method.style == 0)
                    println("throw new org.omg.CORBA.UNKNOWN(\"Unexpected User Exception: \" + _exception_id);");
                    else {
                    println("//FIX: Wrap original Exception here?");
                    println("throw new java.rmi.UnexpectedException(\"Unexpected User Exception: \" + _exception_id);");
                }
                Indent--;
                println('}');
                println("catch (org.omg.CORBA.portable.RemarshalException _exception) {");
                Indent++;
                println("continue;");
                Indent--;
                println('}');
                println("finally {");
                Indent++;
                // _releaseReply sits in finally, so it runs after success, after a user exception
                // and after a remarshal.
                println("this._releaseReply(_input);");
                Indent--;
                println('}');
                Indent--;
                println("} else {");
                Indent++;
                // The servant is requested by wire name and operations class. A null result sends
                // the loop round again, where _is_local() is re-tested.
                print("final org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke(\"");
                add(method.javaWireName);
                addln("\", _opsClass);");
                println("if (_so == null) {");
                Indent++;
                println("continue;");
                Indent--;
                println('}');
                // With object wrappers the servant is cast to the wrapper-aware operations type
                // and called through its _vis_ entry instead of the plain name.
                print("final ");
                if (_options._objectWrappers)
                    add(method.javaFullContainerOWOpName);
                    else
                    add(method.javaFullContainerOpName);
                add(' ');
                add("_self = ");
                add('(');
                if (_options._objectWrappers)
                    add(method.javaFullContainerOWOpName);
                    else
                    add(method.javaFullContainerOpName);
                add(')');
                addln("_so.servant;");
                println("try {");
                Indent++;
                // When local value copying is on and the method has values to copy, each value
                // argument is written to an ORB output stream and read back into the same
                // variable. The servant therefore receives unmarshalled copies rather than the
                // caller's objects.
                if (_options._copyLocalValues && method.javaCopyValues) {
                    println("org.omg.CORBA.portable.OutputStream os = _orb().create_output_stream();");
                    for (int i = 0; i < method.javaValueTypes.length; i += 1) {
                        writeMemberToStream(method.javaValueTypes[i], "os", method.javaValueNames[i]);
                    }
                    println("org.omg.CORBA.portable.InputStream is = os.create_input_stream();");
                    for (int i = 0; i < method.javaValueTypes.length; i += 1) {
                        readMemberFromStream(method.javaValueTypes[i], "is", method.javaValueNames[i]);
                    }
                }
                if (method.hasReturnValue)
                    print("return ");
                    else
                    indent();
                add("_self.");
                if (_options._objectWrappers)
                    add("_vis_");
                add(method.javaName);
                add('(');
                pos = _horizPos;
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamNames.length - 1) {
                        add(", ");
                        if (_horizPos > _preferredLineWidth) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("_context");
                addln(");");
                Indent--;
                println('}');
                println("finally {");
                Indent++;
                // _servant_postinvoke sits in finally, so every preinvoke that returned a servant
                // is paired with a postinvoke, even when the servant throws.
                println("_servant_postinvoke(_so);");
                Indent--;
                println('}');
                Indent--;
                println('}');
                // Methods with a return value leave the loop through return in both branches. Void
                // methods need this break after the local/remote if-else, or the generated loop
                // would repeat the call without end.
                if (!method.hasReturnValue)
                    println("break;");
                Indent--;
                println('}');
                if (method.style != 0) {
                    Indent--;
                    println('}');
                    // UnknownException holds the servant's throwable. Runtime exceptions are
                    // rethrown unchanged, other exceptions are wrapped in ServerException, and
                    // anything else is cast to Error for ServerError.
                    println("catch (org.omg.CORBA.portable.UnknownException ex) {");
                    Indent++;
                    println("if (ex.originalEx instanceof java.lang.RuntimeException) {");
                    Indent++;
                    println("throw (java.lang.RuntimeException) ex.originalEx;");
                    Indent--;
                    println("} else if (ex.originalEx instanceof Exception) {");
                    Indent++;
                    println("throw new java.rmi.ServerException(ex.getMessage(), (java.lang.Exception)ex.originalEx);");
                    Indent--;
                    println("} else {");
                    Indent++;
                    println("throw new java.rmi.ServerError(ex.getMessage(), (java.lang.Error) ex.originalEx);");
                    Indent--;
                    println("} ");
                    Indent--;
                    println('}');
                    // Remaining system exceptions are converted by
                    // javax.rmi.CORBA.Util.mapSystemException, and the RemoteException it returns
                    // is thrown.
                    println("catch (org.omg.CORBA.SystemException ex) {");
                    Indent++;
                    println("throw javax.rmi.CORBA.Util.mapSystemException(ex);");
                    Indent--;
                    println('}');
                }
            }
            // Closes whichever body is open at this point: the public method without wrappers, or
            // the _vis_ method opened above when wrappers are on.
            Indent--;
            println('}');
            newLine();
            break;

        case 8:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // Forwards to the field named by the container's javaDelegateName. The cast requires
            // node._container to be a JInterfaceNode.
            add("this.");
            add(((JInterfaceNode)method.node._container).javaDelegateName);
            add('.');
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            newLine();
            // With object wrappers, a matching _vis_ forwarder to the same delegate's _vis_ method
            // is written as well.
            if (_options._objectWrappers) {
                print("public ");
                add(method.javaResultType);
                add(" _vis_");
                add(method.javaName);
                add(" (");
                pos = _horizPos;
                for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                    add(method.javaParamTypeNames[i]);
                    add(' ');
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamTypeNames.length - 1) {
                        add(", ");
                        newLine();
                        indentTo(pos);
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("org.omg.CORBA.Context _context");
                add(')');
                pushConditional();
                add(" throws ");
                if (method.style != 0) {
                    add("java.rmi.RemoteException");
                    add(method.javaExceptionComma);
                }
                pos = _horizPos;
                for (int i = 0; i < method.javaExceptions.length; i += 1) {
                    add(' ');
                    add(method.javaExceptions[i].javaFullOriginalName);
                    if (i < method.javaExceptions.length - 1) {
                        add(", ");
                        newLine();
                        indentTo(pos);
                    }
                }
                popConditional(8);
                addln(" {");
                Indent++;
                if (method.hasReturnValue)
                    print("return ");
                    else
                    indent();
                add("this.");
                add(((JInterfaceNode)method.node._container).javaDelegateName);
                add("._vis_");
                add(method.javaName);
                add('(');
                pos = _horizPos;
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamNames.length - 1) {
                        add(", ");
                        if (_horizPos > _preferredLineWidth) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("_context");
                addln(");");
                Indent--;
                println('}');
            }
            newLine();
            break;

        case 9:
            // Abstract declaration; exceptions are named by _beFullName.
            print("abstract public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(';');
            newLine();
            break;

        case 11:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(';');
            newLine();
            break;

        case 12:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // Forwards to this._next with the same arguments and context.
            add("this._next.");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            newLine();
            break;

        case 13:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // A new closure is created for each call and passed to both pre_method and
            // post_method, so both hooks see the same object.
            println("com.mivotro.vbroker.interceptor.Closure _closure =");
            Indent++;
            println("new com.mivotro.vbroker.interceptor.Closure();");
            Indent--;
            println("org.omg.CORBA.Environment _environment = getTarget()._orb().create_environment();");
            // pre_method runs inside the try, so post_method in the finally also runs when
            // pre_method throws.
            println("try {");
            Indent++;
            print("this._untypedWrapper.pre_method(\"");
            add(method.javaWireName);
            addln("\", getTarget(), _closure);");
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            add("super.");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            // Each declared exception, then SystemException, then RuntimeException is recorded in
            // _environment before being rethrown, so post_method sees it. SystemException must
            // stay ahead of RuntimeException, its superclass, or the generated catch would not
            // compile.
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                print("catch (");
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                addln(" _exception) {");
                Indent++;
                println("_environment.exception(_exception);");
                println("throw _exception;");
                Indent--;
                println('}');
            }
            println("catch (org.omg.CORBA.SystemException _exception) {");
            Indent++;
            println("_environment.exception(_exception);");
            println("throw _exception;");
            Indent--;
            println('}');
            println("catch (java.lang.RuntimeException _e) {");
            Indent++;
            println("_environment.exception(_e);");
            println("throw _e;");
            Indent--;
            println('}');
            // post_method always runs, and its environment holds the exception whenever one was
            // recorded.
            println("finally {");
            Indent++;
            print("this._untypedWrapper.post_method(\"");
            add(method.javaWireName);
            addln("\", getTarget(), _environment, _closure);");
            Indent--;
            println('}');
            Indent--;
            println('}');
            newLine();
            break;

        case 14:
            // Static helper that takes the ORB first and forwards to the value factory for that
            // ORB. It writes no context parameter and no throws clause.
            print("public static ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (org.omg.CORBA.ORB orb");
            pushConditional();
            add(", ");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(2);
            addln(") {");
            Indent++;
            print("return getValueFactory(orb).");
            add(method.javaName);
            add('(');
            pushConditional();
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            // Nothing was added after pushConditional before the loop, so the count here is 0.
            popConditional(0);
            addln(");");
            Indent--;
            println('}');
            break;

        case 15:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // Forwards to the _vis_ entry of this._stub.
            add("this._stub._vis_");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            newLine();
            break;

        case 16:
            print("public ");
            add(method.javaResultType);
            add(" _vis_");
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // _wrap() runs on any call while _inited is not true. With no wrapper the call then
            // goes to the plain method of the same name on this object; otherwise it goes to
            // _wrapper.
            println("if (_inited != true) {");
            Indent++;
            println("_wrap();");
            Indent--;
            println('}');
            println("if (_wrapper == null) {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println("} else {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            add("_wrapper.");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            Indent--;
            println('}');
            break;

        case 17:
            print("public ");
            add(method.javaResultType);
            add(" _vis_");
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            // Declaration of the _vis_ entry only.
            addln(';');
            newLine();
            break;

        case 18:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // The delegate field of this._stub is cast to the container's stub class before _vis_
            // is called, so at run time that field must hold an instance of that class.
            add("((");
            add(((JInterfaceNode)method.node._container).javaFullStubName);
            add(")this._stub.");
            add(((JInterfaceNode)method.node._container).javaDelegateName);
            add(")._vis_");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            break;

        case 19:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // Skeleton body that throws NO_IMPLEMENT until it is replaced.
            println("// IMPLEMENT METHOD AND REMOVE THE LINE BELOW:");
            println("throw new org.omg.CORBA.NO_IMPLEMENT();");
            Indent--;
            println('}');
            newLine();
            break;

        default:
            // Any mode not listed, 3 included, is reported as an internal error. For modes other
            // than 14 the method's comments have already been written by this point.
            _ER.internalError("invalid mode " + mode + " passed to genMethod()");
        }
    }

}
