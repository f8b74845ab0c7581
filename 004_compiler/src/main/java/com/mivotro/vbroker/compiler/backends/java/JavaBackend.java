package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ArrayNode;
import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNameNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.FieldNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.NativeNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.SequenceNode;
import com.mivotro.vbroker.compiler.ast.StringNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueMemberNode;
import com.mivotro.vbroker.compiler.ast.ValueNode;
import com.mivotro.vbroker.compiler.ast.WStringNode;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JArrayNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JAttributeNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JConstantNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JFixedNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JMethod;
import com.mivotro.vbroker.compiler.backends.java.ast.JNativeNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JOperationNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueMemberNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaMapper;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import java.util.Vector;

public final class JavaBackend extends JavaBase {
	/**
	 * Constructing the backend generates output for refNode immediately.
	 */
	public JavaBackend(ContainerNode refNode, BufferWriter bw, 
					   String pathToRoot, Vector includes) {
		super(((Node) refNode)._repository, bw, pathToRoot, includes);
		generate(refNode);
	}

	/**
	 * Dispatches on node kind. Any other contained node falls back to an equals() comparison, and
	 * a non-contained node of an unlisted kind is reported as an internal error.
	 */
	private final void compare(Node n, String thisExpr, String otherExpr, String res) {
		switch (n._kind) {
		case Node.ALIAS:
			compare((JAliasNode)n, thisExpr, otherExpr, res);
			break;
		case Node.PRIMITIVE:
			compare((JPrimitiveNode)n, thisExpr, otherExpr, res);
			break;
		case Node.STRING:
		case Node.WSTRING:
			defaultCompare(n, thisExpr, otherExpr, res);
			break;
		case Node.SEQUENCE:
			compare((JSequenceNode)n, thisExpr, otherExpr, res);
			break;
		case Node.ARRAY:
			compare((JArrayNode)n, thisExpr, otherExpr, res);
			break;
		default:
			if (n.isContained()) {
				defaultCompare((ContainedNode)n, thisExpr, otherExpr, res);
			} else {
				_ER.internalError ("invalid type " + n.typeName()
					+ " in compare(Node, String, String, String)");
			} 		
		}
	}

	private final void compare(Type t, String thisExpr, String otherExpr, String res) {
		compare((Node)t, thisExpr, otherExpr, res);
	}
	
	/**
	 * The alias is compared as its underlying type. The extra indent only shifts the layout of the
	 * generated lines.
	 */
	private final void compare(final JAliasNode n, final String thisExpr,
						 final String otherExpr, final String res) {
		Indent++;
		compare(n._type, thisExpr, otherExpr, res);
		Indent--;
	}

	/**
	 * The generated test assigns the length check to res inside the if, so unequal lengths leave
	 * res false and skip the loop. The loop also tests res, so it stops at the first unequal
	 * element. For a, b and res the output is "if (res = (a.length == b.length)) { for (int c = 0;
	 * res && c < a.length; c++) { ...a[c] vs b[c]... } }".
	 */
	private final void compare(final JArrayNode n, final String thisExpr,
						 final String otherExpr, final String res) {
		final String counter;

		print("if (");
		add(res);
		add(" = (");
		add(thisExpr);
		add(".length == ");
		add(otherExpr);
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
		add(thisExpr);
		add(".length; ");
		add(counter);
		addln("++) {");
		Indent++;
		compare(n._type, thisExpr + "[" + counter + "]", otherExpr + "[" + counter + "]", res);
		Indent--;
		println('}');			
		Indent--;
		println('}');
	}

	/**
	 * The listed kinds go through the null-safe equals() path, and every other kind compares with
	 * ==.
	 */
	private final void compare(final JPrimitiveNode n, final String thisExpr,
						 final String otherExpr, final String res) {
		switch (n._pkind) {
		// reference-like kinds are compared with equals()
		case PrimitiveNode.ANY:
		case PrimitiveNode.TYPECODE:
		case PrimitiveNode.PRINCIPAL:
		case PrimitiveNode.STRING:
		case PrimitiveNode.OBJREF:
		case PrimitiveNode.WSTRING:
		case PrimitiveNode.VALUEBASE:
		case PrimitiveNode.FIXED:
			defaultCompare(n, thisExpr, otherExpr, res);
			break;
		default:
			print(res);
			add(" = ");
			add(thisExpr);
			add(" == ");
			add(otherExpr);
			addln(";");
			break;
		}
	}

	/**
	 * This generates the same length-then-elementwise loop as the array case, with res stopping
	 * the loop at the first mismatch.
	 */
	private final void compare(final JSequenceNode n, final String thisExpr,
						 final String otherExpr, final String res) {
		final String counter;

		print("if (");
		add(res);
		add(" = (");
		add(thisExpr);
		add(".length == ");
		add(otherExpr);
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
		add(thisExpr);
		add(".length; ");
		add(counter);
		addln("++) {");
		Indent++;
		compare(n._type, thisExpr + "[" + counter + "]", otherExpr + "[" + counter + "]", res);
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
	private final void defaultCompare(final Node n, final String thisExpr,
							    final String otherExpr, final String res) {
		print(res);
		add(" = ");
		add(thisExpr);
		add(" == ");
		add(otherExpr);
		addln(" ||");
		print(' ');
		Indent += 4;
		add('(');
		add(thisExpr);
		add(" != null && ");
		add(otherExpr);
		add(" != null && ");
		add(thisExpr);
		add(".equals(");
		add(otherExpr);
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

		if (trueType.kind() == Node.PRIMITIVE) {
			doExampleReturn((JPrimitiveNode)trueType);
		} else {
			add("null");
		}
	}

	/**
	 * Each literal is cast so the expression has the declared type. VOID adds nothing, leaving a
	 * bare "return". An unknown kind reports an internal error and adds nothing.
	 */
	private final void doExampleReturn(final JPrimitiveNode t) {
		switch (t._pkind) {
		case PrimitiveNode.VOID:
			// void: nothing to return
			break;
		case PrimitiveNode.SHORT:
		case PrimitiveNode.USHORT:
			add("(short)0");
			break;
		case PrimitiveNode.LONG:
		case PrimitiveNode.ULONG:
			add("(int)0");
			break;
		case PrimitiveNode.FLOAT:
			add("(float)0.0");
			break;
		case PrimitiveNode.DOUBLE:
		case PrimitiveNode.LONGDOUBLE:
			add("(double)0.0");
			break;
		case PrimitiveNode.BOOLEAN:
			add("false");
			break;
		case PrimitiveNode.CHAR:
		case PrimitiveNode.WCHAR:
			add("'\\0'");
			break;
		case PrimitiveNode.OCTET:
			add("(byte)0x00");
			break;
		case PrimitiveNode.ANY:
			add("(org.omg.CORBA.Any)null");
			break;
		case PrimitiveNode.TYPECODE:
			add("(org.omg.CORBA.TypeCode)null");
			break;
		case PrimitiveNode.PRINCIPAL:
			add("(org.omg.CORBA.Principal)null");
			break;
		case PrimitiveNode.STRING:
			add("(java.lang.String)null");
			break;
		case PrimitiveNode.OBJREF:
			add("(org.omg.CORBA.Object)null");
			break;
		case PrimitiveNode.LONGLONG:
		case PrimitiveNode.ULONGLONG:
			add("(long)0");
			break;
		case PrimitiveNode.WSTRING:
			add("(java.lang.String)null");
			break;
		case PrimitiveNode.VALUEBASE:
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

  private final void equals(final JStructNode node)
  {
    // Structs without members get no generated equals.
    if (super._options._ObjectMethods &&
        node.javaMemberNames.length > 0)
    {
      if (node.javaHasRecursePotential)
      {
        // Transient, so the per-thread comparison state is never serialized with the struct.
        println("private transient java.util.Hashtable _cmpMap = null;");
      }
      println("public boolean equals (java.lang.Object o) {");
      Indent++;
      println("if (this == o) return true;");
      println("if (o == null) return false;");
      Indent--;
      newLine();

      Indent++;
      if (node.javaHasRecursePotential)
      {
        // The generated guard keys _cmpMap by thread, so concurrent equals calls on one instance
        // each keep their own entry.
        println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
        println("boolean justCreated = false;");
        // The map is created lazily under a double check, so an instance that is never compared
        // never allocates one.
        println("if (_cmpMap == null) {");
        Indent++;
        println("synchronized (this) {");
        Indent++;
        println("if (_cmpMap == null) {");
        Indent++;
        println("justCreated = true;");
        println("_cmpMap = new java.util.Hashtable();");
        Indent--;
        println('}');
        Indent--;
        println('}');
        Indent--;
        println('}');

        // A map this call just created holds no entries yet, so the lookup is skipped.
        println("if (!justCreated) {");
        Indent++;
        println("final java.lang.Object _cmpObj;");
        println("_cmpObj= _cmpMap.get(_currentThread);");

        // Re-entry on the same thread means a cycle: this instance is already being compared to
        // _cmpObj, so identity with it stands in for deep equality and the recursion ends.
        println("if (_cmpObj != null) return o == _cmpObj;");
        Indent--;
        println('}');
      }
      print("if (o instanceof "); add(node._beFullName); addln(") {");
      Indent++;
      if (node.javaHasRecursePotential)
      {
        // Recorded before any member is compared so that a recursive call back into this instance
        // finds it.
        println("_cmpMap.put(_currentThread, o);");
      }

      print("final "); add(node._beFullName);
      add(" obj = ("); add(node._beFullName); addln(")o;");
      println("boolean res = true;");
      // The do/while(false) gives a block that break can leave, so comparison stops at the first
      // unequal member.
      println("do {");
      Indent++;
      for (int i = 0; i < node.javaMemberNames.length; i++)
      {
        compare(node.javaMemberTypes[i],
                new StringBuffer("this.").append(node.javaMemberNames[i]).toString(),
                new StringBuffer("obj.").append(node.javaMemberNames[i]).toString(), "res");
        // The last member needs no break because the loop ends right after it.
        if (i < node.javaMemberNames.length - 1)
        {
          println("if (!res) break;");
        }
      }
      Indent--;
      println("} while (false);");

      // Removed on the normal path so a later, separate comparison on this thread does not see a
      // stale entry.
      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.remove(_currentThread);");
      }
      println("return res;");
      Indent--;
      println('}');
      println("else {");
      Indent++;
      println("return false;");
      Indent--;
      println('}');
      Indent--;
      println('}');
    }
  }

  private final void equals(final JUnionNode node)
  {
    if (super._options._ObjectMethods)
    {
      if (node.javaHasRecursePotential)
      {
        println("private transient java.util.Hashtable _cmpMap = null;");
      }
      println("public boolean equals (java.lang.Object o) {");
      Indent++;
      println("if (this == o) return true;");
      println("if (o == null) return false;");
      Indent--;
      newLine();

      Indent++;
      if (node.javaHasRecursePotential)
      {
        println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
        println("boolean justCreated = false;");
        println("if (_cmpMap == null) {");
        Indent++;
        println("synchronized (this) {");
        Indent++;
        println("if (_cmpMap == null) {");
        Indent++;
        println("justCreated = true;");
        println("_cmpMap = new java.util.Hashtable();");
        Indent--;
        println('}');
        Indent--;
        println('}');
        Indent--;
        println('}');

        println("if (!justCreated) {");
        Indent++;
        println("final java.lang.Object _cmpObj;");
        println("_cmpObj= _cmpMap.get(_currentThread);");

        println("if (_cmpObj != null) return o == _cmpObj;");
        Indent--;
        println('}');
      }
      print("if (o instanceof "); add(node._beFullName); addln(") {");
      Indent++;
      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.put(_currentThread, o);");
      }

      print("final "); add(node._beFullName);
      add(" obj = ("); add(node._beFullName); addln(")o;");
      println("boolean res = true;");
      // The discriminators are compared first; the branch values are compared only when they
      // match, since values of different branches are not comparable.
      compare(((UnionNode)node)._discriminator, "this._disc", "obj._disc", "res");
      println("if (res) {");
      Indent++;
      // No member type is passed because the selected branch's type is known only at run time.
      defaultCompare(null, "this._object", "obj._object", "res");
      Indent--;
      println('}');

      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.remove(_currentThread);");
      }
      println("return res;");
      Indent--;
      println('}');
      // The else branch has no braces, so the single return stays one level in and Indent drops by
      // two to close the method.
      println("else");
      Indent++;
      println("return false;");
      Indent -= 2;
      println('}');
    }
  }

  private final void equals(final JValueBoxNode node)
  {
    if (super._options._ObjectMethods)
    {
      println("public boolean equals (java.lang.Object o) {");
      Indent++;
      println("if (this == o) return true;");
      println("if (o == null) return false;");
      Indent--;
      newLine();
      Indent++;
      print("if (o instanceof "); add(node._beFullName); addln(") {");
      Indent++;
      print("final "); add(node._beFullName);
      add(" obj = ("); add(node._beFullName); addln(")o;");
      // Starts false, unlike the struct and value forms; the generated comparison is what sets it
      // true.
      println("boolean res = false;");
      compare(((ValueBoxNode)node)._type, "this.value", "obj.value", "res");
      println("return res;");
      Indent--;
      println('}');
      println("else");
      Indent++;
      println("return false;");
      Indent -= 2;
      println('}');
    }
  }

  private final void equals(final JValueNode node)
  {
    // Value types without state members get no generated equals.
    if (super._options._ObjectMethods &&
        node.javaMembers.length > 0)
    {
      if (node.javaHasRecursePotential)
      {
        println("private transient java.util.Hashtable _cmpMap = null;");
      }
      println("public boolean equals (java.lang.Object o) {");
      Indent++;
      println("if (this == o) return true;");
      println("if (o == null) return false;");
      Indent--;
      newLine();

      Indent++;
      if (node.javaHasRecursePotential)
      {
        println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
        println("boolean justCreated = false;");
        println("if (_cmpMap == null) {");
        Indent++;
        println("synchronized (this) {");
        Indent++;
        println("if (_cmpMap == null) {");
        Indent++;
        println("justCreated = true;");
        println("_cmpMap = new java.util.Hashtable();");
        Indent--;
        println('}');
        Indent--;
        println('}');
        Indent--;
        println('}');

        println("if (!justCreated) {");
        Indent++;
        println("final java.lang.Object _cmpObj;");
        println("_cmpObj= _cmpMap.get(_currentThread);");

        println("if (_cmpObj != null) return o == _cmpObj;");
        Indent--;
        println('}');
      }
      print("if (o instanceof "); add(node._beFullName); addln(") {");
      Indent++;
      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.put(_currentThread, o);");
      }

      print("final "); add(node._beFullName);
      add(" obj = ("); add(node._beFullName); addln(")o;");
      println("boolean res = true;");
      println("do {");
      Indent++;
      for (int i = 0; i < node.javaMembers.length; i++)
      {
        // Value members are read through their back-end names, while struct members use the
        // precomputed javaMemberNames.
        compare(((ValueMemberNode)node.javaMembers[i])._type,
                new StringBuffer("this.").append(((ContainedNode)node.javaMembers[i])._beName).toString(),
                new StringBuffer("obj.").append(((ContainedNode)node.javaMembers[i])._beName).toString(), "res");
        if (i < node.javaMembers.length - 1)
        {
          println("if (!res) break;");
        }
      }
      Indent--;
      println("} while (false);");

      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.remove(_currentThread);");
      }
      println("return res;");
      Indent--;
      println('}');
      println("else {");
      Indent++;
      println("return false;");
      Indent--;
      println('}');
      Indent--;
      println('}');
    }
  }

  private final void example(final JInterfaceNode node)
  {
    // Examples are produced only for concrete interfaces, and only when both servant and example
    // generation are enabled.
    if (!node._abstract &&
        ((CommonOptions)super._options)._servant &&
        super._options._examples)
    {
      useFile(node.javaScope, new StringBuffer("_example_").append(node._beName).toString());
      indent();
      pushConditional();
      add("package "); add(node.javaScope); addln(';');

      importDependencies(node);
      newLine();
      newLine();
      popConditional(11);

      print("import "); add(node.javaFullServantName); addln(';');
      newLine();
      newLine();

      genComments(node);
      print("public class _example_"); add(node._beName);
      add(" extends ");
      // Under BOA the example extends the ImplBase class; otherwise it extends the servant class.
      if (((CommonOptions)super._options)._boa)
      {
        add(node.javaImplBaseName);
      }
      else
      {
        add(node.javaServantName);
      }
      addln(" {");
      Indent++;
      // constructor
      if (((CommonOptions)super._options)._comments)
        println("/** Construct a transient object. */");
      print("public _example_"); add(node._beName); addln(" () {");
      Indent++;
      println("super();");
      Indent--;
      println('}');

      // Indent is dropped for the blank lines and restored so the methods are emitted one level
      // inside the class.
      Indent--;
      newLine();
      newLine();
      Indent++;
      genMethods(((InheritableNode)node)._beAllMethods, 6);
      Indent--;
      println('}');
      closeFile();
    }
  }

  private final void extractFromAny(final Node node, final String any, final String target)
  {
    // Each node kind is cast to its own node class so the matching overload emits the extraction;
    // any other kind is an internal error rather than silently emitting nothing.
    switch (node._kind)
    {
      case Node.EXCEPTION:
        extractFromAny((JExceptionNode)node, any, target);
        break;
      case Node.INTERFACE:
        extractFromAny((JInterfaceNode)node, any, target);
        break;
      case Node.ALIAS:
        extractFromAny((JAliasNode)node, any, target);
        break;
      case Node.STRUCT:
        extractFromAny((JStructNode)node, any, target);
        break;
      case Node.UNION:
        extractFromAny((JUnionNode)node, any, target);
        break;
      case Node.ENUM:
        extractFromAny((JEnumNode)node, any, target);
        break;
      case Node.PRIMITIVE:
        extractFromAny((JPrimitiveNode)node, any, target);
        break;
      case Node.STRING:
        extractFromAny((JStringNode)node, any, target);
        break;
      case Node.SEQUENCE:
        extractFromAny((JSequenceNode)node, any, target);
        break;
      case Node.ARRAY:
        extractFromAny((JArrayNode)node, any, target);
        break;
      case Node.WSTRING:
        extractFromAny((JWStringNode)node, any, target);
        break;
      case Node.FIXED:
        extractFromAny((JFixedNode)node, any, target);
        break;
      case Node.VALUEBOX:
        extractFromAny((JValueBoxNode)node, any, target);
        break;

      default:
        _ER.internalError(
          new StringBuffer("invalid type ")
          .append(node.typeName()).
          append(" in extractFromAny(Node, String, String)").toString());
    }
  }

  private final void extractFromAny(final Type type, final String any, final String target)
  {
    extractFromAny((Node)type, any, target);
  }

  private final void extractFromAny(final JAliasNode node, final String any, final String target)
  {
    // An alias that needs a holder has its own helper; any other alias extracts as its aliased
    // type.
    if (node.needsHolder())
    {
      print(target); add(" = "); add(node.javaFullHelperName);
      add(".extract("); add(any); addln(");");
    }
    else
    {
      extractFromAny(((AliasNode)node)._type, any, target);
    }
  }

  private final void extractFromAny(final JArrayNode node, final String any, final String target)
  {
    // This declares a local named _input in the generated code, so the surrounding generated scope
    // must not already declare one.
    print("final org.omg.CORBA.portable.InputStream _input = "); add(any);
    addln(".create_input_stream();");
    readMemberFromStream(node, "_input", target);
  }

  private final void extractFromAny(final JEnumNode node, final String any, final String target)
  {
    print(target); add(" = "); add(node.javaFullHelperName);
    add(".extract("); add(any); addln(");");
    newLine();
  }

  /**
   * Emits only the extract expression, with no target or line end, so callers can embed it in a
   * larger statement.
   */
  private final void extractFromAny(final JExceptionNode node, final String any)
  {
    add(node.javaFullHelperName); add(".extract("); add(any); add(");");
  }

  private final void extractFromAny(final JExceptionNode node, final String any, final String target)
  {
    print(target); add(" = "); add(node.javaFullHelperName);
    add(".extract("); add(any); addln(");");
  }

  private final void extractFromAny(final JFixedNode node, final String any, final String target)
  {
    println("// Not supported in 4.0");
  }

  private final void extractFromAny(final JInterfaceNode node, final String any, final String target)
  {
    print(target); add(" = "); add(node.javaFullHelperName);
    add(".extract("); add(any); addln(");");
  }

  private final void extractFromAny(final JPrimitiveNode node, final String any, final String target)
  {
    // This kind is extracted through extract_Value, which returns a general value type, so the
    // result is cast to the Java type; every other primitive uses its own typed extract method.
    if (((PrimitiveNode)node)._pkind == PrimitiveNode.VALUEBASE)
    {
      print(target); add(" = (");
      add(node.javaType); add(')');
      add(any); addln(".extract_Value();");
    }
    else
    {
      print(target); add(" = "); add(any); add(".extract_");
      add(((PrimitiveNode)node).shortTypeName());
      addln("();");
    }
  }

  //--------------------------------------------------------------------------
  //  extractFromAny

  private final void extractFromAny (JSequenceNode node, String expr, String var) {
    // A sequence has no helper extract call here, so its elements are read from an input stream
    // opened on the any.
    print ("final org.omg.CORBA.portable.InputStream _input = ");
    add (expr);
    addln (".create_input_stream();");
    readMemberFromStream (node, "_input", var);
  }

  /**
   * Strings and wide strings use the any's own extract methods rather than a helper class.
   */
  private final void extractFromAny (JStringNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (expr);
    addln (".extract_string();");
  }

  private final void extractFromAny (JStructNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (node.javaFullHelperName);
    add (".extract(");
    add (expr);
    addln (");");
  }

  private final void extractFromAny (JUnionNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (node.javaFullHelperName);
    add (".extract(");
    add (expr);
    addln (");");
  }

  private final void extractFromAny (JValueBoxNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (node.javaFullHelperName);
    add (".extract(");
    add (expr);
    addln (");");
  }

  private final void extractFromAny (JWStringNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (expr);
    addln (".extract_wstring();");
  }

  //--------------------------------------------------------------------------
  //  factory 

  private final void factory (JValueNode node) {
    // No factory file is written for non-IDL entities, abstract values or pseudo values.
    if (node._idlEntity == false || node._abstract || node._pseudo) {
      return;
    }

    useFile (node.javaScope, node.javaFactoryName);
    indent ();
    pushConditional ();
    add ("package ");
    add (node.javaScope);
    addln (';');
    importDependencies (node);
    newLine();
    newLine();

    popConditional (11);
    genComments (node);

    print ("public class ");
    add (node.javaFactoryName);
    add (" implements ");
    // The generated value-factory interface is implemented only when the value declares
    // initializers. Otherwise the plain portable ValueFactory is used.
    if (node.javaInitMethods.length > 0) {
      add (node.javaFullValueFactoryName);
    }
    else {
      add ("org.omg.CORBA.portable.ValueFactory");
    }
    addln (" {");
    Indent++;

    // Read Value.
    println ("public java.io.Serializable read_value (org.omg.CORBA_2_3.portable.InputStream is) {");
    Indent++;
    // Without a create method, read_value is emitted as a template that throws NO_IMPLEMENT until
    // the implementation class is filled in.
    if (node.javaHasCreateMethod == false) {
      println ("// INSTANTIATE IMPLEMENTATION CLASS ON THE LINE BELOW:");
      println ("java.io.Serializable val = null;");
      println ("// REMOVE THE LINE BELOW AFTER FINISHING IMPLEMENTATION");
      println ("throw new org.omg.CORBA.NO_IMPLEMENT();");
    }
    else {
      print ("java.io.Serializable val = ");
      add (node.javaCreateMethod);
      addln ("();");
    }
    println ("return is.read_value(val);");
    Indent--;
    println ('}');
    Indent--;
    newLine();

    // Initializers.
    Indent++;
    // Each initializer is emitted inside the factory class body, one level deeper than the class
    // header.
    for (int i = 0; i < node.javaInitMethods.length; i++) {
      genMethod (node.javaInitMethods[i], 19);
    }
    Indent--;

    println ('}');
    closeFile (false);
  }

  //--------------------------------------------------------------------------
  //  genAlias 

  protected final void genAlias (AliasNode _node) {
    JAliasNode node = (JAliasNode) _node;
    // An alias gets only a helper and a holder, with no main type of its own.
    helper (node);
    holder (node);
  }

  //--------------------------------------------------------------------------
  //  genComments 

  private final void genComments (ContainedNode node) {
    // Javadoc is produced only when comment generation is enabled. Otherwise nothing is printed.
    if (_options._comments == true) {
      println ("/**");
      print (' ');
      pushConditional();
      addln (node._comment);
      print (' ');
      popConditional(2);
      addln ("* <ul>");
      print (' ');
      add ("* <li> <b>IDL Source</b>    \"");
      // Backslashes are turned into forward slashes so the source path reads the same on every
      // platform in the generated Javadoc.
      add (_ER.getFileName(node._fileNumber).replace ('\\', '/'));
      addln ("\"");
      print (' ');
      add ("* <li> <b>IDL Name</b>      ");
      addln (node._fullName);
      print (' ');
      add ("* <li> <b>Repository Id</b> ");
      addln (node._repId);
      print (' ');
      addln ("* </ul>");
      print (' ');
      addln ("* <b>IDL definition:</b>");
      print (' ');
      addln ("* <pre>");
      print (' ');
      add ("* ");
      printIdlSource (node);
      print (' ');
      addln ("* </pre>");
      print (' ');
      addln ("*/");
    }
  }

  private final void genComments (EnumNameNode node) {
    if (_options._comments == true) {
      indent ();
      pushConditional ();
      addln ("/**");
      print (' ');
      addln (node._comment);
      print (' ');
      add ("*/");
      popConditional (9);
      newLine();
    }
  }

  private final void genComments (FieldNode node, int index) {
    if (_options._comments == true) {
      indent ();
      pushConditional ();
      addln ("/**");
      print (' ');
      // The member comment is looked up by the field's position, so index must be within
      // _memberComments.
      addln ((String) node._memberComments.elementAt (index));
      print (' ');
      add ("*/");
      popConditional (9);
      newLine();
    }
  }

  private final void genComments (ValueMemberNode node) {
    if (_options._comments == true) {
      println ("/**");
      print (' ');
      pushConditional();
      addln (node._comment);
      print (' ');
      popConditional(2);
      addln ("* <pre>");
      print (' ');
      add ("* ");
      printIdlSource (node);
      print (' ');
      addln ("* </pre>");
      print (' ');
      addln ("*/");
    }
  }

  private final void genComments (JMethod method) {
    if (_options._comments == true) {
      println ("/**");
      print (' ');
      pushConditional();
      addln (method.node._comment);
      print (' ');
      popConditional(2);
      addln ("* <pre>");
      print (' ');
      add ("* ");
      printIdlSource (method.node);
      print (' ');
      addln ("* </pre>");
      print (' ');
      addln ("*/");
    }
  }

  //--------------------------------------------------------------------------
  //  genConstant 

  protected final void genConstant (ConstantNode _node) {
    JConstantNode node = (JConstantNode) _node;
    main (node);
  }

  //--------------------------------------------------------------------------
  //  Enum 

  protected final void genEnum (EnumNode _node, String durationName) {
    JEnumNode node = (JEnumNode) _node;
    helper (node);
    holder (node);
    main (node);
  }

  //--------------------------------------------------------------------------
  //  Exception 

  protected final void genException (ExceptionNode _node) {
    JExceptionNode node = (JExceptionNode) _node;
    helper (node);
    holder (node);
    main (node);
  }

  //--------------------------------------------------------------------------
  //  Interface 

  protected final void genInterface (InterfaceNode _node) {
    // Every generator for the interface runs in this order. Each decides for itself whether it
    // produces output.
    JInterfaceNode node = (JInterfaceNode) _node;
    example (node);
    helper (node);
    holder (node);
    invokeHandler (node);
    main (node);
    oldSkel (node);
    oldTie (node);
    operations (node);
    servant (node);
    servantTie (node);
    stub (node);
    wrapperOperations (node);
    wrapper (node);
    wrapperImpl (node);
    stubWrapper (node);
  }

  //--------------------------------------------------------------------------
  //  invoke 

  /**
  * Output dynamic and static _invoke methods.
  */
  private final void genInvoke(JInterfaceNode node) {
    // a static initializer to map method names to method numbers
    println("private static java.util.Dictionary _methods = new java.util.Hashtable();");
    newLine();
    println("static {");
    Indent++;
    if (_options._dynamic) {
      int methodIndex = 0;

      for (int mcnt = 0; mcnt < node._beAllMethods.length; ++mcnt) {
        ContainedNode localnode = node._beAllMethods[mcnt];
        // anything not an operation is an attribute
        if (localnode._kind == Node.OPERATION) {
          // In dynamic mode each name maps to one running Integer across all operations and
          // attributes. An attribute takes one number for its getter and, unless read-only, the
          // next for its setter, so "a" (read-write) then "op" gives 0, 1 and 2.
          print("_methods.put(\"");
          add(localnode._name);
          add("\", new java.lang.Integer(");
          add(methodIndex++);
          addln("));");
        }
        else {
          AttributeNode anode = (AttributeNode) localnode;
          print("_methods.put(\"");
          add(anode._beGetWireName);
          add("\", new java.lang.Integer(");
          add(methodIndex++);
          addln("));");
          if (!anode._readOnly) {
            print("_methods.put(\"");
            add(anode._beSetWireName);
            add("\", new java.lang.Integer(");
            add(methodIndex++);
            addln("));");
          }
        }
      }
    }
    else {
      // In static mode each name maps to {base index, method index within that base}. The method
      // index restarts at 0 for every base.
      for (int index = 0; index < node.javaAllBases.length; ++index) {
        // Abstract bases get no entries, so their index is skipped and never appears as a switch
        // case. With bases [A abstract, B], B's operations map to {1, n}.
        if (((InheritableNode) node.javaAllBases[index])._abstract) {
          continue;
        }
        int methodIndex = 0;
        for (int mcnt = 0; mcnt < node.javaAllBases[index].javaLocalMethods.length; mcnt++) {
          ContainedNode localnode = node.javaAllBases[index].javaLocalMethods[mcnt];
          if (localnode._kind == Node.OPERATION) {
            print("_methods.put(\"");
            add(localnode._name);
            add("\", new int[] { ");
            add(index);
            add(", ");
            add(methodIndex++);
            addln(" });");
          }
          else {
            AttributeNode anode = (AttributeNode) localnode;
            print("_methods.put(\"");
            add(anode._beGetWireName);
            add("\", new int[] { ");
            add(index);
            add(", ");
            add(methodIndex++);
            addln(" });");
            if (!anode._readOnly) {
              print("_methods.put(\"");
              add(anode._beSetWireName);
              add("\", new int[] { ");
              add(index);
              add(", ");
              add(methodIndex++);
              addln(" });");
            }
          }
        }
      }
    }
    Indent--;
    println('}');

    // Only static mode gets this _invoke. It routes on the base index to that base's servant and
    // passes the per-base method index on.
    if (!_options._dynamic) {
      newLine();
      newLine();
      print("public org.omg.CORBA.portable.OutputStream _invoke (");
      beginLineBreaking();
      add("java.lang.String opName, ");
      add("org.omg.CORBA.portable.InputStream _input, ");
      add("org.omg.CORBA.portable.ResponseHandler handler");
      endLineBreaking();
      addln(") {");
      Indent++;
      println("int[] method = (int[]) _methods.get(opName);");
      // An unknown operation name is rejected before the array is indexed.
      println("if (method == null) {");
      Indent++;
      println("throw new org.omg.CORBA.BAD_OPERATION();");
      Indent--;
      println('}');
      println("switch (method[0]) {");
      Indent++;
      for (int index = 0; index < node.javaAllBases.length; index++) {
        if (((InheritableNode) node.javaAllBases[index])._abstract) {
          continue;
        }
        print("case ");
        add(index);
        addln(": {");
        Indent++;
        print("return ");
        add(node.javaAllBases[index].javaFullServantName);
        addln("._invoke(this, method[1], _input, handler);");
        Indent--;
        println('}');
      }
      Indent--;
      println('}');
      // Reached only if the base index matches no emitted case.
      println("throw new org.omg.CORBA.BAD_OPERATION();");
      Indent--;
      println('}');
    }

    newLine();
    newLine();

    // Dynamic mode dispatches every inherited method in one switch. Static mode covers only this
    // interface's own methods, since other bases are reached through their own servants above.
    ContainedNode[] tempMethods;
    if (_options._dynamic) {
      tempMethods = node._beAllMethods;
    }
    else {
      tempMethods = node.javaLocalMethods;
    }

    if (_options._dynamic) {
      println("public void invoke (org.omg.CORBA.ServerRequest _request) {");
      Indent++;
      print(node.javaFullOperationsName);
      addln(" _self = this;");

      // The id looked up here must be the number put into _methods for the same name. That only
      // holds if genSkeleton numbers methods in the same order and count as the static
      // initializer.
      println("java.lang.Object _method = _methods.get(_request.op_name());");
      println("if (_method == null) {");
      Indent++;
      println("throw new org.omg.CORBA.BAD_OPERATION(_request.op_name());");
      Indent--;
      println('}');
      println("int _method_id = ((java.lang.Integer) _method).intValue();");
      // Both branches raise and then restore Indent, so the single increment below indents the
      // body the same way in either mode.
      Indent--;
    }
    else {
      print("public static org.omg.CORBA.portable.OutputStream _invoke (");
      beginLineBreaking();
      if (_options._objectWrappers) {
        add(node.javaOWOperationsName);
      }
      else {
        add(node.javaFullOperationsName);
      }
      add(" _self, ");
      add("int _method_id, ");
      add("org.omg.CORBA.portable.InputStream _input, ");
      add("org.omg.CORBA.portable.ResponseHandler _handler");
      endLineBreaking();
      addln(") {");
      Indent++;

      println("org.omg.CORBA.portable.OutputStream _output = null;");
      Indent--;
    }

    Indent++;

    // With no methods no switch is emitted. Static mode returns the null _output, and dynamic mode
    // emits a bare return from the void invoke.
    if (tempMethods.length > 0) {
      // style 0 generates no try/catch wrapper
      if (((InterfaceNode) node)._style != 0) {
        print("try ");
      }
      else {
        indent();
      }
      addln('{');
      Indent++;
      println("switch (_method_id) {");
      int methodIndex = 0;
      for (int index = 0; index < tempMethods.length; index++) {
        // genSkeleton reports how many case numbers it used, such as two for a read-write
        // attribute. This keeps the running id aligned with the _methods numbering.
        methodIndex += genSkeleton (tempMethods[index], methodIndex,
                                    "_input", "_output");

      }
      println('}');
      println("throw new org.omg.CORBA.BAD_OPERATION();");
      Indent--;
      println('}');
      // SystemException is caught and rethrown before the Throwable clause, so CORBA system
      // exceptions pass through unwrapped. Every other throwable becomes an UnknownException.
      if (((InterfaceNode) node)._style != 0) {
        println("catch (org.omg.CORBA.SystemException ex) {");
        Indent++;
        println("throw ex;");
        Indent--;
        println('}');
        println("catch (Throwable ex) {");
        Indent++;
        println("throw new org.omg.CORBA.portable.UnknownException(ex);");
        Indent--;
        println('}');
      }
    }
    else {
      print("return ");
      if (!_options._dynamic) {
        add("_output");
      }
      addln(';');
    }

    Indent--;

    println('}');
  }

    // This part of JavaBackend writes Java method declarations and their bodies,
    // choosing the output form by a numeric mode code.

    // Emits one method of the given JMethod in the form selected by mode.
    private final void genMethod(JMethod method, int mode)
    {
        // Mode 14 writes a static factory forwarder with no comment block; every other mode starts
        // with the method's comments.
        if(mode != 14)
            genComments(method);

        // All modes share one layout. Parameter declarations break after every comma and line up
        // under the first parameter. Call argument lists break only once _horizPos passes
        // _preferredLineWidth. The count given to popConditional equals the length of the text
        // added right after pushConditional: 1 for " ", 2 for ", ", 7 for "throws " and 8 for "
        // throws ". Keep that count in step if the prefix text changes.
        switch (mode) {
        case 1:
            print("public static ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            beginLineBreaking();
            // The target comes before the IDL parameters, matching the calls written by mode 2,
            // which pass _target first.
            add("com.mivotro.vbroker.rmi.CORBA.InvocationTarget _target");
            pushConditional();
            add(", ");
            int pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(2);
            // javaContextComma is written unconditionally in every mode. It therefore has to hold
            // the whole separator, and nothing when the method has no contexts, for the parameter
            // list to stay valid.
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add(" org.omg.CORBA.Context _context");
            endLineBreaking();
            addln(')');
            // This single indent level covers both the throws line, written on its own line under
            // the signature, and the method body. It is undone just before the final closing
            // brace.
            Indent++;
            indent();
            pushConditional();
            add("throws ");
            // RemoteException is declared only for a non-zero style. javaExceptionComma follows it
            // and separates it from the user exceptions, so it has to be empty when there are
            // none.
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(7);
            addln(" {");
            // Arguments are boxed into an Object[] in declaration order for the reflective invoke.
            print("java.lang.Object[] _args = {");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypes.length; i += 1) {
                typeNativeToObject(method.javaParamTypes[i], method.javaParamNames[i]);
                if (i < method.javaParamTypes.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            addln("};");
            println("try {");
            Indent++;
            if (method.hasReturnValue)
                print("java.lang.Object _result = ");
                else
                indent();
            add("_target.invoke(_MethodPtrs[");
            add(invokeHandlerMethodIndex());
            addln("], _args);");
            if (method.hasReturnValue) {
                print("return ");
                // The Object result is converted back to the declared result type before it is
                // returned.
                typeObjectToNative(method.resultType, "_result");
                addln(';');
            }
            Indent--;
            println('}');
            // Reflection wraps whatever the target throws. Only declared exceptions whose
            // _idlEntity is false get their own instanceof rethrow; RemoteException is rethrown
            // unchanged, and everything else becomes CORBA UNKNOWN carrying the message.
            println("catch (java.lang.reflect.InvocationTargetException ite) {");
            Indent++;
            println("final java.lang.Throwable t = ite.getTargetException();");
            for (int i = 0; i < method.javaExceptions.length; i += 1)
                if (!((ExceptionNode)method.javaExceptions[i])._idlEntity)
                {
                    print("if (t instanceof ");
                    add(method.javaExceptions[i].javaFullOriginalName);
                    addln(") {");
                    Indent++;
                    print("throw (");
                    add(method.javaExceptions[i].javaFullOriginalName);
                    addln(")t;");
                    Indent--;
                    println('}');
                }
            println("if (t instanceof java.rmi.RemoteException) {");
            Indent++;
            println("throw (java.rmi.RemoteException)t;");
            Indent--;
            println('}');
            println("throw new org.omg.CORBA.UNKNOWN(t.getMessage());");
            Indent--;
            println('}');
            Indent--;
            println('}');
            break;

        case 2:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            beginLineBreaking();
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            endLineBreaking();
            addln(')');
            Indent++;
            indent();
            pushConditional();
            add("throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(7);
            addln(" {");
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // With a concrete container the static call is qualified by that container's invoke
            // handler class name; otherwise it is left unqualified.
            if (method.concreteContainer != null) {
                add(((JInterfaceNode)method.concreteContainer).javaFullInvokeHandlerName);
                add('.');
            }
            add(method.javaName);
            // _target is always passed first, matching the static signature written by mode 1.
            add("(_target");
            if (method.javaParamNames.length > 0)
                add(", ");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            break;

        case 4:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // Forwards the call unchanged to this._delegate and returns its result when there is
            // one.
            add("this._delegate.");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            newLine();
            break;

        case 5:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            // Declaration only: it ends in a semicolon and has no body.
            addln(';');
            newLine();
            break;

        case 6:
        case 10:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // Sample implementation body. Exceptions in this mode are named by _beFullName rather
            // than javaFullOriginalName.
            println("// IMPLEMENT:");
            print("return");
            // The space before the sample value is pushed conditionally with length 1, so the
            // statement can read "return;" when doExampleReturn writes nothing.
            pushConditional();
            add(' ');
            doExampleReturn(method.resultType);
            popConditional(1);
            addln(';');
            Indent--;
            println('}');
            newLine();
            break;

        case 7:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // With object wrappers the public method only dispatches: to _wrapper when one is set,
            // otherwise to _vis_ plus the method name. The _vis_ header is then opened here and
            // its body is left open, so the shared code below becomes the _vis_ body.
            if (_options._objectWrappers) {
                println("if (_wrapper != null) {");
                Indent++;
                if (method.hasReturnValue)
                    print("return ");
                    else
                    indent();
                add("_wrapper.");
                add(method.javaName);
                add('(');
                pos = _horizPos;
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamNames.length - 1) {
                        add(", ");
                        if (_horizPos > _preferredLineWidth) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("_context");
                addln(");");
                Indent--;
                println("} else {");
                Indent++;
                if (method.hasReturnValue)
                    print("return ");
                    else
                    indent();
                add("_vis_");
                add(method.javaName);
                add('(');
                pos = _horizPos;
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamNames.length - 1) {
                        add(", ");
                        if (_horizPos > _preferredLineWidth) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("_context");
                addln(");");
                Indent--;
                println('}');
                Indent--;
                println('}');
                newLine();
                newLine();
                print("public ");
                add(method.javaResultType);
                add(" _vis_");
                add(method.javaName);
                add(" (");
                pos = _horizPos;
                for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                    add(method.javaParamTypeNames[i]);
                    add(' ');
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamTypeNames.length - 1) {
                        add(", ");
                        newLine();
                        indentTo(pos);
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("org.omg.CORBA.Context _context");
                add(')');
                pushConditional();
                add(" throws ");
                if (method.style != 0) {
                    add("java.rmi.RemoteException");
                    add(method.javaExceptionComma);
                }
                pos = _horizPos;
                for (int i = 0; i < method.javaExceptions.length; i += 1) {
                    add(' ');
                    add(method.javaExceptions[i].javaFullOriginalName);
                    if (i < method.javaExceptions.length - 1) {
                        add(", ");
                        newLine();
                        indentTo(pos);
                    }
                }
                popConditional(8);
                addln(" {");
                Indent++;
            }
            Indent--;
            newLine();
            Indent++;
            // The dynamic option builds the call through the DII Request API instead of portable
            // streams.
            if (_options._dynamic) {
                print("org.omg.CORBA.Request _request = this._request(\"");
                add(method.javaWireName);
                addln("\");");
                print("_request.set_return_type(");
                memberTypeCode(method.resultType);
                addln(");");
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    print("org.omg.CORBA.Any __param_");
                    add(method.javaParamNames[i]);
                    add(" = _request.add_");
                    add(ParamModeString[method.javaParamModes[i]]);
                    addln("_arg();");
                    // Out parameters get only a TypeCode on their Any, so the reply can be decoded
                    // into it. In and inout values are inserted, and inout takes the holder's
                    // value field.
                    if (method.javaParamModes[i] == OperationNode.PARAM_OUT.intValue()) {
                        print("__param_");
                        add(method.javaParamNames[i]);
                        add(".type(");
                        memberTypeCode(method.javaParamTypes[i]);
                        addln(");");
                    } else
                        if (method.javaParamModes[i] == OperationNode.PARAM_INOUT.intValue())
                        insertIntoAny(method.javaParamTypes[i], "__param_" + method.javaParamNames[i], method.javaParamNames[i] + ".value");
                        else insertIntoAny(method.javaParamTypes[i], "__param_" + method.javaParamNames[i], method.javaParamNames[i]);
                }
                newLine();
                indent();
                pos = _horizPos;
                for (int i = 0; i < method.javaExceptions.length; i += 1) {
                    add("_request.exceptions().add(");
                    memberTypeCode(method.javaExceptions[i]);
                    add(");");
                    if (i < method.javaExceptions.length - 1) {
                        newLine();
                        indentTo(pos);
                    }
                }
                newLine();
                if (method.javaContexts.length != 0) {
                    println("_request.ctx(_context);");
                    indent();
                    pos = _horizPos;
                    for (int i = 0; i < method.javaContexts.length; i += 1) {
                        add("_request.contexts().add(\"");
                        add(method.javaContexts[i]);
                        add("\");");
                        if (i < method.javaContexts.length - 1)
                            if (_horizPos > _preferredLineWidth) {
                                newLine();
                                indentTo(pos);
                            }
                    }
                    newLine();
                }
                // Oneway operations use send_oneway and do not wait for a reply; everything else
                // uses a blocking invoke.
                if (method.oneway)
                    println("_request.send_oneway();");
                    else
                    println("_request.invoke();");
                newLine();
                // A DII invoke leaves exceptions in the request's environment instead of throwing
                // them, so the generated code must inspect it.
                println("java.lang.Exception _exception = _request.env().exception();");
                println("if (_exception != null) {");
                Indent++;
                // The UnknownUserException branch is emitted only when the operation declares
                // exceptions. Anything not matched there falls through to the cast to
                // SystemException below.
                if (method.javaExceptions.length > 0) {
                    println("if (_exception instanceof org.omg.CORBA.UnknownUserException) {");
                    Indent++;
                    println("org.omg.CORBA.UnknownUserException _userException = (org.omg.CORBA.UnknownUserException)_exception;");
                    for (int i = 0; i < method.javaExceptions.length; i += 1) {
                        print("if (_userException.except.type().equals(\"");
                        memberTypeCode(method.javaExceptions[i]);
                        addln("\")) {");
                        Indent++;
                        print("throw ");
                        extractFromAny(method.javaExceptions[i], "_userException.except");
                        // Across this step the indentation goes +1, -3 and then +2, a net change
                        // of zero, so the closing brace lands at the level of its if.
                        Indent -= 3;
                        newLine();
                        Indent += 2;
                        println('}');
                    }
                    Indent--;
                    println('}');
                }
                println("throw (org.omg.CORBA.SystemException) _exception;");
                Indent--;
                println('}');
                newLine();
                if (method.hasReturnValue) {
                    print(method.javaResultType);
                    addln(" _result;");
                    extractFromAny(method.resultType, "_request.return_value()", "_result");
                }
                // After the call, out and inout holders are refilled from the same Anys that were
                // added to the request. The result has already been extracted before this.
                for (int i = 0; i < method.javaParamNames.length; i += 1)
                    if (method.javaParamModes[i] != OperationNode.PARAM_IN.intValue())
                        extractFromAny(method.javaParamTypes[i], "__param_" + method.javaParamNames[i], method.javaParamNames[i] + ".value");
                if (method.hasReturnValue)
                    println("return _result;");
            } else {
                // For a non-zero style the whole retry loop sits inside one try. The catches
                // emitted after the loop turn CORBA failures into RMI exceptions.
                if (method.style != 0) {
                    println("try {");
                    Indent++;
                }
                // The generated loop retries the whole call. A RemarshalException on the remote
                // path and a null ServantObject on the local path both emit continue, and the next
                // pass tests _is_local() again. Every other way out of the loop has to return,
                // throw or break.
                println("while (true) {");
                Indent++;
                println("if (!_is_local()) {");
                Indent++;
                println("org.omg.CORBA.portable.OutputStream _output = null;");
                println("org.omg.CORBA.portable.InputStream  _input  = null;");
                if (method.hasReturnValue) {
                    print(method.javaResultType);
                    addln(" _result;");
                }
                println("try {");
                Indent++;
                print("_output = this._request(\"");
                add(method.javaWireName);
                add("\", ");
                // The second argument to _request is responseExpected, so oneway operations pass
                // false.
                if (method.oneway)
                    add("false");
                    else
                    add("true");
                addln(");");
                // Only in and inout parameters are marshalled into the request, in declaration
                // order; out parameters travel only in the reply. Inout values are taken from the
                // holder's value field.
                for (int i = 0; i < method.javaParamTypes.length; i += 1) {
                    if (method.javaParamModes[i] == OperationNode.PARAM_IN.intValue())
                        writeMemberToStream(method.javaParamTypes[i], "_output", method.javaParamNames[i]);
                    if (method.javaParamModes[i] == OperationNode.PARAM_INOUT.intValue())
                        writeMemberToStream(method.javaParamTypes[i], "_output", method.javaParamNames[i] + ".value");
                }
                // The context list is written after every argument, which is where the request
                // body places the Context.
                if (method.javaContexts.length > 0) {
                    println("org.omg.CORBA.ContextList _contexts = _orb().create_context_list();");
                    indent();
                    pos = _horizPos;
                    for (int i = 0; i < method.javaContexts.length; i += 1) {
                        add("_contexts.add(\"");
                        add(method.javaContexts[i]);
                        add("\");");
                        if (i < method.javaContexts.length - 1) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                    newLine();
                    // The indentation is raised by 17 for this one line only and lowered straight
                    // after, so the net level is unchanged.
                    Indent += 17;
                    println("_output.write_Context(_context, _contexts);");
                    Indent -= 17;
                }
                println("_input = this._invoke(_output);");
                // Reply values are read in the order the reply carries them: the return value
                // first, then each out and inout parameter in declaration order. Reordering these
                // reads would desynchronise the stream.
                if (method.hasReturnValue)
                    readMemberFromStream(method.resultType, "_input", "_result");
                for (int i = 0; i < method.javaParamTypes.length; i += 1) {
                    if (method.javaParamModes[i] != OperationNode.PARAM_IN.intValue())
                        readMemberFromStream(method.javaParamTypes[i], "_input", method.javaParamNames[i] + ".value");
                }
                if (method.hasReturnValue)
                    println("return _result;");
                Indent--;
                println('}');
                println("catch (org.omg.CORBA.portable.ApplicationException _exception) {");
                Indent++;
                println("final org.omg.CORBA.portable.InputStream in = _exception.getInputStream();");
                println("java.lang.String _exception_id = _exception.getId();");
                for (int i = 0; i < method.javaExceptions.length; i += 1) {
                    // IDL-entity exceptions are matched on their Helper id() and read through the
                    // helper. The others are matched on their repository id literal, and that id
                    // is read off the stream before the exception body.
                    if (((ExceptionNode)method.javaExceptions[i])._idlEntity) {
                        print("if (_exception_id.equals(");
                        add(method.javaExceptions[i].javaFullHelperName);
                        addln(".id())) {");
                        Indent++;
                        print("throw ");
                        readMemberFromStream(method.javaExceptions[i], "_exception.getInputStream()");
                        Indent--;
                        println('}');
                    } else {
                        print("if (_exception_id.equals(\"");
                        add(((ContainedNode)method.javaExceptions[i])._repId);
                        addln("\")) {");
                        Indent++;
                        println("_exception_id = in.read_string();");
                        // An exception with members is read as a value of its first member's type
                        // with read_value. One without members is rebuilt with a no-argument
                        // constructor.
                        if (method.javaExceptions[i].javaMemberTypeNames.length > 0) {
                            print("throw (");
                            add(method.javaExceptions[i].javaMemberTypeNames[0]);
                            addln(")((org.omg.CORBA_2_3.portable.InputStream)in).read_value();");
                            Indent--;
                        } else {
                            Indent++;
                            print("throw new ");
                            add(((ExceptionNode)method.javaExceptions[i])._originalName);
                            addln("();");
                        }
                        Indent--;
                        println('}');
                    }
                }
                // Style 0 reports an undeclared user exception as CORBA UNKNOWN; other styles
                // throw java.rmi.UnexpectedException. Both carry the received id.
                if (method.style == 0)
                    println("throw new org.omg.CORBA.UNKNOWN(\"Unexpected User Exception: \" + _exception_id);");
                    else {
                    println("//FIX: Wrap original Exception here?");
                    println("throw new java.rmi.UnexpectedException(\"Unexpected User Exception: \" + _exception_id);");
                }
                Indent--;
                println('}');
                println("catch (org.omg.CORBA.portable.RemarshalException _exception) {");
                Indent++;
                println("continue;");
                Indent--;
                println('}');
                println("finally {");
                Indent++;
                // _releaseReply sits in finally, so it runs after success, after a user exception
                // and after a remarshal.
                println("this._releaseReply(_input);");
                Indent--;
                println('}');
                Indent--;
                println("} else {");
                Indent++;
                // The servant is requested by wire name and operations class. A null result sends
                // the loop round again, where _is_local() is re-tested.
                print("final org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke(\"");
                add(method.javaWireName);
                addln("\", _opsClass);");
                println("if (_so == null) {");
                Indent++;
                println("continue;");
                Indent--;
                println('}');
                // With object wrappers the servant is cast to the wrapper-aware operations type
                // and called through its _vis_ entry instead of the plain name.
                print("final ");
                if (_options._objectWrappers)
                    add(method.javaFullContainerOWOpName);
                    else
                    add(method.javaFullContainerOpName);
                add(' ');
                add("_self = ");
                add('(');
                if (_options._objectWrappers)
                    add(method.javaFullContainerOWOpName);
                    else
                    add(method.javaFullContainerOpName);
                add(')');
                addln("_so.servant;");
                println("try {");
                Indent++;
                // When local value copying is on and the method has values to copy, each value
                // argument is written to an ORB output stream and read back into the same
                // variable. The servant therefore receives unmarshalled copies rather than the
                // caller's objects.
                if (_options._copyLocalValues && method.javaCopyValues) {
                    println("org.omg.CORBA.portable.OutputStream os = _orb().create_output_stream();");
                    for (int i = 0; i < method.javaValueTypes.length; i += 1) {
                        writeMemberToStream(method.javaValueTypes[i], "os", method.javaValueNames[i]);
                    }
                    println("org.omg.CORBA.portable.InputStream is = os.create_input_stream();");
                    for (int i = 0; i < method.javaValueTypes.length; i += 1) {
                        readMemberFromStream(method.javaValueTypes[i], "is", method.javaValueNames[i]);
                    }
                }
                if (method.hasReturnValue)
                    print("return ");
                    else
                    indent();
                add("_self.");
                if (_options._objectWrappers)
                    add("_vis_");
                add(method.javaName);
                add('(');
                pos = _horizPos;
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamNames.length - 1) {
                        add(", ");
                        if (_horizPos > _preferredLineWidth) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("_context");
                addln(");");
                Indent--;
                println('}');
                println("finally {");
                Indent++;
                // _servant_postinvoke sits in finally, so every preinvoke that returned a servant
                // is paired with a postinvoke, even when the servant throws.
                println("_servant_postinvoke(_so);");
                Indent--;
                println('}');
                Indent--;
                println('}');
                // Methods with a return value leave the loop through return in both branches. Void
                // methods need this break after the local/remote if-else, or the generated loop
                // would repeat the call without end.
                if (!method.hasReturnValue)
                    println("break;");
                Indent--;
                println('}');
                if (method.style != 0) {
                    Indent--;
                    println('}');
                    // UnknownException holds the servant's throwable. Runtime exceptions are
                    // rethrown unchanged, other exceptions are wrapped in ServerException, and
                    // anything else is cast to Error for ServerError.
                    println("catch (org.omg.CORBA.portable.UnknownException ex) {");
                    Indent++;
                    println("if (ex.originalEx instanceof java.lang.RuntimeException) {");
                    Indent++;
                    println("throw (java.lang.RuntimeException) ex.originalEx;");
                    Indent--;
                    println("} else if (ex.originalEx instanceof Exception) {");
                    Indent++;
                    println("throw new java.rmi.ServerException(ex.getMessage(), (java.lang.Exception)ex.originalEx);");
                    Indent--;
                    println("} else {");
                    Indent++;
                    println("throw new java.rmi.ServerError(ex.getMessage(), (java.lang.Error) ex.originalEx);");
                    Indent--;
                    println("} ");
                    Indent--;
                    println('}');
                    // Remaining system exceptions are converted by
                    // javax.rmi.CORBA.Util.mapSystemException, and the RemoteException it returns
                    // is thrown.
                    println("catch (org.omg.CORBA.SystemException ex) {");
                    Indent++;
                    println("throw javax.rmi.CORBA.Util.mapSystemException(ex);");
                    Indent--;
                    println('}');
                }
            }
            // Closes whichever body is open at this point: the public method without wrappers, or
            // the _vis_ method opened above when wrappers are on.
            Indent--;
            println('}');
            newLine();
            break;

        case 8:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // Forwards to the field named by the container's javaDelegateName. The cast requires
            // node._container to be a JInterfaceNode.
            add("this.");
            add(((JInterfaceNode)method.node._container).javaDelegateName);
            add('.');
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            newLine();
            // With object wrappers, a matching _vis_ forwarder to the same delegate's _vis_ method
            // is written as well.
            if (_options._objectWrappers) {
                print("public ");
                add(method.javaResultType);
                add(" _vis_");
                add(method.javaName);
                add(" (");
                pos = _horizPos;
                for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                    add(method.javaParamTypeNames[i]);
                    add(' ');
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamTypeNames.length - 1) {
                        add(", ");
                        newLine();
                        indentTo(pos);
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("org.omg.CORBA.Context _context");
                add(')');
                pushConditional();
                add(" throws ");
                if (method.style != 0) {
                    add("java.rmi.RemoteException");
                    add(method.javaExceptionComma);
                }
                pos = _horizPos;
                for (int i = 0; i < method.javaExceptions.length; i += 1) {
                    add(' ');
                    add(method.javaExceptions[i].javaFullOriginalName);
                    if (i < method.javaExceptions.length - 1) {
                        add(", ");
                        newLine();
                        indentTo(pos);
                    }
                }
                popConditional(8);
                addln(" {");
                Indent++;
                if (method.hasReturnValue)
                    print("return ");
                    else
                    indent();
                add("this.");
                add(((JInterfaceNode)method.node._container).javaDelegateName);
                add("._vis_");
                add(method.javaName);
                add('(');
                pos = _horizPos;
                for (int i = 0; i < method.javaParamNames.length; i += 1) {
                    add(method.javaParamNames[i]);
                    if (i < method.javaParamNames.length - 1) {
                        add(", ");
                        if (_horizPos > _preferredLineWidth) {
                            newLine();
                            indentTo(pos);
                        }
                    }
                }
                add(method.javaContextComma);
                if (method.javaContexts.length > 0)
                    add("_context");
                addln(");");
                Indent--;
                println('}');
            }
            newLine();
            break;

        case 9:
            // Abstract declaration; exceptions are named by _beFullName.
            print("abstract public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(';');
            newLine();
            break;

        case 11:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(';');
            newLine();
            break;

        case 12:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // Forwards to this._next with the same arguments and context.
            add("this._next.");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            newLine();
            break;

        case 13:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // A new closure is created for each call and passed to both pre_method and
            // post_method, so both hooks see the same object.
            println("com.mivotro.vbroker.interceptor.Closure _closure =");
            Indent++;
            println("new com.mivotro.vbroker.interceptor.Closure();");
            Indent--;
            println("org.omg.CORBA.Environment _environment = getTarget()._orb().create_environment();");
            // pre_method runs inside the try, so post_method in the finally also runs when
            // pre_method throws.
            println("try {");
            Indent++;
            print("this._untypedWrapper.pre_method(\"");
            add(method.javaWireName);
            addln("\", getTarget(), _closure);");
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            add("super.");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            // Each declared exception, then SystemException, then RuntimeException is recorded in
            // _environment before being rethrown, so post_method sees it. SystemException must
            // stay ahead of RuntimeException, its superclass, or the generated catch would not
            // compile.
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                print("catch (");
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                addln(" _exception) {");
                Indent++;
                println("_environment.exception(_exception);");
                println("throw _exception;");
                Indent--;
                println('}');
            }
            println("catch (org.omg.CORBA.SystemException _exception) {");
            Indent++;
            println("_environment.exception(_exception);");
            println("throw _exception;");
            Indent--;
            println('}');
            println("catch (java.lang.RuntimeException _e) {");
            Indent++;
            println("_environment.exception(_e);");
            println("throw _e;");
            Indent--;
            println('}');
            // post_method always runs, and its environment holds the exception whenever one was
            // recorded.
            println("finally {");
            Indent++;
            print("this._untypedWrapper.post_method(\"");
            add(method.javaWireName);
            addln("\", getTarget(), _environment, _closure);");
            Indent--;
            println('}');
            Indent--;
            println('}');
            newLine();
            break;

        case 14:
            // Static helper that takes the ORB first and forwards to the value factory for that
            // ORB. It writes no context parameter and no throws clause.
            print("public static ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (org.omg.CORBA.ORB orb");
            pushConditional();
            add(", ");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(2);
            addln(") {");
            Indent++;
            print("return getValueFactory(orb).");
            add(method.javaName);
            add('(');
            pushConditional();
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            // Nothing was added after pushConditional before the loop, so the count here is 0.
            popConditional(0);
            addln(");");
            Indent--;
            println('}');
            break;

        case 15:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // Forwards to the _vis_ entry of this._stub.
            add("this._stub._vis_");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            newLine();
            break;

        case 16:
            print("public ");
            add(method.javaResultType);
            add(" _vis_");
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // _wrap() runs on any call while _inited is not true. With no wrapper the call then
            // goes to the plain method of the same name on this object; otherwise it goes to
            // _wrapper.
            println("if (_inited != true) {");
            Indent++;
            println("_wrap();");
            Indent--;
            println('}');
            println("if (_wrapper == null) {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println("} else {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            add("_wrapper.");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            Indent--;
            println('}');
            break;

        case 17:
            print("public ");
            add(method.javaResultType);
            add(" _vis_");
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(method.javaExceptions[i].javaFullOriginalName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            // Declaration of the _vis_ entry only.
            addln(';');
            newLine();
            break;

        case 18:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            if (method.hasReturnValue)
                print("return ");
                else
                indent();
            // The delegate field of this._stub is cast to the container's stub class before _vis_
            // is called, so at run time that field must hold an instance of that class.
            add("((");
            add(((JInterfaceNode)method.node._container).javaFullStubName);
            add(")this._stub.");
            add(((JInterfaceNode)method.node._container).javaDelegateName);
            add(")._vis_");
            add(method.javaName);
            add('(');
            pos = _horizPos;
            for (int i = 0; i < method.javaParamNames.length; i += 1) {
                add(method.javaParamNames[i]);
                if (i < method.javaParamNames.length - 1) {
                    add(", ");
                    if (_horizPos > _preferredLineWidth) {
                        newLine();
                        indentTo(pos);
                    }
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("_context");
            addln(");");
            Indent--;
            println('}');
            break;

        case 19:
            print("public ");
            add(method.javaResultType);
            add(' ');
            add(method.javaName);
            add(" (");
            pos = _horizPos;
            for (int i = 0; i < method.javaParamTypeNames.length; i += 1) {
                add(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                if (i < method.javaParamTypeNames.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            add(method.javaContextComma);
            if (method.javaContexts.length > 0)
                add("org.omg.CORBA.Context _context");
            add(')');
            pushConditional();
            add(" throws ");
            if (method.style != 0) {
                add("java.rmi.RemoteException");
                add(method.javaExceptionComma);
            }
            pos = _horizPos;
            for (int i = 0; i < method.javaExceptions.length; i += 1) {
                add(' ');
                add(((ContainedNode)method.javaExceptions[i])._beFullName);
                if (i < method.javaExceptions.length - 1) {
                    add(", ");
                    newLine();
                    indentTo(pos);
                }
            }
            popConditional(8);
            addln(" {");
            Indent++;
            // Skeleton body that throws NO_IMPLEMENT until it is replaced.
            println("// IMPLEMENT METHOD AND REMOVE THE LINE BELOW:");
            println("throw new org.omg.CORBA.NO_IMPLEMENT();");
            Indent--;
            println('}');
            newLine();
            break;

        default:
            // Any mode not listed, 3 included, is reported as an internal error. For modes other
            // than 14 the method's comments have already been written by this point.
            _ER.internalError("invalid mode " + mode + " passed to genMethod()");
        }
    }

    private final void genMethodPointer(JMethod method)
    {
        // Emits "Container.class.getDeclaredMethod("name", new Class[]{...})," with a trailing
        // comma, because each pointer is one element of an enclosing initializer.
        print(method.javaFullContainerName);
        add(".class.getDeclaredMethod(\"");
        add(method.javaName);
        add("\", ");
        add("new Class[]{");

        // Every parameter class after the first goes on its own line, aligned under the first one.
        int offset = _horizPos;
        for (int i = 0; i < method.javaParamTypes.length; ++i)
        {
            typeNativeToClass(method.javaParamTypes[i]);
            if (i < method.javaParamTypes.length-1)
            {
                add(", ");
                newLine();
                indentTo(offset);
            }
        }
        addln("}),");
    }

    /**
     * Must visit members in the same order as genMethods and genSkeleton: an operation's method,
     * or an attribute's getter and then its setter unless it is read-only.
     */
    private final void genMethodPointers(ContainedNode contained[])
    {
        for (int i = 0, l = contained.length; i < l; i++)
        {
            // anything not an operation is an attribute
            if (contained[i]._kind == Node.OPERATION)
                genMethodPointer(((JOperationNode) contained[i]).javaMethod);
            else
            {
                JAttributeNode attrib = (JAttributeNode) contained[i];
                genMethodPointer(attrib.javaGetMethod);
                if (!attrib._readOnly)
                    genMethodPointer(attrib.javaSetMethod);
            }
        }
    }

    private final void genMethods(ContainedNode[] contained, int style)
    {
        // Restarted on every call, so numbering begins again for each list of members.
        nextMethodIndex = 0;
        for (int i = 0, l = contained.length; i < l; i++)
        {
            if (contained[i]._kind == Node.OPERATION)
                genMethod(((JOperationNode) contained[i]).javaMethod, style);
            else
            {
                JAttributeNode attrib = (JAttributeNode) contained[i];
                genMethod(attrib.javaGetMethod, style);
                if (!attrib._readOnly)
                    genMethod(attrib.javaSetMethod, style);
            }
        }
    }

    protected final void genNative(NativeNode node)
    {
        helper((JNativeNode) node);
    }

    /**
     * Returns how many case labels were emitted, one for an operation or read-only attribute and
     * two otherwise, so the caller can advance the next id by that count.
     */
    private final int genSkeleton(ContainedNode node,
                                  int id,
                                  String in,
                                  String out)
    {
        if (node._kind == Node.OPERATION)
        {
            // i.e. there's only one case
            genSkeleton(((JOperationNode) node).javaMethod, id, in, out);
            return 1;
        }

        JAttributeNode attrib = (JAttributeNode) node;
        genSkeleton(attrib.javaGetMethod, id, in, out);
        if (attrib._readOnly)
            return 1;
        else
        {
            // The setter takes the id right after the getter, matching the getter-then-setter
            // order used by genMethods and genMethodPointers.
            genSkeleton(attrib.javaSetMethod, id+1, in, out);
            return 2;
        }
    }

    private final void genSkeleton(JMethod method,
                             int id, String inStream, String outStream)
    {
        print("case ");
        add(id);
        addln(": {");
        // The try block is opened only when the method declares exceptions; the matching close and
        // catch clauses below use the same test.
        if (method.javaExceptions.length > 0)
            println("try {");
        Indent += 1;
        if(_options._dynamic)
        {
            // In dynamic mode every parameter is described with its type and mode in the NVList
            // before _request.params fills it.
            println("org.omg.CORBA.NVList _params = _orb().create_list(0);");
            for (int i = 0; i < method.javaParamTypes.length; i++)
            {
                print("org.omg.CORBA.Any __param_");
                add(method.javaParamNames[i]);
                addln(" = _orb().create_any();");
                print("__param_");
                add(method.javaParamNames[i]);
                add(".type(");
                memberTypeCode(method.javaParamTypes[i]);
                addln(");");
                print("_params.add_value(\"");
                add(method.javaParamNames[i]);
                add("\", __param_");
                add(method.javaParamNames[i]);
                addln(',');
                // Temporary extra indent for the continuation line of the add_value call.
                Indent += 9;
                print(CorbaParamModeString[method.javaParamModes[i]]);
                addln(");");
                Indent -= 9;
            }
            println("_request.params(_params);");
        }
        // Out and inout arguments are created as holders so the call can set their values. In
        // arguments are only declared and then filled by the read or extract below.
        for (int i = 0; i < method.javaParamTypes.length; ++i)
        {
            if (method.javaParamModes[i] != OperationNode.PARAM_IN.intValue())
            {
                print(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                add(" = new ");
                add(method.javaParamTypeNames[i]);
                addln("();");
            }
            else
            {
                print(method.javaParamTypeNames[i]);
                add(' ');
                add(method.javaParamNames[i]);
                addln(';');
            }
            // Out arguments carry no incoming value, so nothing is read for them.
            if (method.javaParamModes[i] != OperationNode.PARAM_OUT.intValue())
            {
                if(_options._dynamic)
                    extractFromAny(
                        method.javaParamTypes[i],
                        "__param_" + method.javaParamNames[i],
                        method.javaParamNames[i] + indirect[method.javaParamModes[i]]);
                else
                    readMemberFromStream(
                        method.javaParamTypes[i],
                        inStream,
                        method.javaParamNames[i] + indirect[method.javaParamModes[i]]);
            }
        }
        if (method.hasReturnValue)
        {
            print(method.javaResultType);
            add(" _result = ");
        }
        else
            indent();
        add("_self.");
        if (((CommonOptions) _options)._objectWrappers)
            add("_vis_");
        add(method.javaName);
        add('(');
        // Arguments wrap only once the line passes the preferred width, and they continue at the
        // column after the opening parenthesis.
        int offset = _horizPos;
        for (int i = 0; i < method.javaParamNames.length; ++i)
        {
            add(method.javaParamNames[i]);
            if (i < method.javaParamNames.length-1)
            {
                add(", ");
                if (_horizPos > _preferredLineWidth)
                {
                    newLine();
                    indentTo(offset);
                }
            }
        }
        // Any context argument follows the regular arguments.
        add(method.javaContextComma);
        if (method.javaContexts.length > 0)
        {
            if(_options._dynamic) {
                add("_request.ctx()");
            }
            else {
                add(inStream);
                add(".read_Context()");
            }
        }
        addln(");");
        // Oneway methods get no reply. In dynamic mode results go back through _request instead of
        // a reply stream.
        if(!method.oneway && !_options._dynamic)
        {
            print(outStream);
            addln(" = _handler.createReply();");
        }
        if (method.hasReturnValue)
        {
            if(_options._dynamic) {
                println("org.omg.CORBA.Any _resultAny = _orb().create_any();");
                insertIntoAny(method.resultType, "_resultAny", "_result");
                println("_request.result(_resultAny);");
            }
            else
                writeMemberToStream(method.resultType, outStream, "_result");
        }
        for (int i = 0; i < method.javaParamTypes.length; ++i) {
            // Only out and inout holders carry values back to the caller.
            if (method.javaParamModes[i] != OperationNode.PARAM_IN.intValue())
            {
                if(_options._dynamic)
                    insertIntoAny(method.javaParamTypes[i],
                                  "__param_" + method.javaParamNames[i],
                                  method.javaParamNames[i] + ".value");
                else
                    writeMemberToStream(method.javaParamTypes[i], outStream,
                                        method.javaParamNames[i] + ".value");
            }
        }
        if (method.javaExceptions.length > 0) {
            // Closes the try block one level out. The += 1 after the catch clauses restores the
            // level so the final -= 1 still pairs with the one after the case label.
            Indent -= 1;
            println('}');
            // For a non-zero style, a RemoteException is rethrown unchanged. Its clause comes
            // before the declared exception clauses so it is matched first.
            if (method.style != 0) {
                println("catch (java.rmi.RemoteException e) {");
                Indent += 1;
                println("throw e;");
                Indent -= 1;
                println('}');
            }
            for (int i = 0; i < method.javaExceptions.length; ++i)
            {
                print("catch (");
                add(method.javaExceptions[i].javaFullOriginalName);
                addln(" _exception) {");
                Indent += 1;
                if(_options._dynamic) {
                    println("org.omg.CORBA.Any _exceptionAny = _orb().create_any();");
                    insertIntoAny(method.javaExceptions[i],
                                  "_exceptionAny", "_exception");
                    println("_request.except(_exceptionAny);");
                }
                else {
                    print(outStream);
                    addln(" = _handler.createExceptionReply();");
                    // Exceptions that are not IDL entities are sent as their repository id
                    // followed by a valuetype, which is written only when the exception has
                    // members. IDL exceptions are written through their helper.
                    if (!((ExceptionNode) method.javaExceptions[i])._idlEntity)
                    {
                        print(outStream);
                        add(".write_string(\"");
                        add(((ContainedNode) method.javaExceptions[i])._repId);
                        addln("\");");
                        if (method.javaExceptions[i].javaMemberTypeNames.length > 0)
                        {
                            print("((org.omg.CORBA_2_3.portable.OutputStream)");
                            add(outStream);
                            addln(").write_value(_exception);");
                        }
                    }
                    else
                        writeMemberToStream(method.javaExceptions[i], outStream,
                                            "_exception");
                }
                Indent -= 1;
                println('}');
            }
            Indent += 1;
        }
        // In dynamic mode the outcome is already stored in _request, so no stream is returned.
        print("return ");
        if (!_options._dynamic)
            add(outStream);
        addln(';');
        Indent -= 1;
        println('}');
    }

    protected final void genStruct(StructNode node, String scope)
    {
        helper((JStructNode) node);
        holder((JStructNode) node);
        main((JStructNode) node);
    }

    protected final void genUnion(UnionNode node, String scope)
    {
        helper((JUnionNode) node);
        holder((JUnionNode) node);
        main((JUnionNode) node);
    }

    protected final void genValue(ValueNode node)
    {
        custom((JValueNode) node);
        factory((JValueNode) node);
        helper((JValueNode) node);
        holder((JValueNode) node);
        impl((JValueNode) node);
        main((JValueNode) node);
        valueFactory((JValueNode) node);
    }

    protected final void genValueBox(ValueBoxNode node)
    {
        helper((JValueBoxNode) node);
        holder((JValueBoxNode) node);
        main((JValueBoxNode) node);
        primitiveHelper((JValueBoxNode) node);
    }

    protected final void genValueMember(ValueMemberNode node)
    {
        main((JValueMemberNode) node);
    }

    /**
     * Emits the common body of a helper class: read, write, insert, extract, a lazily built type
     * code, and the repository id.
     */
    private final void helper(ContainedNode node, String type, String id)
    {
        // TypeCode hidden data variable
        println("private static org.omg.CORBA.TypeCode _type;");
        // TypeCode recursion flag
        println("private static boolean _initializing;");

        // ORB

        newLine();
        newLine();
        println("private static org.omg.CORBA.ORB _orb () {");
        Indent += 1;
        println("return org.omg.CORBA.ORB.init();");
        Indent -= 1;
        println('}');

        // read

        newLine();
        newLine();
        print("public static ");
        add(type);
        addln(" read (final org.omg.CORBA.portable.InputStream _input) {");
        Indent += 1;
        readStream(node, "_input");
        Indent -= 1;
        println('}');

        // write

        newLine();
        newLine();
        print("public static void write (final org.omg.CORBA.portable.OutputStream _output, final ");
        add(type);
        addln(" _vis_value) {");
        Indent += 1;
        writeStream(node, "_output", "_vis_value");
        Indent -= 1;
        println('}');

        // insert

        newLine();
        newLine();
        print("public static void insert (final org.omg.CORBA.Any any, final ");
        add(type);
        addln(" _vis_value) {");
        Indent += 1;
        typeIntoAny(node, "any", "_vis_value");
        Indent -= 1;
        println('}');

        // extract

        newLine();
        newLine();
        print("public static ");
        add(type);
        addln(" extract (final org.omg.CORBA.Any any) {");
        Indent += 1;
        print(type);
        addln(" _vis_value;");
        typeFromAny(node, "any", "_vis_value");
        println("return _vis_value;");
        Indent -= 1;
        println('}');

        // type

        newLine();
        newLine();
        println("public static org.omg.CORBA.TypeCode type () {");
        Indent += 1;
        // Double-checked construction. The inner check is needed because another thread may have
        // built the type code while this one waited for the lock on TypeCode.class.
        println("if (_type == null) {");
        Indent += 1;
        println("synchronized (org.omg.CORBA.TypeCode.class) {");
        Indent += 1;
        println("if (_type == null) {");
        Indent += 1;
        typeCode(node, "_type");
        Indent -= 1;
        println('}');
        Indent -= 1;
        println('}');
        Indent -= 1;
        println('}');
        println("return _type;");
        Indent -= 1;
        println('}');

        // id

        newLine();
        newLine();
        println("public static java.lang.String id () {");
        Indent += 1;
        print("return \"");
        add(id);
        addln("\";");
        Indent -= 1;
        println('}');
    }

    private final void helper(JAliasNode node)
    {
        // Aliases that came from Java get no helper file.
        if (!node._fromJava)
        {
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
            genComments(node);
            print("public final class ");
            add(node.javaHelperName);
            addln(" {");
            Indent += 1;
            helper(node, node.javaFullTypeName, node._repId);
            Indent -= 1;
            println('}');
            closeFile();
        }
    }

    private final void helper(JEnumNode node)
    {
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
        genComments(node);
        print("public final class ");
        add(node.javaHelperName);
        addln(" {");
        Indent += 1;
        helper(node, node._beFullName, node._repId);
        Indent -= 1;
        println('}');
        closeFile();
    }

    private final void helper(JExceptionNode node)
    {
        // Only IDL-entity exceptions get a helper class. The others are sent as values directly by
        // the skeleton code.
        if (node._idlEntity) {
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
            genComments(node);
            print("public final class ");
            add(node.javaHelperName);
            addln(" {");
            Indent += 1;
            helper(node, node._beFullName, node._repId);
            Indent -= 1;
            println('}');
            closeFile();
        }
    }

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

    /*
     * Emits Java helper classes for IDL native, struct, union and value box nodes, one file per node,
     * named by javaHelperName in package javaScope.
     */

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
            writeMemberToStream(((ValueBoxNode) node)._type, "_output", "valueType");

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
			memberTypeCode(((ValueMemberNode)node.javaMembers[memberIndex])._type);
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

    /**
     * Dispatches on the node's kind code to the overload for its Java node class. Each code must
     * stay paired with the class it is cast to, or the cast throws. Unknown kinds report an
     * internal error and emit nothing.
     */
    private final void insertIntoAny(final Node type, final String prefix, final String value) {
        switch (type._kind) {
            case Node.ALIAS:
                insertIntoAny((JAliasNode) type, prefix, value);
                break;
            case Node.ARRAY:
                insertIntoAny((JArrayNode) type, prefix, value);
                break;
            case Node.ENUM:
                insertIntoAny((JEnumNode) type, prefix, value);
                break;
            case Node.EXCEPTION:
                insertIntoAny((JExceptionNode) type, prefix, value);
                break;
            case Node.FIXED:
                insertIntoAny((JFixedNode) type, prefix, value);
                break;
            case Node.INTERFACE:
                insertIntoAny((JInterfaceNode) type, prefix, value);
                break;
            case Node.PRIMITIVE:
                insertIntoAny((JPrimitiveNode) type, prefix, value);
                break;
            case Node.SEQUENCE:
                insertIntoAny((JSequenceNode) type, prefix, value);
                break;
            case Node.STRING:
                insertIntoAny((JStringNode) type, prefix, value);
                break;
            case Node.STRUCT:
                insertIntoAny((JStructNode) type, prefix, value);
                break;
            case Node.UNION:
                insertIntoAny((JUnionNode) type, prefix, value);
                break;
            case Node.VALUEBOX:
                insertIntoAny((JValueBoxNode) type, prefix, value);
                break;
            case Node.WSTRING:
                insertIntoAny((JWStringNode) type, prefix, value);
                break;
            default:
                _ER.internalError("invalid type " + type.typeName() + " in JavaBackend.insertIntoAny(Node, String, String)");
        }
    }

    /**
     * Widens to Node so that the kind dispatch above picks the overload. Every Type passed here
     * must also be a Node at runtime.
     */
    private final void insertIntoAny(final Type type, final String prefix, final String value) {
        insertIntoAny((Node) type, prefix, value);
    }

    private final void insertIntoAny(final JAliasNode type, final String prefix, final String value) {
        // Aliases with a holder go through their own helper. Otherwise the alias is transparent
        // and the aliased type decides how to insert.
        if (type.needsHolder()) {
            print(type.javaFullHelperName);
            add(".insert(");
            add(prefix);
            add(", ");
            add(value);
            addln(");");
        } else {
            insertIntoAny(((AliasNode) type)._type, prefix, value);
        }
    }

    private final void insertIntoAny(final JArrayNode type, final String prefix, final String value) {
        // The generated code marshals the value into a stream created by the Any, then reads it
        // back with the member TypeCode. The emitted local is always named _output, so two such
        // insertions in one generated block would not compile.
        print("final org.omg.CORBA.portable.OutputStream _output = ");
        add(prefix);
        addln(".create_output_stream();");
        writeMemberToStream(type, "_output", value);
        print(prefix);
        add(".read_value(_output.create_input_stream(), ");
        memberTypeCode(type);
        addln(");");
    }

    private final void insertIntoAny(final JEnumNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JExceptionNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JFixedNode type, final String prefix, final String value) {
        // Emits only a comment line, so fixed values are never inserted into the Any.
        println("// Not supported in 4.0");
    }

    private final void insertIntoAny(final JInterfaceNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JPrimitiveNode type, final String prefix, final String value) {
        // VALUEBASE is the same kind that javaSignature maps to java.io.Serializable. It uses
        // insert_Value, while every other primitive uses insert_ plus its short type name.
        if (((PrimitiveNode) type)._pkind == PrimitiveNode.VALUEBASE) {
            print(prefix);
            add(".insert_Value((");
            add(type.javaType);
            add(')');
            // The value is cast to the mapped Java type, so a wider expression is narrowed before
            // the call.
            add(value);
            addln(");");
        } else {
            print(prefix);
            add(".insert_");
            add(((PrimitiveNode) type).shortTypeName());
            add("((");
            add(type.javaType);
            add(')');
            add(value);
            addln(");");
        }
    }

    private final void insertIntoAny(final JSequenceNode type, final String prefix, final String value) {
        print("final org.omg.CORBA.portable.OutputStream _output = ");
        add(prefix);
        addln(".create_output_stream();");
        writeMemberToStream(type, "_output", value);
        print(prefix);
        add(".read_value(_output.create_input_stream(), ");
        memberTypeCode(type);
        addln(");");
    }

    private final void insertIntoAny(final JStringNode type, final String prefix, final String value) {
        print(prefix);
        add(".insert_string(");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JStructNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JUnionNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JValueBoxNode type, final String prefix, final String value) {
        print(type.javaFullHelperName);
        add(".insert(");
        add(prefix);
        add(", ");
        add(value);
        addln(");");
    }

    private final void insertIntoAny(final JWStringNode type, final String prefix, final String value) {
        print(prefix);
        add(".insert_wstring(");
        add(value);
        addln(");");
    }

    private final void invokeHandler(final JInterfaceNode nodeI) {
        // A handler is emitted only for non-abstract interfaces, only when servants are generated,
        // and only when the global option or the node's own flag asks for it.
        if (!((InheritableNode) nodeI)._abstract && (_options._invokeHandler || nodeI.javaNeedsInvokeHandler)
                && ((CommonOptions)_options)._servant) {
            useFile(nodeI.javaScope, nodeI.javaInvokeHandlerName);
            indent();
            pushConditional();
            add("package ");
            add(nodeI.javaScope);
            addln(';');
            importDependencies(nodeI);
            newLine();
            newLine();
            popConditional(11);
            genComments(nodeI);
            print("public class ");
            add(nodeI.javaInvokeHandlerName);
            add(" extends ");
            add(nodeI.javaFullServantName);
            addln(" {");
            // Each Indent increment below is matched by a decrement. An unbalanced pair shifts the
            // indentation of everything written afterwards.
            Indent = Indent + (1);
                println("private com.mivotro.vbroker.rmi.CORBA.InvocationTarget _target;");
                println("private static java.lang.reflect.Method _MethodPtrs[];");
                println("private static void initMethodPointers () {");
                    Indent = Indent + (1);
                    println("try {");
                        Indent = Indent + (1);
                        println("_MethodPtrs = new java.lang.reflect.Method[] {");
                            Indent = Indent + (1);
                            // The method pointer table is filled once, in the static initializer
                            // of the generated class. Any exception there is rethrown as an Error,
                            // so the class fails to initialise rather than running with a null
                            // table.
                            genMethodPointers(nodeI.javaLocalMethods);
                        Indent = Indent + (-1);
                        println("};");
                    Indent = Indent + (-1);
                    println('}');
                    println("catch (Exception e) {");
                        Indent = Indent + (1);
                        println("throw new Error(e.getMessage());");
                    Indent = Indent + (-1);
                    println('}');
                Indent = Indent + (-1);
                println('}');
                println("static {initMethodPointers();}");
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                print("public ");
                add(nodeI.javaInvokeHandlerName);
                addln(" (final com.mivotro.vbroker.rmi.CORBA.InvocationTarget target) {");
                Indent = Indent + (1);
                println("this._target = target;");
            Indent = Indent + (-1);
            println('}');
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                println("public com.mivotro.vbroker.rmi.CORBA.InvocationTarget target () {");
                Indent = Indent + (1);
                println("return this._target;");
            Indent = Indent + (-1);
            println('}');
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                println("public void target (final com.mivotro.vbroker.rmi.CORBA.InvocationTarget target) {");
                Indent = Indent + (1);
                println("this._target = target;");
            Indent = Indent + (-1);
            println('}');
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                // Local methods are generated first, then every method of the interface, each with
                // its own mode flag.
                genMethods(nodeI.javaLocalMethods, 1);
            Indent = Indent + (-1);
            newLine();
            newLine();
            Indent = Indent + (1);
                genMethods(((InheritableNode) nodeI)._beAllMethods, 2);
            Indent = Indent + (-1);
            println('}');
            closeFile();
        }
    }

    /**
     * Returns the current index and then advances it. A fresh backend yields 0, 1, 2, ... on
     * successive calls.
     */
    private final int invokeHandlerMethodIndex() {
        return ((nextMethodIndex++));
    }

    /**
     * Appends a type descriptor in Class.getName style, with dots instead of slashes. For example,
     * a sequence of strings gives "[Ljava.lang.String;", and a sequence of sequences of
     * booleans gives "[[Z".
     */
    private final void javaSignature(final Type type) {
        switch (type.kind()) {
            case Node.VALUEBOX:
                // value boxes without a class of their own use the boxed type's signature
                if (!((JValueBoxNode) type).needsMain()) {
                    javaSignature(((JValueBoxNode) type)._type);
                    break;
                }
                // fall-through
            case Node.EXCEPTION:
            case Node.INTERFACE:
            case Node.STRUCT:
            case Node.UNION:
            case Node.ENUM:
            case Node.VALUE:
                add('L');
                add(((ContainedNode) type)._beFullName);
                add(';');
                break;
            case Node.ALIAS: {
                String ejbName = ((JavaMapper) ((Node) type)._repository._mapper).
                    checkForEJBTranslation((AliasNode) type);
                // An EJB translation from the mapper overrides the alias. Without one, the alias
                // resolves to its true type's signature.
                if (ejbName == null) {
                    javaSignature(type.trueType());
                }
                else {
                    add('L');
                    add(ejbName);
                    add(';');
                }
                break;
            }
            case Node.PRIMITIVE:
                javaSignature((JPrimitiveNode) type);
                break;
            case Node.ARRAY:
                // Arrays and sequences both add a single '[' per level and then recurse on the
                // element type.
                add('[');
                javaSignature(((ArrayNode) type)._type);
                break;
            case Node.SEQUENCE:
                add('[');
                javaSignature(((SequenceNode) type)._type);
                break;
            case Node.WSTRING:
            case Node.STRING:
                add("Ljava.lang.String;");
                break;
            case Node.FIXED:
                add("Ljava.math.BigDecimal;");
                break;
            default:
                _ER.internalError("invalid type " + ((Node) type).typeName() + " in JavaBackend.javaSignature");
                break;
        }
    }

    private final void javaSignature(final JPrimitiveNode type) {
        // Several primitive kinds share one JVM descriptor, so both codes of each pair yield the
        // same letter or class.
        switch (((PrimitiveNode) type)._pkind) {
            case PrimitiveNode.BOOLEAN:
                add('Z');
                break;
            case PrimitiveNode.CHAR:
            case PrimitiveNode.WCHAR:
                add('C');
                break;
            case PrimitiveNode.STRING:
            case PrimitiveNode.WSTRING:
                add("Ljava.lang.String;"); 
                break;
            case PrimitiveNode.OCTET:
                add('B');
                break;
            case PrimitiveNode.ANY:
                add("Lorg.omg.CORBA.Any;");
                break;
            case PrimitiveNode.TYPECODE:
                add("Lorg.omg.CORBA.TypeCode;");
                break;
            case PrimitiveNode.PRINCIPAL:
                add("Lorg.omg.CORBA.Principal;");
                break;
            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.LONGDOUBLE:
                add('D');
                break;
            case PrimitiveNode.FLOAT:
                add('F');
                break;
            case PrimitiveNode.LONG:
            case PrimitiveNode.ULONG:
                add('I');
                break;
            case PrimitiveNode.SHORT:
            case PrimitiveNode.USHORT:
                add('S');
                break;
            case PrimitiveNode.LONGLONG:
            case PrimitiveNode.ULONGLONG:
                add('J');
                break;
            case PrimitiveNode.VALUEBASE:
                add("Ljava.io.Serializable;");
                break;
            case PrimitiveNode.OBJREF:
                add("Lorg.omg.CORBA.Object;"); 
                break;
            default:
                _ER.internalError("invalid type in JavaBackend.javaSignature(JPrimitiveNode)");
                break;
        }
    }

    private final void main(final JConstantNode constant) {
        // Inlined constants are written as a field of the enclosing type, but only when the
        // container is an IDL entity. Otherwise nothing is emitted here.
        if (constant.javaInlined) {
            if (((InheritableNode) ((ContainedNode) constant)._container)._idlEntity) {
                print("public final static ");
                add(constant.javaTypeName);
                add(' ');
                add(((ContainedNode) constant)._beName);
                // Casting the literal to the declared type lets narrow types accept the literal.
                // For example, a short constant 5 is emitted as (short)5.
                add(" = (");
                add(constant.javaTypeName);
                add(')');
                add(constant.javaValue);
                addln(';');
            }
        }
        else {
            // A non-inlined constant gets its own file: an interface named after the constant that
            // holds a single field named value.
            useFile(constant.javaScope, ((ContainedNode) constant)._beName);
            indent();
            pushConditional();
            add("package ");
            add(constant.javaScope);
            addln(';');
            importDependencies(constant);
            newLine();
            newLine();
            popConditional(11);
            genComments(constant);
            print("public interface ");
            add(((ContainedNode) constant)._beName);
            addln(" {");
            Indent = Indent + (1);
            print("public final static ");
            add(constant.javaTypeName);
            add(" value = (");
            add(constant.javaTypeName);
            add(')');
            add(constant.javaValue);
            addln(';');
            Indent = Indent + (-1);
            println('}');
            closeFile();
        }
    }

    //
    // Generation
    //

    private final void main(JEnumNode node) {
        useFile(node.javaScope, node._beName);
        indent();
        pushConditional();
        add("package ");
        add(node.javaScope);
        addln(';');
        importDependencies(node);
        newLine();
        newLine();
        popConditional(11);
        // output type
        genComments(node);
        print("public final class ");
        add(node._beName);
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
            print("public static final int _");
            add(node.javaMemberNames[i]);
            // Each member's int constant is its declaration index, so the IDL order fixes the wire
            // values. For members RED, GREEN this gives _RED = 0 and _GREEN = 1.
            add(" = ");
            add(i);
            addln(';');
        }
        Indent--;
        newLine();

        // insert enumerated values
        Indent++;
        for (int i = 0; i < node.javaMembers.length; i++) {
            genComments(node.javaMembers[i]);
            print("public static final ");
            add(node._beName);
            add(' ');
            add(node.javaMemberNames[i]);
            add(" = new ");
            add(node._beName);
            add("(_");
            add(node.javaMemberNames[i]);
            addln(");");
        }
        Indent--;
        newLine();

        // protected constructor
        Indent++;
        // The constructor is protected, so outside code obtains instances through the constants or
        // from_int.
        print("protected ");
        add(node._beName);
        addln(" (final int _vis_value) {");
        Indent++;
        println("this._value = _vis_value;");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();

        // and a corresponding accessor
        Indent++;
        println("public int value () {");
        Indent++;
        println("return _value;");
        Indent--;
        println('}');
        Indent--;
        newLine();
        newLine();

        // and a static factory method
        Indent++;
        print("public static ");
        add(node._beName);
        addln(" from_int (final int _vis_value) {");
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
            add("case ");
            add(i);
            add(": return ");
            add(node.javaMemberNames[i]);
            add(';');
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
            add("package ");
            add(node.javaScope);
            addln(';');

            // dependencies
            importDependencies(node);
            newLine();
            newLine();
            popConditional(11);

            // output Java exception class
            genComments(node);
            print("public final class ");
            add(node._beName);
            addln(" extends org.omg.CORBA.UserException {");
            Indent++;
            int i;

            // data members
            for (i = 0; i < node.javaMemberNames.length; i++) {
                genComments(node, i);
                print("public ");
                add(node.javaMemberTypeNames[i]);
                add(' ');
                add(node.javaMemberNames[i]);
                addln(';');
            }
            Indent--;
            newLine();

            // constructors
            Indent++;
            print("public ");
            add(node._beName);
            addln(" () {");
            Indent++;
            // The helper's repository id becomes the exception message. Every other constructor
            // reaches this through this() or repeats it.
            print("super(");
            add(node.javaFullHelperName);
            addln(".id());");
            Indent--;
            println('}');

            // predefined constructor
            if (node.javaMemberNames.length > 0) {
                // This drops to class level for the blank lines and then returns to member level
                // for the next constructor.
                Indent--;
                newLine();
                newLine();
                Indent++;
                // normal constructor
                print("public ");
                add(node._beName);
                add(" (");
                int oldHorizPos = _horizPos;
                for (i = 0; i < node.javaMemberTypeNames.length; i++) {
                    add(node.javaMemberTypeNames[i]);
                    add(' ');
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
                    add("this.");
                    add(node.javaMemberNames[i]);
                    add(" = ");
                    add(node.javaMemberNames[i]);
                    add(';');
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

            newLine();
            newLine();
            Indent++;
            // disamb signature
            print("public ");
            add(node._beName);
            add(" (java.lang.String _reason");
            pushConditional();
            add(", ");

            // normal constructor
            int oldHorizPos = _horizPos;
            for (i = 0; i < node.javaMemberTypeNames.length; i++) {
                add(node.javaMemberTypeNames[i]);
                add(' ');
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
            print("super(");
            add(node.javaFullHelperName);
            addln(".id() + ' ' + _reason);");
            indent();
            oldHorizPos = _horizPos;
            for (i = 0; i < node.javaMemberNames.length; i++) {
                add("this.");
                add(node.javaMemberNames[i]);
                add(" = ");
                add(node.javaMemberNames[i]);
                add(';');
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
            newLine();
            newLine();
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
            add("package ");
            add(node.javaScope);
            addln(';');

            // dependencies
            importDependencies(node);
            newLine();
            newLine();
            popConditional(11);

            // output Java interface
            genComments(node);
            print("public interface ");
            add(node._beName);
            add(" extends ");
            // Without a concrete base, the interface-base type is listed first, ahead of the
            // operations interface.
            if (node.javaConcreteBase == null) {
                add(node.javaInterfaceBaseName);
                add(", ");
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
        add("package ");
        add(node.javaScope);
        addln(';');

        // dependencies
        importDependencies(node);
        newLine();
        newLine();
        popConditional(11);

        // output Java struct class
        genComments(node);
        print("public final class ");
        add(node._beName);
        addln(" implements org.omg.CORBA.portable.IDLEntity {");
        Indent++;
        int i;

        // data members
        for (i = 0; i < node.javaMemberNames.length; i++) {
            genComments(node, i);
            print("public ");
            add(node.javaMemberTypeNames[i]);
            add(' ');
            add(node.javaMemberNames[i]);
            addln(';');
        }
        Indent--;
        newLine();

        // default constructor
        Indent++;
        // The no-argument constructor leaves every field at its Java default.
        print("public ");
        add(node._beName);
        addln(" () {");
        println('}');
        Indent--;

        // predefined constructor
        newLine();
        newLine();
        Indent++;
        print("public ");
        add(node._beName);
        add(" (");
        int oldHorizPos = _horizPos;
        for (i = 0; i < node.javaMemberTypeNames.length; i++) {
            add("final ");
            add(node.javaMemberTypeNames[i]);
            add(' ');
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
            add("this.");
            add(node.javaMemberNames[i]);
            add(" = ");
            add(node.javaMemberNames[i]);
            add(';');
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
        newLine();
        newLine();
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

	// ====[ [BEGIN] UNION GENERATION ]================
	
	private final void main (JUnionNode node) {
		useFile (node.javaScope, node._beName);
		indent();
		pushConditional();
			add ("package "); add (node.javaScope); addln (';');
			importDependencies(node);
			newLine();
			newLine();
		popConditional(11);
		genComments (node);
		
		print ("public final class "); add (node._beName); addln (" implements org.omg.CORBA.portable.IDLEntity {");
		
		//Members
		Indent++;
			println ("private java.lang.Object _object;");
			print ("private "); add (node.javaDiscType); addln (" _disc;");
			// A union with an explicit or implicit default starts in the default state, since
			// _disc is not set by the no-arg constructor.
			print ("boolean _defaultState = ");
				if (node._explicitDefault || node._implicitDefault)
					add ("true");
				else
					add ("false");
			addln (';');
		Indent--;
		newLine();
		newLine();
		
		
		/*___________Default Constructor*/
		Indent++;
			print ("public "); add (node._beName); addln ("() {");
			println ('}');
		Indent--;
		newLine();
		newLine();
		
		/*___________discriminant() - Method which Returns the discriminant*/
		Indent++;
			print ("public ");
			add (node.javaDiscType); add (' ');
			add (node.javaDiscAccessName);  addln ("() {");
			Indent++;
				println ("return _disc;");
			Indent--;
			println ('}');
		Indent--;
		newLine();
		newLine();
		
		/*___________default Accessors - In this Section all methods pertaining to default added*/
		Indent++;
		// The __default setters are only generated for an implicit default, where no member owns
		// the default branch.
		if (node._implicitDefault) {
			/*__________________________void default()*/
			println ("public void __default() {");
			Indent++;
				print ("_disc = "); add (node.javaDefaultValue); addln (';');
				println ("_object = null;");
				println ("_defaultState = true;");
			Indent--;
			println ('}');
		
			Indent--;
			newLine();
			newLine();
			Indent++;
		
			/*__________________________void __default(DiscriminantType)*/
			print ("public void __default(final ");
			add (node.javaDiscType); addln (" _disc) {");
			Indent++;
				print ("switch (_disc");
				add   (node.javaDiscSuffix); addln (") {");
				Indent++;
				
				// Each member's labels become case labels that fall through to one shared throw,
				// so __default(disc) rejects any discriminant that selects a named branch and
				// accepts every other value.
				for (int i = 0; i < node.javaMemberTypes.length; i++) {
					Indent--;
					// The case labels sit one level left of the switch body and the throw sits
					// deeper. The Indent steps around this keep the net level unchanged per
					// member.
					String[] labels = node.javaMemberCaseLabels[i];//case labels for the member
					Indent++;
					indent();
					// Later labels of the same member are aligned under the first one's column.
					int wantpos = _horizPos;
					for (int j = 0; j < labels.length; j++) {
						add ("case "); add (labels[j]); add (": ");
						if (j < labels.length - 1) {
							newLine();
							indentTo (wantpos);
						}
					}
					newLine();
				}
				// Adding 3 here and then removing 4 leaves the level one below the switch body, so
				// the closing brace lines up with the switch.
				Indent += 3;
				println ("throw new org.omg.CORBA.BAD_OPERATION(\"__default\");"); 
				Indent -= 4;
				println ('}');
				println ("this._disc = _disc;");
				println ("this._object = null;");
				println ("_defaultState = true;");
			Indent--;
			println ('}');
		
			Indent--;
			newLine();
			newLine();
			Indent++;
		}
		
		/*____________<name>() - Method(s) which return the branch value*/
		for (int i = 0; i < node.javaMemberNames.length; i++) {
			genComments (node, i);
			print ("public "); add (node.javaMemberTypeNames[i]); add (' ');
			add (node.javaMemberNames[i]);  addln ("() {");
			Indent++;
			// A non-default member's getter returns only when _disc equals one of that member's
			// labels. Otherwise execution falls through to the BAD_OPERATION throw.
			if (i != node._defaultIndex) { //not for default
				// Only the j == i pass emits anything, so exactly one if block is written.
				for (int j= 0; j < node.javaMemberTypes.length; j++) { //iterate all members
					if (j == i) { //looking for the member?
						String[] labels = node.javaMemberLabels[j];//get its labels
						print ("if (");
						int wantpos = _horizPos;
						for (int k=0; k < labels.length; k++) { //add all discriminant values in labels for the member
							add ("_disc == "); add (labels[k]);
							if (k < labels.length - 1) {
								add (" ||");
								newLine();
								indentTo (wantpos);
							}
						}
						addln (") {");
						Indent++;
							print ("return ");
							typeObjectToNative (node.javaMemberTypes[i], "_object");
							addln (';');
						Indent--;
						println ('}');
					}
				}
			} else if (node._explicitDefault) { //this is a member and explicit default
				println ("if (_defaultState) {");
						Indent++;
							print ("return ");
							typeObjectToNative (node.javaMemberTypes[node._defaultIndex], "_object");
							addln (';');
						Indent--;
						println ('}');
			}
			Indent -= 2;
			newLine();
			Indent +=2;
			print ("throw new org.omg.CORBA.BAD_OPERATION(\"");
			add (node.javaMemberNames[i]); addln ("\");");
			Indent--;
			println ('}');
			Indent--;
			newLine();
			newLine();
			Indent++;
			
			/*____________void <name>(MemberType)*/
			genComments (node, i);
			print ("public void "); add (node.javaMemberNames[i]);
			add ('('); add (node.javaMemberTypeNames[i]); addln (" _vis_value) {");
			Indent++;
				// The one-argument setter always takes the member's first label as the
				// discriminant.
				print ("_disc = "); add (node.javaMemberLabels[i][0]); addln (';');
				print ("_object = ");
				typeNativeToObject (node.javaMemberTypes[i], "_vis_value");
				addln (';');
				print ("_defaultState = ");
				if ( i == node._defaultIndex )
					add ("true");
				else
					add ("false");
				addln (';');
			Indent--;
			println ('}');
			Indent--;
			newLine();
			newLine();
			Indent++;

			/*______________void <name>(DisType,MemType)*/
			//described by several labels or the member is the default then generate the method
			if (node.javaMemberLabels[i].length > 1 || node._defaultIndex == i) {
				genComments (node, i);
				print ("public void "); add (node.javaMemberNames[i]);
				add ('('); add (node.javaDiscType); add (" disc, ");
				add (node.javaMemberTypeNames[i]); addln (" _vis_value) {");
				Indent++;
					println ("_disc = disc;");
					print ("_object = ");
					typeNativeToObject (node.javaMemberTypes[i], "_vis_value");
					addln (';');
					print ("_defaultState = ");
					if ( i == node._defaultIndex )
						add ("true");
					else
						add ("false");
					addln (';');
				Indent--;
				println ('}');
				Indent--;
				newLine();
				newLine();
				Indent++;
			}
		} //end of for that iterates all the members

		//toString() method is generated
		toString (node);
		Indent--;
		newLine();
		
		Indent++;
		//equals() method is generated
		equals (node);
		Indent--;
		println ('}');
		
		closeFile();
		genContents (node);
	}

	// ====[   [END] UNION GENERATION ]================

    // ====[ [BEGIN] VALUE BOX GENERATION ]====

    private final void main(JValueBoxNode node) {
        // Value boxes that need no generated class produce no file.
        if (!node.needsMain()) {
            return;
        }

        useFile(node.javaScope, node._beName);
        indent();
        pushConditional();
        add("package ");
        add(node.javaScope);
        addln(';');
        importDependencies(node);
        newLine();
        newLine();
        popConditional(11);

        genComments(node);

        print("public class ");
        add(node._beName);
        addln(" implements /*org.omg.CORBA.portable.ValueBase*/java.io.Serializable {");
        Indent++;

        print("public ");
        add(node.javaFullTypeName);
        addln(" value;");
        Indent--;
        newLine();

        Indent++;
        print("public ");
        add(node._beName);
        add(" (final ");
        add(node.javaFullTypeName);
        addln(" _vis_value) {");
        Indent++;
        println("this.value = _vis_value;");
        Indent--;
        println('}');
        Indent--;
        newLine();

        Indent++;
        toString(node);
        Indent--;
        newLine();

        Indent++;
        equals(node);
        Indent--;
        println('}');

        closeFile();
    }

    // ====[   [END] VALUE BOX GENERATION ]====

    // ====[ [BEGIN] VALUE MEMBER GENERATION ]====

    private final void main(JValueMemberNode node) {
        // members are only emitted when the containing value is an IDL entity
        if (!((JValueNode) node._container)._idlEntity) {
            return;
        }
        genComments(node);

        indent();
        // Visibility and its trailing space are wrapped in a conditional so they can be dropped
        // while the type and name are still written.
        pushConditional();
        add(node.javaVisibility);
        add(' ');
        popConditional(1);
        add(node.javaTypeName);
        add(' ');
        add(node._beName);
        addln(';');
    }

    /*
     * Emits Java source for IDL value types, plus the generated toString text and TypeCode expressions
     * for their members.
     */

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
					     node.javaMembers[i]._type,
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
					    node.javaMembers[i]._type,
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
	case Node.ALIAS:
	    memberToString(((JAliasNode)node).trueType(), javaTerm, javaName);
	    break;

	case Node.ARRAY:
	    memberToString((JArrayNode)node, javaTerm, javaName);
	    break;
	case Node.ENUM:
	    memberToString((JEnumNode)node, javaTerm, javaName);
	    break;
	case Node.EXCEPTION:
	    memberToString((JExceptionNode)node, javaTerm, javaName);
	    break;

	case Node.PRIMITIVE:
	    memberToString((JPrimitiveNode)node, javaTerm, javaName);
	    break;
	case Node.SEQUENCE:
	    memberToString((JSequenceNode)node, javaTerm, javaName);
	    break;
	case Node.STRING:
	    memberToString((JStringNode)node, javaTerm, javaName);
	    break;
	case Node.STRUCT:
	    memberToString((JStructNode)node, javaTerm, javaName);
	    break;
	case Node.UNION:
	    memberToString((JUnionNode)node, javaTerm, javaName);
	    break;

	case Node.VALUE:
	    memberToString((JValueNode)node, javaTerm, javaName);
	    break;
	case Node.VALUEBOX:
	    memberToString((JValueBoxNode)node, javaTerm, javaName);
	    break;
	case Node.WSTRING:
	    memberToString((JWStringNode)node, javaTerm, javaName);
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
	case PrimitiveNode.CHAR:
	case PrimitiveNode.WCHAR:
	    print(javaTerm); add(".append(");
	    add(new StringBuffer("'\\'' + ")
		.append(javaName).append(" + '\\''").toString()
		);
	    addln(");");
	    break;
	    
	case PrimitiveNode.STRING:
	    // A null node is fine here: the string overload never reads its node argument, only the
	    // term and the name.
	    memberToString((JStringNode)null, javaTerm, javaName);
	    break;
	    
	case PrimitiveNode.WSTRING:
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
	// reported as an internal error rather than falling back to a default.
	switch (node._kind) {
	case Node.ALIAS:
	    memberTypeCode((JAliasNode)node);
	    break;

	case Node.ARRAY:
	    memberTypeCode((JArrayNode)node);
	    break;
	case Node.ENUM:
	    memberTypeCode((JEnumNode)node);
	    break;
	case Node.EXCEPTION:
	    memberTypeCode((JExceptionNode)node);
	    break;
	case Node.INTERFACE:
	    memberTypeCode((JInterfaceNode)node);
	    break;

	case Node.PRIMITIVE:
	    memberTypeCode((JPrimitiveNode)node);
	    break;
	case Node.SEQUENCE:
	    memberTypeCode((JSequenceNode)node);
	    break;
	case Node.STRING:
	    memberTypeCode((JStringNode)node);
	    break;
	case Node.STRUCT:
	    memberTypeCode((JStructNode)node);
	    break;
	case Node.UNION:
	    memberTypeCode((JUnionNode)node);
	    break;

	case Node.VALUE:
	    memberTypeCode((JValueNode)node);
	    break;
	case Node.VALUEBOX:
	    memberTypeCode((JValueBoxNode)node);
	    break;
	case Node.WSTRING:
	    memberTypeCode((JWStringNode)node);
	    break;

	case Node.FIXED:
	    memberTypeCode((JFixedNode)node);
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

/**
 * Each memberTypeCode overload appends a Java expression that yields the member's TypeCode; named
 * constructed types defer to the type() method of their generated helper.
 */
private final void memberTypeCode( final JExceptionNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JFixedNode node) {
	add( ("// Not supported in 4.0"));
}

private final void memberTypeCode( final JInterfaceNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JNativeNode node) {
  add( node.javaFullHelperName);
  add( ".type()");
}

/**
 * Emits, for example, _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_long) when tkTypeName()
 * returns "long".
 */
private final void memberTypeCode( final JPrimitiveNode node) {
	add( ("_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_"));
	add( (( (((PrimitiveNode)node) ))).tkTypeName());
	add( ')');
}

/**
 * The element TypeCode is emitted inline as the second argument, so a sequence of sequences
 * becomes nested create_sequence_tc calls.
 */
private final void memberTypeCode( final JSequenceNode node) {
	add( ("_orb().create_sequence_tc("));
	add( (( (((SequenceNode)node)) ))._bound);
	add( (", "));
	memberTypeCode( (( ((SequenceNode)node) ))._type );
	add( ')');
}

/**
 * In CORBA, a bound of 0 means an unbounded string.
 */
private final void memberTypeCode( final JStringNode node) {
	add( ("_orb().create_string_tc("));
	add( (( (((StringNode)node)) ))._bound);
	add( ')');
}

private final void memberTypeCode( final JStructNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JUnionNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JValueNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JValueBoxNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JWStringNode node) {
	add( ("_orb().create_wstring_tc("));
	add( (( (((WStringNode)node)) ))._bound);
	add( ')');
}

/**
 * Writes the BOA-style skeleton base class. It is written only for non-abstract interfaces, and
 * only when both the servant and boa options are set.
 */
private final void oldSkel( final JInterfaceNode node) {
                
	if( node._abstract )       return;
	if( !((CommonOptions)_options)._servant )            return;
	if( !((CommonOptions)_options)._boa )                return;

	useFile( node.javaScope, node.javaImplBaseName);

	indent(); pushConditional();
	add( ("package ")); add( node.javaScope); addln( ';');
	importDependencies( node); newLine(); newLine();
	popConditional( 11);

	genComments( node); 

	print( ("abstract public class ")); add( node.javaImplBaseName); 

	add( (" extends "));
	// The dynamic option selects the superclass, which also decides whether the name constructor
	// keeps the name itself or passes it to super.
	if( _options._dynamic ) add( ("org.omg.CORBA.DynamicImplementation"));
	else           add( ("com.mivotro.vbroker.CORBA.portable.Skeleton"));

	add( ' ');
	add( ("implements ")); add( (( (((ContainedNode)node) ))._beFullName ));

	// The operations interface is added explicitly only for Java-derived interfaces without their
	// own operations, which matches the case where operations() writes that interface.
	if( (( (( ((InterfaceNode)node) ))._fromJava )) && ! (( (( ((InterfaceNode)node) ))._hasOperations )) ) {
		add( (", ")); add( node.javaFullOperationsName);
	}

	addln( (" {")); Indent++;

	if( ((CommonOptions)_options)._objectWrappers ) {
		print( ("private ")); add( node.javaFullOperationsName); addln( (" _wrapper;"));
	}

	Indent--; newLine();

	Indent++;
	print( ("public ")); add( (( (((ContainedNode)node) ))._beFullName )); addln( (" _this () {"));
	Indent++;
	println( ("return this;"));
	Indent--; println( '}');
	repIds( node, false);
	Indent--; newLine(); newLine();

	Indent++;
	if( _options._dynamic ) {
		println( ("private java.lang.String _name;"));
		Indent--; newLine();
		Indent++;
		println( ("public java.lang.String _object_name () {"));
		Indent++;
		println( ("return _name;"));
		Indent--; println( '}');
		Indent--; newLine(); newLine();
		Indent++;
	}

	print( ("protected ")); add( node.javaImplBaseName); addln( (" (final java.lang.String name) {"));
	Indent++;
	if( _options._dynamic ) print( ("_name = name;"));
	else { indent();  add( ("super(name);"));   }

	// Both public constructors create the tie around this before any wrapper is built, because the
	// wrapper is created from _tie.
	print( ("this._tie = new ")); add( node.javaFullServantTieName); addln( (("(this);")));
	
	if( ((CommonOptions)_options)._objectWrappers ) {
		print( ("this._wrapper = ")); add( node.javaFullHelperName); add( ((".createServerObjectWrapper((")));
		add( node.javaFullServantTieName); addln( ((")this._tie);")));
	}

	Indent--; println( '}');
	Indent--; newLine(); newLine();

	Indent++;
	print( ("public ")); add( node.javaImplBaseName); addln( (" () {"));
	Indent++;

	print( ("this._tie = new ")); add( node.javaFullServantTieName); addln( (("(this);")));
	if( ((CommonOptions)_options)._objectWrappers ) {
		print( ("this._wrapper = ")); add( node.javaFullHelperName); add( ((".createServerObjectWrapper((")));
		add( node.javaFullServantTieName); addln( ((")this._tie);")));
	}

	Indent--; println( '}');

	if( ((CommonOptions)_options)._objectWrappers ) {
		Indent--; newLine(); newLine();
		Indent++;
		// This constructor leaves _tie and _wrapper unset.
		print( ("protected ")); add( node.javaImplBaseName); addln( (" (boolean wrapped_flag) {}"));
	}

	// _usesWChar is emitted only when the interface uses wide characters.
	if( (( (( ((InterfaceNode)node) ))._usingWChar )) ) {
		Indent--; newLine(); newLine();
		Indent++;
		println( ("public boolean _usesWChar() {"));
		Indent++;
		println( ("return true;"));
		Indent--;
		println( '}');
	}


	Indent--; println( '}');

	closeFile();
}

/**
 * The tie class extends the skeleton from oldSkel, so it carries the same preconditions plus the
 * tie option.
 */
private final void oldTie( final JInterfaceNode node) {
	if( node._abstract )       return;
	if( !((CommonOptions)_options)._servant )            return;
	if( !((CommonOptions)_options)._boa )                return;
	if( !((CommonOptions)_options)._tie )                return;

	useFile( node.javaScope, node.javaOldTieName);

	indent(); pushConditional();
	add( ("package ")); add( node.javaScope); addln( ';');
	importDependencies( node); newLine(); newLine();
	popConditional( 11);

	genComments( node); 
	print( ("public class ")); add( node.javaOldTieName); 
	add( (" extends ")); add( node.javaImplBaseName); 
	addln( (" {")); Indent++;
	print( ("private ")); add( node.javaOperationsName); addln( (" _delegate;"));
	Indent--; newLine();

	Indent++;

	// The constructor that takes a name is generated only when the dynamic option is off.
	if( !_options._dynamic ) {
		print( ("public ")); add( node.javaOldTieName); add( ((" (final ")));
		add( node.javaOperationsName); addln( ((" _delegate, final java.lang.String name) {")));
		Indent++; 
		println( ("super(name);"));
		println( ("this._delegate = _delegate;"));

		Indent--; println( '}');
		Indent--; newLine(); newLine();
		Indent++;
	}

	print( ("public ")); add( node.javaOldTieName); add( ((" (final ")));
	add( node.javaOperationsName); addln( (" _delegate) {"));
	Indent++; 
	println( ("this._delegate = _delegate;"));

	Indent--; println( '}');
	Indent--; newLine(); newLine();

	Indent++;
	print( ("public ")); add( node.javaOperationsName); addln( (" _delegate () {"));
	Indent++;
	println( ("return this._delegate;"));
	Indent--; println( '}');
	Indent--; newLine(); newLine();

	Indent++;
	genMethods( (( (( ((InheritableNode)node) ))._beAllMethods )), 4);
	Indent--; println( '}');



	closeFile();
}
                
/**
 * The operations interface is written for non-abstract interfaces, unless they are Java-derived
 * and already have operations. It is also written for abstract IDL entities and for pseudo
 * interfaces.
 */
private final void operations( final JInterfaceNode node) {                

	if( !( ( !node._abstract
	         && ( !(( (( ((InterfaceNode)node) ))._fromJava )) || !(( (( ((InterfaceNode)node) ))._hasOperations )) ) )
	       || ( node._idlEntity && node._abstract )
	       || node._pseudo ) )
		return;

	useFile( node.javaScope, node.javaOperationsName);

	indent(); pushConditional();
	add( ("package ")); add( node.javaScope); addln( ';');
	importDependencies( node); newLine(); newLine();
	popConditional( 11);

	genComments( node); 
	print( ("public interface ")); add( node.javaOperationsName); pushConditional();
	add( (" extends "));
	// pos is the column after " extends ", so that wrapped base names line up under the first one.
	int pos = _horizPos;
	for( int i = 0; i < node.javaBases.length; ++i) {
		add( node.javaBases[i].javaFullOperationsName); 
		if( (i < node.javaBases.length - 1) ) {
			add( (", ")); 
			// A line break is only considered after a comma, so a single long base name is never
			// split.
			if( _horizPos > _preferredLineWidth ) { newLine(); indentTo( pos); }
		}
	}
	if( (( (( ((InheritableNode)node) ))._abstract)) ) {

		// The comma is emitted only when a base precedes it, so an abstract interface with no
		// bases extends IDLEntity alone.
		if( node.javaBases.length > 0 ) add( ((", ")));
		add( ("org.omg.CORBA.portable.IDLEntity"));

	}
	popConditional( 9);
	addln( (" {")); Indent++;

	genContents( node);
	genMethods( (( (( ((InheritableNode)node) ))._beMethods )), 5);

	Indent--; println( '}');
	closeFile();
}

    /**
     * This emits the BoxedValueHelper class for a value box. It writes no file when the node needs
     * no main class.
     */
    private final void primitiveHelper(JValueBoxNode node) {
        if (!node.needsMain()) {
            return;
        }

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

        genComments(node);
        print("public final class ");
        add(node.javaHelperName);
        addln(" implements org.omg.CORBA.portable.BoxedValueHelper {");

        Indent++;
        // This single instance is the BoxedValueHelper passed to read_value and write_value, so
        // the stream calls back into the read_value and write_value generated below.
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
        Indent++;
        print("public static ");
        add(node._beFullName);
        addln(" read (final org.omg.CORBA.portable.InputStream _input) {");

        Indent++;
        // read_value taking a BoxedValueHelper exists only on the CORBA_2_3 stream, so any other
        // stream is rejected with BAD_PARAM before the cast.
        println("if (!(_input instanceof org.omg.CORBA_2_3.portable.InputStream)) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        print("return (");
        add(node._beFullName);
        addln(")((org.omg.CORBA_2_3.portable.InputStream)_input).read_value(_instance);");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        print("public static void write (final org.omg.CORBA.portable.OutputStream _output, final ");
        add(node._beFullName);
        addln(" _vis_value) {");

        Indent++;
        println("if (!(_output instanceof org.omg.CORBA_2_3.portable.OutputStream)) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        print(' ');
        // The closing brace of this if is written after dropping two levels and then raising one,
        // so the net change is one level, as in the other blocks, and the following write_value
        // call sits at method-body level.
        Indent -= 2;
        addln('}');
        Indent++;
        println("((org.omg.CORBA_2_3.portable.OutputStream)_output).write_value(_vis_value, _instance);");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        print("public static void insert (final org.omg.CORBA.Any any, final ");
        add(node._beFullName);
        addln(" _vis_value) {");

        Indent++;
        println("any.insert_Value((java.io.Serializable)_vis_value, type());");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        print("public static ");
        add(node._beFullName);
        addln(" extract (final org.omg.CORBA.Any any) {");

        Indent++;
        // The Any's TypeCode is checked first (BAD_TYPECODE), and then the class of the extracted
        // value is checked (BAD_PARAM).
        println("if (!any.type().equivalent(type())) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_TYPECODE();");
        Indent--;
        println('}');
        println("final java.io.Serializable obj = any.extract_Value();");
        print("if (!(obj instanceof ");
        add(node._beFullName);
        addln(")) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        print("return (");
        add(node._beFullName);
        addln(") obj;");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        println("public static org.omg.CORBA.TypeCode type () {");
        Indent++;
        // The generated getter builds the TypeCode lazily under a lock on TypeCode.class,
        // rechecking inside the lock so only the first caller runs the code emitted by typeCode.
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
        add(node._repId);
        addln("\";");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        // The body comes from unmarshal and must return the read value as a Serializable.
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
        // Values of any other class are rejected with MARSHAL before the cast.
        print("if (!(_vis_value instanceof ");
        add(node._beFullName);
        addln(")) {");
        Indent++;
        println("throw new org.omg.CORBA.MARSHAL();");
        Indent--;
        println('}');
        print(node._beFullName);
        add(" valueType = (");
        add(node._beFullName);
        addln(")_vis_value;");
        // Only the boxed member, reached as valueType.value, is marshalled. The box object itself
        // is never written.
        writeMemberToStream(node._type, "_output", "valueType.value");
        Indent--;
        println('}');
        Indent--;

        newLine();
        newLine();
        Indent++;
        println("public java.lang.String get_id () {");
        Indent++;
        // get_id returns the same repository id as the static id().
        println("return id();");
        Indent--;
        println('}');
        Indent--;
        println('}');

        closeFile();
    }

    /**
     * The node's kind selects the matching node class. An unlisted kind is reported as an internal
     * error, and nothing is emitted for it.
     */
    private final void readMemberFromStream(Node type, String source, String target) {
        switch (type._kind) {
            case Node.EXCEPTION: {
                // There is no three-argument reader for exceptions: assign what the helper reads.
                print(target);
                add(" = ");
                add(((JExceptionNode) type).javaFullHelperName);
                add(".read(");
                add(source);
                addln(");");
                break;
            }

            case Node.INTERFACE: {
                readMemberFromStream((JInterfaceNode) type, source, target);
                break;
            }

            case Node.ALIAS: {
                readMemberFromStream((JAliasNode) type, source, target);
                break;
            }

            case Node.STRUCT: {
                readMemberFromStream((JStructNode) type, source, target);
                break;
            }

            case Node.UNION: {
                readMemberFromStream((JUnionNode) type, source, target);
                break;
            }

            case Node.ENUM: {
                readMemberFromStream((JEnumNode) type, source, target);
                break;
            }

            case Node.PRIMITIVE: {
                readMemberFromStream((JPrimitiveNode) type, source, target);
                break;
            }

            case Node.STRING: {
                readMemberFromStream((JStringNode) type, source, target);
                break;
            }

            case Node.SEQUENCE: {
                readMemberFromStream((JSequenceNode) type, source, target);
                break;
            }

            case Node.ARRAY: {
                readMemberFromStream((JArrayNode) type, source, target);
                break;
            }

            case Node.WSTRING: {
                readMemberFromStream((JWStringNode) type, source, target);
                break;
            }

            case Node.FIXED: {
                readMemberFromStream((JFixedNode) type, source, target);
                break;
            }

            case Node.VALUE: {
                readMemberFromStream((JValueNode) type, source, target);
                break;
            }

            case Node.VALUEBOX: {
                readMemberFromStream((JValueBoxNode) type, source, target);
                break;
            }

            case Node.NATIVE: {
                readMemberFromStream((JNativeNode) type, source, target);
                break;
            }

            default: {
                _ER.internalError(new StringBuffer("invalid type ")
                        .append(type.typeName())
                        .append(" in JavaBackend.readMemberFromStream(Node, String, String)")
                        .toString());
                break;
            }
        }
    }

    /**
     * A Type is routed through the Node overload so that its kind, not its static class, picks the
     * reader.
     */
    private final void readMemberFromStream(Type type, String source, String target) {
        readMemberFromStream((Node) type, source, target);
    }

    /**
     * An alias with a holder reads through its own helper. An alias that has an EJB translation is
     * read as its screen name. Any other alias reads the aliased type directly.
     */
    private final void readMemberFromStream(JAliasNode type, String source, String target) {
        String screenName = null;

        if (type.needsHolder()) {
            print(target);
            add(" = ");
            add(type.javaFullHelperName);
            add(".read(");
            add(source);
            addln(");");
        } else if ((screenName = ((JavaMapper) _repository._mapper).checkForEJBTranslation(type)) != null) {
            // The aliased type is compared by identity with the repository's any type. Any values
            // go through Util.readAny, and everything else is read as an object of the ObjectImpl
            // class.
            if (type._type == type._repository.ANY_TYPE) {
                print(target);
                add(" = (");
                add(screenName);
                add(") javax.rmi.CORBA.Util.readAny(");
                add(source);
                addln(");");
            } else {
                print(target);
                add(" = (");
                add(screenName);
                add(") ");
                add(source);
                addln(".read_Object(com.mivotro.vbroker.rmi.CORBA.ObjectImpl.class);");
            }
        } else {
            readMemberFromStream(type._type, source, target);
        }
    }

    private final void readMemberFromStream(JArrayNode type, String source, String target) {
        // The array is always allocated before either read form, because both the bulk reader and
        // the loop fill an existing array.
        print(target);
        add(" = new ");
        add(type.javaConstructor);
        addln(';');

        // Arrays of these primitive kinds are read in one call to the stream's array reader
        switch (type._type.trueType().kind()) {
            case Node.PRIMITIVE: {
                JPrimitiveNode primitive = (JPrimitiveNode) type._type.trueType();

                switch (primitive._pkind) {
                    case PrimitiveNode.SHORT:
                    case PrimitiveNode.LONG:
                    case PrimitiveNode.USHORT:
                    case PrimitiveNode.ULONG:
                    case PrimitiveNode.FLOAT:
                    case PrimitiveNode.DOUBLE:
                    case PrimitiveNode.BOOLEAN:
                    case PrimitiveNode.CHAR:
                    case PrimitiveNode.OCTET:
                    case PrimitiveNode.LONGLONG:
                    case PrimitiveNode.ULONGLONG:
                    case PrimitiveNode.WCHAR: {
                        String shortName = primitive.shortTypeName();

                        print(source);
                        add(".read_");
                        add(shortName);
                        add("_array(");
                        add(target);
                        add(", 0, ");
                        // The bulk read always fills from offset 0 for the declared array length,
                        // matching the array allocated just above.
                        add(type._length);
                        addln(");");
                        return;
                    }

                    default: {
                        break;
                    }
                }
                break;
            }

            default: {
                break;
            }
        }

        // An element type that is itself an array recurses into this method inside the loop and
        // emits an inner loop, so each loop takes its counter name from genName.
        String counter = genName("counter");

        print("for (int ");
        add(counter);
        add(" = 0; ");
        add(counter);
        add(" < ");
        add(type._length);
        add("; ");
        add(counter);
        addln("++) {");
        Indent++;
        // The element target is the array target indexed by the counter. For example, target "a"
        // with counter "c" gives "a[c]".
        readMemberFromStream(type._type, source, new StringBuffer(String.valueOf(target))
                .append('[')
                .append(counter)
                .append(']')
                .toString());
        Indent--;
        println('}');
    }

    private final void readMemberFromStream(JEnumNode type, String source, String target) {
        print(target);
        add(" = ");
        add(type.javaFullHelperName);
        add(".read(");
        add(source);
        addln(");");
    }

    private final void readMemberFromStream(JExceptionNode type, String source) {
        print(type.javaFullHelperName);
        add(".read(");
        add(source);
        addln(");");
    }

    private final void readMemberFromStream(JFixedNode type, String source, String target) {
        println("// Not supported in 4.0");
    }

    /**
     * Style 0 reads through the interface's helper. Other styles bypass the helper and read and
     * narrow inline.
     */
    private final void readMemberFromStream(JInterfaceNode type, String source, String target) {
        if (type._style == 0) {
            print(target);
            add(" = ");
            add(type.javaFullHelperName);
            add(".read(");
            add(source);
            addln(");");
        } else {
            println("//FIX: Cannot use helper class because of potential stub downloading");

            if (type._abstract) {
                println("try {");
                Indent++;
                // The cast to the CORBA_2_3 stream sits inside the generated try, so a stream of
                // the wrong class ends as BAD_PARAM from the catch rather than escaping as a
                // ClassCastException.
                print("java.lang.Object vis_result = ((org.omg.CORBA_2_3.portable.InputStream)");
                add(source);
                addln(").read_abstract_interface();");
                // A remote reference arrives as an ObjectImpl and must be narrowed. A local value
                // of the target type is cast directly. Anything else is rejected with MARSHAL.
                println("if (vis_result instanceof org.omg.CORBA.portable.ObjectImpl) {");
                Indent++;
                print(target);
                add(" = (");
                add(type._beFullName);
                add(")javax.rmi.PortableRemoteObject.narrow(vis_result, ");
                add(type._beFullName);
                addln(".class);");
                Indent--;
                print("} else if (vis_result instanceof ");
                add(type._beFullName);
                addln(") {");
                Indent++;
                print(target);
                add(" = (");
                add(type._beFullName);
                addln(")vis_result;");
                Indent--;
                println("} else {");
                Indent++;
                println("throw new org.omg.CORBA.MARSHAL();");
                Indent--;
                println('}');
                Indent--;
                println("} catch (ClassCastException e) {");
                Indent++;
                println("throw new org.omg.CORBA.BAD_PARAM();");
                Indent--;
                println('}');
            } else {
                // A non-abstract interface is read as an object of its own class and then narrowed
                // to that class.
                print(target);
                add(" = (");
                add(type._beFullName);
                add(")javax.rmi.PortableRemoteObject.narrow(");
                add(source);
                add(".read_Object(");
                add(type._beFullName);
                add(".class), ");
                add(type._beFullName);
                addln(".class);");
            }
        }
    }

    private final void readMemberFromStream(JNativeNode type, String source, String target) {
        print(target);
        add(" = ");
        add(type.javaFullHelperName);
        add(".read(");
        add(source);
        addln(");");
    }

    /*
     * Emits the Java source that reads IDL-defined types back from CORBA input streams. Every emitter
     * writes generated statements, and each ++Indent is paired with a --Indent so that nested blocks
     * close at the right depth.
     */

    private final void readMemberFromStream(final JPrimitiveNode node, final String src, final String dest) {
        switch (node._pkind) {
            case PrimitiveNode.VALUEBASE:
                print(dest);
                add(" = ");
                add("((org.omg.CORBA_2_3.portable.InputStream)" + src + ")");
                addln(".read_value();");
                break;
            default:
                print(dest);
                add(" = ");
                add(src);
                add(".read_");
                add(node.shortTypeName());
                addln("();");
        }
    }

    private final void readMemberFromStream(final JSequenceNode node, final String src, final String dest) {
        final String length = genName("length");
        print("final int ");
        add(length);
        add(" = ");
        add(src);
        addln(".read_long();");
        // The array is allocated from the length read just above before any element is read,
        // because both the bulk array read and the loop write into this existing array starting at
        // index 0.
        print(dest);
        add(" = new ");
        add(node.javaConstructor(length));
        addln(';');

        // Sequences of these primitive kinds are read in one bulk read_*_array call.
        switch (node._type.trueType().kind()) {
            // Sequences of the primitive kinds listed below are filled by one read_*_array call
            // and then return, so the per-element loop is generated only for all other element
            // types.
            case Node.PRIMITIVE:
                final JPrimitiveNode primitive = (JPrimitiveNode) node._type.trueType();
                switch (primitive._pkind) {
                    case PrimitiveNode.SHORT:
                    case PrimitiveNode.LONG:
                    case PrimitiveNode.USHORT:
                    case PrimitiveNode.ULONG:
                    case PrimitiveNode.FLOAT:
                    case PrimitiveNode.DOUBLE:
                    case PrimitiveNode.BOOLEAN:
                    case PrimitiveNode.CHAR:
                    case PrimitiveNode.OCTET:
                    case PrimitiveNode.LONGLONG:
                    case PrimitiveNode.ULONGLONG:
                    case PrimitiveNode.WCHAR:
                        final String typeName = primitive.shortTypeName();
                        print(src);
                        add(".read_");
                        add(typeName);
                        add("_array(");
                        add(dest);
                        add(", 0, ");
                        add(length);
                        addln(");");
                        return;
                }
        }

        final String counter = genName("counter");
        print("for (int ");
        add(counter);
        add(" = 0; ");
        add(counter);
        add(" < ");
        add(length);
        add("; ");
        add(counter);
        addln("++) {");
        ++Indent;
        // Recursing with dest indexed by the counter makes a sequence of sequences produce one
        // nested loop per level, each filling one element.
        readMemberFromStream(node._type, src, dest + '[' + counter + ']');
        --Indent;
        println('}');
    }

    private final void readMemberFromStream(final JStringNode node, final String src, final String dest) {
        print(dest);
        add(" = ");
        add(src);
        addln(".read_string();");
        // A bound of 0 means the string is unbounded, so no check is emitted. The check runs after
        // the read, so an over-long string is read in full and then rejected with BAD_PARAM.
        if (node._bound != 0) {
            print("if (");
            add(dest);
            add(".length() > ");
            add(node._bound);
            addln(") {");
            ++Indent;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            --Indent;
            println('}');
        }
    }

    private final void readMemberFromStream(final JStructNode node, final String src, final String dest) {
        print(dest);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(src);
        addln(");");
    }

    private final void readMemberFromStream(final JUnionNode node, final String src, final String dest) {
        print(dest);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(src);
        addln(");");
    }

    private final void readMemberFromStream(final JValueBoxNode node, final String src, final String dest) {
        // IDL entities are read through their helper. Other boxed types go through read_value with
        // the Java class.
        if (node._idlEntity) {
            print(dest);
            add(" = ");
            add(node.javaFullHelperName);
            add(".read(");
            add(src);
            addln(");");
        } else {
            print(dest);
            add(" = (");
            add(node.javaFullTypeName);
            add(") ((org.omg.CORBA_2_3.portable.InputStream)");
            add(src);
            add(").read_value(");
            add(node.javaFullTypeName);
            addln(".class);");
        }
        newLine();
    }

    private final void readMemberFromStream(final JValueNode node, final String src, final String dest) {
        if (node._idlEntity) {
            print(dest);
            add(" = ");
            add(node.javaFullHelperName);
            add(".read(");
            add(src);
            addln(");");
        } else {
            print(dest);
            add(" = (");
            add(node._beFullName);
            add(")((org.omg.CORBA_2_3.portable.InputStream)");
            add(src);
            add(").read_value(");
            add(node._beFullName);
            addln(".class);");
        }
    }

    private final void readMemberFromStream(final JWStringNode node, final String src, final String dest) {
        print(dest);
        add(" = ");
        add(src);
        addln(".read_wstring();");
        // Same bound rule as for narrow strings: 0 emits no check, and the length is compared only
        // after the whole wstring has been read.
        if (node._bound != 0) {
            print("if (");
            add(dest);
            add(".length() > ");
            add(node._bound);
            addln(") {");
            ++Indent;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            --Indent;
            println('}');
        }
    }

    private final void readStream(final Node node, final String input) {
        switch (node._kind) {
            case Node.EXCEPTION:
                readStream((JExceptionNode) node, input);
                break;
            case Node.INTERFACE:
                readStream((JInterfaceNode) node, input);
                break;
            case Node.ALIAS:
                readStream((JAliasNode) node, input);
                break;
            case Node.STRUCT:
                readStream((JStructNode) node, input);
                break;
            case Node.UNION:
                readStream((JUnionNode) node, input);
                break;
            case Node.ENUM:
                readStream((JEnumNode) node, input);
                break;
            case Node.VALUEBOX:
                readStream((JValueBoxNode) node, input);
                break;
            default:
                // Only the kinds listed above have a reader. Anything else is reported as an
                // internal error and no code is emitted.
                _ER.internalError("invalid type " + node.typeName() + " in JavaBackend.readStream(Node, String)");
        }
    }

    private final void readStream(final Type node, final String input) {
        // The cast sends a Type to the kind-based dispatch above.
        readStream((Node) node, input);
    }

    private final void readStream(final JAliasNode node, final String input) {
        print(node.javaFullTypeName);
        addln(" result;");
        readMemberFromStream(node._type, input, "result");
        println("return result;");
    }

    private final void readStream(final JEnumNode node, final String input) {
        print("return ");
        add(node._beFullName);
        add(".from_int(");
        add(input);
        // Enums travel as a long and are mapped back through from_int.
        addln(".read_long());");
    }

    private final void readStream(final JExceptionNode node, final String input) {
        // The repository id comes first on the stream. A mismatch raises MARSHAL before any member
        // is read.
        print("if (!");
        add(input);
        addln(".read_string().equals(id())) {");
        ++Indent;
        println("throw new org.omg.CORBA.MARSHAL(\"Mismatched repository id\");");
        --Indent;
        println('}');
        print("final ");
        add(node._beFullName);
        add(" _result = new ");
        add(node._beFullName);
        addln("();");

        // Members are read in declaration order, which must match the order in which they were
        // written.
        for (int i = 0; i < node.javaMemberTypes.length; ++i)
            readMemberFromStream(node.javaMemberTypes[i], input, "_result." + node.javaMemberNames[i]);

        println("return _result;");
    }

    private final void readStream(final JInterfaceNode node, final String input) {
        // Abstract interfaces can be read only from a CORBA_2_3 stream. The result is either an
        // object reference, which is narrowed, or a local value of the interface type. Anything
        // else raises MARSHAL.
        if (node._abstract) {
            print("if (!(");
            add(input);
            addln(" instanceof org.omg.CORBA_2_3.portable.InputStream)) {");
            ++Indent;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            --Indent;
            println('}');
            print("java.lang.Object result = ((org.omg.CORBA_2_3.portable.InputStream)");
            add(input);
            addln(").read_abstract_interface();");
            println("if (result instanceof org.omg.CORBA.portable.ObjectImpl) {");
            ++Indent;
            println("return narrow((org.omg.CORBA.Object)result, true);");
            --Indent;
            print("} else if (result instanceof ");
            add(node._beFullName);
            addln(") {");
            ++Indent;
            print("return (");
            add(node._beFullName);
            addln(") result;");
            --Indent;
            println('}');
            println("throw new org.omg.CORBA.MARSHAL();");
        } else if (((InterfaceNode) node)._style == 0) {
            print("return narrow(");
            add(input);
            add(".read_Object(");
            add(node.javaFullStubName);
            addln(".class), true);");
        } else {
            print("return narrow(");
            add(input);
            add(".read_Object(");
            add(node._beFullName);
            addln(".class), true);");
        }
    }

    private final void readStream(final JStructNode node, final String input) {
        print("final ");
        add(node._beFullName);
        add(" _result = new ");
        add(node._beFullName);
        addln("();");

        for (int i = 0; i < node.javaMemberTypes.length; ++i)
            readMemberFromStream(node.javaMemberTypes[i], input, "_result." + node.javaMemberNames[i]);

        println("return _result;");
    }

    private final void readStream(final JUnionNode node, final String input) {
        print("final ");
        add(node._beFullName);
        add(" _result = new ");
        add(node._beFullName);
        addln("();");

        print(node.javaDiscType);
        addln(" disc;");
        // The discriminator is read first, and its value picks which branch member follows on the
        // stream.
        readMemberFromStream(node._discriminator, input, "disc");

        print("switch (disc");
        add(node.javaDiscSuffix);
        addln(") {");
        ++Indent;
        for (int i = 0; i < node.javaMemberTypes.length; ++i)
            if (i != node._defaultIndex) {
                final String[] labels = node.javaMemberCaseLabels[i];
                indent();
                // The column is remembered so that extra case labels line up under the first one.
                final int here = _horizPos;
                for (int j = 0; j < labels.length; ++j) {
                    add("case ");
                    add(labels[j]);
                    add(": ");
                    if (j < labels.length - 1) {
                        newLine();
                        indentTo(here);
                    }
                }
                addln('{');
                ++Indent;
                print(node.javaMemberTypeNames[i]);
                addln(" _tmp;");
                readMemberFromStream(node.javaMemberTypes[i], input, "_tmp");
                print("_result.");
                add(node.javaMemberNames[i]);
                // A branch with several labels passes disc, so the union keeps the exact label
                // that was read. A single-label branch needs only the value.
                if (labels.length > 1)
                    add("(disc, _tmp)");
                else
                    add("(_tmp)");
                addln(';');
                println("break;");
                --Indent;
                println('}');
            }
        println("default: {");
        ++Indent;
        // An explicit default reads its member. An implicit default records disc and reads
        // nothing. With neither, an unknown discriminator raises MARSHAL.
        if (node._explicitDefault) {
            print(node.javaMemberTypeNames[node._defaultIndex]);
            addln(" _tmp;");
            readMemberFromStream(node.javaMemberTypes[node._defaultIndex], input, "_tmp");
            print("_result.");
            add(node.javaMemberNames[node._defaultIndex]);
            addln("(disc, _tmp);");
            println("break;");
        } else if (node._implicitDefault) {
            println("_result.__default(disc);");
            println("break;");
        } else
            println("throw new org.omg.CORBA.MARSHAL();");
        --Indent;
        println('}');
        --Indent;
        println('}');

        println("return _result;");
    }

    private final void readStream(final JValueBoxNode node, final String input) {
        // Boxed values need a CORBA_2_3 stream. Otherwise BAD_PARAM is raised before anything is
        // read.
        println("if (!(_input instanceof org.omg.CORBA_2_3.portable.InputStream)) {");
        ++Indent;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        --Indent;
        println('}');
        print("return (");
        add(node.javaFullTypeName);
        addln(")((org.omg.CORBA_2_3.portable.InputStream)_input).read_value(_instance);");
    }

    private final void repIds(final JInterfaceNode node, final boolean superclass) {
        // _ids is emitted for BOA output or for a superclass. _all_interfaces is emitted only when
        // not a superclass. Both return the same __ids array.
        if (((CommonOptions) _options)._boa || superclass) {
            newLine();
            newLine();
            println("public java.lang.String[] _ids () {");
            ++Indent;
            println("return __ids;");
            --Indent;
            println('}');
        }

        if (!superclass) {
            newLine();
            newLine();
            println("public java.lang.String[] _all_interfaces (final org.omg.PortableServer.POA poa, final byte[] objectId) {");
            ++Indent;
            println("return __ids;");
            --Indent;
            println('}');
        }

        newLine();
        newLine();
        println("private static java.lang.String[] __ids = {");
        ++Indent;
        indent();
        final int here = _horizPos;
        for (int i = 0; i < node.javaAllIds.length; ++i) {
            add("\"");
            add(node.javaAllIds[i]);
            add("\"");
            // A comma goes between entries but not after the last, and each id sits on its own
            // line aligned under the first.
            if (i < node.javaAllIds.length - 1) {
                add(',');
                newLine();
                indentTo(here);
            }
        }
        newLine();
        --Indent;
        println("};");
    }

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

    /*
     * Emits Java source for IDL interfaces (client stubs and object-wrapper stubs) and toString bodies
     * for enums, exceptions and structs.
     */

	/**
	 * Pseudo interfaces get no stub file, but a blank line is still emitted at the end either way.
	 */
	private final void stub(JInterfaceNode node) {
		if (!node._pseudo) {
			useFile(node.javaScope, node.javaStubName);
			indent();
			pushConditional(); // package
			add("package ");
			add(node.javaScope);
			addln(';');
			importDependencies(node);
			newLine();
			newLine();
			popConditional(11);
			genComments(node);
			if (node._remoteObject) {
				print("public class ");
				add(node.javaStubName);
				add(" extends ");
				add(node.javaStubBaseName);
				add(' ');
				pushConditional(); // interface list
				add("implements ");
				// Captures the column just after "implements " so wrapped base names line up under
				// the first one.
				int width = _horizPos;
				int iMax = node.javaBases.length;
				for (int i = 0; i < iMax; i++) {
					add(node.javaBases[i]._beFullName);
					if (i < iMax - 1) {
						add(", ");
						// Breaks only after a comma, so a single base name longer than the
						// preferred width stays on one line.
						if (_horizPos > _preferredLineWidth) {
							newLine();
							indentTo(width);
						}
					}
				}
				popConditional(11);
				addln(" {");
			} else {
				print("public class ");
				add(node.javaStubName);
				add(" extends ");
				add(node.javaStubBaseName);
				add(" implements ");
				add(node._beFullName);
				if (node._fromJava && !node._hasOperations) {
					add(", ");
					add(node.javaOperationsName);
				}
				if (((CommonOptions) _options)._objectWrappers) {
					add(", ");
					add(node.javaOWOperationsName);
				}
				addln(" {");
			}
			Indent++;
			// add the operations class object
			print("final public static java.lang.Class _opsClass = ");
			add(node.javaFullOperationsName);
			addln(".class;");
			// add the repository ids
			repIds(node, true);
			Indent--;
			newLine();
			Indent++;
			// We need to output _set_delegate in case we're locality constrained
			if (node._localityConstrained) {
				Indent--;
				newLine();
				Indent++;
				println("public void _set_delegate (org.omg.CORBA.portable.Delegate _vis_delegate) {");
				Indent++;
				println("super._set_delegate(_vis_delegate);");
				println("((com.mivotro.vbroker.CORBA.portable.LocalDelegate)_vis_delegate).localityConstrained(true);");
				Indent--;
				println('}');
			}

			// If object wrappers
			if (((CommonOptions) _options)._objectWrappers) {
				// wrapper var
				print("public ");
				add(node.javaFullOperationsName);
				addln(" _wrapper = null;");

				// _inited var
				println("boolean _inited = false;");

				// main constructor
				print("public ");
				add(node.javaStubName);
				addln("() {");
				Indent++;
				// The base stub's boolean constructor marks it inited, so only this stub's _wrap
				// creates a wrapper and hands it down through super._wrapper.
				if (node.javaConcreteBase != null)
					println("super(true);");
				Indent--;
				println('}');
				Indent--;
				newLine();
				Indent++;

				// constructor for an already wrapped stub
				print("public ");
				add(node.javaStubName);
				// Secondary base delegates are built through this constructor (true is passed
				// below), so they never create their own wrapper and share this stub's.
				addln("(boolean _obj_wrapped) {");
				Indent++;
				println("_inited = true;");
				Indent--;
				println('}');
				Indent--;
				newLine();
				Indent++;

				// set delegate here for the case of no second. bases
				if (node.javaSecondaryBases.length == 0) {
					println("public void _set_delegate (org.omg.CORBA.portable.Delegate _vis_delegate) {");
					Indent++;
					println("super._set_delegate(_vis_delegate);");
					println("_wrap();");
					Indent--;
					println('}');
				}

				Indent--;
				newLine();
				Indent++;

				// private _wrap method
				println("private void _wrap() {");
				Indent++;
				// The _inited guard makes the generated _wrap create the wrapper at most once,
				// even when _set_delegate is called again.
				println("if (!_inited) {");
				Indent++;
				print("_wrapper = ");
				add(node.javaHelperName);
				addln(".createClientObjectWrapper(this);");
				if (node.javaConcreteBase != null) {
					println("super._wrapper = _wrapper;");
					for (int i = 0; i < node.javaSecondaryBases.length; i++) {
						JInterfaceNode secBase = node.javaSecondaryBases[i];
						print("((");
						add(secBase.javaFullStubName);
						add(")this.");
						add(secBase.javaDelegateName);
						addln(")._wrapper = _wrapper;");
					}
				}
				Indent--;
				println("_inited = true;");
				println('}');
				Indent--;
				println('}');
			}
			Indent--;
			newLine();
			Indent++;
			// add the operations
			genMethods(node.javaLocalMethods, 7);
			// add secondary base delegate definitions
			for (int i = 0; i < node.javaSecondaryBases.length; i++) {
				JInterfaceNode secBase = node.javaSecondaryBases[i];
				if (((CommonOptions) _options)._objectWrappers) {
					print("public ");
					add(secBase.javaFullOWOperationsName);
					add(' ');
					add(secBase.javaDelegateName);
					addln(';');
				} else {
					print("public ");
					add(secBase._beFullName);
					add(' ');
					add(secBase.javaDelegateName);
					addln(';');
				}
			}

			// set delegate here for the case of second. bases
			if (node.javaSecondaryBases.length > 0) {
				Indent--;
				newLine();
				Indent++;
				println("public void _set_delegate (org.omg.CORBA.portable.Delegate _vis_obj_delegate) {");
				Indent++;
				println("super._set_delegate(_vis_obj_delegate);");
				// Each delegate is created before _wrap is emitted, because _wrap casts these
				// fields and assigns their _wrapper.
				for (int i = 0; i < node.javaSecondaryBases.length; i++) {
					JInterfaceNode secBase = node.javaSecondaryBases[i];
					print("this.");
					add(secBase.javaDelegateName);
					add(" = new ");
					add(secBase.javaFullStubName);
					add('(');
					if (((CommonOptions) _options)._objectWrappers)
						add("true");
					addln(");");
					// The field is typed as an operations or interface type, so it is cast to
					// ObjectImpl to reach _set_delegate.
					print("((org.omg.CORBA.portable.ObjectImpl) this.");
					add(secBase.javaDelegateName);
					addln(")" + "._set_delegate(_vis_obj_delegate);");
				}
				if (((CommonOptions) _options)._objectWrappers) {
					println("_wrap();");
				}
				Indent--;
				println('}');
				Indent--;
				newLine();
				Indent++;
			}
			// add the secondary bases' operations
			genMethods(node.javaSecondaryMethods, 8);
			Indent--;
			println('}');
			closeFile();
		}
		newLine();
	}

	/**
	 * Generated only with object wrappers. Every method forwards to the stub stored by _set_stub.
	 */
	private final void stubWrapper(JInterfaceNode node) {
		if (((CommonOptions) _options)._objectWrappers) {
			useFile(node.javaScope, node.javaStubOWName);
			indent();
			pushConditional(); // package
			add("package ");
			add(node.javaScope);
			add(';');
			popConditional(9);
			newLine();
			newLine();
			genComments(node);
			print("public class ");
			add(node.javaStubOWName);
			add(' ');
			add("extends ");
			add(node.javaBaseOWName);
			addln(" {");
			Indent++;

			// the stub object that does most of the work
			print("private ");
			add(node.javaFullStubName);
			addln(" _stub = null;");

			// the method that sets the stub object
			print("public void _set_stub");
			add('(');
			add(node.javaFullStubName);
			addln(" _vis_target) {");
			Indent++;
			println("_stub = _vis_target;");
			Indent--;
			println('}');

			// add the local methods
			genMethods(node.javaLocalMethods, 15);

			// add base' methods
			if (node.javaConcreteBase != null) {
				// Also covers all methods of the concrete base, so the wrapper exposes the full
				// inherited surface.
				genMethods(node.javaConcreteBase._beAllMethods, 15);
			}

			// add secondary bases methods
			if (node.javaSecondaryBases.length > 0) {
				genMethods(node.javaSecondaryMethods, 18);
			}
			Indent--;
			println('}');

			closeFile();
		}
	}

	/**
	 * Case labels are member positions 0..n-1, so _value must follow declaration order. Any other
	 * value throws BAD_PARAM.
	 */
	private final void toString(JEnumNode node) {
		if (_options._ObjectMethods) {
			println("public java.lang.String toString() {");
			Indent++;
			println("switch (_value) {");
			Indent++;
			indent();
			int width = _horizPos;
			int iMax = node.javaMemberNames.length;
			for (int i = 0; i < iMax; i++) {
				add("case ");
				add(i);
				add(": return \"");
				add(node.javaMemberNames[i]);
				add("\";");
				if (i < iMax - 1) {
					newLine();
					indentTo(width);
				}
			}
			newLine();
			println("default: throw new org.omg.CORBA.BAD_PARAM();");
			Indent--;
			println('}');
			Indent--;
			println('}');
		}
	}

	/**
	 * For members "long a" and "long b" this produces "exception X {\nlong a=…,\nlong b=…\n}".
	 * With no members it produces "exception X {}".
	 */
	private final void toString(JExceptionNode node) {
		if (_options._ObjectMethods) {
			println("public java.lang.String toString () {");
			Indent++;
			final String strbuf = "_ret";
			print("final java.lang.StringBuffer " + strbuf + " = new java.lang.StringBuffer(\"exception ");
			add(node._beFullName);
			addln(" {\");");
			if (node.javaMemberNames.length > 0) {
				println(strbuf + ".append(\"\\n\");");
				for (int i = 0; i < node.javaMemberNames.length; i++) {
					print(strbuf + ".append(\"");
					add(node.javaMemberTypeNames[i]);
					add(' ');
					add(node.javaMemberNames[i]);
					addln("=\");");
					memberToString(node.javaMemberTypes[i], strbuf, node.javaMemberNames[i]);
					if (i < node.javaMemberNames.length - 1)
						println(strbuf + ".append(\",\\n\");");
				}
				if (node.javaMemberNames.length > 0) {
					println(strbuf + ".append(\"\\n\");");
				}
			}
			println(strbuf + ".append(\"}\");");
			println("return " + strbuf + ".toString();");
			Indent--;
			println('}');
		}
	}

	// --------------------------------------------------------------------------------
	private final void toString(JStructNode node) {
		if (_options._ObjectMethods) {
			final String strbuf = "_ret";
			final String currThread = "_currentThread";
			// first add a new map type member if any fields are recursive
			if ((node.javaHasRecursePotential) && (node.javaMemberNames.length > 0)) {
				println("private transient java.util.Hashtable _printMap = null;");
			}
			println("public java.lang.String toString() {");
			Indent++;
			print("final java.lang.StringBuffer " + strbuf + " = new java.lang.StringBuffer(\"struct ");
			add(node._beFullName);
			addln(" {\");");
			if (node.javaMemberNames.length > 0) {
				// initialize the map if necessary
				if (node.javaHasRecursePotential) {
					// Per-thread recursion guard: if this thread is already printing this struct,
					// "...}" is appended instead, which stops cycles.
					println("final java.lang.Thread " + currThread + " = java.lang.Thread.currentThread();");
					println("boolean justCreated = false;");
					// Double-checked lazy creation under the instance lock. A freshly created map
					// is empty, so the lookup is skipped.
					println("if (_printMap == null) {");
					Indent++;
					println("synchronized (this) {");
					Indent++;
					println("if (_printMap == null) {");
					Indent++;
					println("justCreated = true;");
					println("_printMap = new java.util.Hashtable();");
					Indent--;
					println('}');
					Indent--;
					println('}');
					Indent--;
					println('}');
					println("if (!justCreated) {");
					Indent++;
					println("if (_printMap.get(" + currThread + ") != null) {");
					Indent++;
					println(strbuf + ".append(\"...}\");");
					println("return " + strbuf + ".toString();");
					Indent--;
					println('}');
					Indent--;
					println('}');
					println("_printMap.put(" + currThread + ", this);");
				}
				println(strbuf + ".append(\"\\n\");");

				for (int i = 0; i < node.javaMemberNames.length; i++) {
					print(strbuf + ".append(\"");
					add(node.javaMemberTypeNames[i]);
					add(' ');
					add(node.javaMemberNames[i]);
					addln("=\");");
					memberToString(node.javaMemberTypes[i], strbuf, node.javaMemberNames[i]);
					if (i < node.javaMemberNames.length - 1)
						println(strbuf + ".append(\",\\n\");");
				}
				println(strbuf + ".append(\"\\n\");");
				// remove from the map if it was present
				if (node.javaHasRecursePotential) {
					// The entry is released so later toString calls on this thread print the
					// members again.
					println("_printMap.remove(" + currThread + ");");
				}
			}
			println(strbuf + ".append(\"}\");");
			println("return " + strbuf + ".toString();");
			Indent--;
			println('}');
		}
	}

    // print out a union expression
    private final void toString( JUnionNode self )
    {
        if( _options._ObjectMethods )
        {
            // gen printMap to aceept toString recursion
            if( self.javaHasRecursePotential )
                println("private transient java.util.Hashtable _printMap = null;");
            // write the toString() method
            println("public java.lang.String toString() {");
            Indent++;
                print("final java.lang.StringBuffer _ret = new java.lang.StringBuffer(\"union ");
                add(self._beFullName);
                addln(" {\");");
                // need to gen printMap funct?
                if (self.javaHasRecursePotential)
                {
                    println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
                    println("boolean justCreated = false;");
                    // Double-checked creation of the per-object map under the object's monitor.
                    // justCreated skips the lookup when this call made the map, because a new map
                    // cannot hold an entry for this thread.
                    println("if (_printMap == null) {");
                    Indent++;
                        println("synchronized (this) {");
                        Indent++;
                            println("if (_printMap == null) {");
                            Indent++;
                                println("justCreated = true;");
                                println("_printMap = new java.util.Hashtable();");
                            Indent--; println('}');
                        Indent--; println('}');
                    Indent--; println('}');
                    println("if (!justCreated) {");
                    Indent++;
                        // An entry for the current thread means this toString() is already running
                        // on the call stack. Printing "...}" stops endless recursion through
                        // cyclic references.
                        println("if (_printMap.get(_currentThread) != null) {");
                        Indent++;
                            println("_ret.append(\"...}\");");
                            println("return _ret.toString();");
                        Indent--; println('}');
                    Indent--; println('}');
                    // The entry is keyed by thread, so other threads printing the same object are
                    // not cut short. It must be removed before the final return below, or later
                    // calls from this thread would print only "...}".
                    println("_printMap.put(_currentThread, this);");
                }
                // gen the switch stmt
                if (self._implicitDefault) println("if (!_defaultState) {");
                println("_ret.append(\"\\n\");");
                if (self._implicitDefault) println('}');
                print("switch (_disc");
                add(self.javaDiscSuffix);
                addln(") {");
                Indent++;
                    for (int i=0; i<self.javaMemberTypes.length; ++i)
                    {
                        String labels[] = self.javaMemberCaseLabels[i];
                        // write out label(s)
                        if (i!=self._defaultIndex)
                        {
                            // this is not the default: label, so gen the case labels
                            indent();
                            // save indent point
                            int iPos = _horizPos;
                            // With several labels, each "case" goes on its own line, aligned under
                            // the first.
                            for (int il=0; il<labels.length; ++il)
                            {
                                add("case "); add(labels[il]); add(": ");
                                if(il < labels.length - 1)
                                {
                                    newLine();
                                    indentTo(iPos);
                                }
                            }
                        }
                        else
                        {
                            // this is the default: label
                            indent();
                            add("default: ");
                        }
                        // case body
                        addln('{');
                        Indent++;
                            print("_ret.append(\"");
                            add(self.javaMemberTypeNames[i]); add(' ');
                            add(self.javaMemberNames[i]); addln("=\");");
                            memberToString(self.javaMemberTypes[i],
                                           "_ret",
                                           self.javaMemberNames[i] + "()");
                            println("break;");
                        Indent--; println('}');
                    }
                Indent--; println('}');
                // terminate string with newline
                if (self._implicitDefault) println("if (!_defaultState) {");
                println("_ret.append(\"\\n\");");
                if (self._implicitDefault) println('}');
                // finish stringbuffer + return
                if (self.javaHasRecursePotential)
                    println("_printMap.remove(_currentThread);");
                println("_ret.append(\"}\");");
                println("return _ret.toString();");
            Indent--; println('}');
        }
    }

    // print out a valuebox expression
    private final void toString( JValueBoxNode self )
    {
        if( _options._ObjectMethods )
        {
            println("public java.lang.String toString() {");
            Indent++;
                print("java.lang.StringBuffer _ret = new java.lang.StringBuffer(\"valuebox ");
                add(self._beFullName);
                addln(" {\");");
                // write value type + Entry
                print("_ret.append(\"");
                add(self.javaFullTypeName); addln(" value=\");");
                // Value boxes get no recursion guard; the boxed value is printed directly.
                memberToString(self._type, "_ret", "value");
                // finish
                println("_ret.append(\"}\");");
                println("return _ret.toString();");
            Indent--; println('}');
        }
    }

    // print out a valuetype expression
    private final void toString( JValueNode self )
    {
        if( _options._ObjectMethods )
        {
            // gen printMap to accept toString recursion
            if (self.javaHasRecursePotential &&
                self.javaMembers.length > 0)
            {
                println("private transient java.util.Hashtable _printMap = null;");
            }

            // write the toString() method
            println("public java.lang.String toString() {");
            Indent++;
                print("final java.lang.StringBuffer _ret = new java.lang.StringBuffer(\"valuetype ");
                add(self._beFullName);
                addln(" {\");");
                // go through the members
                if (self.javaMembers.length > 0)
                {
                    // need to gen printMap funct?
                    if (self.javaHasRecursePotential)
                    {
                        println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
                        println("boolean justCreated = false;");
                        println("if (_printMap == null) {");
                        Indent++;
                            println("synchronized (this) {");
                            Indent++;
                                println("if (_printMap == null) {");
                                Indent++;
                                    println("justCreated = true;");
                                    println("_printMap = new java.util.Hashtable();");
                                Indent--; println('}');
                            Indent--; println('}');
                        Indent--; println('}');
                        println("if (!justCreated) {");
                        Indent++;
                            println("if (_printMap.get(_currentThread) != null) {");
                            Indent++;
                                println("_ret.append(\"...}\");");
                                println("return _ret.toString();");
                            Indent--; println('}');
                        Indent--; println('}');
                        println("_printMap.put(_currentThread, this);");
                    }
                    Indent--; newLine(); Indent++;
                    println("_ret.append(\"\\n\");");
                    for (int i=0; i<self.javaMembers.length; ++i)
                    {
                        print("_ret.append(\"");
                        add(self.javaMembers[i].javaTypeName); add(' ');
                        add(self.javaMembers[i]._beName); addln("=\");");
                        memberToString(self.javaMembers[i]._type, "_ret",
                                       self.javaMembers[i]._beName);
                        // write comma between entries
                        if (i<self.javaMembers.length-1)
                            println("_ret.append(\",\\n\");");
                    }
                    // terminate string with newline
                    println("_ret.append(\"\\n\");");
                    // finish stringbuffer + return
                    if (self.javaHasRecursePotential)
                        println("_printMap.remove(_currentThread);");
                }
                println("_ret.append(\"}\");");
                println("return _ret.toString();");
            Indent--; println('}');
        }
    }

    private final void typeCode( Node self, String v )
    {
        // Dispatch on the node kind. Only alias, enum, exception, interface, struct, union and
        // value box kinds have TypeCode generators; any other kind is an internal error.
        switch( self._kind )
        {
            case Node.ALIAS     : typeCode( (JAliasNode)     self, v ); break;
            case Node.ENUM      : typeCode( (JEnumNode)      self, v ); break;
            case Node.EXCEPTION : typeCode( (JExceptionNode) self, v ); break;
            case Node.INTERFACE : typeCode( (JInterfaceNode) self, v ); break;
            case Node.STRUCT    : typeCode( (JStructNode)    self, v ); break;
            case Node.UNION     : typeCode( (JUnionNode)     self, v ); break;
            case Node.VALUEBOX  : typeCode( (JValueBoxNode)  self, v ); break;
            default :
                _ER.internalError("invalid type " + self.typeName() + " in JavaBackend.typeCode(Node, String)");
        }
    }

    private final void typeCode( Type self, String v )
    {
        // Type values are dispatched through the Node overload, so the object must also be a Node
        // or the cast fails.
        typeCode( (Node) self, v );
    }

    // helper function to write TypeCode init. code
    private final void typeCode( JAliasNode self, String v )
    {
        print("org.omg.CORBA.TypeCode originalType = ");
        memberTypeCode( self._type );
        addln(';');
        print(v); add(" = _orb().create_alias_tc(id(), ");
        add('\"'); add(self._name); addln("\", originalType);");
    }

    private final void typeCode( JEnumNode self, String v )
    {
        print("final java.lang.String members[] = new java.lang.String[] {");
        // Each enum name goes on its own line, aligned with the first name after the opening
        // brace.
        int iPos = _horizPos;
        for( int i = 0; i < self._memberNames.size(); i++ )
        {
            add('\"');
            add((String)self._memberNames.elementAt(i));
            add('\"');
            if( i < self._memberNames.size() - 1 )
            {
                add(',');
                newLine();
                indentTo(iPos);
            }
        }
        addln("};");

        print(v); add(" = _orb()");
        add(".create_enum_tc(id(), ");
        add('\"'); add(self._name); addln("\", members);");
    }

    // helper function to write TypeCode init. code
    private final void typeCode( JExceptionNode self, String v )
    {
        print("final org.omg.CORBA.StructMember[] members"
                              + " = new org.omg.CORBA.StructMember[");
        // The array is sized from javaMemberTypes but filled by index from javaMemberNames, so
        // both arrays must have the same length.
        add(self.javaMemberTypes.length); addln("];");
        indent();
        int iPos = _horizPos;
        for( int i = 0; i < self.javaMemberNames.length; i++ )
        {
            add("members["); add(i); add("]"
                              + " = new org.omg.CORBA.StructMember(");
            add('\"'); add(self.javaMemberNames[i]); add("\", ");
            memberTypeCode( self.javaMemberTypes[i] );
            add(", null);");
            // A new line is started only when the preferred width is already exceeded and more
            // members follow. Short member lists stay on one line.
            if (i < self.javaMemberNames.length - 1 &&
                _horizPos > _preferredLineWidth)
            {
                newLine();
                indentTo(iPos);
            }
        }
        newLine();
        print(v); add(" = _orb().create_exception_tc(id(), ");
        add('\"'); add(self._name);
        addln("\", members);");
    }

    private final void typeCode( JInterfaceNode self, String v )
    {
        print("_type = _orb().create_");
        // Abstract interfaces use create_abstract_interface_tc; all others use
        // create_interface_tc.
        if (self._abstract)
            add("abstract_");
        add("interface_tc(id(), ");
        add('\"'); add(self._name); addln("\");");
    }

    // helper function to write TypeCode init. code
    private final void typeCode( JStructNode self, String v )
    {
        // must return existing, recursive tc if re-entered
        println("if (_initializing) {");
        Indent++;
        println("return _orb().create_recursive_tc(id());");
        Indent--;
        println('}');
        println("_initializing = true;");
        // can gen typecodes for struct members
        print("final org.omg.CORBA.StructMember[] members"
                              + " = new org.omg.CORBA.StructMember[");
        add(self.javaMemberTypes.length); addln("];");
        indent();
        int iPos = _horizPos;
        for( int i = 0; i < self.javaMemberNames.length; i++ )
        {
            add("members["); add(i); add("]"
                              + " = new org.omg.CORBA.StructMember(");
            add('\"'); add(self.javaMemberNames[i]); add("\", ");
            memberTypeCode( self.javaMemberTypes[i] );
            add(", null);");
            if (i < self.javaMemberNames.length - 1 &&
                _horizPos > _preferredLineWidth)
            {
                newLine();
                indentTo(iPos);
            }
        }
        newLine();
        print(v); add(" = _orb().create_struct_tc(id(), ");
        add('\"'); add(self._name);
        addln("\", members);");
        println("_initializing = false;");
    }

    private final void typeCode( JUnionNode self, String v )
    {
        // must return existing, recursive tc if re-entered
        println("if (_initializing) {");
        Indent++;
        println("return _orb().create_recursive_tc(id());");
        Indent--;
        println('}');
        println("_initializing = true;");
        // can gen typecodes for union members --- expand labels as necessary
        print("org.omg.CORBA.UnionMember[] members");
        add(" = new org.omg.CORBA.UnionMember[");
        add(self.javaNumLabels); addln("];");

        // each case can have multiple labels value
        int memberIndex = 0, labelIndex = 0;
        for (int i=0; i<self.javaNumLabels; ++i)
        {
            // write label subblock
            println('{');
            Indent++;
            println("org.omg.CORBA.Any label = _orb().create_any();");

            // check for default value
            if (memberIndex == self._defaultIndex &&
                labelIndex == self.javaMemberLabels[memberIndex].length-1)
                // default label is written as a primitive zero
                insertIntoAny((JPrimitiveNode)self._repository.getPrimitive
                                                      (PrimitiveNode.OCTET),
                              "label", "0");
            else
                // discriminator type
                insertIntoAny(self._discriminator, "label", self.javaMemberLabels[memberIndex][labelIndex]);

            print("members[");
            add(i); add("] = new org.omg.CORBA.UnionMember(");
            add('\"'); add(self.javaMemberNames[memberIndex]);
            add("\", label, ");
            memberTypeCode(self.javaMemberTypes[memberIndex]);
            addln(", null);");

            // prepare for next labelarray
            if (labelIndex == self.javaMemberLabels[memberIndex].length-1)
            {
                memberIndex = memberIndex+1;
                labelIndex = 0;
            }
            else
                labelIndex = labelIndex+1;
            Indent--; println('}');
        }

        // write typecode creation
        print(v); add(" = _orb()");
        add(".create_union_tc(id(), \"");
        add(self._name); add("\", ");
        memberTypeCode(self._discriminator);
        addln(", members);");
        println("_initializing = false;");
    }

    private final void typeCode( JValueBoxNode self, String v )
    {
        print("final org.omg.CORBA.TypeCode originalType = ");
        memberTypeCode( self._type );
        addln(';');
        print(v); add(" = _orb().create_value_box_tc(id(), ");
        add('\"'); add(self._name); addln("\", originalType);");
    }

    private final void typeFromAny( Node self,
                              String argStr, String tmpStr )
    {
        switch( self._kind )
        {
            case Node.ALIAS     : typeFromAny( (JAliasNode)     self, argStr, tmpStr ); break;
            case Node.ARRAY     : typeFromAny( (JArrayNode)     self, argStr, tmpStr ); break;
            case Node.ENUM      : typeFromAny( (JEnumNode)      self, argStr, tmpStr ); break;
            case Node.EXCEPTION : typeFromAny( (JExceptionNode) self, argStr, tmpStr ); break;
            case Node.INTERFACE : typeFromAny( (JInterfaceNode) self, argStr, tmpStr ); break;
            case Node.SEQUENCE  : typeFromAny( (JSequenceNode)  self, argStr, tmpStr ); break;
            case Node.STRUCT    : typeFromAny( (JStructNode)    self, argStr, tmpStr ); break;
            case Node.UNION     : typeFromAny( (JUnionNode)     self, argStr, tmpStr ); break;
            case Node.VALUE     : typeFromAny( (JValueNode)     self, argStr, tmpStr ); break;
            case Node.PRIMITIVE : typeFromAny( (JPrimitiveNode) self, argStr, tmpStr ); break;
            case Node.STRING    : typeFromAny( (JStringNode)    self, argStr, tmpStr ); break;
            case Node.WSTRING   : typeFromAny( (JWStringNode)   self, argStr, tmpStr ); break;
            case Node.FIXED     : typeFromAny( (JFixedNode)     self, argStr, tmpStr ); break;
            case Node.VALUEBOX  : typeFromAny( (JValueBoxNode)  self, argStr, tmpStr ); break;
            default :
                _ER.internalError("invalid type " + self.typeName() + " in typeFromAny(Node, String, String)");
        }
    }

    private final void typeFromAny( Type self,
                              String argStr, String tmpStr )
    {
        typeFromAny( (Node) self, argStr, tmpStr );
    }

    /**
     * Emits Java that reads the alias value out of the Any expression into the already declared
     * variable. When the alias needs its own holder, it goes through that holder or helper instead
     * of the aliased type.
     */
    private final void typeFromAny(JAliasNode alias, String any, String variable) {
        // The emitted code takes the faster extract_Streamable path only for the vendor Any. Any
        // other Any is decoded from its input stream by the helper.
        if (alias.needsHolder()) {
            print("if (");
            add(any);
            addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
            Indent++;
            // The emitted local _vis_holder is declared in the snippet itself, so two expansions
            // in one Java block would declare it twice.
            print(alias.javaFullHolderName);
            add(" _vis_holder = new ");
            add(alias.javaFullHolderName);
            addln("();");
            print("((com.mivotro.vbroker.CORBA.Any)");
            add(any);
            addln(").extract_Streamable(_vis_holder);");
            print(variable);
            addln(" = _vis_holder.value;");
            Indent--;
            println("} else {");
            Indent++;
            print(variable);
            add(" = ");
            add(alias.javaFullHelperName);
            add(".read(");
            add(any);
            addln(".create_input_stream());");
            Indent--;
            println('}');
        } else {
            // An alias without its own holder is extracted exactly as its underlying type.
            typeFromAny(alias._type, any, variable);
        }
    }

    private final void typeFromAny(JArrayNode node, String any, String variable) {
        extractFromAny(node, any, variable); 
    }

    /**
     * Emits an enum extraction. The vendor Any yields the ordinal, which from_int maps back to the
     * constant; other Any implementations are read through the helper.
     */
    private final void typeFromAny(JEnumNode node, String any, String variable) {
        print("if (");
        add(any);
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print(variable);
        add(" = ");
        add(node._beFullName);
        add(".from_int(((com.mivotro.vbroker.CORBA.Any)");
        add(any);
        // The emitted type() call is unqualified, so this snippet compiles only inside a generated
        // class that declares type().
        addln(").extract_enum(type()));");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print(variable);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(any);
        addln(".create_input_stream());");
        Indent--;
        println('}');
    }

    /**
     * Emits an exception extraction, using the same holder-or-helper pattern as struct and union.
     */
    private final void typeFromAny(JExceptionNode node, String any, String variable) {
        print("if (");
        add(any);
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print(node.javaFullHolderName);
        add(" _vis_holder = new ");
        add(node.javaFullHolderName);
        addln("();");
        print("((com.mivotro.vbroker.CORBA.Any)");
        add(any);
        addln(").extract_Streamable(_vis_holder);");
        print(variable);
        addln(" = _vis_holder.value;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print(variable);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(any);
        addln(".create_input_stream());");
        Indent--;
        println('}');
    }

    private final void typeFromAny(JFixedNode node, String any, String variable) {
        extractFromAny(node, any, variable);
        newLine();
        newLine();
    }

    /**
     * Emits an interface extraction. For a plain interface the object reference is taken out and
     * narrowed by the helper, so no vendor Any is needed.
     */
    private final void typeFromAny(JInterfaceNode node, String any, String variable) {
        if (! node._abstract) {
            print("final org.omg.CORBA.Object _obj = ");
            add(any);
            addln(".extract_Object();");
            print(variable);
            add(" = ");
            add(node.javaFullHelperName);
            addln(".narrow(_obj);");
        } else {
            // Abstract interfaces rely on extract_Abstract, which only the vendor Any offers, so
            // the emitted code throws BAD_PARAM for any other Any.
            print("if (!(");
            add(any);
            addln(" instanceof com.mivotro.vbroker.CORBA.Any))");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            newLine();
            print("java.lang.Object obj = ((com.mivotro.vbroker.CORBA.Any)");
            add(any);
            addln(").extract_Abstract();");
            // An abstract interface may hold either a remote reference (a stub, hence an
            // ObjectImpl) or a local value of the Java type. The reference is narrowed, the value
            // is cast directly, and anything else throws BAD_PARAM.
            println("if (obj instanceof org.omg.CORBA.portable.ObjectImpl) {");
            Indent++;
            print(variable);
            add(" = ");
            add(node.javaFullHelperName);
            addln(".narrow((org.omg.CORBA.Object)obj);");
            Indent--;
            print("} else if (obj instanceof ");
            add(node._beFullName);
            addln("){");
            Indent++;
            print(variable);
            add(" = (");
            add(node._beFullName);
            addln(")obj;");
            Indent--;
            println("} else {");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            println('}');
        }
    }

    private final void typeFromAny(JPrimitiveNode node, String any, String variable) {
        extractFromAny(node, any, variable);
        newLine();
    }

    private final void typeFromAny(JSequenceNode node, String any, String variable) {
        extractFromAny(node, any, variable);
    }

    private final void typeFromAny(JStringNode node, String any, String variable) {
        extractFromAny(node, any, variable);
    }

    private final void typeFromAny(JStructNode node, String any, String variable) {
        print("if (");
        add(any);
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print(node.javaFullHolderName);
        add(" _vis_holder = new ");
        add(node.javaFullHolderName);
        addln("();");
        print("((com.mivotro.vbroker.CORBA.Any)");
        add(any);
        addln(").extract_Streamable(_vis_holder);");
        print(variable);
        addln(" = _vis_holder.value;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print(variable);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(any);
        addln(".create_input_stream());");
        Indent--;
        println('}');
    }

    private final void typeFromAny(JUnionNode node, String any, String variable) {
        print("if (");
        add(any);
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print(node.javaFullHolderName);
        add(" _vis_holder = new ");
        add(node.javaFullHolderName);
        addln("();");
        print("((com.mivotro.vbroker.CORBA.Any)");
        add(any);
        addln(").extract_Streamable(_vis_holder);");
        print(variable);
        addln(" = _vis_holder.value;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print(variable);
        add(" = ");
        add(node.javaFullHelperName);
        add(".read(");
        add(any);
        addln(".create_input_stream());");
        Indent--;
        println('}');
    }

    /**
     * Emits a boxed value extraction. The emitted code checks the extracted Serializable against
     * the generated Java type before casting, so a mismatched value raises BAD_PARAM naming that
     * type rather than a ClassCastException.
     */
    private final void typeFromAny(JValueBoxNode node, String any, String variable) {
        print("final java.io.Serializable _val = ");
        add(any);
        addln(".extract_Value();");
        print("if (_val instanceof ");
        add(node.javaFullTypeName);
        addln(") {");
        Indent++;
        print(variable);
        add(" = (");
        add(node.javaFullTypeName);
        addln(")_val;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print("throw new org.omg.CORBA.BAD_PARAM(\"error extracting ");
        add(node.javaFullTypeName);
        addln(" from any\");");
        Indent--;
        println('}');
    }

    /**
     * Same as the boxed value, except the check and cast use the value type's own Java name.
     */
    private final void typeFromAny(JValueNode node, String any, String variable) {
        print("final java.io.Serializable _val = ");
        add(any);
        addln(".extract_Value();");
        print("if (_val instanceof ");
        add(node._beFullName);
        addln(") {");
        Indent++;
        print(variable);
        add(" = (");
        add(node._beFullName);
        addln(")_val;");
        Indent--;
        println('}');
        println("else {");
        Indent++;
        print("throw new org.omg.CORBA.BAD_PARAM(\"error extracting ");
        add(node._beFullName);
        addln(" from any\");");
        Indent--;
        println('}');
    }

    private final void typeFromAny(JWStringNode node, String any, String variable) {
        extractFromAny(node, any, variable);
    }


    /**
     * Emits Java that stores variable into the Any expression. The Any's TypeCode is set to the
     * alias helper's type first, before either branch, so the alias TypeCode is what the emitted
     * code applies whichever insertion follows.
     */
    private final void typeIntoAny(JAliasNode node, String any, String variable) {
        print(any);
        add(".type(");
        add(node.javaFullHelperName);
        addln(".type());");
        if (node.needsHolder()) {
            print(any);
            add(".insert_Streamable(new ");
            add(node.javaFullHolderName);
            add('(');
            add(variable);
            addln("));");
        } else {
            // An alias without its own holder is inserted exactly as its underlying type.
            typeIntoAny(node._type, any, variable);
        }
    }

    private final void typeIntoAny(JArrayNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
    }

    /**
     * Emits an enum insertion. The vendor Any takes the ordinal from value() together with the
     * helper TypeCode.
     */
    private final void typeIntoAny(JEnumNode node, String any, String variable) {
        print("if (");
        add(any);  
        addln(" instanceof com.mivotro.vbroker.CORBA.Any) {");
        Indent++;
        print("((com.mivotro.vbroker.CORBA.Any)");
        add(any);  
        add(").insert_enum(");
        add(variable);
        add(".value(), ");
        add(node.javaFullHelperName);
        addln(".type());");
        Indent--;
        println('}');
        // Other Any implementations are filled by writing the enum with the helper to a fresh
        // output stream and reading it back with read_value under the same TypeCode.
        println("else {");
        Indent++;
        print("org.omg.CORBA.portable.OutputStream output = ");
        add(any);  
        addln(".create_output_stream();");
        print(node.javaFullHelperName);
        add(".write(output, ");
        add(variable);  
        addln(");");
        print(any);
        add(".read_value(output.create_input_stream(), ");
        add(node.javaFullHelperName);
        addln(".type());");
        Indent--;
        println('}');
        newLine();
        newLine();
    }

    /**
     * Exceptions, structs and unions are wrapped in their generated holder and inserted with
     * insert_Streamable, with no check on the Any implementation.
     */
    private final void typeIntoAny(JExceptionNode node, String any, String variable) { 
        print(any);
        add(".insert_Streamable(new ");
        add(node.javaFullHolderName);
        add('(');
        add(variable);
        addln("));");
    }

    private final void typeIntoAny(JFixedNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
        newLine();
        newLine();
    }

    /**
     * A plain interface is inserted as an object reference with the helper TypeCode. An abstract
     * one needs insert_Abstract, so the emitted code throws BAD_PARAM unless the Any is the vendor
     * Any.
     */
    private final void typeIntoAny(JInterfaceNode node, String any, String variable) {
        if (! node._abstract) {
            print(any);
            add(".insert_Object((org.omg.CORBA.Object)");
            add(variable);
            add(", ");
            add(node.javaFullHelperName);
            addln(".type());");
        } else {
            print("if (!(");
            add(any);
            addln(" instanceof com.mivotro.vbroker.CORBA.Any))");
            Indent++;
            println("throw new org.omg.CORBA.BAD_PARAM();");
            Indent--;
            newLine();
            print("((com.mivotro.vbroker.CORBA.Any)");
            add(any);
            add(").insert_Abstract(");
            add(variable);
            add(", ");
            add(node.javaFullHelperName);
            addln(".type());");
        }
    }

    private final void typeIntoAny(JPrimitiveNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
    }

    private final void typeIntoAny(JSequenceNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
        newLine();
        newLine();
    }

    private final void typeIntoAny(JStringNode node, String any, String variable) {
        insertIntoAny(node, any, variable);
    }

    private final void typeIntoAny(JStructNode node, String any, String variable) {
        print(any);
        add(".insert_Streamable(new ");
        add(node.javaFullHolderName);
        add('(');
        add(variable);
        addln("));");
    }

    private final void typeIntoAny(JUnionNode node, String any, String variable) {
        print(any);
        add(".insert_Streamable(new ");
        add(node.javaFullHolderName);
        add('(');
        add(variable);
        addln("));");
    }

    /**
     * The emitted cast to Serializable lets the boxed value go through insert_Value together with
     * the helper TypeCode.
     */
    private final void typeIntoAny(JValueBoxNode node, String any, String variable) {
        print(any);
        add(".insert_Value((java.io.Serializable)");
        add(variable);
        add(", ");
        add(node.javaFullHelperName);
        addln(".type());");
    }

    /*
     * Dispatches on the node kind to the matching typeIntoAny overload.
     */
    private final void typeIntoAny(Node node, String any, String variable) {
        switch(node._kind) {
        case Node.EXCEPTION: // exception
            typeIntoAny((JExceptionNode)node, any, variable);
            break;

        case Node.INTERFACE: // interface
            typeIntoAny((JInterfaceNode)node, any, variable);
            break;

        case Node.ALIAS: // alias
            typeIntoAny((JAliasNode)node, any, variable);
            break;

        case Node.STRUCT: // struct
            typeIntoAny((JStructNode)node, any, variable);
            break;

        case Node.UNION: // union
            typeIntoAny((JUnionNode)node, any, variable);
            break;

        case Node.ENUM: // enum
            typeIntoAny((JEnumNode)node, any, variable);
            break;

        case Node.PRIMITIVE: // primitive
            typeIntoAny((JPrimitiveNode)node, any, variable);
            break; 

        case Node.STRING: // string
            typeIntoAny((JStringNode)node, any, variable);
            break;

        case Node.SEQUENCE: // sequence
            typeIntoAny((JSequenceNode)node, any, variable);
            break;

        case Node.ARRAY: // array
            typeIntoAny((JArrayNode)node, any, variable);
            break;

        case Node.WSTRING: // wstring
            typeIntoAny((JWStringNode)node, any, variable);
            break;

        case Node.FIXED: // fixed
            typeIntoAny((JFixedNode)node, any, variable);
            break;

        case Node.VALUE: // value
            typeIntoAny((JValueNode)node, any, variable);
            break;

        case Node.VALUEBOX: // value box
            typeIntoAny((JValueBoxNode)node, any, variable);
            break;

        // Any kind without a case, such as a native type, is reported as an internal compiler
        // error, and nothing is emitted for it.
        default:
            _ER.internalError(
                "invalid type " + node.typeName() + " in JavaBackend.typeIntoAny" +
                "(Node, String, String)"
            );
            break;
        }
    }

    /**
     * The cast requires every Type passed here to also be a Node; otherwise it throws
     * ClassCastException before dispatch.
     */
    private final void typeIntoAny(Type type, String any, String variable) {
        typeIntoAny((Node)type, any, variable);
    }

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
        // example "java.lang.String.class" for STRING and WSTRING.
        switch (n.kind()) {
            case Node.VALUEBOX:
                // a boxed value without its own class maps to the boxed type
                if (!((JValueBoxNode) n).needsMain()) {
                    typeNativeToClass(((JValueBoxNode) n)._type);
                    break;
                }
            // The VALUEBOX case falls through to here on purpose when the box needsMain(), so a box
            // with its own generated class emits that class's .class literal like the other named
            // types.
            case Node.EXCEPTION:
            case Node.INTERFACE:
            case Node.STRUCT:
            case Node.UNION:
            case Node.ENUM:
            case Node.VALUE:
                add(((ContainedNode)n)._beFullName);
                add(".class");
                break;   

            // An alias uses its EJB translation class when the mapper supplies one. Otherwise it
            // recurses on the alias's true type, so alias chains unwind one level per call.
            case Node.ALIAS:
                String className = 
                  ((JavaMapper)((Node) n)._repository._mapper).checkForEJBTranslation((AliasNode)n);
                if (className == null) {
                    typeNativeToClass(n.trueType());
                }
                else {
                    add(className);
                    add(".class");
                }
                break;

            // The default label sits mid-switch, but Java still matches the cases after it, so
            // the cases from ARRAY to PRIMITIVE below never reach the internal error.
            default:
                _ER.internalError(new StringBuffer("invalid type ").append(
                        ((Node) n).typeName()).append(" in JavaBackend.typeNativeToClass").toString());
                break;

            case Node.ARRAY:
                typeNativeToClass((JArrayNode) n);
                break;

            case Node.STRING:
            case Node.WSTRING:
                add("java.lang.String.class");
                break;

            case Node.SEQUENCE:
                typeNativeToClass((JSequenceNode) n);
                break;

            case Node.FIXED:
                add("java.math.BigDecimal.class");
                break;

            case Node.PRIMITIVE:
                typeNativeToClass((JPrimitiveNode) n);
                break;
        }
    }

    private final void typeNativeToClass(JArrayNode n) {
        // Arrays become a runtime Class.forName lookup on a "[" descriptor built from the element
        // type's signature. The generated call throws the checked ClassNotFoundException, so the
        // emitting context must handle it.
        add("Class.forName(\"[");
        javaSignature(n._type);
        add("\")");
    }

    private final void typeNativeToClass(JPrimitiveNode n) {
        // Several _pkind codes share one Java type, for example SHORT and USHORT both map to
        // short. The groupings here must stay in step with the primitive switches of
        // typeNativeToObject and typeObjectToNative. VOID is accepted only here and is an internal
        // error in both of those.
        switch (n._pkind) {
            case PrimitiveNode.VOID:
                add("java.lang.Void.TYPE");
                break;

            case PrimitiveNode.BOOLEAN:
                add("java.lang.Boolean.TYPE");
                break;

            case PrimitiveNode.OCTET:
                add("java.lang.Byte.TYPE");
                break;

            case PrimitiveNode.CHAR:
            case PrimitiveNode.WCHAR:
                add("java.lang.Character.TYPE");
                break;

            case PrimitiveNode.SHORT:
            case PrimitiveNode.USHORT:
                add("java.lang.Short.TYPE");
                break;

            case PrimitiveNode.LONG:
            case PrimitiveNode.ULONG:
                add("java.lang.Integer.TYPE");
                break;

            case PrimitiveNode.LONGLONG:
            case PrimitiveNode.ULONGLONG:
                add("java.lang.Long.TYPE");
                break;

            case PrimitiveNode.FLOAT:
                add("java.lang.Float.TYPE");
                break;

            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.LONGDOUBLE:
                add("java.lang.Double.TYPE");
                break;

            case PrimitiveNode.ANY:
                add("org.omg.CORBA.Any.class");
                break;

            case PrimitiveNode.OBJREF:
                add("org.omg.CORBA.Object.class");
                break;

            case PrimitiveNode.TYPECODE:
                add("org.omg.CORBA.TypeCode.class");
                break;

            case PrimitiveNode.PRINCIPAL:
                add("org.omg.CORBA.Principal.class");
                break;

            case PrimitiveNode.VALUEBASE:
                add("java.io.Serializable.class");
                break;

            case PrimitiveNode.STRING:
            case PrimitiveNode.WSTRING:
                add("java.lang.String.class");
                break;

            default:
                _ER.internalError("invalid type in JavaBackend.typeNativeToClass(JPrimitiveNode)");
                break;
        }
    }

    private final void typeNativeToClass(JSequenceNode n) {
        add("Class.forName(\"[");
        javaSignature(n._type);
        add("\")");
    }

    //______________________________________________________________________
    // Native Type -> Object Wrapper
    //______________________________________________________________________

    private final void typeNativeToObject(Type n, String var) {
        // Reference kinds pass the variable through unchanged. Only primitives get
        // wrapped, and aliases and value boxes resolve to whatever they stand for.
        switch (n.kind()) {
            case Node.VALUEBOX:
                // Both branches break, and a box with its own class is already an object, so only
                // a box without one needs its inner type converted.
                if (((JValueBoxNode) n).needsMain()) {
                    add(var);
                    break;
                } else {
                    typeNativeToObject(((JValueBoxNode) n)._type, var);
                }
                break;

            case Node.ALIAS:
                String className = 
                  ((JavaMapper)((Node) n)._repository._mapper).checkForEJBTranslation((AliasNode)n);
                if (className == null) {
                    typeNativeToObject(n.trueType(), var);
                }
                else {
                    add(var);
                }
                break;

            case Node.PRIMITIVE:
                typeNativeToObject((JPrimitiveNode) n, var);
                break;

            case Node.EXCEPTION:
            case Node.INTERFACE:
            case Node.STRUCT:
            case Node.UNION:
            case Node.ENUM:
            case Node.STRING:
            case Node.SEQUENCE:
            case Node.ARRAY:
            case Node.WSTRING:
            case Node.FIXED:
            case Node.VALUE:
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
     * LONGLONG and ULONGLONG. Non-numeric primitives are already objects and are emitted as is.
     */
    private final void typeNativeToObject(JPrimitiveNode n, String var) {
        switch (n._pkind) {
            case PrimitiveNode.BOOLEAN:
                add("new java.lang.Boolean(");
                add(var);
                add(')');
                break;

            case PrimitiveNode.OCTET:
                add("new java.lang.Byte(");
                add(var);
                add(')');
                break;

            case PrimitiveNode.CHAR:
            case PrimitiveNode.WCHAR:
                add("new java.lang.Character(");
                add(var);
                add(')');
                break;

            case PrimitiveNode.SHORT:
            case PrimitiveNode.USHORT:
                add("new java.lang.Short(");
                add(var);
                add(')');
                break;

            case PrimitiveNode.LONG:
            case PrimitiveNode.ULONG:
                add("new java.lang.Integer(");
                add(var);
                add(')');
                break;

            case PrimitiveNode.LONGLONG:
            case PrimitiveNode.ULONGLONG:
                add("new java.lang.Long(");
                add(var);
                add(')');
                break;

            case PrimitiveNode.FLOAT:
                add("new java.lang.Float(");
                add(var);
                add(')');
                break;

            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.LONGDOUBLE:
                add("new java.lang.Double(");
                add(var);
                add(')');
                break;

            case PrimitiveNode.ANY:
            case PrimitiveNode.TYPECODE:
            case PrimitiveNode.PRINCIPAL:
            case PrimitiveNode.STRING:
            case PrimitiveNode.OBJREF:
            case PrimitiveNode.WSTRING:
            case PrimitiveNode.VALUEBASE:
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
            case Node.VALUEBOX:
                if (((JValueBoxNode) n).needsMain()) {
                    add('(');
                    add(((ContainedNode)n)._beFullName);
                    add(')');
                    add(var);
                } else {
                    typeObjectToNative(((JValueBoxNode) n)._type, var);
                }
                break;

            case Node.ALIAS:
                String className = 
                  ((JavaMapper)((Node) n)._repository._mapper).checkForEJBTranslation((AliasNode)n);
                if (className == null) {
                    typeObjectToNative(n.trueType(), var);
                }
                else {
                    add('(');
                    add(className);
                    add(')');
                    add(var);
                }
                break;

            case Node.PRIMITIVE:
                typeObjectToNative((JPrimitiveNode) n, var);
                break;

            case Node.EXCEPTION:
            case Node.INTERFACE:
            case Node.STRUCT:
            case Node.UNION:
            case Node.ENUM:
            case Node.VALUE:
                add('(');
                add(((ContainedNode) n)._beFullName);
                add(')');
                add(var);
                break;

            case Node.ARRAY:
                typeObjectToNative((JArrayNode) n, var);
                break;

            case Node.SEQUENCE:
                typeObjectToNative((JSequenceNode) n, var);
                break;

            case Node.STRING:
                typeObjectToNative((JStringNode) n, var);
                break;

            case Node.WSTRING:
                typeObjectToNative((JWStringNode) n, var);
                break;

            case Node.FIXED:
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
            case PrimitiveNode.BOOLEAN:
                add("((java.lang.Boolean)");
                add(var);
                add(").booleanValue()");
                break;

            case PrimitiveNode.OCTET:
                add("((java.lang.Byte)");
                add(var);
                add(").byteValue()");
                break;

            case PrimitiveNode.CHAR:
            case PrimitiveNode.WCHAR:
                add("((java.lang.Character)");
                add(var);
                add(").charValue()");
                break;

            case PrimitiveNode.SHORT:
            case PrimitiveNode.USHORT:
                add("((java.lang.Short)");
                add(var);
                add(").shortValue()");
                break;

            case PrimitiveNode.LONG:
            case PrimitiveNode.ULONG:
                add("((java.lang.Integer)");
                add(var);
                add(").intValue()");
                break;

            case PrimitiveNode.LONGLONG:
            case PrimitiveNode.ULONGLONG:
                add("((java.lang.Long)");
                add(var);
                add(").longValue()");
                break;

            case PrimitiveNode.FLOAT:
                add("((java.lang.Float)");
                add(var);
                add(").floatValue()");
                break;

            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.LONGDOUBLE:
                add("((java.lang.Double)");
                add(var);
                add(").doubleValue()");
                break;

            case PrimitiveNode.ANY:
                add("(org.omg.CORBA.Any)");
                add(var);
                break;

            case PrimitiveNode.OBJREF:
                add("(org.omg.CORBA.Object)");
                add(var);
                break;

            case PrimitiveNode.TYPECODE:
                add("(org.omg.CORBA.TypeCode)");
                add(var);
                break;

            case PrimitiveNode.PRINCIPAL:
                add("(org.omg.CORBA.Principal)");
                add(var);
                break;

            case PrimitiveNode.VALUEBASE:
                add("(java.io.Serializable)");
                add(var);
                break;

            case PrimitiveNode.STRING:
            case PrimitiveNode.WSTRING:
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
        readMemberFromStream(vb._type, vis_os, "result");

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

    /*
     * Emits Java source for object wrappers and the marshaling statements that write IDL-typed values
     * to an output stream.
     */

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
        case Node.ENUM:
            writeMemberToStream((JEnumNode)p_node, stream, source);

            break;
        case Node.EXCEPTION:
            writeMemberToStream((JExceptionNode)p_node, stream, source);

            break;
        case Node.INTERFACE:
            writeMemberToStream((JInterfaceNode)p_node, stream, source);

            break;
        case Node.PRIMITIVE:
            writeMemberToStream((JPrimitiveNode)p_node, stream, source);

            break;
        case Node.SEQUENCE:
            writeMemberToStream((JSequenceNode)p_node, stream, source);

            break;
        case Node.ARRAY:
            writeMemberToStream((JArrayNode)p_node, stream, source);

            break;
        case Node.STRUCT:
            writeMemberToStream((JStructNode)p_node, stream, source);

            break;
        case Node.UNION:
            writeMemberToStream((JUnionNode)p_node, stream, source);

            break;
        case Node.STRING:
            writeMemberToStream((JStringNode)p_node, stream, source);

            break;
        case Node.WSTRING:
            writeMemberToStream((JWStringNode)p_node, stream, source);

            break;
        case Node.FIXED:
            writeMemberToStream((JFixedNode)p_node, stream, source);

            break;
        case Node.ALIAS:
            writeMemberToStream((JAliasNode)p_node, stream, source);

            break;
        case Node.VALUEBOX:
            writeMemberToStream((JValueBoxNode)p_node, stream, source);

            break;
        case Node.VALUE:
            writeMemberToStream((JValueNode)p_node, stream, source);

            break;
        case Node.NATIVE:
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
                writeMemberToStream(((AliasNode)p_jalias)._type, stream, source);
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
        case Node.PRIMITIVE:
            JPrimitiveNode jprimitive = (JPrimitiveNode)p_jarray._type.trueType();

            String repoId = null;

            // primitive kinds that have a matching array write operation
            switch (jprimitive._pkind) {
            case PrimitiveNode.SHORT:
            case PrimitiveNode.LONG:
            case PrimitiveNode.USHORT:
            case PrimitiveNode.ULONG:
            case PrimitiveNode.FLOAT:
            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.BOOLEAN:
            case PrimitiveNode.CHAR:
            case PrimitiveNode.OCTET:
            case PrimitiveNode.LONGLONG:
            case PrimitiveNode.ULONGLONG:
            case PrimitiveNode.WCHAR:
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
        writeMemberToStream(p_jarray._type, stream, source + '[' + counter + ']');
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
        // VALUEBASE is written with write_value on a CORBA_2_3 stream. All other kinds
        // cast the source to their Java type and call write_<short name>.
        case PrimitiveNode.VALUEBASE:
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
        case Node.PRIMITIVE:
            JPrimitiveNode jprimitive = (JPrimitiveNode)p_jsequence._type.trueType();

            String repoId = null;

            // primitive kinds that have a matching array write operation
            switch (jprimitive._pkind) {
            case PrimitiveNode.SHORT:
            case PrimitiveNode.LONG:
            case PrimitiveNode.USHORT:
            case PrimitiveNode.ULONG:
            case PrimitiveNode.FLOAT:
            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.BOOLEAN:
            case PrimitiveNode.CHAR:
            case PrimitiveNode.OCTET:
            case PrimitiveNode.LONGLONG:
            case PrimitiveNode.ULONGLONG:
            case PrimitiveNode.WCHAR:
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
        writeMemberToStream(p_jsequence._type, stream, source + '[' + counter + ']');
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

    /*
     * Generates the Java statements that marshal IDL-declared types onto a CORBA output stream; print
     * starts an indented line, add appends, addln ends the line.
     */

    private final void writeMemberToStream(JValueNode type, String stream, String id) {
        // IDL-declared values go through their generated helper; any other value is written with
        // write_value as a Serializable.
        if(((InheritableNode)type)._idlEntity) {
            print(type.javaFullHelperName);
            add(".write(");
            add(stream);
            add(", ");
            add(id);
            addln(");");
        } else {
            print("((org.omg.CORBA_2_3.portable.OutputStream)");
            add(stream);
            add(").write_value((java.io.Serializable)");
            add(id);
            addln(");");
        }
    }

    private final void writeMemberToStream(JWStringNode type, String stream, String id) {
        print(stream);
        add(".write_wstring(");
        add(id);
        addln(");");
    }

    /**
     * Dispatches on the node kind to the overload for that type; any other kind is reported as an
     * internal error and nothing is emitted.
     */
    private final void writeStream(Node node, String stream, String id) {
        switch(node._kind) {
        case Node.EXCEPTION:
            writeStream((JExceptionNode)node, stream, id);
            break;
        case Node.INTERFACE:
            writeStream((JInterfaceNode)node, stream, id);
            break;
        case Node.ALIAS:
            writeStream((JAliasNode)node, stream, id);
            break;
        case Node.STRUCT:
            writeStream((JStructNode)node, stream, id);
            break;
        case Node.UNION:
            writeStream((JUnionNode)node, stream, id);
            break;
        case Node.ENUM:
            writeStream((JEnumNode)node, stream, id);
            break;
        case Node.VALUEBOX:
            writeStream((JValueBoxNode)node, stream, id);
            break;
        default:
            _ER.internalError("invalid type " + node.typeName() + " in JavaBackend.writeStream(Node, String, String)");
        }
    }

    private final void writeStream(Type type,
                                   String stream,
                                   String id) {
        writeStream((Node)type, stream, id);
    }

    private final void writeStream(JAliasNode node,
                                   String stream,
                                   String id) {
        // An alias writes exactly what its underlying type writes.
        writeMemberToStream(((AliasNode)node)._type, stream, id);
    }

    private final void writeStream(JEnumNode node,
                                   String stream,
                                   String id) {
        // An enum travels as a long holding its value(), not as its name.
        print(stream);
        add(".write_long(");
        add(id);
        addln(".value());");
    }

    private final void writeStream(JExceptionNode node,
                                   String stream,
                                   String id) {
        // The exception's repository id, from id(), is written first, then members in declared
        // order; reading must follow the same order.
        print(stream);
        addln(".write_string(id());");
        for(int ii = 0; ii < node.javaMemberTypes.length; ii++) {
            writeMemberToStream(node.javaMemberTypes[ii], stream, id + '.' + node.javaMemberNames[ii]);
        }
    }

    /**
     * The emitted code rejects any stream that is not a CORBA 2.3 OutputStream with BAD_PARAM
     * before writing anything.
     */
    private final void writeStream(JInterfaceNode node, String stream, String id) {
        print("if (!(");
        add(stream);
        addln(" instanceof org.omg.CORBA_2_3.portable.OutputStream)) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        if(((InheritableNode)node)._abstract) {
            print("((org.omg.CORBA_2_3.portable.OutputStream)");
            add(stream);
            add(").write_abstract_interface(");
            add(id);
            addln(");");
        } else {
            // For style 0, a non-null reference that is not an ObjectImpl is rejected; null still
            // reaches write_Object.
            if(((InterfaceNode)node)._style == 0) {
                print("if (");
                add(id);
                add(" != null && !(");
                add(id);
                addln(" instanceof org.omg.CORBA.portable.ObjectImpl)) {");
                Indent++;
                println("throw new org.omg.CORBA.BAD_PARAM();");
                Indent--;
                println('}');
            }
            print(stream);
            add(".write_Object((org.omg.CORBA.Object)");
            add(id);
            addln(");");
        }
    }

    private final void writeStream(JStructNode node,
                                   String stream,
                                   String id) {
        for(int ii = 0; ii < node.javaMemberTypes.length; ii++) {
            writeMemberToStream(node.javaMemberTypes[ii], stream, id + '.' + node.javaMemberNames[ii]);
        }
    }

    private final void writeStream(JUnionNode node,
                                   String stream,
                                   String id) {
        // The discriminator goes out before any member, so the reader knows which branch follows.
        writeMemberToStream(((UnionNode)node)._discriminator, stream, id +
                            "." + node.javaDiscAccessName + "()");
        // In the default state, the emitted code writes the explicit default member, or nothing
        // more for an implicit default, then returns before the switch.
        if(((UnionNode)node)._explicitDefault
           || ((UnionNode)node)._implicitDefault) {
            print("if (");
            add(id);
            addln("._defaultState) {");
            Indent++;
            if(((UnionNode)node)._explicitDefault) {
                // The member is copied into a local named after it, and the local, not the id
                // expression, is what gets written.
                print(node.javaMemberTypeNames[((UnionNode)node)._defaultIndex]);
                add(' ');
                add(node.javaMemberNames[((UnionNode)node)._defaultIndex]);
                add(" = ");
                add(id);
                add('.');
                add(node.javaMemberNames[((UnionNode)node)._defaultIndex]);
                addln("();");
                writeMemberToStream(node.javaMemberTypes[((UnionNode)node)._defaultIndex], stream, node.javaMemberNames[((UnionNode)node)._defaultIndex]);
            }
            println("return;");
            Indent--;
            println('}');
        }
        print("switch (");
        add(id);
        add('.');
        add(node.javaDiscAccessName);
        add("()");
        add(node.javaDiscSuffix);
        addln(") {");
        Indent++;
        for(int ii = 0; ii < node.javaMemberTypes.length; ii++) {
            // The default member was already written in the default-state block above, so it gets
            // no case here.
            if (ii == ((UnionNode)node)._defaultIndex)
                continue;
            String[] jLabels = node.javaMemberCaseLabels[ii];
            indent();
            // The column is remembered so each extra label of a multi-label branch lines up under
            // the first "case".
            int pos = _horizPos;
            for(int lab = 0; lab < jLabels.length; lab++) {
                add("case ");
                add(jLabels[lab]);
                add(": ");
                if(lab < jLabels.length - 1) {
                    newLine();
                    indentTo(pos);
                }
            }
            addln('{');
            Indent++;
            print(node.javaMemberTypeNames[ii]);
            add(' ');
            add(node.javaMemberNames[ii]);
            add(" = ");
            add(id);
            add('.');
            add(node.javaMemberNames[ii]);
            addln("();");
            writeMemberToStream(node.javaMemberTypes[ii], stream, node.javaMemberNames[ii]);
            println("break;");
            Indent--;
            println('}');
        }
        Indent--;
        println('}');
    }

    /**
     * The stream check matches the interface case, but the boxed value is passed to write_value
     * without a Serializable cast.
     */
    private final void writeStream(JValueBoxNode node,
                                   String stream,
                                   String id) {
        print("if (!(");
        add(stream);
        addln(" instanceof org.omg.CORBA_2_3.portable.OutputStream)) {");
        Indent++;
        println("throw new org.omg.CORBA.BAD_PARAM();");
        Indent--;
        println('}');
        print("((org.omg.CORBA_2_3.portable.OutputStream)");
        add(stream);
        add(").write_value(");
        add(id);
        addln(");");
    }
}
