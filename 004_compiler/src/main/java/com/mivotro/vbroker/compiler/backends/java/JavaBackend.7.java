package com.mivotro.vbroker.compiler.backends.java;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.java.ast.JNativeNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;

/**
 * Emits Java helper classes for IDL native, struct, union and value box nodes, one file per node,
 * named by javaHelperName in package javaScope.
 */
public final class JavaBackend extends JavaBase {

    /**
     * A native helper never marshals a value: the generated read, write, insert and extract all
     * throw MARSHAL. Only type() and id() return real results.
     */
    private final void helper(JNativeNode node) {
        useFile(node.javaScope, node.javaHelperName);
        indent();
        // The package line and imports are emitted between pushConditional and popConditional,
        // apart from the class body that follows.
        pushConditional();
        add("package ");
        add(node.javaScope);
        addln(';');
        importDependencies(node);
        newLine();
        newLine();
        popConditional(11);
        genComments(((ContainedNode)node));

        print("public final class ");
        add(node.javaHelperName);
        addln(" {");
        Indent++;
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
        newLine();
        Indent++;
        print("public static ");
        add(node.javaType);
        addln(" read (final org.omg.CORBA.portable.InputStream _input) {");
        Indent++;
        println("throw new org.omg.CORBA.MARSHAL();");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();
        Indent++;
        print("public static void write (final org.omg.CORBA.portable.OutputStream _output, final ");
        add(node.javaType);
        addln(" _vis_value) {");
        Indent++;
        println("throw new org.omg.CORBA.MARSHAL();");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();
        Indent++;
        print("public static void insert (final org.omg.CORBA.Any any, final ");
        add(node.javaType);
        addln(" _vis_value) {");
        Indent++;
        println("throw new org.omg.CORBA.MARSHAL();");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();
        Indent++;
        print("public static ");
        add(node.javaType);
        addln(" extract (final org.omg.CORBA.Any any) {");
        Indent++;
        println("throw new org.omg.CORBA.MARSHAL();");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();
        Indent++;
        println("public static org.omg.CORBA.TypeCode type () {");
        Indent++;
        // The generated type() builds the TypeCode once with a double check around a lock on
        // TypeCode.class. Every helper from this class locks that same object.
        println("if (_type == null) {");
        Indent++;
        println("synchronized (org.omg.CORBA.TypeCode.class) {");
        Indent++;
        println("if (_type == null) {");
        Indent++;
        // The TypeCode is an alias named by the node's _name with id() as its id, over the
        // primitive tk_objref TypeCode.
        print("_type = _orb().create_alias_tc(id(), \"");
        add(((ContainedNode)node)._name);
        addln("\", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_objref));");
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
        add(((ContainedNode)node)._repId);
        addln("\";");
        Indent--;
        println('}');
        Indent--;
        println('}');
        closeFile();
    }

    private final void helper(JStructNode node) {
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
        genComments(((ContainedNode)node));

        print("public final class ");
        add(node.javaHelperName);
        addln(" {");
        Indent++;
        // Only the struct helper declares these two flags. The rest of the body comes from the
        // three-argument helper, shared with unions.
        println("private static boolean _inited = false;");
        println("private static boolean _initing = false;");
        // _repId becomes the helper's id and _beFullName the name handed to the shared body.
        String fullRepId = ((ContainedNode)node)._repId;
        String interfaceName = ((ContainedNode)node)._beFullName;
        helper(node, interfaceName, fullRepId);

        Indent--;
        println('}');
        closeFile();
    }

    private final void helper(JUnionNode node) {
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
        genComments(((ContainedNode)node));

        print("public final class ");
        add(node.javaHelperName);
        addln(" {");
        Indent++;
        String fullRepId = ((ContainedNode)node)._repId;
        String interfaceName = ((ContainedNode)node)._beFullName;
        helper(node, interfaceName, fullRepId);

        Indent--;
        println('}');
        closeFile();
    }

    private final void helper(JValueBoxNode node) {
        // Value boxes that are not IDL entities get no helper file.
        if (!((ValueBoxNode) node)._idlEntity)
            return;
        // When needsMain() is true this method writes nothing either.
        if (!node.needsMain()) {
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
            genComments(((ContainedNode)node));

            print("public final class ");
            add(node.javaHelperName);
            // The class implements BoxedValueHelper so its single _instance can be handed to
            // read_value and write_value on the CORBA_2_3 streams.
            addln(" implements org.omg.CORBA.portable.BoxedValueHelper {");
            Indent++;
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
            newLine();
            Indent++;
            print("public static ");
            add(node.javaFullTypeName);
            addln(" read (final org.omg.CORBA.portable.InputStream _input) {");
            Indent++;
            // read_value(helper) exists only on the CORBA_2_3 stream. Any other stream is rejected
            // with BAD_PARAM before the cast.
            println("if (!(_input instanceof org.omg.CORBA_2_3.portable.InputStream)) {");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            println('}');
            print("return (");
            add(node.javaFullTypeName);
            addln(")((org.omg.CORBA_2_3.portable.InputStream)_input).read_value(_instance);");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;
            print("public static void write (final org.omg.CORBA.portable.OutputStream _output, final ");
            add(node.javaFullTypeName);
            addln(" _vis_value) {");
            Indent++;
            // write applies the same rule to the output stream.
            println("if (!(_output instanceof org.omg.CORBA_2_3.portable.OutputStream)) {");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            println('}');
            println("((org.omg.CORBA_2_3.portable.OutputStream)_output).write_value(_vis_value, _instance);");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;
            print("public static void insert (final org.omg.CORBA.Any any, final ");
            add(node.javaFullTypeName);
            addln(" _vis_value) {");
            Indent++;
            typeIntoAny(node, "any", "_vis_value");

            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;
            print("public static ");
            add(node.javaFullTypeName);
            addln(" extract (final org.omg.CORBA.Any any) {");
            Indent++;
            // extract refuses an Any whose TypeCode is not equivalent to type(), throwing
            // BAD_TYPECODE before typeFromAny reads it.
            println("if (!any.type().equivalent(type())) {");
            Indent++;
            println("throw new org.omg.CORBA.BAD_TYPECODE();");
            Indent--;
            println('}');
            // The local is declared without a value; typeFromAny emits the code that assigns it
            // before the return.
            print(node.javaFullTypeName);
            addln(" _vis_value;");
            typeFromAny(node, "any", "_vis_value");

            println("return _vis_value;");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;
            println("public static org.omg.CORBA.TypeCode type () {");
            Indent++;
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
            add(((ContainedNode)node)._repId);
            addln("\";");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;
            // This instance method is the BoxedValueHelper callback that the stream calls back
            // into. Its body comes from unmarshal.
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
            // A value of any other class is refused with MARSHAL before the cast below.
            print("if (!(_vis_value instanceof ");
            add(node.javaFullTypeName);
            addln(")) {");
            Indent++;
            println("throw new org.omg.CORBA.MARSHAL();");
            Indent--;
            println('}');
            print(node.javaFullTypeName);
            add(" valueType = (");
            add(node.javaFullTypeName);
            addln(")_vis_value;");
            // Only the boxed member type (_type of the ValueBoxNode) is written here.
            writeMemberToStream((Type) ((ValueBoxNode) node)._type, "_output", "valueType");

            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;
            // get_id delegates to the static id(), so both return the same repository id.
            println("public java.lang.String get_id () {");
            Indent++;
            println("return id();");
            Indent--;
            println('}');
            Indent--;
            println('}');
            closeFile();
        }
    }

}
