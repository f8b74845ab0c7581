package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.NativeNode;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueMemberNode;
import com.mivotro.vbroker.compiler.ast.ValueNode;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JAttributeNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JMethod;
import com.mivotro.vbroker.compiler.backends.java.ast.JNativeNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JOperationNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueMemberNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;

public final class JavaBackend extends JavaBase
{
    private final String[] CorbaParamModeString =
    {"org.omg.CORBA.ARG_IN.value",
     "org.omg.CORBA.ARG_OUT.value",
     "org.omg.CORBA.ARG_INOUT.value"
    };

    /**
     * Indexed by parameter mode, like CorbaParamModeString, so both arrays must keep the in, out,
     * inout order. An in argument is a plain local, while out and inout arguments are holders
     * reached through ".value".
     */
    private final String[] indirect = {"", ".value", ".value"};
    private int nextMethodIndex;

    private final void genMethodPointer(JMethod method)
    {
        // Emits "Container.class.getDeclaredMethod("name", new Class[]{...})," with a trailing
        // comma, because each pointer is one element of an enclosing initializer.
        print(method.javaFullContainerName);
        ((GenericBackend) this).add(".class.getDeclaredMethod(\"");
        ((GenericBackend) this).add(method.javaName);
        ((GenericBackend) this).add("\", ");
        ((GenericBackend) this).add("new Class[]{");

        // Every parameter class after the first goes on its own line, aligned under the first one.
        int offset = _horizPos;
        for (int i = 0; i < method.javaParamTypes.length; ++i)
        {
            typeNativeToClass(method.javaParamTypes[i]);
            if (i < method.javaParamTypes.length-1)
            {
                add(", ");
                newLine();
                indentTo(offset);
            }
        }
        addln("}),");
    }

    /**
     * Must visit members in the same order as genMethods and genSkeleton: an operation's method,
     * or an attribute's getter and then its setter unless it is read-only.
     */
    private final void genMethodPointers(ContainedNode contained[])
    {
        for (int i = 0, l = contained.length; i < l; i++)
        {
            // kind 7 is an operation, anything else an attribute
            if (contained[i]._kind == 7)
                genMethodPointer(((JOperationNode) contained[i]).javaMethod);
            else
            {
                JAttributeNode attrib = (JAttributeNode) contained[i];
                genMethodPointer(attrib.javaGetMethod);
                if (!attrib._readOnly)
                    genMethodPointer(attrib.javaSetMethod);
            }
        }
    }

    private final void genMethods(ContainedNode[] contained, int style)
    {
        // Restarted on every call, so numbering begins again for each list of members.
        nextMethodIndex = 0;
        for (int i = 0, l = contained.length; i < l; i++)
        {
            if (contained[i]._kind == 7)
                genMethod(((JOperationNode) contained[i]).javaMethod, style);
            else
            {
                JAttributeNode attrib = (JAttributeNode) contained[i];
                genMethod(attrib.javaGetMethod, style);
                if (!attrib._readOnly)
                    genMethod(attrib.javaSetMethod, style);
            }
        }
    }

    protected final void genNative(NativeNode node)
    {
        helper((JNativeNode) node);
    }

    /**
     * Returns how many case labels were emitted, one for an operation or read-only attribute and
     * two otherwise, so the caller can advance the next id by that count.
     */
    private final int genSkeleton(ContainedNode node,
                                  int id,
                                  String in,
                                  String out)
    {
        if (node._kind == 7)
        {
            // i.e. there's only one case
            genSkeleton(((JOperationNode) node).javaMethod, id, in, out);
            return 1;
        }

        JAttributeNode attrib = (JAttributeNode) node;
        genSkeleton(attrib.javaGetMethod, id, in, out);
        if (attrib._readOnly)
            return 1;
        else
        {
            // The setter takes the id right after the getter, matching the getter-then-setter
            // order used by genMethods and genMethodPointers.
            genSkeleton(attrib.javaSetMethod, id+1, in, out);
            return 2;
        }
    }

    private final void genSkeleton(JMethod method,
                             int id, String inStream, String outStream)
    {
        print("case ");
        add(id);
        addln(": {");
        // The try block is opened only when the method declares exceptions; the matching close and
        // catch clauses below use the same test.
        if (method.javaExceptions.length > 0)
            println("try {");
        Indent += 1;
        if(_options._dynamic)
        {
            // In dynamic mode every parameter is described with its type and mode in the NVList
            // before _request.params fills it.
            println("org.omg.CORBA.NVList _params = _orb().create_list(0);");
            for (int i = 0; i < method.javaParamTypes.length; i++)
            {
                print("org.omg.CORBA.Any __param_");
                add(method.javaParamNames[i]);
                addln(" = _orb().create_any();");
                print("__param_");
                add(method.javaParamNames[i]);
                add(".type(");
                memberTypeCode(method.javaParamTypes[i]);
                addln(");");
                print("_params.add_value(\"");
                add(method.javaParamNames[i]);
                add("\", __param_");
                add(method.javaParamNames[i]);
                addln(',');
                // Temporary extra indent for the continuation line of the add_value call.
                Indent += 9;
                print(CorbaParamModeString[method.javaParamModes[i]]);
                addln(");");
                Indent -= 9;
            }
            println("_request.params(_params);");
        }
        // Out and inout arguments are created as holders so the call can set their values. In
        // arguments are only declared and then filled by the read or extract below.
        for (int i = 0; i < method.javaParamTypes.length; ++i)
        {
            if (method.javaParamModes[i] != OperationNode.PARAM_IN.intValue())
            {
                print(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                add(" = new ");
                add(method.javaParamTypeNames[i]);
                addln("();");
            }
            else
            {
                print(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                addln(';');
            }
            // Out arguments carry no incoming value, so nothing is read for them.
            if (method.javaParamModes[i] != OperationNode.PARAM_OUT.intValue())
            {
                if(_options._dynamic)
                    extractFromAny(
                        method.javaParamTypes[i],
                        "__param_" + method.javaParamNames[i],
                        method.javaParamNames[i] + indirect[method.javaParamModes[i]]);
                else
                    readMemberFromStream(
                        method.javaParamTypes[i],
                        inStream,
                        method.javaParamNames[i] + indirect[method.javaParamModes[i]]);
            }
        }
        if (method.hasReturnValue)
        {
            print(method.javaResultType);
            add(" _result = ");
        }
        else
            indent();
        add("_self.");
        if (((CommonOptions) _options)._objectWrappers)
            add("_vis_");
        add(method.javaName);
        add('(');
        // Arguments wrap only once the line passes the preferred width, and they continue at the
        // column after the opening parenthesis.
        int offset = _horizPos;
        for (int i = 0; i < method.javaParamNames.length; ++i)
        {
            add(method.javaParamNames[i]);
            if (i < method.javaParamNames.length-1)
            {
                add(", ");
                if (_horizPos > _preferredLineWidth)
                {
                    newLine();
                    indentTo(offset);
                }
            }
        }
        // Any context argument follows the regular arguments.
        add(method.javaContextComma);
        if (method.javaContexts.length > 0)
        {
            if(_options._dynamic) {
                add("_request.ctx()");
            }
            else {
                add(inStream);
                add(".read_Context()");
            }
        }
        addln(");");
        // Oneway methods get no reply. In dynamic mode results go back through _request instead of
        // a reply stream.
        if(!method.oneway && !_options._dynamic)
        {
            print(outStream);
            addln(" = _handler.createReply();");
        }
        if (method.hasReturnValue)
        {
            if(_options._dynamic) {
                println("org.omg.CORBA.Any _resultAny = _orb().create_any();");
                insertIntoAny(method.resultType, "_resultAny", "_result");
                println("_request.result(_resultAny);");
            }
            else
                writeMemberToStream(method.resultType, outStream, "_result");
        }
        for (int i = 0; i < method.javaParamTypes.length; ++i) {
            // Only out and inout holders carry values back to the caller.
            if (method.javaParamModes[i] != OperationNode.PARAM_IN.intValue())
            {
                if(_options._dynamic)
                    insertIntoAny(method.javaParamTypes[i],
                                  "__param_" + method.javaParamNames[i],
                                  method.javaParamNames[i] + ".value");
                else
                    writeMemberToStream(method.javaParamTypes[i], outStream,
                                        method.javaParamNames[i] + ".value");
            }
        }
        if (method.javaExceptions.length > 0) {
            // Closes the try block one level out. The += 1 after the catch clauses restores the
            // level so the final -= 1 still pairs with the one after the case label.
            Indent -= 1;
            println('}');
            // For a non-zero style, a RemoteException is rethrown unchanged. Its clause comes
            // before the declared exception clauses so it is matched first.
            if (method.style != 0) {
                println("catch (java.rmi.RemoteException e) {");
                Indent += 1;
                println("throw e;");
                Indent -= 1;
                println('}');
            }
            for (int i = 0; i < method.javaExceptions.length; ++i)
            {
                print("catch (");
                add(method.javaExceptions[i].javaFullOriginalName);
                addln(" _exception) {");
                Indent += 1;
                if(_options._dynamic) {
                    println("org.omg.CORBA.Any _exceptionAny = _orb().create_any();");
                    insertIntoAny(method.javaExceptions[i],
                                  "_exceptionAny", "_exception");
                    println("_request.except(_exceptionAny);");
                }
                else {
                    print(outStream);
                    addln(" = _handler.createExceptionReply();");
                    // Exceptions that are not IDL entities are sent as their repository id
                    // followed by a valuetype, which is written only when the exception has
                    // members. IDL exceptions are written through their helper.
                    if (!((ExceptionNode) method.javaExceptions[i])._idlEntity)
                    {
                        print(outStream);
                        add(".write_string(\"");
                        add(((ContainedNode) method.javaExceptions[i])._repId);
                        addln("\");");
                        if (method.javaExceptions[i].javaMemberTypeNames.length > 0)
                        {
                            print("((org.omg.CORBA_2_3.portable.OutputStream)");
                            add(outStream);
                            addln(").write_value(_exception);");
                        }
                    }
                    else
                        writeMemberToStream(method.javaExceptions[i], outStream,
                                            "_exception");
                }
                Indent -= 1;
                println('}');
            }
            Indent += 1;
        }
        // In dynamic mode the outcome is already stored in _request, so no stream is returned.
        print("return ");
        if (!_options._dynamic)
            add(outStream);
        addln(';');
        Indent -= 1;
        println('}');
    }

    protected final void genStruct(StructNode node, String scope)
    {
        helper((JStructNode) node);
        holder((JStructNode) node);
        main((JStructNode) node);
    }

    protected final void genUnion(UnionNode node, String scope)
    {
        helper((JUnionNode) node);
        holder((JUnionNode) node);
        main((JUnionNode) node);
    }

    protected final void genValue(ValueNode node)
    {
        custom((JValueNode) node);
        factory((JValueNode) node);
        helper((JValueNode) node);
        holder((JValueNode) node);
        impl((JValueNode) node);
        main((JValueNode) node);
        valueFactory((JValueNode) node);
    }

    protected final void genValueBox(ValueBoxNode node)
    {
        helper((JValueBoxNode) node);
        holder((JValueBoxNode) node);
        main((JValueBoxNode) node);
        primitiveHelper((JValueBoxNode) node);
    }

    protected final void genValueMember(ValueMemberNode node)
    {
        main((JValueMemberNode) node);
    }

    /**
     * Emits the common body of a helper class: read, write, insert, extract, a lazily built type
     * code, and the repository id.
     */
    private final void helper(ContainedNode node, String type, String id)
    {
        // TypeCode hidden data variable
        println("private static org.omg.CORBA.TypeCode _type;");
        // TypeCode recursion flag
        println("private static boolean _initializing;");

        // ORB

        newLine();
        newLine();
        println("private static org.omg.CORBA.ORB _orb () {");
        Indent += 1;
        println("return org.omg.CORBA.ORB.init();");
        Indent -= 1;
        println('}');

        // read

        newLine();
        newLine();
        print("public static ");
        add(type);
        addln(" read (final org.omg.CORBA.portable.InputStream _input) {");
        Indent += 1;
        readStream(node, "_input");
        Indent -= 1;
        println('}');

        // write

        newLine();
        newLine();
        print("public static void write (final org.omg.CORBA.portable.OutputStream _output, final ");
        add(type);
        addln(" _vis_value) {");
        Indent += 1;
        writeStream(node, "_output", "_vis_value");
        Indent -= 1;
        println('}');

        // insert

        newLine();
        newLine();
        print("public static void insert (final org.omg.CORBA.Any any, final ");
        add(type);
        addln(" _vis_value) {");
        Indent += 1;
        typeIntoAny(node, "any", "_vis_value");
        Indent -= 1;
        println('}');

        // extract

        newLine();
        newLine();
        print("public static ");
        add(type);
        addln(" extract (final org.omg.CORBA.Any any) {");
        Indent += 1;
        print(type);
        addln(" _vis_value;");
        typeFromAny(node, "any", "_vis_value");
        println("return _vis_value;");
        Indent -= 1;
        println('}');

        // type

        newLine();
        newLine();
        println("public static org.omg.CORBA.TypeCode type () {");
        Indent += 1;
        // Double-checked construction. The inner check is needed because another thread may have
        // built the type code while this one waited for the lock on TypeCode.class.
        println("if (_type == null) {");
        Indent += 1;
        println("synchronized (org.omg.CORBA.TypeCode.class) {");
        Indent += 1;
        println("if (_type == null) {");
        Indent += 1;
        typeCode(node, "_type");
        Indent -= 1;
        println('}');
        Indent -= 1;
        println('}');
        Indent -= 1;
        println('}');
        println("return _type;");
        Indent -= 1;
        println('}');

        // id

        newLine();
        newLine();
        println("public static java.lang.String id () {");
        Indent += 1;
        print("return \"");
        add(id);
        addln("\";");
        Indent -= 1;
        println('}');
    }

    private final void helper(JAliasNode node)
    {
        // Aliases that came from Java get no helper file.
        if (!node._fromJava)
        {
            useFile(node.javaScope, node.javaHelperName);
            indent();
            pushConditional();
            add("package ");
            add(node.javaScope);
            addln(';');
            importDependencies(node);
            newLine();
            newLine();
            popConditional(11);
            genComments(node);
            print("public final class ");
            add(node.javaHelperName);
            addln(" {");
            Indent += 1;
            helper(node, node.javaFullTypeName, node._repId);
            Indent -= 1;
            println('}');
            closeFile();
        }
    }

    private final void helper(JEnumNode node)
    {
        useFile(node.javaScope, node.javaHelperName);
        indent();
        pushConditional();
        add("package ");
        add(node.javaScope);
        addln(';');
        importDependencies(node);
        newLine();
        newLine();
        popConditional(11);
        genComments(node);
        print("public final class ");
        add(node.javaHelperName);
        addln(" {");
        Indent += 1;
        helper(node, node._beFullName, node._repId);
        Indent -= 1;
        println('}');
        closeFile();
    }

    private final void helper(JExceptionNode node)
    {
        // Only IDL-entity exceptions get a helper class. The others are sent as values directly by
        // the skeleton code.
        if (node._idlEntity) {
            useFile(node.javaScope, node.javaHelperName);
            indent();
            pushConditional();
            add("package ");
            add(node.javaScope);
            addln(';');
            importDependencies(node);
            newLine();
            newLine();
            popConditional(11);
            genComments(node);
            print("public final class ");
            add(node.javaHelperName);
            addln(" {");
            Indent += 1;
            helper(node, node._beFullName, node._repId);
            Indent -= 1;
            println('}');
            closeFile();
        }
    }

};
