package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JArrayNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JFixedNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;

public final class JavaBackend extends JavaBase
{
    /**
     * Emits Java that reads the alias value out of the Any expression into the already declared
     * variable. When the alias needs its own holder, it goes through that holder or helper instead
     * of the aliased type.
     */
    private final void typeFromAny(JAliasNode alias, String any, String variable) {
        // The emitted code takes the faster extract_Streamable path only for the vendor Any. Any
        // other Any is decoded from its input stream by the helper.
        if (alias.needsHolder()) {
            print("if (");
            add(any);
            addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
            Indent++;
            // The emitted local _vis_holder is declared in the snippet itself, so two expansions
            // in one Java block would declare it twice.
            print(alias.javaFullHolderName);
            add(" _vis_holder = new ");
            add(alias.javaFullHolderName);
            addln("();");
            print("((com.mivotro.vbroker.CORBA.Any)");
            add(any);
            addln(").extract_Streamable(_vis_holder);");
            print(variable);
            addln(" = _vis_holder.value;");
            Indent--;
            println("} else {");
            Indent++;
            print(variable);
            add(" = ");
            add(alias.javaFullHelperName);
            add(".read(");
            add(any);
            addln(".create_input_stream());");
            Indent--;
            println('}');
        } else {
            // An alias without its own holder is extracted exactly as its underlying type.
            typeFromAny((Type)alias._type, any, variable);
        }
    }

    private final void typeFromAny(JArrayNode node, String any, String variable) {
        extractFromAny(node, any, variable); 
    }

    /**
     * Emits an enum extraction. The vendor Any yields the ordinal, which from_int maps back to the
     * constant; other Any implementations are read through the helper.
     */
    private final void typeFromAny(JEnumNode node, String any, String variable) {
        print("if (");
        add(any);
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print(variable);
        add(" = ");
        add(node._beFullName);
        add(".from_int(((com.mivotro.vbroker.CORBA.Any)");
        add(any);
        // The emitted type() call is unqualified, so this snippet compiles only inside a generated
        // class that declares type().
        addln(").extract_enum(type()));");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print(variable);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(any);
        addln(".create_input_stream());");
        Indent--;
        println('}');
    }

    /**
     * Emits an exception extraction, using the same holder-or-helper pattern as struct and union.
     */
    private final void typeFromAny(JExceptionNode node, String any, String variable) {
        print("if (");
        add(any);
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print(node.javaFullHolderName);
        add(" _vis_holder = new ");
        add(node.javaFullHolderName);
        addln("();");
        print("((com.mivotro.vbroker.CORBA.Any)");
        add(any);
        addln(").extract_Streamable(_vis_holder);");
        print(variable);
        addln(" = _vis_holder.value;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print(variable);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(any);
        addln(".create_input_stream());");
        Indent--;
        println('}');
    }

    private final void typeFromAny(JFixedNode node, String any, String variable) {
        extractFromAny(node, any, variable);
        newLine();
        newLine();
    }

    /**
     * Emits an interface extraction. For a plain interface the object reference is taken out and
     * narrowed by the helper, so no vendor Any is needed.
     */
    private final void typeFromAny(JInterfaceNode node, String any, String variable) {
        if (! node._abstract) {
            print("final org.omg.CORBA.Object _obj = ");
            add(any);
            addln(".extract_Object();");
            print(variable);
            add(" = ");
            add(node.javaFullHelperName);
            addln(".narrow(_obj);");
        } else {
            // Abstract interfaces rely on extract_Abstract, which only the vendor Any offers, so
            // the emitted code throws BAD_PARAM for any other Any.
            print("if (!(");
            add(any);
            addln(" instanceof com.mivotro.vbroker.CORBA.Any))");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            newLine();
            print("java.lang.Object obj = ((com.mivotro.vbroker.CORBA.Any)");
            add(any);
            addln(").extract_Abstract();");
            // An abstract interface may hold either a remote reference (a stub, hence an
            // ObjectImpl) or a local value of the Java type. The reference is narrowed, the value
            // is cast directly, and anything else throws BAD_PARAM.
            println("if (obj instanceof org.omg.CORBA.portable.ObjectImpl) {");
            Indent++;
            print(variable);
            add(" = ");
            add(node.javaFullHelperName);
            addln(".narrow((org.omg.CORBA.Object)obj);");
            Indent--;
            print("} else if (obj instanceof ");
            add(node._beFullName);
            addln("){");
            Indent++;
            print(variable);
            add(" = (");
            add(node._beFullName);
            addln(")obj;");
            Indent--;
            println("} else {");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            println('}');
        }
    }

    private final void typeFromAny(JPrimitiveNode node, String any, String variable) {
        extractFromAny(node, any, variable);
        newLine();
    }

    private final void typeFromAny(JSequenceNode node, String any, String variable) {
        extractFromAny(node, any, variable);
    }

    private final void typeFromAny(JStringNode node, String any, String variable) {
        extractFromAny(node, any, variable);
    }

    private final void typeFromAny(JStructNode node, String any, String variable) {
        print("if (");
        add(any);
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print(node.javaFullHolderName);
        add(" _vis_holder = new ");
        add(node.javaFullHolderName);
        addln("();");
        print("((com.mivotro.vbroker.CORBA.Any)");
        add(any);
        addln(").extract_Streamable(_vis_holder);");
        print(variable);
        addln(" = _vis_holder.value;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print(variable);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(any);
        addln(".create_input_stream());");
        Indent--;
        println('}');
    }

    private final void typeFromAny(JUnionNode node, String any, String variable) {
        print("if (");
        add(any);
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print(node.javaFullHolderName);
        add(" _vis_holder = new ");
        add(node.javaFullHolderName);
        addln("();");
        print("((com.mivotro.vbroker.CORBA.Any)");
        add(any);
        addln(").extract_Streamable(_vis_holder);");
        print(variable);
        addln(" = _vis_holder.value;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print(variable);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(any);
        addln(".create_input_stream());");
        Indent--;
        println('}');
    }

    /**
     * Emits a boxed value extraction. The emitted code checks the extracted Serializable against
     * the generated Java type before casting, so a mismatched value raises BAD_PARAM naming that
     * type rather than a ClassCastException.
     */
    private final void typeFromAny(JValueBoxNode node, String any, String variable) {
        print("final java.io.Serializable _val = ");
        add(any);
        addln(".extract_Value();");
        print("if (_val instanceof ");
        add(node.javaFullTypeName);
        addln(") {");
        Indent++;
        print(variable);
        add(" = (");
        add(node.javaFullTypeName);
        addln(")_val;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print("throw new org.omg.CORBA.BAD_PARAM(\"error extracting ");
        add(node.javaFullTypeName);
        addln(" from any\");");
        Indent--;
        println('}');
    }

    /**
     * Same as the boxed value, except the check and cast use the value type's own Java name.
     */
    private final void typeFromAny(JValueNode node, String any, String variable) {
        print("final java.io.Serializable _val = ");
        add(any);
        addln(".extract_Value();");
        print("if (_val instanceof ");
        add(node._beFullName);
        addln(") {");
        Indent++;
        print(variable);
        add(" = (");
        add(node._beFullName);
        addln(")_val;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print("throw new org.omg.CORBA.BAD_PARAM(\"error extracting ");
        add(node._beFullName);
        addln(" from any\");");
        Indent--;
        println('}');
    }

    private final void typeFromAny(JWStringNode node, String any, String variable) {
        extractFromAny(node, any, variable);
    }


    /**
     * Emits Java that stores variable into the Any expression. The Any's TypeCode is set to the
     * alias helper's type first, before either branch, so the alias TypeCode is what the emitted
     * code applies whichever insertion follows.
     */
    private final void typeIntoAny(JAliasNode node, String any, String variable) {
        print(any);
        add(".type(");
        add(node.javaFullHelperName);
        addln(".type());");
        if (node.needsHolder()) {
            print(any);
            add(".insert_Streamable(new ");
            add(node.javaFullHolderName);
            add('(');
            add(variable);
            addln("));");
        } else {
            // An alias without its own holder is inserted exactly as its underlying type.
            typeIntoAny((Type)node._type, any, variable);
        }
    }

    private final void typeIntoAny(JArrayNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
    }

    /**
     * Emits an enum insertion. The vendor Any takes the ordinal from value() together with the
     * helper TypeCode.
     */
    private final void typeIntoAny(JEnumNode node, String any, String variable) {
        print("if (");
        add(any);  
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print("((com.mivotro.vbroker.CORBA.Any)");
        add(any);  
        add(").insert_enum(");
        add(variable);
        add(".value(), ");
        add(node.javaFullHelperName);
        addln(".type());");
        Indent--;
        println('}');
        // Other Any implementations are filled by writing the enum with the helper to a fresh
        // output stream and reading it back with read_value under the same TypeCode.
        println("else {");
        Indent++;
        print("org.omg.CORBA.portable.OutputStream output = ");
        add(any);  
        addln(".create_output_stream();");
        print(node.javaFullHelperName);
        add(".write(output, ");
        add(variable);  
        addln(");");
        print(any);
        add(".read_value(output.create_input_stream(), ");
        add(node.javaFullHelperName);
        addln(".type());");
        Indent--;
        println('}');
        newLine();
        newLine();
    }

    /**
     * Exceptions, structs and unions are wrapped in their generated holder and inserted with
     * insert_Streamable, with no check on the Any implementation.
     */
    private final void typeIntoAny(JExceptionNode node, String any, String variable) { 
        print(any);
        add(".insert_Streamable(new ");
        add(node.javaFullHolderName);
        add('(');
        add(variable);
        addln("));");
    }

    private final void typeIntoAny(JFixedNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
        newLine();
        newLine();
    }

    /**
     * A plain interface is inserted as an object reference with the helper TypeCode. An abstract
     * one needs insert_Abstract, so the emitted code throws BAD_PARAM unless the Any is the vendor
     * Any.
     */
    private final void typeIntoAny(JInterfaceNode node, String any, String variable) {
        if (! node._abstract) {
            print(any);
            add(".insert_Object((org.omg.CORBA.Object)");
            add(variable);
            add(", ");
            add(node.javaFullHelperName);
            addln(".type());");
        } else {
            print("if (!(");
            add(any);
            addln(" instanceof com.mivotro.vbroker.CORBA.Any))");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            newLine();
            print("((com.mivotro.vbroker.CORBA.Any)");
            add(any);
            add(").insert_Abstract(");
            add(variable);
            add(", ");
            add(node.javaFullHelperName);
            addln(".type());");
        }
    }

    private final void typeIntoAny(JPrimitiveNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
    }

    private final void typeIntoAny(JSequenceNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
        newLine();
        newLine();
    }

    private final void typeIntoAny(JStringNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
    }

    private final void typeIntoAny(JStructNode node, String any, String variable) {
        print(any);
        add(".insert_Streamable(new ");
        add(node.javaFullHolderName);
        add('(');
        add(variable);
        addln("));");
    }

    private final void typeIntoAny(JUnionNode node, String any, String variable) {
        print(any);
        add(".insert_Streamable(new ");
        add(node.javaFullHolderName);
        add('(');
        add(variable);
        addln("));");
    }

    /**
     * The emitted cast to Serializable lets the boxed value go through insert_Value together with
     * the helper TypeCode.
     */
    private final void typeIntoAny(JValueBoxNode node, String any, String variable) {
        print(any);
        add(".insert_Value((java.io.Serializable)");
        add(variable);
        add(", ");
        add(node.javaFullHelperName);
        addln(".type());");
    }

    /*
     * Dispatches on the node kind to the matching typeIntoAny overload.
     */
    private final void typeIntoAny(Node node, String any, String variable) {
        switch(node._kind) {
        case 4: // exception
            typeIntoAny((JExceptionNode)node, any, variable);
            break;

        case 5: // interface
            typeIntoAny((JInterfaceNode)node, any, variable);
            break;

        case 9: // alias
            typeIntoAny((JAliasNode)node, any, variable);
            break;

        case 10: // struct
            typeIntoAny((JStructNode)node, any, variable);
            break;

        case 11: // union
            typeIntoAny((JUnionNode)node, any, variable);
            break;

        case 12: // enum
            typeIntoAny((JEnumNode)node, any, variable);
            break;

        case 13: // primitive
            typeIntoAny((JPrimitiveNode)node, any, variable);
            break; 

        case 14: // string
            typeIntoAny((JStringNode)(Object)node, any, variable);
            break;

        case 15: // sequence
            typeIntoAny((JSequenceNode)node, any, variable);
            break;

        case 16: // array
            typeIntoAny((JArrayNode)node, any, variable);
            break;

        case 18: // wstring
            typeIntoAny((JWStringNode)(Object)node, any, variable);
            break;

        case 19: // fixed
            typeIntoAny((JFixedNode)(Object)node, any, variable);
            break;

        case 20: // value
            typeIntoAny((JValueNode)node, any, variable);
            break;

        case 21: // value box
            typeIntoAny((JValueBoxNode)node, any, variable);
            break;

        // Any kind without a case, such as a native type, is reported as an internal compiler
        // error, and nothing is emitted for it.
        default:
            _ER.internalError(
                "invalid type " + node.typeName() + " in JavaBackend.typeIntoAny" +
                "(Node, String, String)"
            );
            break;
        }
    }

    /**
     * The cast requires every Type passed here to also be a Node; otherwise it throws
     * ClassCastException before dispatch.
     */
    private final void typeIntoAny(Type type, String any, String variable) {
        typeIntoAny((Node)type, any, variable);
    }
}
