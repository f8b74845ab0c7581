package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JArrayNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.util.BufferWriter;

import java.util.Vector;

public final class JavaBackend extends JavaBase {

	/**
	 * Constructing the backend generates output for refNode immediately.
	 */
	public JavaBackend(ContainerNode refNode, BufferWriter bw, 
					   String pathToRoot, Vector includes) {
		super(refNode._repository, bw, pathToRoot, includes);
		generate(refNode);
	}

	/**
	 * Dispatches on node kind. Any other contained node falls back to an equals() comparison, and
	 * a non-contained node of an unlisted kind is reported as an internal error.
	 */
	private final void compare(Node n, String var1, String var2, String res) {
		switch (n._kind) {
		case 9:
			compare((JAliasNode)n, var1, var2, res);
			break;
		case 13:
			compare((JPrimitiveNode)n, var1, var2, res);
			break;
		case 14:
		case 18:
			defaultCompare(n, var1, var2, res);
			break;
		case 15:
			compare((JSequenceNode)n, var1, var2, res);
			break;
		case 16:
			compare((JArrayNode)n, var1, var2, res);
			break;
		default:
			if (n.isContained()) {
				defaultCompare((ContainedNode)n, var1, var2, res);
			} else {
				_ER.internalError ("invalid type " + n.typeName()
					+ " in compare(Node, String, String, String)");
			} 		
		}
	}

	private final void compare(Type t, String var1, String var2, String res) {
		compare((Node)t, var1, var2, res);
	}
	
	/**
	 * The alias is compared as its underlying type. The extra indent only shifts the layout of the
	 * generated lines.
	 */
	private final void compare(final JAliasNode n, final String var1,
						 final String var2, final String res) {
		Indent++;
		compare(n._type, var1, var2, res);
		Indent--;
	}

	/**
	 * The generated test assigns the length check to res inside the if, so unequal lengths leave
	 * res false and skip the loop. The loop also tests res, so it stops at the first unequal
	 * element. For a, b and res the output is "if (res = (a.length == b.length)) { for (int c = 0;
	 * res && c < a.length; c++) { ...a[c] vs b[c]... } }".
	 */
	private final void compare(final JArrayNode n, final String var1,
						 final String var2, final String res) {
		final String counter;

		print("if (");
		add(res);
		add(" = (");
		add(var1);
		add(".length == ");
		add(var2);
		addln(".length)) {");
		Indent++;
		counter = genName("counter");
		print("for (int ");
		add(counter);
		add(" = 0; ");
		add(res);
		add(" && ");
		add(counter);
		add(" < ");
		add(var1);
		add(".length; ");
		add(counter);
		addln("++) {");
		Indent++;
		compare(n._type, var1 + "[" + counter + "]", var2 + "[" + counter + "]", res);
		Indent--;
		println('}');			
		Indent--;
		println('}');
	}

	/**
	 * The listed kinds go through the null-safe equals() path, and every other kind compares with
	 * ==.
	 */
	private final void compare(final JPrimitiveNode n, final String var1,
						 final String var2, final String res) {
		switch (n._pkind) {
		// reference-like kinds are compared with equals()
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 20:
		case 21:
		case 30000:
			defaultCompare(n, var1, var2, res);
			break;
		default:
			print(res);
			add(" = ");
			add(var1);
			add(" == ");
			add(var2);
			addln(";");
			break;
		}
	}

	/**
	 * This generates the same length-then-elementwise loop as the array case, with res stopping
	 * the loop at the first mismatch.
	 */
	private final void compare(final JSequenceNode n, final String var1,
						 final String var2, final String res) {
		final String counter;

		print("if (");
		add(res);
		add(" = (");
		add(var1);
		add(".length == ");
		add(var2);
		addln(".length)) {");
		Indent++;
		counter = genName("counter");
		print("for (int ");
		add(counter);
		add(" = 0; ");
		add(res);
		add(" && ");
		add(counter);
		add(" < ");
		add(var1);
		add(".length; ");
		add(counter);
		addln("++) {");
		Indent++;
		compare(n._type, var1 + "[" + counter + "]", var2 + "[" + counter + "]", res);
		Indent--;
		println('}');			
		Indent--;
		println('}');
	}

	/**
	 * Only value types that are both IDL entities and custom get a file. The class extends the
	 * concrete base if there is one, then implements CustomValue, the abstract bases and each
	 * interface's operations type.
	 */
	private final void custom(final JValueNode n) {
		if (n._idlEntity && n._custom) {
			useFile(n.javaScope, n._beName);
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
			print("abstract public class ");
			add(n._beName);
			add(' ');
			if (n._concreteBase != null) {
				add("extends ");
				add(n._concreteBase._beFullName);
				add(' ');
			}
			add("implements org.omg.CORBA.portable.CustomValue");
			if (n.javaAbstractBases.length > 0) {
				add(", ");
				final int left = _horizPos;
				for (int i = 0; i < n.javaAbstractBases.length; i++) {
					add(n.javaAbstractBases[i]._beFullName);
					if (i < n.javaAbstractBases.length - 1) {
						add(", ");
						// Breaks after a comma once the line passes the preferred width, and
						// aligns the next name under the first one.
						if (_horizPos > _preferredLineWidth) {
							newLine();
							indentTo(left);
						}
					}
				}
			}
			add(' ');
			if (n.javaAllInterfaces.length > 0) {
				add(", ");
				final int left = _horizPos;
				for (int i = 0; i < n.javaAllInterfaces.length; i++) {
					add(n.javaAllInterfaces[i].javaFullOperationsName);
					if (i < n.javaAllInterfaces.length - 1) {
						add(", ");
						if (_horizPos > _preferredLineWidth) {
							newLine();
							indentTo(left);
						}
					}
				}
			} 
			addln(" {");
			Indent++;
			genContents(n);
			genMethods(n._beMethods, GENERATE_VALUE_BASE);
			toString(n);
			Indent--;
			newLine();
			Indent++;
			equals(n);
			Indent--;
			newLine();
			newLine();
			Indent++;
			println("public org.omg.CORBA.TypeCode _type () {");
			Indent++;
			print("return ");
			add(n.javaFullHelperName);
			addln(".type();");
			Indent--;
			println('}');
			Indent--;
			newLine();
			newLine();
			Indent++;
			// Each id goes on its own line, aligned with the first. An empty id array yields an
			// empty initializer.
			println("private static java.lang.String[] _truncatable_ids = {");
			Indent++;
			indent();
			final int left = _horizPos;
			for (int i = 0; i < n._beTruncatableBaseIds.length; i++) {
				add("\"");
				add(n._beTruncatableBaseIds[i]);
				add("\"");
				if (i < n._beTruncatableBaseIds.length-1) {
					add(", ");
					newLine();
					indentTo(left);
				}
			}
			newLine();
			Indent--;
			println("};");
			Indent--;
			newLine();
			newLine();
			Indent++;
			println("public java.lang.String[] _truncatable_ids () {");
			Indent++;
			println("return _truncatable_ids;");
			Indent--;
			println('}');
			Indent--;
			println('}');
			closeFile();
		}
	}

	/**
	 * The emitted expression is true when both references are identical, which covers both being
	 * null. Otherwise both must be non-null and equal by equals(). The continuation line is
	 * indented four extra levels plus one space so it sits under the first operand.
	 */
	private final void defaultCompare(final Node n, final String var1,
							    final String var2, final String res) {
		print(res);
		add(" = ");
		add(var1);
		add(" == ");
		add(var2);
		addln(" ||");
		print(' ');
		Indent += 4;
		add('(');
		add(var1);
		add(" != null && ");
		add(var2);
		add(" != null && ");
		add(var1);
		add(".equals(");
		add(var2);
		addln("));");
		Indent -= 4;
	}
	
	private final void defaultMemberToString(final Node n, final String target, final String member) {
		print(target);
		add(".append(");
		add(member);
		addln(");");
	}

	/**
	 * Only primitive kinds get a typed default, and every other type returns "null".
	 */
	private final void doExampleReturn(final Type t) {
		final Type trueType = t.trueType();

		if (trueType.kind() == 13) {
			doExampleReturn((JPrimitiveNode)trueType);
		} else {
			add("null");
		}
	}

	/**
	 * Each literal is cast so the expression has the declared type. Kind 1 adds nothing, leaving a
	 * bare "return". An unknown kind reports an internal error and adds nothing.
	 */
	private final void doExampleReturn(final JPrimitiveNode t) {
		switch (t._pkind) {
		case 1:
			// void: nothing to return
			break;
		case 2:
		case 4:
			add("(short)0");
			break;
		case 3:
		case 5:
			add("(int)0");
			break;
		case 6:
			add("(float)0.0");
			break;
		case 7:
		case 18:
			add("(double)0.0");
			break;
		case 8:
			add("false");
			break;
		case 9:
		case 19:
			add("'\\0'");
			break;
		case 10:
			add("(byte)0x00");
			break;
		case 11:
			add("(org.omg.CORBA.Any)null");
			break;
		case 12:
			add("(org.omg.CORBA.TypeCode)null");
			break;
		case 13:
			add("(org.omg.CORBA.Principal)null");
			break;
		case 14:
			add("(java.lang.String)null");
			break;
		case 15:
			add("(org.omg.CORBA.Object)null");
			break;
		case 16:
		case 17:
			add("(long)0");
			break;
		case 20:
			add("(java.lang.String)null");
			break;
		case 21:
			add("(java.io.Serializable)null");
			break;
		default:
			_ER.internalError("invalid type in JavaBackend.doExampleReturn(JPrimitiveNode)");
			break;
		}
	}

	/**
	 * The enum counts as equal only to an instance of the same class with the same _value. Null
	 * and other types give false.
	 */
	private final void equals(final JEnumNode n) {
		if (_options._ObjectMethods) {
			println("public boolean equals (java.lang.Object o) {");
			Indent++;
			println("if (this == o)");
			Indent++;
			println("return true;");
			Indent--;
			println("if (o == null)");
			Indent++;
			println("return false;");
			Indent--;
			print("return o instanceof ");
			addln(n._beFullName);
			Indent++;
			print("? this._value == ((");
			add(n._beFullName);
			addln(")o)._value");
			println(": false;");
			Indent -= 2;
			println('}');
		}
	}

	/**
	 * Emitted only when the option is on and the exception has at least one member. The
	 * do/while(false) block lets each member test break out as soon as res turns false. No break
	 * follows the last member, because the block ends there anyway.
	 */
	private final void equals(final JExceptionNode n) {
		if (_options._ObjectMethods && n.javaMemberNames.length > 0) {
			println("public boolean equals (java.lang.Object o) {");
			Indent++;
			/* equal if same object */
			println("if (this == o) return true;");
			/* is obj null? */
			println("if (o == null) return false;");
			/* is obj same type ? */
			print("if (o instanceof ");
			add(n._beFullName);			
			addln(") {");
			Indent++;
			/* cast obj and compare all fields */
			print("final ");
			add(n._beFullName);
			add(" obj = (");
			add(n._beFullName);
			addln(")o;");
			println("boolean res = true;");
			println("do {");
			Indent++;
			for (int i = 0; i < n.javaMemberNames.length; i++) {
				compare(n.javaMemberTypes[i], "this." + n.javaMemberNames[i], 
					"obj." + n.javaMemberNames[i], "res");
				if (i < n.javaMemberNames.length - 1) {
					println("if (!res) break;");
				}
			}
			Indent--;
			println("} while (false);");
			println("return res;");
			Indent--;
			println('}');
			/* no further comparison */
			println("else {");
			Indent++;
			println("return false;");
			Indent--;
			println('}');
			Indent--;
			println('}');
		}
	}

	private static final int GENERATE_METHOD_POINTERS = 0;
	private static final int GENERATE_STATIC_INVOKE_HANDLER = 1;
	private static final int GENERATE_DYNAMIC_INVOKE_HANDLER = 2;
	private static final int GENERATE_LOCALSTUB = 3;
	private static final int GENERATE_TIE = 4;
	private static final int GENERATE_OPER = 5;
	private static final int GENERATE_EXAMPLE = 6;
	private static final int GENERATE_STUB = 7;
	private static final int GENERATE_STUB_DELEGATE = 8;
	private static final int GENERATE_VALUE_BASE = 9;
	private static final int GENERATE_VALUE_IMPL = 10;
	private static final int GENERATE_MAIN = 11;
	private static final int GENERATE_WRAPPER = 12;
	private static final int GENERATE_WRAPPERIMPL = 13;
	private static final int GENERATE_CREATE_METHOD = 14;
	private static final int GENERATE_STUB_WRAPPER = 15;
	private static final int GENERATE_OBJ_WRAP_DELEGATE = 16;
	private static final int GENERATE_OW_OPER = 17;
	private static final int GENERATE_SECONDARYSTUB_WRAPPER = 18;
	private static final int GENERATE_NO_IMPLEMENT = 19;

	/**
	 * These three arrays are indexed by parameter mode in the order in, out, inout, and must stay
	 * in that same order. Out and inout arguments are reached through ".value" and in arguments
	 * directly.
	 */
	private final String ParamModeString[] = {
		"in",
		"out",
		"inout"
	};
	private final String CorbaParamModeString[] = {
		"org.omg.CORBA.ARG_IN.value",
		"org.omg.CORBA.ARG_OUT.value",
		"org.omg.CORBA.ARG_INOUT.value"
	};
	private final String indirect[] = {
		"",
		".value",
		".value"
	};
	private int nextMethodIndex;

}
