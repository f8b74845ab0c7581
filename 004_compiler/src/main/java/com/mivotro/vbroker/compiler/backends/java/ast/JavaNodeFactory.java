/*
 * Supplies the Java back end's own node classes, options and type mapper to the generic
 * NodeFactory. initNodeTable fills the inherited _nodeTable once per factory with Class objects in
 * a fixed positional order, so entries must keep their order, including the three null slots. Each
 * class is looked up by name the first time it is needed and kept in a static field, so later
 * factories reuse classes that are already loaded. makeOptions and makeTypeMapper build the
 * JavaBeOptions and JavaMapper objects that go with these nodes.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.TypeMapper;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

public final class JavaNodeFactory extends NodeFactory {

    /**
     * Each of these static fields caches one node class after its first lookup; null means not yet
     * loaded, and initNodeTable assigns the field inside its array initializer.
     */
    static Class attributeNodeClass;

    static Class constantNodeClass;

    static Class exceptionNodeClass;

    static Class interfaceNodeClass;

    static Class moduleNodeClass;

    static Class operationNodeClass;

    static Class aliasNodeClass;

    static Class structNodeClass;

    static Class unionNodeClass;

    static Class enumNodeClass;

    static Class primitiveNodeClass;

    static Class stringNodeClass;

    static Class sequenceNodeClass;

    static Class arrayNodeClass;

    static Class repositoryNodeClass;

    static Class wStringNodeClass;

    static Class fixedNodeClass;

    static Class valueNodeClass;

    static Class valueBoxNodeClass;

    static Class valueMemberNodeClass;

    static Class nativeNodeClass;

    static Class enumNameNodeClass;

    /**
     * The reporter is passed to the base class, which exposes it as _ER for makeOptions.
     */
    public JavaNodeFactory(ErrorReporter ER) {
        super(ER);
    }

    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, which is an Error, so
     * initNodeTable can call this inside an array initializer without a throws clause; a missing
     * class ends the run with the lookup message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);

        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    protected void initNodeTable() {
        // The null check builds the table only once per factory; a second call keeps the existing
        // array.
        if (this._nodeTable == null) {
            // Slots 0, 1 and 8 stay null, so no Java node class is supplied for them; the last
            // slot loads EnumNameNode from the shared ast package rather than a Java-specific
            // subclass.
            this._nodeTable = new Class[]{
                    null,
                    null,
                    attributeNodeClass != null ? attributeNodeClass : (attributeNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JAttributeNode")),
                    constantNodeClass != null ? constantNodeClass : (constantNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JConstantNode")),
                    exceptionNodeClass != null ? exceptionNodeClass : (exceptionNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode")),
                    interfaceNodeClass != null ? interfaceNodeClass : (interfaceNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode")),
                    moduleNodeClass != null ? moduleNodeClass : (moduleNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JModuleNode")),
                    operationNodeClass != null ? operationNodeClass : (operationNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JOperationNode")),
                    null,
                    aliasNodeClass != null ? aliasNodeClass : (aliasNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode")),
                    structNodeClass != null ? structNodeClass : (structNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JStructNode")),
                    unionNodeClass != null ? unionNodeClass : (unionNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode")),
                    enumNodeClass != null ? enumNodeClass : (enumNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode")),
                    primitiveNodeClass != null ? primitiveNodeClass : (primitiveNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JPrimitiveNode")),
                    stringNodeClass != null ? stringNodeClass : (stringNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JStringNode")),
                    sequenceNodeClass != null ? sequenceNodeClass : (sequenceNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode")),
                    arrayNodeClass != null ? arrayNodeClass : (arrayNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JArrayNode")),
                    repositoryNodeClass != null ? repositoryNodeClass : (repositoryNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JRepositoryNode")),
                    wStringNodeClass != null ? wStringNodeClass : (wStringNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode")),
                    fixedNodeClass != null ? fixedNodeClass : (fixedNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JFixedNode")),
                    valueNodeClass != null ? valueNodeClass : (valueNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JValueNode")),
                    valueBoxNodeClass != null ? valueBoxNodeClass : (valueBoxNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode")),
                    valueMemberNodeClass != null ? valueMemberNodeClass : (valueMemberNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JValueMemberNode")),
                    nativeNodeClass != null ? nativeNodeClass : (nativeNodeClass = loadClass("com.mivotro.vbroker.compiler.backends.java.ast.JNativeNode")),
                    enumNameNodeClass != null ? enumNameNodeClass : (enumNameNodeClass = loadClass("com.mivotro.vbroker.compiler.ast.EnumNameNode"))
            };
        }
    }

    public CommonOptions makeOptions() {
        // The options share the factory's error reporter, so option errors are reported through
        // it.
        return new JavaBeOptions(this._ER);
    }

    public TypeMapper makeTypeMapper(CommonOptions options) {
        // Each call builds a new JavaMapper from the options the caller passes in.
        return new JavaMapper(options);
    }
}
