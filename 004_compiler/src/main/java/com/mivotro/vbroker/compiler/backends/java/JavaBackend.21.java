package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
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

/**
 * Emits Java source for object wrappers and the marshaling statements that write IDL-typed values
 * to an output stream.
 */
public final class JavaBackend extends JavaBase {

    // --- wrapper methods
    private final void wrapperImpl(JInterfaceNode p_inode) {
        // Nothing is generated, not even the file, unless object wrappers are enabled in the
        // options.
        if (!((CommonOptions) _options)._objectWrappers) return;

        useFile(p_inode.javaScope, p_inode.javaUOWName);

        // --- package name
        indent();
        pushConditional();
        add("package ");
        add(p_inode.javaScope);
        add(';');
        popConditional(9);
        newLine();

        // --- importDependencies statement
        importDependencies(p_inode);

        // for UntypedObjectWrapper support
        println("import com.mivotro.vbroker.interceptor.*;");
        newLine();

        newLine();

        // --- class comment
        genComments(p_inode);

        // --- class statement
        print("final public class ");
        add(p_inode.javaUOWName);
        add(" extends ");
        add(p_inode.javaBaseOWName);
        addln(" {");
        ++Indent;

        // for UntypedObjectWrapper support -- field
        println("private UntypedObjectWrapper _untypedWrapper;");
        // The indent is lowered around the blank line and raised again so the generated method
        // starts at class-member depth.
        --Indent;
        newLine();

            // for UntypedObjectWrapper support -- method
        ++Indent;
        print("public ");
        add(p_inode.javaFullOperationsName);
        add(" _set_next(org.omg.CORBA.ORB _vis_orb, ");
        add(p_inode.javaFullOperationsName);
        add(" _vis_next, ");
        add(p_inode.javaFullOperationsName);
        addln(" _vis_target) {");
        ++Indent;
            // The generated method calls super._set_next first, so the base wrapper's links are in
            // place before deciding whether to stay in the chain.
            println("super._set_next(_vis_orb, _vis_next, _vis_target);");
            println("ChainUntypedObjectWrapperFactory f;");
            println("try {");
            ++Indent;
		    // Any exception from resolving or narrowing the factory is rethrown as CORBA INTERNAL
		    // carrying the original message.
		    println("f = ChainUntypedObjectWrapperFactoryHelper.narrow(_vis_orb.resolve_initial_references(\"ChainUntypedObjectWrapperFactory\"));");
            --Indent;
            println('}');
            println("catch (java.lang.Exception e) {");
            ++Indent;
                println("throw new org.omg.CORBA.INTERNAL(e.toString());");
            --Indent;
            println('}');
            // In the generated code, a missing factory or a zero count for this location returns
            // _vis_next, so this wrapper drops itself out of the chain.
            println("if (f == null || f.count(getLocation()) < 1) {");
            ++Indent;
                println("// No untyped wrappers, return target directly");
                println("return _vis_next;");
            --Indent;
            println('}');
            println("_untypedWrapper = f.create(getTarget(), getLocation());");
            println("if (_untypedWrapper != null) {");
            ++Indent;
                // Returning this keeps the wrapper in the chain only when the factory produced an
                // untyped wrapper. A null result falls through to _vis_next like the no-factory
                // case.
                println("return this;");
            --Indent;
            println('}');
            println("return _vis_next;");
        --Indent;
        println('}');
        --Indent;
        newLine();

        // --- methods
        ++Indent;
        // The untyped wrapper class emits every method in _beAllMethods. The operations interface
        // at the end of wrapperOperations uses only _beMethods and takes the rest from the
        // extended interfaces.
        genMethods(p_inode._beAllMethods, 13);
        --Indent;

        // --- close class
        println('}');

        // --- close file
        closeFile();
    }

    // --------------------------------------------------
    // wrapperOperations
    // --------------------------------------------------
    private final void wrapperOperations(JInterfaceNode p_inode) {
        // As with the wrapper class, the operations interface is produced only when object
        // wrappers are enabled.
        if (!((CommonOptions) _options)._objectWrappers) return;

        useFile(p_inode.javaScope, p_inode.javaOWOperationsName);

        // --- package name
        indent();
        pushConditional();
        add("package ");
        add(p_inode.javaScope);
        addln(';');

        // --- importDependencies statement
        importDependencies(p_inode);

        newLine();
        newLine();
        popConditional(11);

        // --- interface comment
        genComments(p_inode);

        // --- class statement
        print("public interface ");
        add(p_inode.javaOWOperationsName);
        add(" extends ");
        add(p_inode.javaOperationsName);
        add(' ');

        // --- extends
        pushConditional();
        // The leading separator sits inside the conditional region. With no bases, the loop adds
        // nothing after it.
        add(", ");
        // Remembers the column after the leading separator, so wrapped lines line up under the
        // first base name.
        int extendsInitialPos = _horizPos;
        for (int i = 0; i < p_inode.javaBases.length; ++i) {
            add(p_inode.javaBases[i].javaFullOWOperationsName);
            if (i < p_inode.javaBases.length - 1) {
                add(", ");
                // Wrapping happens only after a separator between two bases, once the line passes
                // the preferred width. The last base is never followed by a comma.
                if (_horizPos > _preferredLineWidth) {
                    newLine();
                    indentTo(extendsInitialPos);
                }
            }
        }
        popConditional(2);

        addln(" {");

        // --- methods
        ++Indent;
        genMethods(p_inode._beMethods, 17);
        --Indent;

        // --- close class
        println('}');

        // --- close file
        closeFile();
    }

    // --- write methods
    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(Node p_node, String stream, String source) {
        // dispatch on the node kind code
        switch (p_node._kind) {
        case 12:
            writeMemberToStream((JEnumNode)p_node, stream, source);

            break;
        case 4:
            writeMemberToStream((JExceptionNode)p_node, stream, source);

            break;
        case 5:
            writeMemberToStream((JInterfaceNode)p_node, stream, source);

            break;
        case 13:
            writeMemberToStream((JPrimitiveNode)p_node, stream, source);

            break;
        case 15:
            writeMemberToStream((JSequenceNode)p_node, stream, source);

            break;
        case 16:
            writeMemberToStream((JArrayNode)p_node, stream, source);

            break;
        case 10:
            writeMemberToStream((JStructNode)p_node, stream, source);

            break;
        case 11:
            writeMemberToStream((JUnionNode)p_node, stream, source);

            break;
        case 14:
            // The cast goes through Object so it compiles whatever the static relation of these
            // node classes to Node is. A kind code paired with the wrong class fails with
            // ClassCastException while generating, not while compiling.
            writeMemberToStream((JStringNode)(Object)p_node, stream, source);

            break;
        case 18:
            writeMemberToStream((JWStringNode)(Object)p_node, stream, source);

            break;
        case 19:
            writeMemberToStream((JFixedNode)(Object)p_node, stream, source);

            break;
        case 9:
            writeMemberToStream((JAliasNode)p_node, stream, source);

            break;
        case 21:
            writeMemberToStream((JValueBoxNode)p_node, stream, source);

            break;
        case 20:
            writeMemberToStream((JValueNode)p_node, stream, source);

            break;
        case 23:
            writeMemberToStream((JNativeNode)p_node, stream, source);

            break;
        // Any kind code without a matching overload is reported as an internal error, and no code
        // is emitted for that member.
        default:
            _ER.internalError(("invalid type " + p_node.typeName()) +
                                  " in JavaBackend.writeMemberToStream(Node, String, String)");
            break;
        }
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(Type p_type, String stream, String source) {
        // The Type overload routes back through the kind dispatcher. Recursive element and alias
        // writes depend on this to reach the right overload.
        writeMemberToStream((Node)p_type, stream, source);
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JAliasNode p_jalias, String stream, String source) {
        // Aliases that need a holder are written through their helper. Others are checked against
        // the EJB mapping before falling back to the aliased type.
        if (p_jalias.needsHolder()) {
            print(p_jalias.javaFullHelperName);
            add(".write(");
            add(stream);
            add(", ");
            add(source);
            addln(");");
        } else {
             // Check if it's an EJB type mapping
            if (((JavaMapper) _repository._mapper).checkForEJBTranslation(p_jalias) != null) {
                // EJB-mapped aliases of any are written with Util.writeAny. Every other EJB-mapped
                // alias is written as a CORBA object reference.
                if (((AliasNode)p_jalias)._type == p_jalias._repository.ANY_TYPE) {
                    print("javax.rmi.CORBA.Util.writeAny(");
                    add(stream);
                    add(", ");
                    add(source);
                    addln(");");
                } else {
                    print(stream);
                    add(".write_Object((org.omg.CORBA.Object)");
                    add(source);
                    addln(");");
                }
            }
            // This type is not affected by the ejb mapping
            else
                writeMemberToStream((Type)((AliasNode)p_jalias)._type, stream, source);
        }
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JArrayNode p_jarray, String stream, String source) {
        // --- check length
        print("if (");
        add(source);
        add(".length != ");
        add(p_jarray._length);
        addln(") {");
        ++Indent;
        println("throw new org.omg.CORBA.BAD_PARAM(\"Invalid array length\");");
        --Indent;
        println('}');

        // --- optimized write of primitive arrays
        switch (p_jarray._type.trueType().kind()) {
        case 13:
            JPrimitiveNode jprimitive = (JPrimitiveNode)p_jarray._type.trueType();

            String repoId = null;

            // primitive kinds that have a matching array write operation
            switch (jprimitive._pkind) {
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
                repoId = jprimitive.shortTypeName();

                break;
            }

            if (repoId != null) {
                print(stream);
                add(".write_");
                add(repoId);
                add("_array(");
                add(source);
                // The bulk call always writes from offset 0 for the declared length. For a
                // declared length of 10 and a short name of long it emits write_long_array(src, 0,
                // 10).
                add(", 0, ");
                add(p_jarray._length);
                addln(");");

                return;
            }

            break;
        }

        // --- create new id names
        String counter = genName("counter");

        // --- create for-loop for writing
        print("for (int ");
        add(counter);
        add(" = 0;  ");
        add(counter);
        add(" < ");
        add(p_jarray._length);
        add("; ");
        add(counter);
        addln("++) {");
        ++Indent;
        // Each element is written through the Node dispatcher, so nested arrays build indexed
        // expressions like src[c1][c2].
        writeMemberToStream((Type)p_jarray._type, stream, source + '[' + counter + ']');
        --Indent;
        println('}');
        newLine();
        newLine();
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JEnumNode p_jenum, String stream, String source) {
        print(p_jenum.javaFullHelperName);
        add(".write(");
        add(stream);
        add(", ");
        add(source);
        addln(");");
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JExceptionNode p_jexception, String stream, String source) {
        print(p_jexception.javaFullHelperName);
        add(".write(");
        add(stream);
        add(", ");
        add(source);
        addln(");");
    }

    // --------------------------------------------------
    // writeMemberToStream
    // -------------------------------------------------- 
    private final void writeMemberToStream(JFixedNode p_jfixed, String stream, String source) {
    	println("// Not supported in 4.0");
    }
    
    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JInterfaceNode p_jinterface, String stream, String source) {
        // Only style 0 interfaces are written through their helper. The other styles emit stream
        // calls directly.
        if (p_jinterface._style == 0) {
            print(p_jinterface.javaFullHelperName);
            add(".write(");
            add(stream);
            add(", ");
            add(source);
            addln(");");
        } else {
            println("//FIX: Cannot use helper class because of potential stub downloading");

            // Abstract interfaces need a CORBA_2_3 output stream. If the cast fails, the generated
            // code turns the ClassCastException into BAD_PARAM.
            if (p_jinterface._abstract) {
                println("try {");
                ++Indent;
                print("((org.omg.CORBA_2_3.portable.OutputStream)");
                add(stream);
                add(").write_abstract_interface(");
                add(source);
                addln(");");
                --Indent;
                println("} catch (ClassCastException e) {");
                ++Indent;
                println("throw new org.omg.CORBA.BAD_PARAM();");
                --Indent;
                println('}');
            } else {
                // Style 1 goes through Util.writeRemoteObject. Any other non-zero style is written
                // with write_Object after a cast to org.omg.CORBA.Object.
                if (p_jinterface._style == 1) {
                    print("javax.rmi.CORBA.Util.writeRemoteObject(");
                    add(stream);
                    add(",(java.lang.Object)");
                    add(source);
                    addln(");");
                }

                else {
                    print(stream);
                    add(".write_Object((org.omg.CORBA.Object)");
                    add(source);
                    addln(");");
                }
            }
        }
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JNativeNode p_jnative, String stream, String source) {
        print(p_jnative.javaFullHelperName);
        add(".write(");
        add(stream);
        add(", ");
        add(source);
        addln(");");
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JPrimitiveNode p_jprimitive, String stream, String source) {
        switch (p_jprimitive._pkind) { 
        // Primitive kind 21 is written with write_value on a CORBA_2_3 stream. All other kinds
        // cast the source to their Java type and call write_<short name>.
        case 21:
             print("((org.omg.CORBA_2_3.portable.OutputStream)" + stream + ")");
             add(".write_value(");
             add(source);
             addln(");");
             break;
        default:
            print(stream);
            add(".write_");
            add(p_jprimitive.shortTypeName());
            add('(');
            add("(" + p_jprimitive.javaType + ")");
            add(source);
            addln(");");
            break;
        }
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JSequenceNode p_jsequence, String stream, String source) {
        // --- check bound
        if (p_jsequence._bound != 0) {
            print("if (");
            add(source);
            add(".length > ");
            add(p_jsequence._bound);
            addln(") {");
            ++Indent;

            println("throw new org.omg.CORBA.BAD_PARAM(\"Invalid sequence length\");");

            --Indent;
            println('}');
        }

        
        // --- write length
        print(stream);
        add(".write_long(");
        add(source);
        addln(".length);");

        // --- optimized write of primitive sequences
        switch (p_jsequence._type.trueType().kind()) {
        case 13:
            JPrimitiveNode jprimitive = (JPrimitiveNode)p_jsequence._type.trueType();

            String repoId = null;

            // primitive kinds that have a matching array write operation
            switch (jprimitive._pkind) {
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
                repoId = jprimitive.shortTypeName();

                break;
            }

            if (repoId != null) {
                print(stream);
                add(".write_");
                add(repoId);
                add("_array(");
                add(source);
                add(", 0, ");
                // Unlike arrays, the bulk sequence write takes its count from source.length at run
                // time.
                add(source);
                addln(".length);");

                return;
            }

            break;
        }

        // --- create new id names
        String counter = genName("counter");

        // --- create for-loop for writing
        print("for (int ");
        add(counter);
        add(" = 0;  ");
        add(counter);
        add(" < ");
        add(source);
        add(".length; ");
        add(counter);
        addln("++) {");
        ++Indent;
        writeMemberToStream((Type)p_jsequence._type, stream, source + '[' + counter + ']');
        --Indent;
        println('}');
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JStringNode p_jstring, String stream, String source) {
        print(stream);
        add(".write_string(");
        add(source);
        addln(");");
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JStructNode p_jstruct, String stream, String source) {
        print(p_jstruct.javaFullHelperName);
        add(".write(");
        add(stream);
        add(", ");
        add(source);
        addln(");");
    }

    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JUnionNode p_junion, String stream, String source) {
        print(p_junion.javaFullHelperName);
        add(".write(");
        add(stream);
        add(", ");
        add(source);
        addln(");");
    }
    
    // --------------------------------------------------
    // writeMemberToStream
    // --------------------------------------------------
    private final void writeMemberToStream(JValueBoxNode p_jvaluebox, String stream, String source) {
        // Boxed values that are IDL entities use their helper. The rest are written as
        // java.io.Serializable through write_value.
        if (p_jvaluebox._idlEntity) {
            print(p_jvaluebox.javaFullHelperName);
            add(".write(");
            add(stream);
            add(", ");
            add(source);
            addln(");");
        } else {
            print("((org.omg.CORBA_2_3.portable.OutputStream)");
            add(stream);
            add(").write_value((java.io.Serializable)");
            add(source);
            addln(");");
        }
    }
}
