package com.mivotro.vbroker.compiler.backends.java;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;

public final class JavaBackend extends JavaBase {
    //
    // Generation
    //

    private final void main(JEnumNode node) {
        useFile(node.javaScope, node._beName);
        indent();
        pushConditional();
        add("package ").add(node.javaScope).addln(';');
        importDependencies(node);
        newLine().newLine();
        popConditional(11);
        // output type
        genComments(node);
        print("public final class ").add(node._beName);
        addln(" implements org.omg.CORBA.portable.IDLEntity {");
        Indent++;
        // insert value field
        println("private /* [JDK 1.1.x BUG] final */ int _value;");

        Indent--;
        newLine();

        // insert enumerated values
        Indent++;
        for (int i = 0; i < node.javaMembers.length; i++) {
            genComments(node.javaMembers[i]);
            print("public static final int _").add(node.javaMemberNames[i]);
            // Each member's int constant is its declaration index, so the IDL order fixes the wire
            // values. For members RED, GREEN this gives _RED = 0 and _GREEN = 1.
            add(" = ").add(i).addln(';');
        }
        Indent--;
        newLine();

        // insert enumerated values
        Indent++;
        for (int i = 0; i < node.javaMembers.length; i++) {
            genComments(node.javaMembers[i]);
            print("public static final ").add(node._beName);
            add(' ').add(node.javaMemberNames[i]);
            add(" = new ").add(node._beName);
            add("(_").add(node.javaMemberNames[i]).addln(");");
        }
        Indent--;
        newLine();

        // protected constructor
        Indent++;
        // The constructor is protected, so outside code obtains instances through the constants or
        // from_int.
        print("protected ").add(node._beName).addln(" (final int _vis_value) {");
        Indent++;
        println("this._value = _vis_value;");
        Indent--;
        println('}');
        Indent--;
        newLine().newLine();

        // and a corresponding accessor
        Indent++;
        println("public int value () {");
        Indent++;
        println("return _value;");
        Indent--;
        println('}');
        Indent--;
        newLine().newLine();

        // and a static factory method
        Indent++;
        print("public static ").add(node._beName).addln(" from_int (final int _vis_value) {");
        Indent++;
        println("switch (_vis_value) {");
        Indent++;
        indent();
        // The column reached after indent() is kept so every following case line lines up under
        // the first one.
        int oldHorizPos = _horizPos;
        // from_int maps the same indices back to the shared instances, so it must stay in step
        // with the constants above. With two members, from_int(2) falls to the default branch and
        // throws BAD_PARAM.
        for (int i = 0; i < node.javaMemberNames.length; i++) {
            add("case ").add(i).add(": return ").add(node.javaMemberNames[i]).add(';');
            // A line break goes only between cases, so the last case is followed by the single
            // newLine below and no blank line.
            if (i < node.javaMemberNames.length - 1) {
                newLine();
                indentTo(oldHorizPos);
            }
        }
        newLine();
        println("default: throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        Indent--;
        println('}');

        // toString method
        toString(node);
        // This balances the Indent++ before from_int, so toString is generated one level deeper
        // than the class body and equals is generated after the level is dropped back.
        Indent--;
        newLine();

        // equals method
        Indent++;
        equals(node);
        Indent--;
        println('}');

        closeFile();
    }

    //
    // Optimized code for exceptions
    //

    private final void main(JExceptionNode node) {
        // check if we can optimize code for this module
        if (node._idlEntity) {
            // open file
            useFile(node.javaScope, node._beName);
            indent();
            pushConditional();

            // insert package
            add("package ").add(node.javaScope).addln(';');

            // dependencies
            importDependencies(node);
            newLine().newLine();
            popConditional(11);

            // output Java exception class
            genComments(node);
            print("public final class ").add(node._beName);
            addln(" extends org.omg.CORBA.UserException {");
            Indent++;
            int i;

            // data members
            for (i = 0; i < node.javaMemberNames.length; i++) {
                genComments(node, i);
                print("public ").add(node.javaMemberTypeNames[i]).add(' ');
                add(node.javaMemberNames[i]).addln(';');
            }
            Indent--;
            newLine();

            // constructors
            Indent++;
            print("public ").add(node._beName).addln(" () {");
            Indent++;
            // The helper's repository id becomes the exception message. Every other constructor
            // reaches this through this() or repeats it.
            print("super(").add(node.javaFullHelperName).addln(".id());");
            Indent--;
            println('}');

            // predefined constructor
            if (node.javaMemberNames.length > 0) {
                // This drops to class level for the blank lines and then returns to member level
                // for the next constructor.
                Indent--;
                newLine().newLine();
                Indent++;
                // normal constructor
                print("public ").add(node._beName).add(" (");
                int oldHorizPos = _horizPos;
                for (i = 0; i < node.javaMemberTypeNames.length; i++) {
                    add(node.javaMemberTypeNames[i]).add(' ');
                    add(node.javaMemberNames[i]);
                    if (i < node.javaMemberTypeNames.length - 1) {
                        add(',');
                        newLine();
                        indentTo(oldHorizPos);
                    }
                }

                addln(") {");
                Indent++;
                // Chaining to this() sets the id message before the fields are assigned.
                println("this();");
                indent();
                oldHorizPos = _horizPos;
                for (i = 0; i < node.javaMemberNames.length; i++) {
                    add("this.").add(node.javaMemberNames[i]);
                    add(" = ").add(node.javaMemberNames[i]).add(';');
                    if (i < node.javaMemberNames.length - 1) {
                        newLine();
                        indentTo(oldHorizPos);
                    }
                }
                newLine();
                Indent--;
                println('}');
            }
            Indent--;

            newLine().newLine();
            Indent++;
            // disamb signature
            print("public ").add(node._beName).add(" (java.lang.String _reason");
            pushConditional();
            add(", ");

            // normal constructor
            int oldHorizPos = _horizPos;
            for (i = 0; i < node.javaMemberTypeNames.length; i++) {
                add(node.javaMemberTypeNames[i]).add(' ');
                add(node.javaMemberNames[i]);
                if (i < node.javaMemberTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(oldHorizPos);
                }
            }
            popConditional(2);

            // rest method
            addln(") {");
            Indent++;
            // The message is the id, a space, then the reason. An id "IDL:M/E:1.0" with reason
            // "bad" gives "IDL:M/E:1.0 bad".
            print("super(").add(node.javaFullHelperName).addln(".id() + ' ' + _reason);");
            indent();
            oldHorizPos = _horizPos;
            for (i = 0; i < node.javaMemberNames.length; i++) {
                add("this.").add(node.javaMemberNames[i]);
                add(" = ").add(node.javaMemberNames[i]).add(';');
                if (i < node.javaMemberNames.length - 1) {
                    newLine();
                    indentTo(oldHorizPos);
                }
            }
            newLine();
            Indent--;
            println('}');
            Indent--;

            // toString method
            newLine().newLine();
            Indent++;
            toString(node);
            Indent--;

            // equals method
            newLine();
            Indent++;
            equals(node);
            Indent--;
            println('}');

            // close file
            closeFile();
        }
        // all done
        genContents(node);
    }

    //
    // Optimized code for interfaces
    //

    private final void main(JInterfaceNode node) {
        // check if we can optimize code for this module
        if (!node._abstract && !node._fromJava && !node._remoteObject) {
            // open file
            useFile(node.javaScope, node._beName);
            indent();
            pushConditional();

            // insert package
            add("package ").add(node.javaScope).addln(';');

            // dependencies
            importDependencies(node);
            newLine().newLine();
            popConditional(11);

            // output Java interface
            genComments(node);
            print("public interface ").add(node._beName).add(" extends ");
            // Without a concrete base, the interface-base type is listed first, ahead of the
            // operations interface.
            if (node.javaConcreteBase == null) {
                add(node.javaInterfaceBaseName).add(", ");
            }
            add(node.javaFullOperationsName);
            pushConditional();
            add(", ");
            int oldHorizPos = _horizPos;
            for (int i = 0; i < node.javaBases.length; i++) {
                add(node.javaBases[i]._beFullName);
                if (i < node.javaBases.length - 1) {
                    add(", ");
                    // Base names wrap only once the line passes the preferred width. The other
                    // parameter lists here break after every entry.
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(oldHorizPos);
                    }
                }
            }
            popConditional(2);
            addln(", org.omg.CORBA.portable.IDLEntity {");
            // The generated interface has no body, because its operations come from the operations
            // interface it extends.
            println('}');

            // close file
            closeFile();
        } else {
            // Nested definitions are generated for abstract interfaces that are not IDL entities
            // and for Java-derived interfaces with operations, but never for pseudo interfaces. A
            // remote-object interface that is neither abstract nor from Java gets nothing here.
            if ((node._abstract
                    || (node._fromJava
                        && node._hasOperations))
                    && (!node._idlEntity
                        || !node._abstract)
                    && !node._pseudo) {
                genContents(node);
            }
        }
    }

    //
    // Optimized code for struct
    //

    private final void main(JStructNode node) {
        // open file
        useFile(node.javaScope, node._beName);
        indent();
        pushConditional();

        // insert package
        add("package ").add(node.javaScope).addln(';');

        // dependencies
        importDependencies(node);
        newLine().newLine();
        popConditional(11);

        // output Java struct class
        genComments(node);
        print("public final class ").add(node._beName);
        addln(" implements org.omg.CORBA.portable.IDLEntity {");
        Indent++;
        int i;

        // data members
        for (i = 0; i < node.javaMemberNames.length; i++) {
            genComments(node, i);
            print("public ").add(node.javaMemberTypeNames[i]).add(' ');
            add(node.javaMemberNames[i]).addln(';');
        }
        Indent--;
        newLine();

        // default constructor
        Indent++;
        // The no-argument constructor leaves every field at its Java default.
        print("public ").add(node._beName).addln(" () {");
        println('}');
        Indent--;

        // predefined constructor
        newLine().newLine();
        Indent++;
        print("public ").add(node._beName).add(" (");
        int oldHorizPos = _horizPos;
        for (i = 0; i < node.javaMemberTypeNames.length; i++) {
            add("final ").add(node.javaMemberTypeNames[i]).add(' ');
            add(node.javaMemberNames[i]);
            if (i < node.javaMemberTypeNames.length - 1) {
                add(", ");
                newLine();
                indentTo(oldHorizPos);
            }
        }
        addln(") {");
        Indent++;
        indent();
        oldHorizPos = _horizPos;
        for (i = 0; i < node.javaMemberNames.length; i++) {
            add("this.").add(node.javaMemberNames[i]);
            add(" = ").add(node.javaMemberNames[i]).add(';');
            if (i < node.javaMemberNames.length - 1) {
                newLine();
                indentTo(oldHorizPos);
            }
        }
        newLine();
        Indent--;
        println('}');
        Indent--;

        // toString method
        newLine().newLine();
        Indent++;
        toString(node);
        Indent--;

        // equals method
        newLine();
        Indent++;
        equals(node);
        Indent--;
        println('}');

        // close file
        closeFile();

        // all done
        genContents(node);

    }
}
