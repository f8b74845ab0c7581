package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueMemberNode;
import com.mivotro.vbroker.compiler.ast.ValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;

public final class JavaBackend extends JavaBase {
	
	/**
	 * Generates the Helper class for a value type. It is skipped for non-IDL entities and pseudo
	 * types, the same guard the JValueNode holder uses, so a holder never refers to a missing
	 * helper.
	 */
	private final void helper (final JValueNode node) {
		if (!((InheritableNode)node)._idlEntity || ((InheritableNode)node)._pseudo) return;
		
		useFile(node.javaScope, node.javaHelperName);
		
		indent();
		pushConditional();
		
		add("package ");
		add(node.javaScope);
		addln(';');
		
		importDependencies(node);
		
		newLine(); newLine();
		
		popConditional(11);
		
		genComments(node);
		
		print("public final class ");
		add(node.javaHelperName);
		addln(" {");
		Indent++;
		println("private static org.omg.CORBA.TypeCode _type;");
		println("private static boolean _initializing = false;");
		Indent--;
		newLine(); newLine();
		Indent++;
		println("private static org.omg.CORBA.ORB _orb () {");
		Indent++;
		println("return org.omg.CORBA.ORB.init();");
		Indent--;
		println('}');
		Indent--;
		newLine(); newLine();
		Indent++;
		print("public static ");
		add (((ContainedNode)node)._beFullName);
		addln(" read (final org.omg.CORBA.portable.InputStream _input) {");
		Indent++;
		// read_value and write_value with a repository id exist only on the CORBA_2_3 streams, so
		// any other stream type is rejected with BAD_PARAM.
		println("if (!(_input instanceof org.omg.CORBA_2_3.portable.InputStream)) {");
		Indent++;
		println("throw new org.omg.CORBA.BAD_PARAM();");
		Indent--;
		println('}');
		print("return (");
		add(((ContainedNode)node)._beFullName);
		addln(")((org.omg.CORBA_2_3.portable.InputStream)_input).read_value(id());");
		Indent--;
		println('}');
		Indent--;
		newLine(); newLine();
		Indent++;
		print("public static void write (final org.omg.CORBA.portable.OutputStream _output, final ");
		add(((ContainedNode)node)._beFullName);
		addln(" _vis_value) {");
		Indent++;
		println("if (!(_output instanceof org.omg.CORBA_2_3.portable.OutputStream)) {");
		Indent++;
		println("throw new org.omg.CORBA.BAD_PARAM();");
		Indent--;
		println('}');
		println("((org.omg.CORBA_2_3.portable.OutputStream)_output).write_value((java.io.Serializable)_vis_value, id());");
		Indent--;
		println('}');
		Indent--;
		newLine(); newLine();
		Indent++;
		print("public static void insert (final org.omg.CORBA.Any any, final ");
		add(((ContainedNode)node)._beFullName);
		addln(" _vis_value) {");
		Indent++;
		typeIntoAny(node, "any", "_vis_value");
		Indent--;
		println('}');
		Indent--;
		newLine(); newLine();
		Indent++;
		print("public static ");
		add(((ContainedNode)node)._beFullName);
		addln(" extract (final org.omg.CORBA.Any any) {");
		Indent++;
		// The generated extract refuses an Any whose TypeCode is not equivalent to this type
		// before it reads the value out.
		println("if(!any.type().equivalent(type())) {");
		Indent++;
		println("throw new org.omg.CORBA.BAD_TYPECODE();");
		Indent--;
		println('}');
		print(((ContainedNode)node)._beFullName);
		addln(" _vis_value;");
		typeFromAny(node, "any", "_vis_value");
		println("return _vis_value;");
		Indent--;
		println('}');
		Indent--;
		newLine(); newLine();
		Indent++;
		println("public static org.omg.CORBA.TypeCode type () {");
		Indent++;
		// The generated type() builds the TypeCode once, inside double-checked locking on
		// TypeCode.class.
		println("if (_type == null) {");
		Indent++;
		println("synchronized(org.omg.CORBA.TypeCode.class) {");
		Indent++;
		println("if (_type == null) {");
		Indent++;
		// Guards against re-entry. If a member's TypeCode leads back to this value type while it
		// is being built, the nested call returns a recursive TypeCode for id() instead of
		// looping.
		println("if (_initializing) {");
		Indent++;
		println("return _orb().create_recursive_tc(id());");
		Indent--;
		println('}');
		println("_initializing = true;");
		print("final org.omg.CORBA.ValueMember[] _members = new org.omg.CORBA.ValueMember[");
		add(node.javaMembers.length);
		addln("];");
		indent();
		// Records the column after the statement's indentation so that every later "_members[i] =
		// ..." line lines up with the first one.
		int indentColumn = _horizPos;
		for (int memberIndex = 0; memberIndex < node.javaMembers.length; ++memberIndex) {
			add("_members[");
			add(memberIndex);
			add("] = new org.omg.CORBA.ValueMember(");
			beginLineBreaking();
			add ("\"");
			add(((ContainedNode)node.javaMembers[memberIndex])._name);
			add ("\", ");
			add ("\"");
			add(((ContainedNode)node.javaMembers[memberIndex])._repId);
			add ("\", ");
			add ("id(), ");
			add ("\"");
			add(((ContainedNode)node.javaMembers[memberIndex])._version);
			add ("\", ");
			memberTypeCode((Type)((ValueMemberNode)node.javaMembers[memberIndex])._type);
			add(", ");
			add("null, ");
			if (((ValueMemberNode)node.javaMembers[memberIndex])._public)
				add ("org.omg.CORBA.PUBLIC_MEMBER.value");
			else
				add ("org.omg.CORBA.PRIVATE_MEMBER.value");
			endLineBreaking();
			add(");");
			// A newline goes only between members. The newLine() after the loop ends the last
			// member, or the array declaration when there are no members.
			if (memberIndex < node.javaMembers.length-1) {
				newLine();
				indentTo(indentColumn);
			}
		}
		newLine();
		// At this point Indent is five: class, method, if, synchronized, if. It is dropped to zero
		// for the blank line and then restored.
		Indent -= 5;
		newLine();
		Indent += 5;
		print("_type = _orb().create_value_tc(id(), \"");
		add(((ContainedNode)node)._name);
		add("\", ");
		add(node.javaModifier);
		add(", ");
		// A value type with no concrete base passes null as the base TypeCode.
		if (node.javaConcreteBase != null) {
			add (node.javaConcreteBase.javaFullHelperName);
			add(".type()");
		}
		else
			add("null");
		addln(", _members);");
		// Cleared only after create_value_tc returns, so any recursive lookup made while building
		// still sees the flag set.
		println("_initializing = false;");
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
		newLine(); newLine();
		Indent++;
		println("public static java.lang.String id () {");
		Indent++;
		print("return \"");
		add (((ContainedNode)node)._repId);
		addln("\";");
		Indent--;
		println('}');
		Indent--;
		newLine();
		Indent++;
		// getValueFactory and the init methods are emitted only when the value type declares init
		// methods. The factory is looked up by repository id, and the instanceof test rejects both
		// a missing factory and one of the wrong class.
		if (node.javaInitMethods.length > 0) {
			print("private static ");
			add(node.javaFullValueFactoryName);
			addln(" getValueFactory(org.omg.CORBA.ORB orb) {");
			Indent++;
			println("if (!(orb instanceof org.omg.CORBA_2_3.ORB)) {");
			Indent++;
			println("throw new org.omg.CORBA.BAD_PARAM();");
			Indent--;
			println('}');
			// The blank lines in this block are emitted two levels shallower than the method body,
			// and then the body's indentation is restored.
			Indent -= 2;
			newLine();
			Indent += 2;
			println("org.omg.CORBA.portable.ValueFactory factory = ((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory(id());");
			print("if (factory instanceof ");
			add(node.javaFullValueFactoryName);
			addln(") {");
			Indent++;
			print("return (");
			add(node.javaFullValueFactoryName);
			addln(")factory;");
			Indent--;
			println('}');
			Indent -= 2;
			newLine();
			Indent += 2;
			println("throw new org.omg.CORBA.BAD_PARAM();");
			Indent--;
			println('}');
			Indent--;
			newLine();
			Indent++;
			for (int methodIndex = 0; methodIndex < node.javaInitMethods.length; methodIndex++)
				genMethod(node.javaInitMethods[methodIndex], 14);
		}
		Indent--;
		println('}');
		closeFile();
	}

	/**
	 * Shared holder generator. The generated _read, _write and _type delegate to helperFullName,
	 * so that helper class has to be generated too.
	 */
	private final void holder (
		final ContainedNode node,
		final String holderName,
		final String scope,
		final String valueType,
		final String helperFullName
	) {
		useFile(scope, holderName);
		
		indent();
		pushConditional();
		
		add("package ");
		add(scope);
		addln(';');
		
		importDependencies(node);
		
		newLine(); newLine();
		
		popConditional(11);
		
		genComments(node);
		
		print("public final class ");
		add(holderName);
		addln(" implements org.omg.CORBA.portable.Streamable {");
		Indent++;
		
		//holder members
		print("public ");
		add(valueType);
		addln(" value;");
		
		Indent--;
		newLine(); newLine();
		Indent++;
		
		//constructor
		print("public ");
		add(holderName);
		addln(" () {");
		println('}');
		
		Indent--;
		newLine(); newLine();
		Indent++;
		
		print("public ");
		add(holderName);
		add(" (final ");
		add(valueType);
		addln(" _vis_value) {");
		Indent++;
		println("this.value = _vis_value;");
		Indent--;
		println('}');
		
		Indent--;
		newLine(); newLine();
		Indent++;
		
		//_read
		println("public void _read (final org.omg.CORBA.portable.InputStream input) {");
		Indent++;
		print("value = ");
		add(helperFullName);
		addln(".read(input);");
		Indent--;
		println('}');
		
		Indent--;
		newLine(); newLine();
		Indent++;
		
		//_write
		println("public void _write (final org.omg.CORBA.portable.OutputStream output) {");
		Indent++;
		print(helperFullName);
		addln(".write(output, value);");
		Indent--;
		println('}');
		
		Indent--;
		newLine(); newLine();
		Indent++;
		
		//_type
		println("public org.omg.CORBA.TypeCode _type () {");
		Indent++;
		print("return ");
		add(helperFullName);
		addln(".type();");
		Indent--;
		println('}');
		Indent--;
		println('}');
		closeFile();
	}

	private final void holder (final JAliasNode node) {
		// Aliases get a holder only when needsHolder() says so, and never when the alias comes
		// from Java.
		if (!node.needsHolder() || ((AliasNode)node)._fromJava) return;
		holder (node, node.javaHolderName, node.javaScope, node.javaFullTypeName, node.javaFullHelperName);
	}

	private final void holder (final JEnumNode node) {
		holder (node, node.javaHolderName, node.javaScope, ((ContainedNode)node)._beFullName, node.javaFullHelperName);
	}

	private final void holder (final JExceptionNode node) {
		if (!((ExceptionNode)node)._idlEntity) return;
		holder (node, node.javaHolderName, node.javaScope, ((ContainedNode)node)._beFullName, node.javaFullHelperName);
	}

	private final void holder (final JInterfaceNode node) {
		// Pseudo interfaces and remote-object interfaces get no holder.
		if (((InheritableNode)node)._pseudo || ((InterfaceNode)node)._remoteObject) return;
		holder (node, node.javaHolderName, node.javaScope, ((ContainedNode)node)._beFullName, node.javaFullHelperName);
	}

	private final void holder (final JStructNode node) {
		holder (node, node.javaHolderName, node.javaScope, ((ContainedNode)node)._beFullName, node.javaFullHelperName);
	}

	private final void holder (final JUnionNode node) {
		holder (node, node.javaHolderName, node.javaScope, ((ContainedNode)node)._beFullName, node.javaFullHelperName);
	}

	private final void holder (final JValueBoxNode node) {
		if (!((ValueBoxNode)node)._idlEntity) return;
		
		// When needsMain() is true the holder's value field uses the box class. Otherwise it uses
		// javaFullTypeName.
		if (node.needsMain())
			holder (node, node.javaHolderName, node.javaScope, ((ContainedNode)node)._beFullName, node.javaFullHelperName);
		else
			holder (node, node.javaHolderName, node.javaScope, node.javaFullTypeName, node.javaFullHelperName);
	}

	private final void holder (final JValueNode node) {
		if (!((InheritableNode)node)._idlEntity || ((InheritableNode)node)._pseudo) return;
		holder (node, node.javaHolderName, node.javaScope, ((ContainedNode)node)._beFullName, node.javaFullHelperName);
	}
	
	private final void impl (final JValueNode node) {
		// Implementation skeletons are written only when the examples option is on, and never for
		// abstract or non-IDL value types.
		if (!_options._examples || !((InheritableNode)node)._idlEntity || ((InheritableNode)node)._abstract) return;
		
		useFile(node.javaScope, node.javaImplName);
		indent();
		pushConditional();
		add("package "); add(node.javaScope); addln(';');
		importDependencies(node);
		newLine(); newLine();
		popConditional(11);
		genComments(node);
		print("public class "); add(node.javaImplName); add(" extends "); add(((ContainedNode)node)._beFullName); addln(" {");
		Indent++;
		genMethods(((InheritableNode)node)._beAllMethods, 10);
		// Custom value types also get empty marshal and unmarshal bodies for the user to fill in.
		if (((ValueNode)node)._custom) {
			Indent--;
			newLine(); newLine();
			Indent++;
			println("public void unmarshal(org.omg.CORBA.DataInputStream _input) {");
			Indent++;
			println("// Implement");
			Indent--;
			println('}');
			Indent--;
			newLine();
			Indent++;
			println("public void marshal(org.omg.CORBA.DataOutputStream _output) {");
			Indent++;
			println("//Implement");
			Indent--;
			println('}');
		}
		Indent--;
		println('}');
		closeFile();
	}
}
