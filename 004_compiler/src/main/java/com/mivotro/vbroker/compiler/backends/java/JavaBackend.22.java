package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;

/**
 * Generates the Java statements that marshal IDL-declared types onto a CORBA output stream; print
 * starts an indented line, add appends, addln ends the line.
 */
public final class JavaBackend extends JavaBase {

    private final void writeMemberToStream(JValueNode type, String stream, String id) {
        // IDL-declared values go through their generated helper; any other value is written with
        // write_value as a Serializable.
        if(((InheritableNode)type)._idlEntity) {
            print(type.javaFullHelperName);
            add(".write(");
            add(stream);
            add(", ");
            add(id);
            addln(");");
        } else {
            print("((org.omg.CORBA_2_3.portable.OutputStream)");
            add(stream);
            add(").write_value((java.io.Serializable)");
            add(id);
            addln(");");
        }
    }

    private final void writeMemberToStream(JWStringNode type, String stream, String id) {
        print(stream);
        add(".write_wstring(");
        add(id);
        addln(");");
    }

    /**
     * Dispatches on the node kind to the overload for that type; any other kind is reported as an
     * internal error and nothing is emitted.
     */
    private final void writeStream(Node node, String stream, String id) {
        switch(node._kind) {
        case 4:
            writeStream((JExceptionNode)node, stream, id);
            break;
        case 5:
            writeStream((JInterfaceNode)node, stream, id);
            break;
        case 9:
            writeStream((JAliasNode)node, stream, id);
            break;
        case 10:
            writeStream((JStructNode)node, stream, id);
            break;
        case 11:
            writeStream((JUnionNode)node, stream, id);
            break;
        case 12:
            writeStream((JEnumNode)node, stream, id);
            break;
        case 21:
            writeStream((JValueBoxNode)node, stream, id);
            break;
        default:
            _ER.internalError("invalid type " + node.typeName() + " in JavaBackend.writeStream(Node, String, String)");
        }
    }

    private final void writeStream(Type type,
                                   String stream,
                                   String id) {
        writeStream((Node)type, stream, id);
    }

    private final void writeStream(JAliasNode node,
                                   String stream,
                                   String id) {
        // An alias writes exactly what its underlying type writes.
        writeMemberToStream((Type)((AliasNode)node)._type, stream, id);
    }

    private final void writeStream(JEnumNode node,
                                   String stream,
                                   String id) {
        // An enum travels as a long holding its value(), not as its name.
        print(stream);
        add(".write_long(");
        add(id);
        addln(".value());");
    }

    private final void writeStream(JExceptionNode node,
                                   String stream,
                                   String id) {
        // The exception's repository id, from id(), is written first, then members in declared
        // order; reading must follow the same order.
        print(stream);
        addln(".write_string(id());");
        for(int ii = 0; ii < node.javaMemberTypes.length; ii++) {
            writeMemberToStream(node.javaMemberTypes[ii], stream, id + '.' + node.javaMemberNames[ii]);
        }
    }

    /**
     * The emitted code rejects any stream that is not a CORBA 2.3 OutputStream with BAD_PARAM
     * before writing anything.
     */
    private final void writeStream(JInterfaceNode node, String stream, String id) {
        print("if (!(");
        add(stream);
        addln(" instanceof org.omg.CORBA_2_3.portable.OutputStream)) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        if(((InheritableNode)node)._abstract) {
            print("((org.omg.CORBA_2_3.portable.OutputStream)");
            add(stream);
            add(").write_abstract_interface(");
            add(id);
            addln(");");
        } else {
            // For style 0, a non-null reference that is not an ObjectImpl is rejected; null still
            // reaches write_Object.
            if(((InterfaceNode)node)._style == 0) {
                print("if (");
                add(id);
                add(" != null && !(");
                add(id);
                addln(" instanceof org.omg.CORBA.portable.ObjectImpl)) {");
                Indent++;
                println("throw new org.omg.CORBA.BAD_PARAM();");
                Indent--;
                println('}');
            }
            print(stream);
            add(".write_Object((org.omg.CORBA.Object)");
            add(id);
            addln(");");
        }
    }

    private final void writeStream(JStructNode node,
                                   String stream,
                                   String id) {
        for(int ii = 0; ii < node.javaMemberTypes.length; ii++) {
            writeMemberToStream(node.javaMemberTypes[ii], stream, id + '.' + node.javaMemberNames[ii]);
        }
    }

    private final void writeStream(JUnionNode node,
                                   String stream,
                                   String id) {
        // The discriminator goes out before any member, so the reader knows which branch follows.
        writeMemberToStream((Type)((UnionNode)node)._discriminator, stream, id +
                            "." + node.javaDiscAccessName + "()");
        // In the default state, the emitted code writes the explicit default member, or nothing
        // more for an implicit default, then returns before the switch.
        if(((UnionNode)node)._explicitDefault
           || ((UnionNode)node)._implicitDefault) {
            print("if (");
            add(id);
            addln("._defaultState) {");
            Indent++;
            if(((UnionNode)node)._explicitDefault) {
                // The member is copied into a local named after it, and the local, not the id
                // expression, is what gets written.
                print(node.javaMemberTypeNames[((UnionNode)node)._defaultIndex]);
                add(' ');
                add(node.javaMemberNames[((UnionNode)node)._defaultIndex]);
                add(" = ");
                add(id);
                add('.');
                add(node.javaMemberNames[((UnionNode)node)._defaultIndex]);
                addln("();");
                writeMemberToStream(node.javaMemberTypes[((UnionNode)node)._defaultIndex], stream, node.javaMemberNames[((UnionNode)node)._defaultIndex]);
            }
            println("return;");
            Indent--;
            println('}');
        }
        print("switch (");
        add(id);
        add('.');
        add(node.javaDiscAccessName);
        add("()");
        add(node.javaDiscSuffix);
        addln(") {");
        Indent++;
        for(int ii = 0; ii < node.javaMemberTypes.length; ii++) {
            // The default member was already written in the default-state block above, so it gets
            // no case here.
            if (ii == ((UnionNode)node)._defaultIndex)
                continue;
            String[] jLabels = node.javaMemberCaseLabels[ii];
            indent();
            // The column is remembered so each extra label of a multi-label branch lines up under
            // the first "case".
            int pos = _horizPos;
            for(int lab = 0; lab < jLabels.length; lab++) {
                add("case ");
                add(jLabels[lab]);
                add(": ");
                if(lab < jLabels.length - 1) {
                    newLine();
                    indentTo(pos);
                }
            }
            addln('{');
            Indent++;
            print(node.javaMemberTypeNames[ii]);
            add(' ');
            add(node.javaMemberNames[ii]);
            add(" = ");
            add(id);
            add('.');
            add(node.javaMemberNames[ii]);
            addln("();");
            writeMemberToStream(node.javaMemberTypes[ii], stream, node.javaMemberNames[ii]);
            println("break;");
            Indent--;
            println('}');
        }
        Indent--;
        println('}');
    }

    /**
     * The stream check matches the interface case, but the boxed value is passed to write_value
     * without a Serializable cast.
     */
    private final void writeStream(JValueBoxNode node,
                                   String stream,
                                   String id) {
        print("if (!(");
        add(stream);
        addln(" instanceof org.omg.CORBA_2_3.portable.OutputStream)) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        print("((org.omg.CORBA_2_3.portable.OutputStream)");
        add(stream);
        add(").write_value(");
        add(id);
        addln(");");
    }
}
