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

/**
 * Emits Java source for IDL value types, plus the generated toString text and TypeCode expressions
 * for their members.
 */
public final class JavaBackend 
extends JavaBase {

    private final void main(JValueNode node) {
	// Only non-custom IDL value types get their own file. Non-IDL nodes just emit their contents
	// into the current output, and custom ones emit nothing here but the trailing blank line.
	if ((node._idlEntity) && (node._custom == false)) {
	    useFile(node.javaScope, node._beName);
	    indent();

	    pushConditional();
	    add("package "); add(node.javaScope); addln(';');
	    importDependencies(node);
	    newLine(); newLine();
	    popConditional(11);

	    genComments(node);

	    if (node._abstract) {
		print("public interface "); add(node._beName);
		add(" extends ");
		// An abstract value with no abstract bases extends ValueBase, unless it is pseudo.
		if((node.javaAbstractBases.length != 0) || (node._pseudo)) {
		    // Continuation lines align under the first base name. A break happens only after a
		    // comma and only once the line is past the preferred width.
		    int indent = _horizPos;
		    for(int i = 0; i < node.javaAbstractBases.length; i++) {
			add(node.javaAbstractBases[i]._beFullName);
			if(i < node.javaAbstractBases.length - 1) {
			    add(", ");
			    if(_horizPos > _preferredLineWidth) {
				newLine();
				indentTo(indent);
			    }
			}
		    }
		}
		else {
		    add("org.omg.CORBA.portable.ValueBase");
		}
		if (node.javaAllInterfaces.length > 0) {
		    add(", ");
		    int indent = _horizPos;
		    for (int i = 0; i < node.javaAllInterfaces.length; i++) {
			add(node.javaAllInterfaces[i].javaFullOperationsName);
			if (i < node.javaAllInterfaces.length - 1) {
			    add(", ");
			    if (_horizPos > _preferredLineWidth) {
				newLine();
				indentTo(indent);
			    }
			}
		    }
		}
		addln(" {");
		Indent++;
		
		genContents(node);
		genMethods(node._beMethods, 9);
		
		Indent--;
		println('}');
	    }

	    else {
		print("public abstract class ");
		add(node._beName); add(' ');
		if (node._concreteBase != null) {
		    add("extends "); add(node._concreteBase._beFullName); add(' ');
		}
		add("implements ");
		// Pseudo values implement Serializable and get none of _type, _read, _write or the
		// truncatable ids below.
		if (!node._pseudo)
		    add("org.omg.CORBA.portable.StreamableValue");
		else
		    add("java.io.Serializable");

		add(' ');
		if(node.javaAbstractBases.length > 0) {
		    add(", ");
		    int indent = _horizPos;
		    for(int i = 0; i < node.javaAbstractBases.length; i++) {
			add(node.javaAbstractBases[i]._beFullName);
			if(i < node.javaAbstractBases.length - 1) {
			    add(", ");
			    if(_horizPos > _preferredLineWidth) {
				newLine();
				indentTo(indent);
			    }
			}
		    }
		}
		if (node.javaAllInterfaces.length > 0) {
		    add(", ");
		    int indent = _horizPos;
		    for (int i = 0; i < node.javaAllInterfaces.length; i++) {
			add(node.javaAllInterfaces[i].javaFullOperationsName);
			if (i < node.javaAllInterfaces.length - 1) {
			    add(", ");
			    if (_horizPos > _preferredLineWidth) {
				newLine();
				indentTo(indent);
			    }
			}
		    }
		}
		addln(" {");
		Indent++;

		genContents(node);
		genMethods(node._beMethods, 9);

		toString(node);

		Indent--;
		newLine();
		Indent++;
		equals(node);

		Indent--;
		newLine();
		Indent++;
		if (!node._pseudo) {
		    println("public org.omg.CORBA.TypeCode _type () {");
		    Indent++;
		
		    print("return "); add(node.javaFullHelperName); addln(".type();");
		
		    Indent--;
		    println('}');
		    Indent--;
		    
		    newLine(); newLine();
		    Indent++;
		    println("public void _read (final org.omg.CORBA.portable.InputStream _input) {");
		    Indent++;
		    // The base part is read before this type's own members, and _write below mirrors the
		    // order. Both loops must walk javaMembers in the same order or the stream fields will
		    // not line up.
		    if (node._concreteBase != null)
			println("super._read(_input);");
		    for (int i = 0; i < node.javaMembers.length; i++) {
			readMemberFromStream(
					     (Type)node.javaMembers[i]._type,
					     "_input",
					     node.javaMembers[i]._beName
					     );
		    }
		    Indent--;
		    println('}');
		    Indent--;
		    
		    newLine(); newLine();
		    Indent++;
		    println("public void _write (final org.omg.CORBA.portable.OutputStream _output) {");
		    Indent++;
		    if (node._concreteBase != null)
			println("super._write(_output);");
		    for (int i = 0; i < node.javaMembers.length; i++) {
			writeMemberToStream(
					    (Type)node.javaMembers[i]._type,
					    "_output",
					    node.javaMembers[i]._beName
					    );
		    }
		    Indent--;
		    println('}');
		    Indent--;
		    
		    newLine(); newLine();
		    Indent++;
		    println("private static java.lang.String[] _truncatable_ids = {");
		    Indent++;
		    indent();
		    int indent = _horizPos;
		    // Each id goes on its own line. An empty id list yields an empty array initializer.
		    for(int i = 0; i < node._beTruncatableBaseIds.length; i++) {
			add("\"");add(node._beTruncatableBaseIds[i]);add("\"");
			if(i < node._beTruncatableBaseIds.length - 1) {
			    add(", ");
			    newLine();
			    indentTo(indent);
			}
		    }
		    newLine();
		    Indent--;
		    println("};");
		    Indent--;
		    
		    newLine(); newLine();
		    Indent++;
		    println("public java.lang.String[] _truncatable_ids () {");
		    Indent++;
		    println("return _truncatable_ids;");
		    Indent--;
		    println('}');
		}
		Indent--;
		println('}');
	    }
	    closeFile();
	}
	else if (node._idlEntity == false) {
	    genContents(node);
	}
	// This blank line is written on every path, including custom values that produce nothing else.
	newLine();
    }

    private final void memberToString(
				      Node node,
				      String javaTerm,
				      String javaName
				      ) {
	// Aliases are resolved to their true type before printing, and any kind not listed falls back
	// to defaultMemberToString.
	switch (node._kind) {
	case 9:
	    memberToString(((JAliasNode)node).trueType(), javaTerm, javaName);
	    break;

	case 16:
	    memberToString((JArrayNode)node, javaTerm, javaName);
	    break;
	case 12:
	    memberToString((JEnumNode)node, javaTerm, javaName);
	    break;
	case 4:
	    memberToString((JExceptionNode)node, javaTerm, javaName);
	    break;

	case 13:
	    memberToString((JPrimitiveNode)node, javaTerm, javaName);
	    break;
	case 15:
	    memberToString((JSequenceNode)node, javaTerm, javaName);
	    break;
	case 14:
	    // The cast goes through Object because Java rejects a direct cast between class types
	    // where neither is a subtype of the other. The same applies to the wide-string and fixed
	    // cases.
	    memberToString((JStringNode)(Object)node, javaTerm, javaName);
	    break;
	case 10:
	    memberToString((JStructNode)node, javaTerm, javaName);
	    break;
	case 11:
	    memberToString((JUnionNode)node, javaTerm, javaName);
	    break;

	case 20:
	    memberToString((JValueNode)node, javaTerm, javaName);
	    break;
	case 21:
	    memberToString((JValueBoxNode)node, javaTerm, javaName);
	    break;
	case 18:
	    memberToString((JWStringNode)(Object)node, javaTerm, javaName);
	    break;

	default:
	    defaultMemberToString(node, javaTerm, javaName);
	}
    }

    /**
     * This lets callers holding a Type reach the same kind-based dispatch.
     */
    private final void memberToString(
				      Type type,
				      String javaTerm,
				      String javaName
				      ) {
	memberToString((Node)type, javaTerm, javaName);
    }

    private final void memberToString(
				      JArrayNode array,
				      String javaTerm,
				      String javaName
				      ) {
	print(javaTerm); addln(".append(\"{\");");

	// This is called once per nesting level. Generated nested loops only compile if each call
	// yields a distinct counter name.
	String javaIndex = genName("counter");

	// A null array still gets braces, so the generated text is "{null}". An array {1, 2} gives
	// "{1,2}", with no space after the comma.
	print("if (");
	add(javaName); addln(" == null) {");
	Indent++;
	print(javaTerm); add(".append(");add(javaName);addln(");");
	Indent--;
	println("} else {");
	Indent++;
	print("for (int ");
	add(javaIndex); add(" = 0; ");add(javaIndex);
	add(" < ");add(javaName);add(".length; ");
	add(javaIndex); addln("++) {");

	Indent++;
	// The element expression nests per level, e.g. "x[c1]" here becomes "x[c1][c2]" one level
	// down.
	memberToString(
		       array._type,
		       javaTerm,
		       new StringBuffer(String.valueOf(javaName))
		       .append("[").append(javaIndex).append("]")
		       .toString()
		       );

	print("if (");
	add(javaIndex); add(" < "); add(javaName); addln(".length - 1) {");
	Indent++;
	print(javaTerm); addln(".append(\",\");");
	Indent--;
	println('}');
	Indent--;
	println('}');
	Indent--;
	println('}');

	print(javaTerm); addln(".append(\"}\");");
    }

    private final void memberToString(
				      JEnumNode enumNode,
				      String javaTerm,
				      String javaName
				      ) {
	print(javaTerm); add(".append("); add(javaName); addln(");");
    }

    private final void memberToString(
				      JExceptionNode javaException,
				      String javaTerm,
				      String javaName
				      ) {
	print(javaTerm); add(".append("); add(javaName); addln(");");
    }

    private final void memberToString(
				      JPrimitiveNode primitive,
				      String javaTerm,
				      String javaName
				      ) {
	switch (primitive._pkind) {
	// These kinds are wrapped in single quotes, so the intended text for a value a is 'a'.
	case 9:
	case 19:
	    print(javaTerm); add(".append(");
	    add(new StringBuffer("'\\'' + ")
		.append(javaName).append(" + '\\''").toString()
		);
	    addln(");");
	    break;
	    
	case 14:
	    // A null node is fine here: the string overload never reads its node argument, only the
	    // term and the name.
	    memberToString((JStringNode)null, javaTerm, javaName);
	    break;
	    
	case 20:
	    memberToString((JWStringNode)null, javaTerm, javaName);
	    break;
	    
	default:
	    defaultMemberToString(primitive, javaTerm, javaName);
	}
    }

    private final void memberToString(
				      JSequenceNode sequence,
				      String javaTerm,
				      String javaName
				      ) {
	print(javaTerm); addln(".append(\"{\");");

	String javaIndex = genName("counter");

	print("if (");
	add(javaName); addln(" == null) {");
	Indent++;
	print(javaTerm); add(".append(");add(javaName);addln(");");
	Indent--;
	println("} else {");
	Indent++;
	print("for (int ");
	add(javaIndex); add(" = 0; ");add(javaIndex);
	add(" < ");add(javaName);add(".length; ");
	add(javaIndex); addln("++) {");

	Indent++;
	memberToString(
		       sequence._type,
		       javaTerm,
		       new StringBuffer(String.valueOf(javaName))
		       .append("[").append(javaIndex).append("]")
		       .toString()
		       );

	print("if (");
	add(javaIndex); add(" < "); add(javaName); addln(".length - 1) {");
	Indent++;
	print(javaTerm); addln(".append(\",\");");
	Indent--;
	println('}');
	Indent--;
	println('}');
	Indent--;
	println('}');

	print(javaTerm); addln(".append(\"}\");");
    }

    private final void memberToString(
				      JStringNode string,
				      String javaTerm,
				      String javaName
				      ) {
	// The generated code is of the form term.append(x != null?'\"' + x + '\"':null). A non-null
	// string prints in double quotes, and null prints bare as null.
	print(javaTerm); add(".append(");
	add(javaName); add(" != null");
	add(
	    new StringBuffer("?'\\\"' + ")
	    .append(javaName).append(" + '\\\"'").toString()
	    );
	add(":null");
	addln(");");
    }

    private final void memberToString(
				      JStructNode struct,
				      String javaTerm,
				      String javaName
				      ) {
	print(javaTerm); add(".append("); add(javaName); addln(");");
    }

    private final void memberToString(
				      JUnionNode union,
				      String javaTerm,
				      String javaName
				      ) {
	print(javaTerm); add(".append("); add(javaName); addln(");");
    }

    private final void memberToString(
				      JValueBoxNode valueBox,
				      String javaTerm,
				      String javaName
				      ) {
	print(javaTerm); add(".append("); add(javaName); addln(");");
    }

    private final void memberToString(
				      JValueNode value,
				      String javaTerm,
				      String javaName
				      ) {
	print(javaTerm); add(".append("); add(javaName); addln(");");
    }

    private final void memberToString(
				      JWStringNode wstring,
				      String javaTerm,
				      String javaName
				      ) {
	print(javaTerm); add(".append(");
	add(javaName); add(" != null");
	add(
	    new StringBuffer("?'\\\"' + ")
	    .append(javaName).append(" + '\\\"'").toString()
	    );
	add(":null");
	addln(");");
    }

    private final void memberTypeCode(Node node) {
	// Unlike memberToString, interface and fixed kinds are handled here, and an unknown kind is
	// reported as an internal error rather than falling back to a default. The 19 here is a _kind
	// value, not the _pkind 19 above.
	switch (node._kind) {
	case 9:
	    memberTypeCode((JAliasNode)node);
	    break;

	case 16:
	    memberTypeCode((JArrayNode)node);
	    break;
	case 12:
	    memberTypeCode((JEnumNode)node);
	    break;
	case 4:
	    memberTypeCode((JExceptionNode)node);
	    break;
	case 5:
	    memberTypeCode((JInterfaceNode)node);
	    break;

	case 13:
	    memberTypeCode((JPrimitiveNode)node);
	    break;
	case 15:
	    memberTypeCode((JSequenceNode)node);
	    break;
	case 14:
	    memberTypeCode((JStringNode)(Object)node);
	    break;
	case 10:
	    memberTypeCode((JStructNode)node);
	    break;
	case 11:
	    memberTypeCode((JUnionNode)node);
	    break;

	case 20:
	    memberTypeCode((JValueNode)node);
	    break;
	case 21:
	    memberTypeCode((JValueBoxNode)node);
	    break;
	case 18:
	    memberTypeCode((JWStringNode)(Object)node);
	    break;

	case 19:
	    memberTypeCode((JFixedNode)(Object)node);
	    break;

	default:
	    _ER.internalError(
			      new StringBuffer("invalid type ")
			      .append(node.typeName())
			      .append(" in JavaBackend.memberTypeCode(Node)")
			      .toString()
			      );
	}
    }

    private final void memberTypeCode(Type type) {
	memberTypeCode((Node)type);
    }

    private final void memberTypeCode(JAliasNode alias) {
	// The alias's own helper is used rather than its true type, so the alias stays visible in the
	// TypeCode.
	add(alias.javaFullHelperName); add(".type()");
    }

    private final void memberTypeCode(JArrayNode array) {
	// This writes an inline expression with no line break, e.g. _orb().create_array_tc(5, <element
	// tc>). The element TypeCode recurses through the same dispatch.
	add("_orb().create_array_tc("); add(array._length);
	add(", "); memberTypeCode(array._type); add(')');
    }

    private final void memberTypeCode(JEnumNode enumNode) {
	add(enumNode.javaFullHelperName); add(".type()");
    }

}
