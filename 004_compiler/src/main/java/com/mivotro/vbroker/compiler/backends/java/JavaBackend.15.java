package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;

/**
 * Emits the Java source that reads IDL-defined types back from CORBA input streams. Every emitter
 * writes generated statements, and each ++Indent is paired with a --Indent so that nested blocks
 * close at the right depth.
 */
public final class JavaBackend extends JavaBase {

    private final void readMemberFromStream(final JPrimitiveNode node, final String src, final String dest) {
        switch (node._pkind) {
            case 21:
                print(dest);
                add(" = ");
                add("((org.omg.CORBA_2_3.portable.InputStream)" + src + ")");
                addln(".read_value();");
                break;
            default:
                print(dest);
                add(" = ");
                add(src);
                add(".read_");
                add(node.shortTypeName());
                addln("();");
        }
    }

    private final void readMemberFromStream(final JSequenceNode node, final String src, final String dest) {
        final String length = genName("length");
        print("final int ");
        add(length);
        add(" = ");
        add(src);
        addln(".read_long();");
        // The array is allocated from the length read just above before any element is read,
        // because both the bulk array read and the loop write into this existing array starting at
        // index 0.
        print(dest);
        add(" = new ");
        add(node.javaConstructor(length));
        addln(';');

        // Sequences of these primitive kinds are read in one bulk read_*_array call.
        switch (node._type.trueType().kind()) {
            // Sequences of the primitive kinds listed below are filled by one read_*_array call
            // and then return, so the per-element loop is generated only for all other element
            // types.
            case 13:
                final JPrimitiveNode primitive = (JPrimitiveNode) node._type.trueType();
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
                    case 19:
                        final String typeName = primitive.shortTypeName();
                        print(src);
                        add(".read_");
                        add(typeName);
                        add("_array(");
                        add(dest);
                        add(", 0, ");
                        add(length);
                        addln(");");
                        return;
                }
        }

        final String counter = genName("counter");
        print("for (int ");
        add(counter);
        add(" = 0; ");
        add(counter);
        add(" < ");
        add(length);
        add("; ");
        add(counter);
        addln("++) {");
        ++Indent;
        // Recursing with dest indexed by the counter makes a sequence of sequences produce one
        // nested loop per level, each filling one element.
        readMemberFromStream((Type) node._type, src, dest + '[' + counter + ']');
        --Indent;
        println('}');
    }

    private final void readMemberFromStream(final JStringNode node, final String src, final String dest) {
        print(dest);
        add(" = ");
        add(src);
        addln(".read_string();");
        // A bound of 0 means the string is unbounded, so no check is emitted. The check runs after
        // the read, so an over-long string is read in full and then rejected with BAD_PARAM.
        if (node._bound != 0) {
            print("if (");
            add(dest);
            add(".length() > ");
            add(node._bound);
            addln(") {");
            ++Indent;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            --Indent;
            println('}');
        }
    }

    private final void readMemberFromStream(final JStructNode node, final String src, final String dest) {
        print(dest);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(src);
        addln(");");
    }

    private final void readMemberFromStream(final JUnionNode node, final String src, final String dest) {
        print(dest);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(src);
        addln(");");
    }

    private final void readMemberFromStream(final JValueBoxNode node, final String src, final String dest) {
        // IDL entities are read through their helper. Other boxed types go through read_value with
        // the Java class.
        if (node._idlEntity) {
            print(dest);
            add(" = ");
            add(node.javaFullHelperName);
            add(".read(");
            add(src);
            addln(");");
        } else {
            print(dest);
            add(" = (");
            add(node.javaFullTypeName);
            add(") ((org.omg.CORBA_2_3.portable.InputStream)");
            add(src);
            add(").read_value(");
            add(node.javaFullTypeName);
            addln(".class);");
        }
        newLine();
    }

    private final void readMemberFromStream(final JValueNode node, final String src, final String dest) {
        if (node._idlEntity) {
            print(dest);
            add(" = ");
            add(node.javaFullHelperName);
            add(".read(");
            add(src);
            addln(");");
        } else {
            print(dest);
            add(" = (");
            add(node._beFullName);
            add(")((org.omg.CORBA_2_3.portable.InputStream)");
            add(src);
            add(").read_value(");
            add(node._beFullName);
            addln(".class);");
        }
    }

    private final void readMemberFromStream(final JWStringNode node, final String src, final String dest) {
        print(dest);
        add(" = ");
        add(src);
        addln(".read_wstring();");
        // Same bound rule as for narrow strings: 0 emits no check, and the length is compared only
        // after the whole wstring has been read.
        if (node._bound != 0) {
            print("if (");
            add(dest);
            add(".length() > ");
            add(node._bound);
            addln(") {");
            ++Indent;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            --Indent;
            println('}');
        }
    }

    private final void readStream(final Node node, final String input) {
        switch (node._kind) {
            case 4:
                readStream((JExceptionNode) node, input);
                break;
            case 5:
                readStream((JInterfaceNode) node, input);
                break;
            case 9:
                readStream((JAliasNode) node, input);
                break;
            case 10:
                readStream((JStructNode) node, input);
                break;
            case 11:
                readStream((JUnionNode) node, input);
                break;
            case 12:
                readStream((JEnumNode) node, input);
                break;
            case 21:
                readStream((JValueBoxNode) node, input);
                break;
            default:
                // Only the kinds listed above have a reader. Anything else is reported as an
                // internal error and no code is emitted.
                _ER.internalError("invalid type " + node.typeName() + " in JavaBackend.readStream(Node, String)");
        }
    }

    private final void readStream(final Type node, final String input) {
        // The cast sends a Type to the kind-based dispatch above.
        readStream((Node) node, input);
    }

    private final void readStream(final JAliasNode node, final String input) {
        print(node.javaFullTypeName);
        addln(" result;");
        readMemberFromStream((Type) node._type, input, "result");
        println("return result;");
    }

    private final void readStream(final JEnumNode node, final String input) {
        print("return ");
        add(node._beFullName);
        add(".from_int(");
        add(input);
        // Enums travel as a long and are mapped back through from_int.
        addln(".read_long());");
    }

    private final void readStream(final JExceptionNode node, final String input) {
        // The repository id comes first on the stream. A mismatch raises MARSHAL before any member
        // is read.
        print("if (!");
        add(input);
        addln(".read_string().equals(id())) {");
        ++Indent;
        println("throw new org.omg.CORBA.MARSHAL(\"Mismatched repository id\");");
        --Indent;
        println('}');
        print("final ");
        add(node._beFullName);
        add(" _result = new ");
        add(node._beFullName);
        addln("();");

        // Members are read in declaration order, which must match the order in which they were
        // written.
        for (int i = 0; i < node.javaMemberTypes.length; ++i)
            readMemberFromStream(node.javaMemberTypes[i], input, "_result." + node.javaMemberNames[i]);

        println("return _result;");
    }

    private final void readStream(final JInterfaceNode node, final String input) {
        // Abstract interfaces can be read only from a CORBA_2_3 stream. The result is either an
        // object reference, which is narrowed, or a local value of the interface type. Anything
        // else raises MARSHAL.
        if (node._abstract) {
            print("if (!(");
            add(input);
            addln(" instanceof org.omg.CORBA_2_3.portable.InputStream)) {");
            ++Indent;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            --Indent;
            println('}');
            print("java.lang.Object result = ((org.omg.CORBA_2_3.portable.InputStream)");
            add(input);
            addln(").read_abstract_interface();");
            println("if (result instanceof org.omg.CORBA.portable.ObjectImpl) {");
            ++Indent;
            println("return narrow((org.omg.CORBA.Object)result, true);");
            --Indent;
            print("} else if (result instanceof ");
            add(node._beFullName);
            addln(") {");
            ++Indent;
            print("return (");
            add(node._beFullName);
            addln(") result;");
            --Indent;
            println('}');
            println("throw new org.omg.CORBA.MARSHAL();");
        } else if (((InterfaceNode) node)._style == 0) {
            print("return narrow(");
            add(input);
            add(".read_Object(");
            add(node.javaFullStubName);
            addln(".class), true);");
        } else {
            print("return narrow(");
            add(input);
            add(".read_Object(");
            add(node._beFullName);
            addln(".class), true);");
        }
    }

    private final void readStream(final JStructNode node, final String input) {
        print("final ");
        add(node._beFullName);
        add(" _result = new ");
        add(node._beFullName);
        addln("();");

        for (int i = 0; i < node.javaMemberTypes.length; ++i)
            readMemberFromStream(node.javaMemberTypes[i], input, "_result." + node.javaMemberNames[i]);

        println("return _result;");
    }

    private final void readStream(final JUnionNode node, final String input) {
        print("final ");
        add(node._beFullName);
        add(" _result = new ");
        add(node._beFullName);
        addln("();");

        print(node.javaDiscType);
        addln(" disc;");
        // The discriminator is read first, and its value picks which branch member follows on the
        // stream.
        readMemberFromStream((Type) node._discriminator, input, "disc");

        print("switch (disc");
        add(node.javaDiscSuffix);
        addln(") {");
        ++Indent;
        for (int i = 0; i < node.javaMemberTypes.length; ++i)
            if (i != node._defaultIndex) {
                final String[] labels = node.javaMemberCaseLabels[i];
                indent();
                // The column is remembered so that extra case labels line up under the first one.
                final int here = _horizPos;
                for (int j = 0; j < labels.length; ++j) {
                    add("case ");
                    add(labels[j]);
                    add(": ");
                    if (j < labels.length - 1) {
                        newLine();
                        indentTo(here);
                    }
                }
                addln('{');
                ++Indent;
                print(node.javaMemberTypeNames[i]);
                addln(" _tmp;");
                readMemberFromStream(node.javaMemberTypes[i], input, "_tmp");
                print("_result.");
                add(node.javaMemberNames[i]);
                // A branch with several labels passes disc, so the union keeps the exact label
                // that was read. A single-label branch needs only the value.
                if (labels.length > 1)
                    add("(disc, _tmp)");
                else
                    add("(_tmp)");
                addln(';');
                println("break;");
                --Indent;
                println('}');
            }
        println("default: {");
        ++Indent;
        // An explicit default reads its member. An implicit default records disc and reads
        // nothing. With neither, an unknown discriminator raises MARSHAL.
        if (node._explicitDefault) {
            print(node.javaMemberTypeNames[node._defaultIndex]);
            addln(" _tmp;");
            readMemberFromStream(node.javaMemberTypes[node._defaultIndex], input, "_tmp");
            print("_result.");
            add(node.javaMemberNames[node._defaultIndex]);
            addln("(disc, _tmp);");
            println("break;");
        } else if (node._implicitDefault) {
            println("_result.__default(disc);");
            println("break;");
        } else
            println("throw new org.omg.CORBA.MARSHAL();");
        --Indent;
        println('}');
        --Indent;
        println('}');

        println("return _result;");
    }

    private final void readStream(final JValueBoxNode node, final String input) {
        // Boxed values need a CORBA_2_3 stream. Otherwise BAD_PARAM is raised before anything is
        // read.
        println("if (!(_input instanceof org.omg.CORBA_2_3.portable.InputStream)) {");
        ++Indent;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        --Indent;
        println('}');
        print("return (");
        add(node.javaFullTypeName);
        addln(")((org.omg.CORBA_2_3.portable.InputStream)_input).read_value(_instance);");
    }

    private final void repIds(final JInterfaceNode node, final boolean superclass) {
        // _ids is emitted for BOA output or for a superclass. _all_interfaces is emitted only when
        // not a superclass. Both return the same __ids array.
        if (((CommonOptions) _options)._boa || superclass) {
            newLine();
            newLine();
            println("public java.lang.String[] _ids () {");
            ++Indent;
            println("return __ids;");
            --Indent;
            println('}');
        }

        if (!superclass) {
            newLine();
            newLine();
            println("public java.lang.String[] _all_interfaces (final org.omg.PortableServer.POA poa, final byte[] objectId) {");
            ++Indent;
            println("return __ids;");
            --Indent;
            println('}');
        }

        newLine();
        newLine();
        println("private static java.lang.String[] __ids = {");
        ++Indent;
        indent();
        final int here = _horizPos;
        for (int i = 0; i < node.javaAllIds.length; ++i) {
            add("\"");
            add(node.javaAllIds[i]);
            add("\"");
            // A comma goes between entries but not after the last, and each id sits on its own
            // line aligned under the first.
            if (i < node.javaAllIds.length - 1) {
                add(',');
                newLine();
                indentTo(here);
            }
        }
        newLine();
        --Indent;
        println("};");
    }
}
