package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.java.ast.JArrayNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaMapper;

public final class JavaBackend extends JavaBase {

    /**
     * Emits "target.insert_Value((java.io.Serializable)source, Helper.type());", which inserts the
     * value together with the TypeCode from its helper.
     */
    private final void typeIntoAny(JValueNode n, String target, String source) {
        print(target);
        add(".insert_Value((java.io.Serializable)");
        add(source);
        add(", ");
        add(n.javaFullHelperName);
        addln(".type());");
    }

    /**
     * WStrings insertion
     */
    private final void typeIntoAny(JWStringNode n, String any, String jvar) {
        insertIntoAny(n, any, jvar);
    }

    //______________________________________________________________________
    // Native Type -> Type (Class)
    //______________________________________________________________________

    private final void typeNativeToClass(Type n) {
        // Emits a Java expression that evaluates to the java.lang.Class of the IDL type, for
        // example "java.lang.String.class" for string kinds 14 and 18.
        switch (n.kind()) {
            case 21:
                // a boxed value without its own class maps to the boxed type
                if (!((JValueBoxNode) n).needsMain()) {
                    typeNativeToClass((Type) ((JValueBoxNode) n)._type);
                    break;
                }
            // Case 21 falls through to here on purpose when the value box needsMain(), so a box
            // with its own generated class emits that class's .class literal like the other named
            // types.
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 20:
                add(((ContainedNode)n)._beFullName);
                add(".class");
                break;   

            // An alias uses its EJB translation class when the mapper supplies one. Otherwise it
            // recurses on the alias's true type, so alias chains unwind one level per call.
            case 9:
                String className = 
                  ((JavaMapper)((Node) n)._repository._mapper).checkForEJBTranslation((AliasNode)n);
                if (className == null) {
                    typeNativeToClass((Type) n.trueType());
                }
                else {
                    add(className);
                    add(".class");
                }
                break;

            // The default label sits mid-switch, but Java still matches the cases after it, so
            // cases 16, 14, 18, 15, 19 and 13 never reach the internal error.
            default:
                _ER.internalError(new StringBuffer("invalid type ").append(
                        ((Node) n).typeName()).append(" in JavaBackend.typeNativeToClass").toString());
                break;

            case 16:
                typeNativeToClass((JArrayNode) n);
                break;

            case 14:
            case 18:
                add("java.lang.String.class");
                break;

            case 15:
                typeNativeToClass((JSequenceNode) n);
                break;

            case 19:
                add("java.math.BigDecimal.class");
                break;

            case 13:
                typeNativeToClass((JPrimitiveNode) n);
                break;
        }
    }

    private final void typeNativeToClass(JArrayNode n) {
        // Arrays become a runtime Class.forName lookup on a "[" descriptor built from the element
        // type's signature. The generated call throws the checked ClassNotFoundException, so the
        // emitting context must handle it.
        add("Class.forName(\"[");
        javaSignature((Type) n._type);
        add("\")");
    }

    private final void typeNativeToClass(JPrimitiveNode n) {
        // Several _pkind codes share one Java type, for example 2 and 4 both map to short. The
        // groupings here must stay in step with the two typeNativeToObject/typeObjectToNative
        // primitive switches. Code 1 (void) is accepted only here and is an internal error in both
        // of those.
        switch (n._pkind) {
            case 1:
                add("java.lang.Void.TYPE");
                break;

            case 8:
                add("java.lang.Boolean.TYPE");
                break;

            case 10:
                add("java.lang.Byte.TYPE");
                break;

            case 9:
            case 19:
                add("java.lang.Character.TYPE");
                break;

            case 2:
            case 4:
                add("java.lang.Short.TYPE");
                break;

            case 3:
            case 5:
                add("java.lang.Integer.TYPE");
                break;

            case 16:
            case 17:
                add("java.lang.Long.TYPE");
                break;

            case 6:
                add("java.lang.Float.TYPE");
                break;

            case 7:
            case 18:
                add("java.lang.Double.TYPE");
                break;

            case 11:
                add("org.omg.CORBA.Any.class");
                break;

            case 15:
                add("org.omg.CORBA.Object.class");
                break;

            case 12:
                add("org.omg.CORBA.TypeCode.class");
                break;

            case 13:
                add("org.omg.CORBA.Principal.class");
                break;

            case 21:
                add("java.io.Serializable.class");
                break;

            case 14:
            case 20:
                add("java.lang.String.class");
                break;

            default:
                _ER.internalError("invalid type in JavaBackend.typeNativeToClass(JPrimitiveNode)");
                break;
        }
    }

    private final void typeNativeToClass(JSequenceNode n) {
        add("Class.forName(\"[");
        javaSignature((Type) n._type);
        add("\")");
    }

    //______________________________________________________________________
    // Native Type -> Object Wrapper
    //______________________________________________________________________

    private final void typeNativeToObject(Type n, String var) {
        // Reference kinds pass the variable through unchanged. Only primitives (kind 13) get
        // wrapped, and aliases and value boxes resolve to whatever they stand for.
        switch (n.kind()) {
            case 21:
                // Both branches break, and a box with its own class is already an object, so only
                // a box without one needs its inner type converted.
                if (((JValueBoxNode) n).needsMain()) {
                    add(var);
                    break;
                } else {
                    typeNativeToObject((Type) ((JValueBoxNode) n)._type, var);
                }
                break;

            case 9:
                String className = 
                  ((JavaMapper)((Node) n)._repository._mapper).checkForEJBTranslation((AliasNode)n);
                if (className == null) {
                    typeNativeToObject((Type) n.trueType(), var);
                }
                else {
                    add(var);
                }
                break;

            case 13:
                typeNativeToObject((JPrimitiveNode) n, var);
                break;

            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
                add(var);
                break;

            default:
                _ER.internalError(new StringBuffer("invalid type ").append(
                        ((Node) n).typeName()).append(" in JavaBackend.typeNativeToObject").toString());
                break;
        }
    }

    /**
     * Boxes a primitive variable into its wrapper object, for example "new java.lang.Long(v)" for
     * kinds 16 and 17. Non-numeric primitives are already objects and are emitted as is.
     */
    private final void typeNativeToObject(JPrimitiveNode n, String var) {
        switch (n._pkind) {
            case 8:
                add("new java.lang.Boolean(");
                add(var);
                add(')');
                break;

            case 10:
                add("new java.lang.Byte(");
                add(var);
                add(')');
                break;

            case 9:
            case 19:
                add("new java.lang.Character(");
                add(var);
                add(')');
                break;

            case 2:
            case 4:
                add("new java.lang.Short(");
                add(var);
                add(')');
                break;

            case 3:
            case 5:
                add("new java.lang.Integer(");
                add(var);
                add(')');
                break;

            case 16:
            case 17:
                add("new java.lang.Long(");
                add(var);
                add(')');
                break;

            case 6:
                add("new java.lang.Float(");
                add(var);
                add(')');
                break;

            case 7:
            case 18:
                add("new java.lang.Double(");
                add(var);
                add(')');
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
                add(var);
                break;

            default:
                _ER.internalError("invalid type in typeNativeToObject dispatch");
                break;
        }
    }

    //______________________________________________________________________
    // Object Wrapper -> Native Type
    //______________________________________________________________________

    private final void typeObjectToNative(Type n, String var) {
        // Emits an expression that turns an Object-typed variable back into the declared Java
        // type. It is the inverse of typeNativeToObject, and every kind handled there needs a
        // matching case here.
        switch (n.kind()) {
            case 21:
                if (((JValueBoxNode) n).needsMain()) {
                    add('(');
                    add(((ContainedNode)n)._beFullName);
                    add(')');
                    add(var);
                } else {
                    typeObjectToNative((Type) ((JValueBoxNode) n)._type, var);
                }
                break;

            case 9:
                String className = 
                  ((JavaMapper)((Node) n)._repository._mapper).checkForEJBTranslation((AliasNode)n);
                if (className == null) {
                    typeObjectToNative((Type) n.trueType(), var);
                }
                else {
                    add('(');
                    add(className);
                    add(')');
                    add(var);
                }
                break;

            case 13:
                typeObjectToNative((JPrimitiveNode) n, var);
                break;

            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
            case 20:
                add('(');
                add(((ContainedNode) n)._beFullName);
                add(')');
                add(var);
                break;

            case 16:
                typeObjectToNative((JArrayNode) n, var);
                break;

            case 15:
                typeObjectToNative((JSequenceNode) n, var);
                break;

            case 14:
                // The detour through Object makes the cast to JStringNode compile however that
                // class relates to Type. At run time it still requires kind 14 nodes to be
                // JStringNode instances.
                typeObjectToNative((JStringNode) (Object) n, var);
                break;

            case 18:
                typeObjectToNative((JWStringNode) (Object) n, var);
                break;

            case 19:
                println("FIX: typeObjectToNative NOT INVOCABLE ON FIXED TYPES (YET!)");
                break;

            default:
                _ER.internalError(new StringBuffer("invalid type ").append(
                        ((Node) n).typeName()).append(" in JavaBackend.typeObjectToNative").toString());
                break;
        }
    }

    private final void typeObjectToNative(JArrayNode n, String var) {
        add('(');
        add(n.javaFullDeclaredName);
        add(')');
        add(var);
    }

    /**
     * Primitive kinds are unboxed with a cast plus xxxValue(), for example
     * "((java.lang.Integer)v).intValue()". A null v makes the generated code throw
     * NullPointerException, and a different wrapper makes it throw ClassCastException.
     */
    private final void typeObjectToNative(JPrimitiveNode n, String var) {
        switch (n._pkind) {
            case 8:
                add("((java.lang.Boolean)");
                add(var);
                add(").booleanValue()");
                break;

            case 10:
                add("((java.lang.Byte)");
                add(var);
                add(").byteValue()");
                break;

            case 9:
            case 19:
                add("((java.lang.Character)");
                add(var);
                add(").charValue()");
                break;

            case 2:
            case 4:
                add("((java.lang.Short)");
                add(var);
                add(").shortValue()");
                break;

            case 3:
            case 5:
                add("((java.lang.Integer)");
                add(var);
                add(").intValue()");
                break;

            case 16:
            case 17:
                add("((java.lang.Long)");
                add(var);
                add(").longValue()");
                break;

            case 6:
                add("((java.lang.Float)");
                add(var);
                add(").floatValue()");
                break;

            case 7:
            case 18:
                add("((java.lang.Double)");
                add(var);
                add(").doubleValue()");
                break;

            case 11:
                add("(org.omg.CORBA.Any)");
                add(var);
                break;

            case 15:
                add("(org.omg.CORBA.Object)");
                add(var);
                break;

            case 12:
                add("(org.omg.CORBA.TypeCode)");
                add(var);
                break;

            case 13:
                add("(org.omg.CORBA.Principal)");
                add(var);
                break;

            case 21:
                add("(java.io.Serializable)");
                add(var);
                break;

            case 14:
            case 20:
                add("(java.lang.String)");
                add(var);
                break;

            default:
                _ER.internalError("invalid type in typeObjectToNative dispatch");
                break;
        }
    }

    private final void typeObjectToNative(JSequenceNode n, String var) {
        add('(');
        add(n.javaFullDeclaredName);
        add(')');
        add(var);
    }

    private final void typeObjectToNative(JStringNode n, String var) {
        add("(java.lang.String)");
        add(var);
    }

    private final void typeObjectToNative(JWStringNode n, String var) {
        add("(java.lang.String)");
        add(var);
    }

    //______________________________________________________________________
    // Unmarshalling
    //______________________________________________________________________

    private final void unmarshal(JValueBoxNode vb, String vis_os) {
        // The local must be named "result", because readMemberFromStream is told to fill exactly
        // that name and the return statements below refer to it.
        print(vb.javaFullTypeName);
        addln(" result;");
        readMemberFromStream((Type) vb._type, vis_os, "result");

        // A box with its own class is wrapped in that class. Otherwise the unmarshalled member
        // itself is returned as the Serializable value.
        if (vb.needsMain()) {
            print("return new ");
            add(vb._beFullName);
            addln("(result);");
        }
        else
            println("return (java.io.Serializable)result;");
    }

    //______________________________________________________________________
    // ValueFactory
    //______________________________________________________________________

    private final void valueFactory(JValueNode n) {

        // No factory file is written for non-IDL or pseudo values, values without init methods, or
        // abstract values. Each of these returns before useFile, so no file is opened.
        if (!n._idlEntity || n._pseudo) {
            return;
        }
        if (n.javaInitMethods.length <= 0) {
            return;
        }
        if (n._abstract) {
            return;
        }

        useFile(n.javaScope, n.javaValueFactoryName);
        indent();
        pushConditional();
        add("package ");
        add(n.javaScope);
        addln(';');
        importDependencies(n);
        newLine();
        newLine();
        popConditional(11);
        genComments(n);
        print("public interface ");
        add(n.javaValueFactoryName);
        addln(" extends org.omg.CORBA.portable.ValueFactory {");
        // Indent must be restored by the same amount before the closing brace, or later output in
        // this file is misindented.
        Indent += 2;
        for (int ov = 0; ov < n.javaInitMethods.length; ov++) {
            genMethod(n.javaInitMethods[ov], 5);
        }
        Indent -= 2;
        println('}');
        closeFile();
    }

    //______________________________________________________________________
    // Wrapper
    //______________________________________________________________________

    private final void wrapper(JInterfaceNode n) {
        // Object wrappers are generated only when the _objectWrappers option is set. Without it,
        // no file is opened.
        if (!((CommonOptions) _options)._objectWrappers) {
            return;
        }
        useFile(n.javaScope, n.javaBaseOWName);
        indent();
        pushConditional();
        add("package ");
        add(n.javaScope);
        add(';');
        popConditional(9);
        newLine();
        newLine();
        newLine();
        genComments(n);
        print("abstract public class ");
        add(n.javaBaseOWName);
        add(' ');
        add("implements ");
        add(n.javaFullOperationsName);
        addln(" {");
        // Each Indent++ in this method is paired with an Indent-- before the next member, so the
        // class body ends back at the starting indent.
        Indent++;
        print("protected ");
        add(n.javaFullOperationsName);
        addln(" _next;");
        print("private ");
        add(n._beFullName);
        addln(" _target;");
        println("private com.mivotro.vbroker.interceptor.Location _location;");
        Indent--;
        newLine();
        Indent++;
        print("public ");
        add(n.javaFullOperationsName);
        add(" _set_next (org.omg.CORBA.ORB _vis_orb, ");
        add(n.javaFullOperationsName);
        add(" _vis_next, ");
        add(n.javaFullOperationsName);
        addln(" _vis_target) {");
        Indent++;
        // The generated _set_next records the next wrapper in the chain and returns this, so
        // wrappers can be chained by the caller.
        println("this._next = _vis_next;");
        // A CORBA object target means the wrapper runs on the client side and can use the target
        // directly. Otherwise the target is a servant and the wrapper works on the server side
        // through its narrowed object reference.
        println("if (_vis_target instanceof org.omg.CORBA.Object) {");
        Indent++;
        println("this._location = com.mivotro.vbroker.interceptor.Location.CLIENT;");
        print("this._target = (");
        add(n._beFullName);
        addln(") _vis_target;");
        Indent--;
        println("} else {");
        Indent++;
        println("this._location = com.mivotro.vbroker.interceptor.Location.SERVER;");
        print("this._target = ");
        add(n.javaFullHelperName);
        // When the target is not a CORBA object it is cast to a Servant in the generated code, so
        // any other implementation there makes the generated _set_next throw ClassCastException.
        addln(".narrow(((org.omg.PortableServer.Servant)_vis_target)._this_object());");
        Indent--;
        println('}');
        println("return this;");
        Indent--;
        println('}');
        Indent--;
        newLine();
        Indent++;
        print("protected ");
        add(n._beFullName);
        addln(" getTarget () {");
        Indent++;
        println("return _target;");
        Indent--;
        println('}');
        println("protected com.mivotro.vbroker.interceptor.Location getLocation() {");
        Indent++;
        println("return _location;");
        Indent--;
        println('}');
        Indent--;
        newLine();
        Indent++;
        genMethods(n._beAllMethods, 12);
        Indent--;
        println('}');
        closeFile();
    }
}
