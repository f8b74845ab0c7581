package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;

public final class JavaBackend extends JavaBase {

    private final void servant(final JInterfaceNode pNode) {
        // Only nodes whose _style is 1 and that are remote objects take this branch, which writes
        // no _this() methods. Every other node takes the else branch, which adds them.
        if (pNode._style == 1 && pNode._remoteObject) {
            // Nothing is generated for abstract interfaces or when servant output is switched off.
            if (!pNode._abstract && _options._servant) {

                // Everything printed from here until closeFile() goes into the servant file named
                // for this node in its package scope.
                useFile(pNode.javaScope, pNode.javaServantName);
                indent();
                pushConditional();
                add("package ");
                add(pNode.javaScope);
                addln(';');
                importDependencies(pNode);
                newLine();
                popConditional(11);

                newLine();
                if (_options._objectWrappers) {
                    println("import com.mivotro.vbroker.interceptor.*;");
                }
                genComments(pNode);
                print("public abstract class ");


                add(pNode.javaServantName);
                add(" extends ");
                add(pNode.javaServantBaseName);
                addln(" implements ");
                Indent++;
                // print starts a fresh indented line. In the dynamic case no InvokeHandler is
                // listed, so indent() writes only the leading whitespace and the operations
                // interface that follows still lines up.
                if (!_options._dynamic)
                    print("org.omg.CORBA.portable.InvokeHandler, ");
                else
                    indent();

                // With object wrappers the class implements the OW operations interface, while the
                // _wrapper field below keeps the plain operations type.
                if (_options._objectWrappers)
                    add(pNode.javaFullOWOperationsName);
                else
                    add(pNode.javaFullOperationsName);
                addln(" {");

                if (_options._objectWrappers) {
                    print("private ");
                    add(pNode.javaFullOperationsName);
                    addln(" _wrapper;");
                    println("private boolean _inited = false;");
                }

                // Indent is lowered only around the blank line and then restored, so the members
                // that follow keep the class-body level.
                if (pNode._localityConstrained) {
                    Indent--;
                    newLine();
                    Indent++;
                    println("public void _set_delegate (org.omg.PortableServer.portable.Delegate _vis_delegate) {");
                    Indent++;
                    // The generated setter passes the delegate to super first and only then marks
                    // it locality-constrained.
                    println("super._set_delegate(_vis_delegate);");
                    println("((com.mivotro.vbroker.PortableServerExt.Delegate)_vis_delegate).localityConstrained(true);");
                    Indent--;
                    println('}');
                }

                Indent--;

                newLine();
                Indent++;
                if (pNode._usingWChar) {
                    Indent--;
                    newLine();
                    Indent++;

                    println("public boolean _usesWChar() {");
                    Indent++;
                    println("return true;");
                    Indent--;
                    println('}');
                }

                repIds(pNode, false);
                newLine();

                // The generated _wrap() asks the helper for a wrapper once, guarded by _inited. If
                // the helper hands back the servant itself, no wrapper is kept and _wrapper stays
                // null.
                if (_options._objectWrappers) {
                    println("private void _wrap () {");
                    Indent++;
                    println("if (!_inited) {");
                    Indent++;
                    print("_wrapper = ");
                    add(pNode.javaFullHelperName);
                    addln(".createServerObjectWrapper(this);");
                    println("if (_wrapper == this) {");
                    Indent++;
                    println("_wrapper = null;");
                    Indent--;
                    println('}');
                    println("_inited = true;");
                    Indent--;
                    println('}');
                    Indent--;
                    println('}');
                }

                genInvoke(pNode);

                if (_options._objectWrappers) {
                    // Wrapper-aware method bodies are emitted only with object wrappers; otherwise
                    // dispatch comes from genInvoke alone.
                    genMethods(pNode._beAllMethods, 16);
                }


                Indent--;
                println('}');

                closeFile();

            }
        } else {

            // Same servant layout as the branch above, plus the two _this() accessors that narrow
            // super._this_object() through the helper.
            if (!pNode._abstract && _options._servant) {

                useFile(pNode.javaScope, pNode.javaServantName);
                indent();
                pushConditional();
                add("package ");
                add(pNode.javaScope);
                addln(';');
                importDependencies(pNode);
                newLine();
                popConditional(11);

                newLine();
                if (_options._objectWrappers) {
                    println("import com.mivotro.vbroker.interceptor.*;");
                }
                genComments(pNode);
                print("public abstract class ");


                add(pNode.javaServantName);
                add(" extends ");
                add(pNode.javaServantBaseName);
                addln(" implements ");
                Indent++;
                if (!_options._dynamic)
                    print("org.omg.CORBA.portable.InvokeHandler, ");
                else
                    indent();

                if (_options._objectWrappers)
                    add(pNode.javaFullOWOperationsName);
                else
                    add(pNode.javaFullOperationsName);
                addln(" {");

                if (_options._objectWrappers) {
                    print("private ");
                    add(pNode.javaFullOperationsName);
                    addln(" _wrapper;");
                    println("private boolean _inited = false;");
                }

                if (pNode._localityConstrained) {
                    Indent--;
                    newLine();
                    Indent++;
                    println("public void _set_delegate (org.omg.PortableServer.portable.Delegate _vis_delegate) {");
                    Indent++;
                    println("super._set_delegate(_vis_delegate);");
                    println("((com.mivotro.vbroker.PortableServerExt.Delegate)_vis_delegate).localityConstrained(true);");
                    Indent--;
                    println('}');
                }
                Indent--;

                newLine();
                Indent++;
                print("public ");
                add(pNode._beFullName);
                addln(" _this () {");
                print(' ');
                add("return ");
                add(pNode.javaFullHelperName);
                addln(".narrow(super._this_object());");
                println('}');

                Indent--;

                // This overload takes an ORB and passes it on to _this_object(orb) before
                // narrowing.
                newLine();
                Indent++;
                print("public ");
                add(pNode._beFullName);
                addln(" _this (org.omg.CORBA.ORB orb) {");
                Indent++;
                print("return ");
                add(pNode.javaFullHelperName);
                addln(".narrow(super._this_object(orb));");
                Indent--;
                println('}');

                Indent--;


                newLine();
                Indent++;
                if (pNode._usingWChar) {
                    Indent--;
                    newLine();
                    Indent++;

                    println("public boolean _usesWChar() {");
                    Indent++;
                    println("return true;");
                    Indent--;
                    println('}');
                }

                repIds(pNode, false);
                newLine();

                if (_options._objectWrappers) {
                    println("private void _wrap () {");
                    Indent++;
                    println("if (!_inited) {");
                    Indent++;
                    print("_wrapper = ");
                    add(pNode.javaFullHelperName);
                    addln(".createServerObjectWrapper(this);");
                    println("if (_wrapper == this) {");
                    Indent++;
                    println("_wrapper = null;");
                    Indent--;
                    println('}');
                    println("_inited = true;");
                    Indent--;
                    println('}');
                    Indent--;
                    println('}');
                }

                genInvoke(pNode);

                if (_options._objectWrappers) {
                    genMethods(pNode._beAllMethods, 16);
                }


                Indent--;
                println('}');

                closeFile();

            }
            // These two blank lines are written for every node that reaches the else branch, even
            // when no servant file was generated.
            newLine();
            newLine();
        }
    }

    /**
     * The tie class extends the servant and forwards every operation to a held delegate. Nodes
     * whose _style is not 1 get a delegate of the operations type and an optional POA. Nodes with
     * _style 1 get a javax.rmi.CORBA.Tie whose target has the full interface type.
     */
    private final void servantTie(final JInterfaceNode pNode) {

        if (pNode._style != 1) {

            // Ties need both servant and tie output enabled, and abstract interfaces get none.
            if (!pNode._abstract && _options._servant && _options._tie) {

                useFile(pNode.javaScope, pNode.javaServantTieName);
                indent();
                pushConditional();
                add("package ");
                add(pNode.javaScope);
                addln(';');
                importDependencies(pNode);
                newLine();
                newLine();
                popConditional(11);

                genComments(pNode);
                print("public class ");
                add(pNode.javaServantTieName);
                add(" extends ");
                add(pNode.javaServantName);
                addln(" {");
                Indent++;
                print("private ");
                add(pNode.javaFullOperationsName);
                addln(" _delegate;");
                println("private org.omg.PortableServer.POA _poa;");
                Indent--;

                newLine();
                newLine();
                Indent++;
                print("public ");
                add(pNode.javaServantTieName);
                add(" (final ");
                add(pNode.javaFullOperationsName);
                addln(" _delegate) {");
                Indent++;
                println("this._delegate = _delegate;");
                Indent--;
                println('}');
                Indent--;

                newLine();
                newLine();
                Indent++;
                print("public ");
                add(pNode.javaServantTieName);
                add(" (final ");
                add(pNode.javaFullOperationsName);
                addln(" _delegate, ");
                // The continuation line with the POA parameter is pushed 14 levels right. Taking
                // 13 back leaves the body one level inside the signature (base+2), and the next
                // Indent-- brings the closing brace back to base+1.
                Indent += 14;
                println("final org.omg.PortableServer.POA _poa) {");
                Indent -= 13;
                println("this._delegate = _delegate;");
                println("this._poa = _poa;");
                Indent--;
                println('}');
                Indent--;

                newLine();
                newLine();
                Indent++;
                print("public ");
                add(pNode.javaFullOperationsName);
                addln(" _delegate () {");
                Indent++;
                println("return this._delegate;");
                Indent--;
                println('}');
                Indent--;

                newLine();
                newLine();
                Indent++;
                print("public void _delegate (final ");
                add(pNode.javaFullOperationsName);
                addln(" delegate) {");
                Indent++;
                println("this._delegate = delegate;");
                Indent--;
                println('}');
                Indent--;

                newLine();
                newLine();
                Indent++;
                // The generated _default_POA() returns the POA given to the two-argument
                // constructor. When none was given, it falls back to the inherited default.
                println("public org.omg.PortableServer.POA _default_POA () {");
                Indent++;
                println("if (_poa != null) {");
                Indent++;
                println("return _poa;");
                Indent--;
                println("} ");
                println("else {");
                Indent++;
                println("return super._default_POA();");
                Indent--;
                println('}');
                Indent--;
                println('}');
                Indent--;

                newLine();
                newLine();
                Indent++;
                genMethods(pNode._beAllMethods, 4);
                Indent--;
                println('}');

                closeFile();

            }

        } else if (!pNode._abstract && _options._servant && _options._tie) {

            useFile(pNode.javaScope, pNode.javaServantTieName);
            indent();
            pushConditional();
            add("package ");
            add(pNode.javaScope);
            addln(';');
            importDependencies(pNode);
            newLine();
            newLine();
            popConditional(11);

            genComments(pNode);
            print("public class ");
            add(pNode.javaServantTieName);
            add(" extends ");
            add(pNode.javaServantName);
            addln(" implements javax.rmi.CORBA.Tie {");
            Indent++;
            print("private ");
            add(pNode._beFullName);
            addln(" _delegate;");
            println("private org.omg.CORBA.ORB _orb;");
            Indent--;

            //tie interface methods

            //setTarget
            newLine();
            Indent++;

            // The generated setTarget casts without a check, so a target of another type throws
            // ClassCastException at the call.
            println("public void setTarget(java.rmi.Remote targ) {");
            Indent++;
            print("_delegate= (");
            add(pNode._beFullName);
            addln(") targ;");
            Indent--;
            println('}');
            Indent--;

            //getTarget
            newLine();
            Indent++;
            println("public java.rmi.Remote getTarget() {");
            Indent++;
            println("return (java.rmi.Remote)_delegate;");
            Indent--;
            println('}');
            Indent--;

            //orb
            newLine();
            Indent++;
            println("public org.omg.CORBA.ORB orb() {");
            Indent++;
            println("return _orb;");
            Indent--;
            println('}');
            Indent--;

            //orb(ORB)
            newLine();
            Indent++;
            println("public void orb(org.omg.CORBA.ORB orb) {");
            Indent++;
            println("_orb = orb;");
            Indent--;
            println('}');
            Indent--;

            //thisObject
            newLine();
            Indent++;
            // The generated thisObject() reaches the root POA through the stored ORB. Any
            // exception, including a NullPointerException when orb(ORB) was never called, makes it
            // return null instead of a reference.
            println("public org.omg.CORBA.Object thisObject() {");
            Indent++;
            println("try {");
            Indent++;
            println("org.omg.PortableServer.POA rootPOA = org.omg.PortableServer.POAHelper.narrow(_orb.resolve_initial_references(\"RootPOA\"));");
            println("return rootPOA.servant_to_reference(this);");
            Indent--;
            println("} catch (Exception e) {");
            Indent++;
            println("return null;");
            Indent--;
            println('}');
            Indent--;
            println('}');
            Indent--;

            //deactivate
            newLine();
            Indent++;
            println("public void deactivate() {");
            Indent++;
            println("try {");
            Indent++;
            println("org.omg.PortableServer.POA rootPOA = org.omg.PortableServer.POAHelper.narrow(_orb.resolve_initial_references(\"RootPOA\"));");
            println("rootPOA.deactivate_object(_default_POA().servant_to_id(this));");
            Indent--;
            println("} catch (Exception e){");
            Indent++;
            println("// what to do???");
            Indent--;
            println('}');
            Indent--;
            println('}');
            Indent--;


            newLine();
            Indent++;
            // The methods are generated for every operation the node carries, including inherited
            // ones, inside the class body one level deep.
            genMethods(pNode._beAllMethods, 4);
            Indent--;
            println('}');

            closeFile();

        }
    }

}
