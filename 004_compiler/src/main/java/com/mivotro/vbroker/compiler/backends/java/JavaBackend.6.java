package com.mivotro.vbroker.compiler.backends.java;

public final class JavaBackend
	extends JavaBase {

    private final void helper (final com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode node){
	// Pseudo and remote-object interfaces get no helper. The return comes before useFile, so no
	// file is opened for them.
	if (node._pseudo ||
	    node._remoteObject){
	    return;
	}

        useFile(node.javaScope,
		node.javaHelperName);
        indent();

        // print package declaration
        pushConditional();
        add("package ");
        add(node.javaScope);
        addln(';');
	importDependencies(node);
        newLine();
        newLine();
        popConditional(11);

        // print type declaration
        genComments(node);
        print("public final class ");
        add(node.javaHelperName);
        addln(" {");
        Indent++;

	// The wrapper registries and the create methods exist only when object wrappers are enabled.
	// Code that calls createClientObjectWrapper or createServerObjectWrapper needs the same
	// option.
	if (super._options._objectWrappers)	{
            println("private static java.util.Vector _clientObjectWrapperClasses = new java.util.Vector();");
            println("private static java.util.Vector _serverObjectWrapperClasses = new java.util.Vector();");
	    // Indent is lowered around each blank line and raised again afterwards. Every emitted
	    // member must leave Indent where it found it, or the following members come out at the
	    // wrong depth.
	    Indent--;
	    newLine();
	    Indent++;

	    println("public static void addClientObjectWrapperClass (org.omg.CORBA.ORB orb, java.lang.Class c) {");
	    Indent++;
	    println("_clientObjectWrapperClasses.addElement(c);");
	    Indent--;
	    println('}');
	    Indent--;
	    newLine();
	    Indent++;

	    println("public static void removeClientObjectWrapperClass (org.omg.CORBA.ORB orb, java.lang.Class c){");
	    Indent++;
	    println("_clientObjectWrapperClasses.removeElement(c);");
	    Indent--;
	    println('}');
	    newLine();
	    Indent--;
	    newLine();
	    Indent++;

	    println("public static void addServerObjectWrapperClass (org.omg.CORBA.ORB orb, java.lang.Class c) {");
	    Indent++;
	    println("_serverObjectWrapperClasses.addElement(c);");
	    Indent--;
	    println('}');
	    Indent--;
	    newLine();
	    newLine();
	    Indent++;

	    println("public static void removeServerObjectWrapperClass (org.omg.CORBA.ORB orb, java.lang.Class c){");
	    Indent++;
	    println("_serverObjectWrapperClasses.removeElement(c);");
	    Indent--;
	    println('}');
	    Indent--;
	    newLine();
	    Indent++;

	    // The generated static initializer puts the UOW class into both lists, so each list starts
	    // with one entry until it is removed.
	    println("static {");
	    Indent++;
	    print("_clientObjectWrapperClasses.addElement(");
	    add   (node.javaFullUOWName);
	    addln (".class);");
	    print("_serverObjectWrapperClasses.addElement(");
	    add   (node.javaFullUOWName);
	    addln (".class);");
	    Indent--;
	    println('}');
	    Indent--;
	    newLine();
	    Indent++;

	    print("private static ");
	    add(node.javaFullOperationsName);
	    add(" composeChain (Class[] _classes, ");
 	    add(node.javaFullOperationsName);
 	    add(" _vis_delegate, ");
 	    add(node.javaFullOperationsName);
 	    addln(" _target, org.omg.CORBA.ORB _vis_orb) {");
	    Indent++;
	    println("try {");
	    Indent++;
	    // The generated loop walks the classes from last to first, and each new wrapper wraps the
	    // chain built so far. So the first registered class ends up outermost. With classes [A,
	    // B], B wraps the base delegate and A wraps B, so calls run A, then B, then the delegate.
	    println("for(int i = _classes.length - 1; i >= 0; i--) {");
	    Indent++;
	    print (node.javaBaseOWName);
	    add (" tmp = (");
	    add (node.javaBaseOWName);
	    addln(") _classes[i].newInstance();");
	    println("_vis_delegate = tmp._set_next(_vis_orb, _vis_delegate, _target);");
	    Indent--;
	    println('}');
	    println("return _vis_delegate;");
	    Indent--;
	    println('}');
	    println("catch (java.lang.Exception e) {");
	    Indent++;
	    // Every failure in the generated wrapper code, including a wrapper class that cannot be
	    // instantiated, is rethrown as CORBA UNKNOWN carrying only the exception's text.
	    println("throw new org.omg.CORBA.UNKNOWN(e.toString());");
	    Indent--;
	    println('}');
	    Indent--;
	    println("}  ");
	    Indent--;
	    newLine();
	    Indent++;

	    print("static ");
	    add (node.javaFullOperationsName);
	    add (" createClientObjectWrapper (");
	    add (node.javaFullStubName);
	    addln (" _target){");
	    Indent++;
	    println("try {");
	    Indent++;
	    // The vector is copied into an array, so the chain is built from a fixed snapshot of the
	    // registered classes.
	    println("java.lang.Class[] _classes = new java.lang.Class[_clientObjectWrapperClasses.size()];");
	    println("_clientObjectWrapperClasses.copyInto(_classes);");
	    print (node.javaStubOWName);
	    add (" _vis_delegate = new ");
	    add (node.javaStubOWName);
	    addln("();");
	    println("_vis_delegate._set_stub(_target);");
	    print (node.javaFullOperationsName);
	    addln(" _wrapped = composeChain(_classes, _vis_delegate, _target, _target._orb());");
	    // With no client wrapper classes registered, composeChain returns the stub delegate
	    // unchanged. The generated code then returns null instead of a chain with no wrappers.
	    println("if (_wrapped == _vis_delegate) {");
	    Indent++;
	    println("_wrapped = null;");
	    Indent--;
	    println('}');
	    println("return _wrapped;");
	    Indent--;
	    println('}');
	    println("catch (java.lang.Exception e) {");
	    Indent++;
	    println("throw new org.omg.CORBA.UNKNOWN(e.toString());");
	    Indent--;
	    println('}');
	    Indent--;
	    println('}');
	    Indent--;
	    newLine();
	    newLine();
	    Indent++;

	    print("static ");
	    add (node.javaFullOperationsName);
	    add (" createServerObjectWrapper(");
	    add (node.javaFullServantName);
	    addln (" _vis_delegate){");
	    Indent++;
	    println("try {");
	    Indent++;
	    println("java.lang.Class[] _classes = new java.lang.Class[_serverObjectWrapperClasses.size()];");
	    println("_serverObjectWrapperClasses.copyInto(_classes);");
	    // On the server side the servant is passed as both the innermost delegate and the target,
	    // and its own ORB is used.
	    println("return composeChain(_classes, _vis_delegate, _vis_delegate, _vis_delegate._orb());");
	    Indent--;
	    println('}');
	    println("catch (java.lang.Exception e) {");
	    Indent++;
	    println("throw new org.omg.CORBA.UNKNOWN(e.toString());");
	    Indent--;
	    println('}');
	    Indent--;
	    println('}');
	    Indent--;
	    newLine();
	    Indent++;
        }

        // print narrow methods
        if (node._abstract ||
                node.javaAbstractBases.length > 0) {
            // The narrow that takes java.lang.Object is emitted only for abstract interfaces or
            // ones with abstract bases. It casts a matching instance directly, sends CORBA objects
            // to the checked narrow, and rejects anything else with BAD_PARAM.
            print("public static ");
            add(node._beFullName);
            addln(" narrow (final java.lang.Object obj) {");
            Indent++;
            print("if (obj instanceof ");
            add(node._beFullName);
            addln(") {");
            Indent++;
            print("return (");
            add(node._beFullName);
            addln(")obj;");
            Indent--;
            println('}');
            println("if (obj instanceof org.omg.CORBA.Object) {");
            Indent++;
            println("return narrow((org.omg.CORBA.Object)obj, false);");
            Indent--;
            println('}');
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;
        }

	// Abstract interfaces get no narrow taking org.omg.CORBA.Object; the java.lang.Object overload
	// above covers them.
	if (!node._abstract){
            print("public static ");
            add(node._beFullName);
            addln(" narrow (final org.omg.CORBA.Object obj) {");
            Indent++;
            println("return narrow(obj, false);");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;
	}

	// Always generate this narrow too.
        print("public static ");
        add(node._beFullName);
        addln(" unchecked_narrow (org.omg.CORBA.Object obj) {");
        Indent++;
        println("return narrow(obj, true);");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();
        Indent++;

        print("private static ");
        add(node._beFullName);
        addln(" narrow (final org.omg.CORBA.Object obj, final boolean is_a) {");
        Indent++;
        // A null reference narrows to null in every variant, before any instanceof or remote
        // check.
        println("if (obj == null) {");
        Indent++;
        println("return null;");
        Indent--;
        println('}');
        print("if (obj instanceof ");
        add(node._beFullName);
        addln(") {");
        Indent++;
        print("return (");
        add(node._beFullName);
        addln(")obj;");
        Indent--;
        println('}');
        // When is_a is true, the remote _is_a check is skipped. unchecked_narrow and both bind
        // methods pass true; the public checked narrow methods pass false.
        println("if (is_a || obj._is_a(id())) {");
        Indent++;
        println("final org.omg.CORBA.portable.ObjectImpl _obj = (org.omg.CORBA.portable.ObjectImpl)obj;");
        print(node.javaFullStubName);
        add(" result = new ");
        add(node.javaFullStubName);
        addln("();");
        println("final org.omg.CORBA.portable.Delegate _delegate = _obj._get_delegate();");
        println("result._set_delegate(_delegate);");
        println("return result;");
        Indent--;
        println('}');
        // With the back-compat option, a failed checked narrow returns null. Otherwise it throws
        // BAD_PARAM.
        if (super._options._backCompatNarrow) {
            println("return null;");
        } else {
            println("throw new org.omg.CORBA.BAD_PARAM();");
        }
        Indent--;
        println('}');
        Indent--;
        newLine();
        Indent++;

        //
        // print bind methods
        //
        if (super._options._bind) {

            print("public static ");
            add(node._beFullName);
            addln(" bind (org.omg.CORBA.ORB orb) {");
            Indent++;
            println("return bind(orb, null, null, null);");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;

            print("public static ");
            add(node._beFullName);
            addln(" bind (org.omg.CORBA.ORB orb, java.lang.String name) {");
            Indent++;
            println("return bind(orb, name, null, null);");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;

            print("public static ");
            add(node._beFullName);
            add(" bind (");
            beginLineBreaking();
            add("org.omg.CORBA.ORB orb, ");
            add("java.lang.String name, ");
            add("java.lang.String host, ");
            add("com.mivotro.vbroker.CORBA.BindOptions _options");
            endLineBreaking();
            addln(") {");
            Indent++;
            // bind works only with an ORB of class com.mivotro.vbroker.CORBA.ORB; any other ORB
            // gets BAD_PARAM before binding is tried.
            println("if (!(orb instanceof com.mivotro.vbroker.CORBA.ORB)) {");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            println('}');
            println("return narrow(((com.mivotro.vbroker.CORBA.ORB)orb).bind(id(), name, host, _options), true);");
            Indent--;
            println('}');
            Indent--;
            newLine();
            Indent++;

            print("public static ");
            add(node._beFullName);
            addln(" bind (org.omg.CORBA.ORB orb, java.lang.String fullPoaName, byte[] oid) {");
            Indent++;
            println("return bind(orb, fullPoaName, oid, null, null);");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;

            print("public static ");
            add(node._beFullName);
            add(" bind (");
            beginLineBreaking();
            add("org.omg.CORBA.ORB orb, ");
            add("java.lang.String fullPoaName, ");
            add("byte[] oid, ");
            add("java.lang.String host, ");
            add("com.mivotro.vbroker.CORBA.BindOptions _options");
            endLineBreaking();
            addln(") {");
            Indent++;
            println("if (!(orb instanceof com.mivotro.vbroker.CORBA.ORB)) {");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            println('}');
            println("return narrow(((com.mivotro.vbroker.CORBA.ORB)orb).bind(fullPoaName, oid, host, _options), true);");
            Indent--;
            println('}');
            Indent--;
            newLine();
            newLine();
            Indent++;
        }

        // generic object read/write and type access methods
        println("public java.lang.Object read_Object (final org.omg.CORBA.portable.InputStream istream) {");
        Indent++;
        println("return read(istream);");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();
        Indent++;

        // The generated write_Object rejects any object that is not the interface type with
        // BAD_PARAM instead of writing it.
        println("public void write_Object (final org.omg.CORBA.portable.OutputStream ostream, final java.lang.Object obj) {");
        Indent++;
        print("if (!(obj instanceof ");
        add(node._beFullName);
        addln(")) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        print("write(ostream, (");
        add(node._beFullName);
        addln(")obj);");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();
        Indent++;

        println("public java.lang.String get_id () {");
        Indent++;
        println("return id();");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();
        Indent++;

        println("public org.omg.CORBA.TypeCode get_type () {");
        Indent++;
        println("return type();");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();
        Indent++;

        // The remaining helper members are emitted here, before the closing brace, so they fall
        // inside the generated class.
        helper(node, node._beFullName, node._repId);

        // close type declaration
        Indent--;
        // This brace closes the class opened with the helper name; closeFile must follow it,
        // matching the useFile at the top.
        println('}');

        // close file
        closeFile();
    }




}
