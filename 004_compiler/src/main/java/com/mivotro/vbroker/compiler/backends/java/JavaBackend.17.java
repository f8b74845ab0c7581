package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;

/**
 * Emits Java source for IDL interfaces (client stubs and object-wrapper stubs) and toString bodies
 * for enums, exceptions and structs.
 */
public final class JavaBackend extends JavaBase {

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
						JInterfaceNode secBase = (JInterfaceNode) (node.javaSecondaryBases[i]);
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
				JInterfaceNode secBase = (JInterfaceNode) (node.javaSecondaryBases[i]);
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
					JInterfaceNode secBase = (JInterfaceNode) (node.javaSecondaryBases[i]);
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

}
