package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ArrayNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.SequenceNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JArrayNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JConstantNode;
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
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaMapper;

public final class JavaBackend extends JavaBase {

    /**
     * Dispatches on the node's kind code to the overload for its Java node class. Each code must
     * stay paired with the class it is cast to, or the cast throws. Unknown kinds report an
     * internal error and emit nothing.
     */
    private final void insertIntoAny(final Node type, final String prefix, final String value) {
        switch (type._kind) {
            case 9:
                insertIntoAny((JAliasNode) type, prefix, value);
                break;
            case 16:
                insertIntoAny((JArrayNode) type, prefix, value);
                break;
            case 12:
                insertIntoAny((JEnumNode) type, prefix, value);
                break;
            case 4:
                insertIntoAny((JExceptionNode) type, prefix, value);
                break;
            case 19:
                insertIntoAny((JFixedNode) (Object) type, prefix, value);
                break;
            case 5:
                insertIntoAny((JInterfaceNode) type, prefix, value);
                break;
            case 13:
                insertIntoAny((JPrimitiveNode) type, prefix, value);
                break;
            case 15:
                insertIntoAny((JSequenceNode) type, prefix, value);
                break;
            case 14:
                insertIntoAny((JStringNode) (Object) type, prefix, value);
                break;
            case 10:
                insertIntoAny((JStructNode) type, prefix, value);
                break;
            case 11:
                insertIntoAny((JUnionNode) type, prefix, value);
                break;
            case 21:
                insertIntoAny((JValueBoxNode) type, prefix, value);
                break;
            case 18:
                insertIntoAny((JWStringNode) (Object) type, prefix, value);
                break;
            default:
                _ER.internalError("invalid type " + type.typeName() + " in JavaBackend.insertIntoAny(Node, String, String)");
        }
    }

    /**
     * Widens to Node so that the kind dispatch above picks the overload. Every Type passed here
     * must also be a Node at runtime.
     */
    private final void insertIntoAny(final Type type, final String prefix, final String value) {
        insertIntoAny((Node) type, prefix, value);
    }

    private final void insertIntoAny(final JAliasNode type, final String prefix, final String value) {
        // Aliases with a holder go through their own helper. Otherwise the alias is transparent
        // and the aliased type decides how to insert.
        if (type.needsHolder()) {
            print(type.javaFullHelperName);
            add(".insert(");
            add(prefix);
            add(", ");
            add(value);
            addln(");");
        } else {
            insertIntoAny((Type) ((AliasNode) type)._type, prefix, value);
        }
    }

    private final void insertIntoAny(final JArrayNode type, final String prefix, final String value) {
        // The generated code marshals the value into a stream created by the Any, then reads it
        // back with the member TypeCode. The emitted local is always named _output, so two such
        // insertions in one generated block would not compile.
        print("final org.omg.CORBA.portable.OutputStream _output = ");
        add(prefix);
        addln(".create_output_stream();");
        writeMemberToStream(type, "_output", value);
        print(prefix);
        add(".read_value(_output.create_input_stream(), ");
        memberTypeCode(type);
        addln(");");
    }

    private final void insertIntoAny(final JEnumNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JExceptionNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JFixedNode type, final String prefix, final String value) {
        // Emits only a comment line, so fixed values are never inserted into the Any.
        println("// Not supported in 4.0");
    }

    private final void insertIntoAny(final JInterfaceNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JPrimitiveNode type, final String prefix, final String value) {
        // Kind 21 is the same kind that javaSignature maps to java.io.Serializable. It uses
        // insert_Value, while every other primitive uses insert_ plus its short type name.
        if (((PrimitiveNode) type)._pkind == 21) {
            print(prefix);
            add(".insert_Value((");
            add(type.javaType);
            add(')');
            // The value is cast to the mapped Java type, so a wider expression is narrowed before
            // the call.
            add(value);
            addln(");");
        } else {
            print(prefix);
            add(".insert_");
            add(((PrimitiveNode) type).shortTypeName());
            add("((");
            add(type.javaType);
            add(')');
            add(value);
            addln(");");
        }
    }

    private final void insertIntoAny(final JSequenceNode type, final String prefix, final String value) {
        print("final org.omg.CORBA.portable.OutputStream _output = ");
        add(prefix);
        addln(".create_output_stream();");
        writeMemberToStream(type, "_output", value);
        print(prefix);
        add(".read_value(_output.create_input_stream(), ");
        memberTypeCode(type);
        addln(");");
    }

    private final void insertIntoAny(final JStringNode type, final String prefix, final String value) {
        print(prefix);
        add(".insert_string(");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JStructNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JUnionNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JValueBoxNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JWStringNode type, final String prefix, final String value) {
        print(prefix);
        add(".insert_wstring(");
        add(value);
        addln(");");
    }

    private final void invokeHandler(final JInterfaceNode nodeI) {
        // A handler is emitted only for non-abstract interfaces, only when servants are generated,
        // and only when the global option or the node's own flag asks for it.
        if (!((InheritableNode) nodeI)._abstract && (_options._invokeHandler || nodeI.javaNeedsInvokeHandler)
                && ((CommonOptions)_options)._servant) {
            useFile(nodeI.javaScope, nodeI.javaInvokeHandlerName);
            indent();
            pushConditional();
            add("package ");
            add(nodeI.javaScope);
            addln(';');
            importDependencies(nodeI);
            newLine();
            newLine();
            popConditional(11);
            genComments(nodeI);
            print("public class ");
            add(nodeI.javaInvokeHandlerName);
            add(" extends ");
            add(nodeI.javaFullServantName);
            addln(" {");
            // Each Indent increment below is matched by a decrement. An unbalanced pair shifts the
            // indentation of everything written afterwards.
            Indent = Indent + (1);
                println("private com.mivotro.vbroker.rmi.CORBA.InvocationTarget _target;");
                println("private static java.lang.reflect.Method _MethodPtrs[];");
                println("private static void initMethodPointers () {");
                    Indent = Indent + (1);
                    println("try {");
                        Indent = Indent + (1);
                        println("_MethodPtrs = new java.lang.reflect.Method[] {");
                            Indent = Indent + (1);
                            // The method pointer table is filled once, in the static initializer
                            // of the generated class. Any exception there is rethrown as an Error,
                            // so the class fails to initialise rather than running with a null
                            // table.
                            genMethodPointers(nodeI.javaLocalMethods);
                        Indent = Indent + (-1);
                        println("};");
                    Indent = Indent + (-1);
                    println('}');
                    println("catch (Exception e) {");
                        Indent = Indent + (1);
                        println("throw new Error(e.getMessage());");
                    Indent = Indent + (-1);
                    println('}');
                Indent = Indent + (-1);
                println('}');
                println("static {initMethodPointers();}");
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                print("public ");
                add(nodeI.javaInvokeHandlerName);
                addln(" (final com.mivotro.vbroker.rmi.CORBA.InvocationTarget target) {");
                Indent = Indent + (1);
                println("this._target = target;");
            Indent = Indent + (-1);
            println('}');
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                println("public com.mivotro.vbroker.rmi.CORBA.InvocationTarget target () {");
                Indent = Indent + (1);
                println("return this._target;");
            Indent = Indent + (-1);
            println('}');
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                println("public void target (final com.mivotro.vbroker.rmi.CORBA.InvocationTarget target) {");
                Indent = Indent + (1);
                println("this._target = target;");
            Indent = Indent + (-1);
            println('}');
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                // Local methods are generated first, then every method of the interface, each with
                // its own mode flag.
                genMethods(nodeI.javaLocalMethods, 1);
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                genMethods(((InheritableNode) nodeI)._beAllMethods, 2);
            Indent = Indent + (-1);
            println('}');
            closeFile();
        }
    }

    private int nextMethodIndex;

    /**
     * Returns the current index and then advances it. A fresh backend yields 0, 1, 2, ... on
     * successive calls.
     */
    private final int invokeHandlerMethodIndex() {
        return ((nextMethodIndex++));
    }

    /**
     * Appends a type descriptor in Class.getName style, with dots instead of slashes. For example,
     * a sequence of strings gives "[Ljava.lang.String;", and a sequence of sequences of primitive
     * kind 8 gives "[[Z".
     */
    private final void javaSignature(final Type type) {
        switch (type.kind()) {
            case 21:
                // value boxes without a class of their own use the boxed type's signature
                if (!((JValueBoxNode) type).needsMain()) {
                    javaSignature((Type) ((JValueBoxNode) type)._type);
                    break;
                }
                // fall-through
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 20:
                add('L');
                add(((ContainedNode) type)._beFullName);
                add(';');
                break;
            case 9: {
                String ejbName = ((JavaMapper) ((Node) type)._repository._mapper).
                    checkForEJBTranslation((AliasNode) type);
                // An EJB translation from the mapper overrides the alias. Without one, the alias
                // resolves to its true type's signature.
                if (ejbName == null) {
                    javaSignature((Type) type.trueType());
                }
                else {
                    add('L');
                    add(ejbName);
                    add(';');
                }
                break;
            }
            case 13:
                javaSignature((JPrimitiveNode) type);
                break;
            case 16:
                // Arrays and sequences both add a single '[' per level and then recurse on the
                // element type.
                add('[');
                javaSignature((Type) ((ArrayNode) type)._type);
                break;
            case 15:
                add('[');
                javaSignature((Type) ((SequenceNode) type)._type);
                break;
            case 18:
            case 14:
                add("Ljava.lang.String;");
                break;
            case 19:
                add("Ljava.math.BigDecimal;");
                break;
            default:
                _ER.internalError("invalid type " + ((Node) type).typeName() + " in JavaBackend.javaSignature");
                break;
        }
    }

    private final void javaSignature(final JPrimitiveNode type) {
        // Several primitive kinds share one JVM descriptor, so both codes of each pair yield the
        // same letter or class.
        switch (((PrimitiveNode) type)._pkind) {
            case 8:
                add('Z');
                break;
            case 9:
            case 19:
                add('C');
                break;
            case 14:
            case 20:
                add("Ljava.lang.String;"); 
                break;
            case 10:
                add('B');
                break;
            case 11:
                add("Lorg.omg.CORBA.Any;");
                break;
            case 12:
                add("Lorg.omg.CORBA.TypeCode;");
                break;
            case 13:
                add("Lorg.omg.CORBA.Principal;");
                break;
            case 7:
            case 18:
                add('D');
                break;
            case 6:
                add('F');
                break;
            case 3:
            case 5:
                add('I');
                break;
            case 2:
            case 4:
                add('S');
                break;
            case 16:
            case 17:
                add('J');
                break;
            case 21:
                add("Ljava.io.Serializable;");
                break;
            case 15:
                add("Lorg.omg.CORBA.Object;"); 
                break;
            default:
                _ER.internalError("invalid type in JavaBackend.javaSignature(JPrimitiveNode)");
                break;
        }
    }

    private final void main(final JConstantNode constant) {
        // Inlined constants are written as a field of the enclosing type, but only when the
        // container is an IDL entity. Otherwise nothing is emitted here.
        if (constant.javaInlined) {
            if (((InheritableNode) ((ContainedNode) constant)._container)._idlEntity) {
                print("public final static ");
                add(constant.javaTypeName);
                add(' ');
                add(((ContainedNode) constant)._beName);
                // Casting the literal to the declared type lets narrow types accept the literal.
                // For example, a short constant 5 is emitted as (short)5.
                add(" = (");
                add(constant.javaTypeName);
                add(')');
                add(constant.javaValue);
                addln(';');
            }
        }
        else {
            // A non-inlined constant gets its own file: an interface named after the constant that
            // holds a single field named value.
            useFile(constant.javaScope, ((ContainedNode) constant)._beName);
            indent();
            pushConditional();
            add("package ");
            add(constant.javaScope);
            addln(';');
            importDependencies(constant);
            newLine();
            newLine();
            popConditional(11);
            genComments(constant);
            print("public interface ");
            add(((ContainedNode) constant)._beName);
            addln(" {");
            Indent = Indent + (1);
            print("public final static ");
            add(constant.javaTypeName);
            add(" value = (");
            add(constant.javaTypeName);
            add(')');
            add(constant.javaValue);
            addln(';');
            Indent = Indent + (-1);
            println('}');
            closeFile();
        }
    }
}
