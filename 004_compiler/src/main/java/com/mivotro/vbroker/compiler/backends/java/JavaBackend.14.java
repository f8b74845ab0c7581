package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JArrayNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JFixedNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JNativeNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaMapper;

public final class JavaBackend extends JavaBase {

    /**
     * This emits the BoxedValueHelper class for a value box. It writes no file when the node needs
     * no main class.
     */
    private final void primitiveHelper(JValueBoxNode node) {
        if (!node.needsMain()) {
            return;
        }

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
        addln(" implements org.omg.CORBA.portable.BoxedValueHelper {");

        Indent++;
        // This single instance is the BoxedValueHelper passed to read_value and write_value, so
        // the stream calls back into the read_value and write_value generated below.
        print("private static final ");
        add(node.javaHelperName);
        add(" _instance = new ");
        add(node.javaHelperName);
        addln("();");
        println("private static org.omg.CORBA.TypeCode _type;");
        Indent--;

        newLine();
        newLine();

        Indent++;
        println("private static org.omg.CORBA.ORB _orb () {");
        Indent++;
        println("return org.omg.CORBA.ORB.init();");
        Indent--;
        println('}');
        Indent--;

        newLine();
        Indent++;
        print("public static ");
        add(node._beFullName);
        addln(" read (final org.omg.CORBA.portable.InputStream _input) {");

        Indent++;
        // read_value taking a BoxedValueHelper exists only on the CORBA_2_3 stream, so any other
        // stream is rejected with BAD_PARAM before the cast.
        println("if (!(_input instanceof org.omg.CORBA_2_3.portable.InputStream)) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        print("return (");
        add(node._beFullName);
        addln(")((org.omg.CORBA_2_3.portable.InputStream)_input).read_value(_instance);");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        print("public static void write (final org.omg.CORBA.portable.OutputStream _output, final ");
        add(node._beFullName);
        addln(" _vis_value) {");

        Indent++;
        println("if (!(_output instanceof org.omg.CORBA_2_3.portable.OutputStream)) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        print(' ');
        // The closing brace of this if is written after dropping two levels and then raising one,
        // so the net change is one level, as in the other blocks, and the following write_value
        // call sits at method-body level.
        Indent -= 2;
        addln('}');
        Indent++;
        println("((org.omg.CORBA_2_3.portable.OutputStream)_output).write_value(_vis_value, _instance);");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        print("public static void insert (final org.omg.CORBA.Any any, final ");
        add(node._beFullName);
        addln(" _vis_value) {");

        Indent++;
        println("any.insert_Value((java.io.Serializable)_vis_value, type());");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        print("public static ");
        add(node._beFullName);
        addln(" extract (final org.omg.CORBA.Any any) {");

        Indent++;
        // The Any's TypeCode is checked first (BAD_TYPECODE), and then the class of the extracted
        // value is checked (BAD_PARAM).
        println("if (!any.type().equivalent(type())) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_TYPECODE();");
        Indent--;
        println('}');
        println("final java.io.Serializable obj = any.extract_Value();");
        print("if (!(obj instanceof ");
        add(node._beFullName);
        addln(")) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        print("return (");
        add(node._beFullName);
        addln(") obj;");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        println("public static org.omg.CORBA.TypeCode type () {");
        Indent++;
        // The generated getter builds the TypeCode lazily under a lock on TypeCode.class,
        // rechecking inside the lock so only the first caller runs the code emitted by typeCode.
        println("if (_type == null) {");
        Indent++;
        println("synchronized (org.omg.CORBA.TypeCode.class) {");
        Indent++;
        println("if (_type == null) {");
        Indent++;
        typeCode(node, "_type");
        Indent--;
        println('}');
        Indent--;
        println('}');
        Indent--;
        println('}');
        println("return _type;");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        println("public static java.lang.String id () {");
        Indent++;
        print("return \"");
        add(node._repId);
        addln("\";");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        // The body comes from unmarshal and must return the read value as a Serializable.
        println("public java.io.Serializable read_value (final org.omg.CORBA.portable.InputStream _input) {");
        Indent++;
        unmarshal(node, "_input");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        println("public void write_value (final org.omg.CORBA.portable.OutputStream _output, final java.io.Serializable _vis_value) {");
        Indent++;
        // Values of any other class are rejected with MARSHAL before the cast.
        print("if (!(_vis_value instanceof ");
        add(node._beFullName);
        addln(")) {");
        Indent++;
        println("throw new org.omg.CORBA.MARSHAL();");
        Indent--;
        println('}');
        print(node._beFullName);
        add(" valueType = (");
        add(node._beFullName);
        addln(")_vis_value;");
        // Only the boxed member, reached as valueType.value, is marshalled. The box object itself
        // is never written.
        writeMemberToStream((Type) node._type, "_output", "valueType.value");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        println("public java.lang.String get_id () {");
        Indent++;
        // get_id returns the same repository id as the static id().
        println("return id();");
        Indent--;
        println('}');
        Indent--;
        println('}');

        closeFile();
    }

    /**
     * The node's kind selects the matching node class. An unlisted kind is reported as an internal
     * error, and nothing is emitted for it.
     */
    private final void readMemberFromStream(Node type, String source, String target) {
        switch (type._kind) {
            case 4: {
                readMemberFromStream((JExceptionNode) type, source, target);
                break;
            }

            case 5: {
                readMemberFromStream((JInterfaceNode) type, source, target);
                break;
            }

            case 9: {
                readMemberFromStream((JAliasNode) type, source, target);
                break;
            }

            case 10: {
                readMemberFromStream((JStructNode) type, source, target);
                break;
            }

            case 11: {
                readMemberFromStream((JUnionNode) type, source, target);
                break;
            }

            case 12: {
                readMemberFromStream((JEnumNode) type, source, target);
                break;
            }

            case 13: {
                readMemberFromStream((JPrimitiveNode) type, source, target);
                break;
            }

            case 14: {
                readMemberFromStream((JStringNode) (Object) type, source, target);
                break;
            }

            case 15: {
                readMemberFromStream((JSequenceNode) type, source, target);
                break;
            }

            case 16: {
                readMemberFromStream((JArrayNode) type, source, target);
                break;
            }

            case 18: {
                readMemberFromStream((JWStringNode) (Object) type, source, target);
                break;
            }

            case 19: {
                readMemberFromStream((JFixedNode) (Object) type, source, target);
                break;
            }

            case 20: {
                readMemberFromStream((JValueNode) type, source, target);
                break;
            }

            case 21: {
                readMemberFromStream((JValueBoxNode) type, source, target);
                break;
            }

            case 23: {
                readMemberFromStream((JNativeNode) type, source, target);
                break;
            }

            default: {
                _ER.internalError(new StringBuffer("invalid type ")
                        .append(type.typeName())
                        .append(" in JavaBackend.readMemberFromStream(Node, String, String)")
                        .toString());
                break;
            }
        }
    }

    /**
     * A Type is routed through the Node overload so that its kind, not its static class, picks the
     * reader.
     */
    private final void readMemberFromStream(Type type, String source, String target) {
        readMemberFromStream((Node) type, source, target);
    }

    /**
     * An alias with a holder reads through its own helper. An alias that has an EJB translation is
     * read as its screen name. Any other alias reads the aliased type directly.
     */
    private final void readMemberFromStream(JAliasNode type, String source, String target) {
        String screenName = null;

        if (type.needsHolder()) {
            print(target);
            add(" = ");
            add(type.javaFullHelperName);
            add(".read(");
            add(source);
            addln(");");
        } else if ((screenName = ((JavaMapper) _repository._mapper).checkForEJBTranslation(type)) != null) {
            // The aliased type is compared by identity with the repository's any type. Any values
            // go through Util.readAny, and everything else is read as an object of the ObjectImpl
            // class.
            if (type._type == type._repository.ANY_TYPE) {
                print(target);
                add(" = (");
                add(screenName);
                add(") javax.rmi.CORBA.Util.readAny(");
                add(source);
                addln(");");
            } else {
                print(target);
                add(" = (");
                add(screenName);
                add(") ");
                add(source);
                addln(".read_Object(com.mivotro.vbroker.rmi.CORBA.ObjectImpl.class);");
            }
        } else {
            readMemberFromStream((Type) type._type, source, target);
        }
    }

    private final void readMemberFromStream(JArrayNode type, String source, String target) {
        // The array is always allocated before either read form, because both the bulk reader and
        // the loop fill an existing array.
        print(target);
        add(" = new ");
        add(type.javaConstructor);
        addln(';');

        // Arrays of these primitive kinds are read in one call to the stream's array reader
        switch (type._type.trueType().kind()) {
            case 13: {
                JPrimitiveNode primitive = (JPrimitiveNode) type._type.trueType();

                switch (primitive._pkind) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 16:
                    case 17:
                    case 19: {
                        String shortName = primitive.shortTypeName();

                        print(source);
                        add(".read_");
                        add(shortName);
                        add("_array(");
                        add(target);
                        add(", 0, ");
                        // The bulk read always fills from offset 0 for the declared array length,
                        // matching the array allocated just above.
                        add(type._length);
                        addln(");");
                        return;
                    }

                    default: {
                        break;
                    }
                }
                break;
            }

            default: {
                break;
            }
        }

        // An element type that is itself an array recurses into this method inside the loop and
        // emits an inner loop, so each loop takes its counter name from genName.
        String counter = genName("counter");

        print("for (int ");
        add(counter);
        add(" = 0; ");
        add(counter);
        add(" < ");
        add(type._length);
        add("; ");
        add(counter);
        addln("++) {");
        Indent++;
        // The element target is the array target indexed by the counter. For example, target "a"
        // with counter "c" gives "a[c]".
        readMemberFromStream((Type) type._type, source, new StringBuffer(String.valueOf(target))
                .append('[')
                .append(counter)
                .append(']')
                .toString());
        Indent--;
        println('}');
    }

    private final void readMemberFromStream(JEnumNode type, String source, String target) {
        print(target);
        add(" = ");
        add(type.javaFullHelperName);
        add(".read(");
        add(source);
        addln(");");
    }

    private final void readMemberFromStream(JExceptionNode type, String source) {
        print(type.javaFullHelperName);
        add(".read(");
        add(source);
        addln(");");
    }

    private final void readMemberFromStream(JFixedNode type, String source, String target) {
        println("// Not supported in 4.0");
    }

    /**
     * Style 0 reads through the interface's helper. Other styles bypass the helper and read and
     * narrow inline.
     */
    private final void readMemberFromStream(JInterfaceNode type, String source, String target) {
        if (type._style == 0) {
            print(target);
            add(" = ");
            add(type.javaFullHelperName);
            add(".read(");
            add(source);
            addln(");");
        } else {
            println("//FIX: Cannot use helper class because of potential stub downloading");

            if (type._abstract) {
                println("try {");
                Indent++;
                // The cast to the CORBA_2_3 stream sits inside the generated try, so a stream of
                // the wrong class ends as BAD_PARAM from the catch rather than escaping as a
                // ClassCastException.
                print("java.lang.Object vis_result = ((org.omg.CORBA_2_3.portable.InputStream)");
                add(source);
                addln(").read_abstract_interface();");
                // A remote reference arrives as an ObjectImpl and must be narrowed. A local value
                // of the target type is cast directly. Anything else is rejected with MARSHAL.
                println("if (vis_result instanceof org.omg.CORBA.portable.ObjectImpl) {");
                Indent++;
                print(target);
                add(" = (");
                add(type._beFullName);
                add(")javax.rmi.PortableRemoteObject.narrow(vis_result, ");
                add(type._beFullName);
                addln(".class);");
                Indent--;
                print("} else if (vis_result instanceof ");
                add(type._beFullName);
                addln(") {");
                Indent++;
                print(target);
                add(" = (");
                add(type._beFullName);
                addln(")vis_result;");
                Indent--;
                println("} else {");
                Indent++;
                println("throw new org.omg.CORBA.MARSHAL();");
                Indent--;
                println('}');
                Indent--;
                println("} catch (ClassCastException e) {");
                Indent++;
                println("throw new org.omg.CORBA.BAD_PARAM();");
                Indent--;
                println('}');
            } else {
                // A non-abstract interface is read as an object of its own class and then narrowed
                // to that class.
                print(target);
                add(" = (");
                add(type._beFullName);
                add(")javax.rmi.PortableRemoteObject.narrow(");
                add(source);
                add(".read_Object(");
                add(type._beFullName);
                add(".class), ");
                add(type._beFullName);
                addln(".class);");
            }
        }
    }

    private final void readMemberFromStream(JNativeNode type, String source, String target) {
        print(target);
        add(" = ");
        add(type.javaFullHelperName);
        add(".read(");
        add(source);
        addln(");");
    }

}
