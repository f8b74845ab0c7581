package com.mivotro.vbroker.compiler.backends.pascal;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PAliasNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PArrayNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PConstantNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PEnumNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PExceptionNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PSequenceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PStructNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PUnionNode;

/**
 * Generates Pascal unit text for IDL nodes. Every emit method selects its target unit buffer
 * through a usePascalUnit* call before it writes anything.
 */
public final class PascalBackend extends PascalBase {

	/**
	 * Every buffer selection and component reset receives this value, so all output from one pass
	 * stays in that pass's buffers.
	 */
	private int _pass;

	/**
	 * Writes the helper class declaration shared by alias, enum, struct and union helpers. The
	 * forward definition under helperName is emitted before the description buffer is selected.
	 */
	private final void pascalHelperSignature(
		ContainedNode cnode,
		String comment,
		String helperName,
		String targetName) {
		pascalHelperFwdDef(cnode, helperName);
		usePascalUnitInterfaceDescriptionBuffer(_pass, cnode);
		indent(1);
		writeIdlSectionComment(cnode, comment);
		newLine();
		println(helperName + " = class");
		indent(1);
		println(
			"class procedure Insert (var   _A: CORBA.Any; const _Value : " + targetName + ");");
		println("class function  Extract(const _A: CORBA.Any): " + targetName + ";");
		println("class function  TypeCode    : CORBA.TypeCode;");
		println("class function  RepositoryId: string;");
		println(
			"class function  Read (const _Input  : CORBA.InputStream) : "
				+ targetName
				+ ";");
		println(
			"class procedure Write(const _Output : CORBA.OutputStream; const _Value : "
				+ targetName
				+ ");");
		indent(-1);
		println("end;");
		indent(-1);
	}

	private final void pascalHelperSignature(PAliasNode node) {
		String comment =
			"Signature of Pascal helper class \""
				+ node.pascalHelperFullName
				+ "\"supporting Pascal interface \""
				+ node.pascalFullName
				+ "\".";
		pascalHelperSignature(
			node,
			comment,
			node.pascalHelperName,
			node.pascalFullName);
	}

	private final void pascalHelperSignature(PEnumNode node) {
		String comment =
			"Signature of Pascal helper class \""
				+ node.pascalHelperFullName
				+ "\"supporting Pascal interface \""
				+ node.pascalFullName
				+ "\".";
		pascalHelperSignature(
			node,
			comment,
			node.pascalHelperName,
			node.pascalFullName);
	}

	/**
	 * Unlike the shared helper signature, interface helpers add Narrow and two Bind overloads, and
	 * Extract takes its Any as var rather than const.
	 */
	private final void pascalHelperSignature(PInterfaceNode node) {
		pascalHelperFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal helper class : ",
			node.pascalHelperFullName,
			"supporting Pascal interface      : ",
			node.pascalFullName);
		newLine();
		println(node.pascalHelperName + " = class");
		indent(1);
		println(
			"class procedure Insert (var _A: CORBA.Any; const _Value : "
				+ node.pascalFullName
				+ ");");
		println(
			"class function  Extract(var _A: CORBA.Any) : "
				+ node.pascalFullName
				+ ";");
		println("class function  TypeCode     : CORBA.TypeCode;");
		println("class function  RepositoryId : string;");
		println(
			"class function  Read (const _Input  : CORBA.InputStream) : "
				+ node.pascalFullName
				+ ";");
		println(
			"class procedure Write(const _Output : CORBA.OutputStream; const _Value : "
				+ node.pascalFullName
				+ ");");
		println(
			"class function  Narrow(const _Obj   : CORBA.CORBAObject; _IsA : Boolean = False) : "
				+ node.pascalFullName
				+ ";");
		println(
			"class function  Bind(const _InstanceName : string = ''; _HostName : string = '') : "
				+ node.pascalFullName
				+ "; overload;");
		println(
			"class function  Bind(_Options : BindOptions; const _InstanceName : string = ''; _HostName: string = '') : "
				+ node.pascalFullName
				+ "; overload;");
		indent(-1);
		println("end;");
		indent(-1);
	}

	private final void pascalHelperSignature(PStructNode node) {
		String comment =
			"Signature of Pascal helper class \""
				+ node.pascalHelperFullName
				+ "\"supporting Pascal interface \""
				+ node.pascalFullName
				+ "\".";
		pascalHelperSignature(
			node,
			comment,
			node.pascalHelperName,
			node.pascalFullName);
	}

	private final void pascalHelperSignature(PUnionNode node) {
		String comment =
			"Signature of Pascal helper class \""
				+ node.pascalHelperFullName
				+ "\"supporting Pascal interface \""
				+ node.pascalFullName
				+ "\".";
		pascalHelperSignature(
			node,
			comment,
			node.pascalHelperName,
			node.pascalFullName);
	}

	private final void pascalIfaceFwdDef(PInterfaceNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalName + " = interface;");
		indent(-1);
	}

	private final void pascalIfaceFwdDef(PStructNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalName + " = interface;");
		indent(-1);
	}

	private final void pascalIfaceFwdDef(PUnionNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalName + " = interface;");
		indent(-1);
	}

	/**
	 * Writes the type declaration for an IDL alias into the typedef buffer.
	 */
	private final void pascalIfaceSignature(PAliasNode node) {
		usePascalUnitTypedefBuffer(_pass, node);
		indent(1);
		// Sequence and array aliases become Pascal array types; any other
		// alias maps directly onto its Pascal type.
		switch (node._type.kind()) {
			case 15 :
				{
					newLine();
					writeIdlSectionComment(
						node,
						"Pascal array              : ",
						node.pascalFullName,
						"derived from IDL sequence : ",
						node._name);
					if (node.isAnonymous) {
						writeIdlSectionComment(
							node,
							"(This is a generated alias for an anonymous sequence.)");
					}
					PSequenceNode pType = (PSequenceNode) node.pascalType;
					print(node.pascalName + " = array");
					horizPos();
					// Each dimension after the first opens a nested " of array " level, so the
					// result is an array of arrays, not a single multi-dimensional array.
					for (int i = 0, len = node.pascalDimensions.length; i < len; i++) {
						if (i > 0) {
							add(" of array ");
						}
						// A zero dimension gets no bounds and so yields an open, dynamic array
						// level. For dimensions {5, 0} the outer level is [0..4] and the inner
						// level has no bounds.
						if (node.pascalDimensions[i] != 0) {
							add("[0.." + (node.pascalDimensions[i] -1) + "]");
						}
					}
					add(" of " + node.pascalType.getTypeFullName());
					addln(";");
				}
				break;
			case 16 :
				newLine();
				writeIdlSectionComment(
					node,
					"Pascal array           : ",
					node.pascalFullName,
					"derived from IDL array : ",
					node._name);
				if (node.isAnonymous) {
					writeIdlSectionComment(
						node,
						"(This is a generated alias for an anonymous array.)");
				}
				PArrayNode pType = (PArrayNode) node.pascalType;
				print(node.pascalName + " = array");
				horizPos();
				for (int i = 0, len = node.pascalDimensions.length; i < len; i++) {
					if (i > 0) {
						add(" of array ");
					}
					// Each array dimension n always becomes the bounds 0..n-1, so dimensions {2,
					// 3} give "array[0..1] of array [0..2] of T".
					add("[0.." + (node.pascalDimensions[i] - 1) + "]");
				}
				add(" of " + node.pascalType.getTypeFullName());
				addln(";");
				break;
			default :
				newLine();
				writeIdlSectionComment(
					node,
					"Pascal alias           : ",
					node.pascalFullName,
					"derived from IDL alias : ",
					node._name);
				println(
					node.pascalName + " = " + node.pascalType.getTypeFullName() + ";");
		}
		indent(-1);
	}

	/**
	 * A constant is emitted as a typed Pascal constant, "Name : Type = Value;".
	 */
	private final void pascalIfaceSignature(PConstantNode node) {
		usePascalUnitConstantsBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Pascal constant           : ",
			node.pascalFullName,
			"derived from IDL constant : ",
			node._name);
		newLine();
		println(
			node.pascalName
				+ " : "
				+ node.pascalTypeName
				+ " = "
				+ node.pascalValue
				+ ";");
		indent(-1);
	}

	private final void pascalIfaceSignature(PEnumNode node) {
		usePascalUnitEnumsBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Pascal enumeration           : ",
			node.pascalFullName,
			"derived from IDL enumeration : ",
			node._name);
		newLine();
		print(node.pascalName + " = (");
		// Members are joined with ", ": {A, B, C} gives "X = (A, B, C);". With no members the
		// output is "X = ();".
		for (int i = 0, len = node.pascalMemberNames.length; i < len; i++) {
			if (i > 0) {
				add(" ");
			}
			add(node.pascalMemberNames[i]);
			if (i < (len - 1)) {
				add(",");
			}
		}
		println(");");
		indent(-1);
	}

	private final void pascalIfaceSignature(PInterfaceNode node) {
		// The forward declaration goes into the forward-definition buffer first, so the interface
		// name can be used by types declared before its full declaration.
		pascalIfaceFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal interface : ",
			node.pascalFullName,
			"derived from IDL interface    : ",
			node._name);
		newLine();
		print(node.pascalName + " = interface");
		writeIfaceInheritance(node);
		indent(1);
		writeGuid(node);
		// The reset must come before the write calls. Resetting afterwards would discard the
		// methods before assembleSignature combines them.
		node.componentBuffers.reset(_pass);
		writeMethods(node, 11);
		writeSecondaryMethods(node, 11);
		// Re-selects the description buffer, so assembleSignature writes there whichever buffer
		// the write calls above left selected.
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		indent(-1);
		println("end;");
		indent(-1);
	}

	/**
	 * Structs are declared as Pascal interfaces with a GUID. Unlike IDL interfaces they get no
	 * inheritance clause and no secondary methods.
	 */
	private final void pascalIfaceSignature(PStructNode node) {
		pascalIfaceFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal interface : ",
			node.pascalFullName,
			"derived from IDL structure    : ",
			node._name);
		newLine();
		println(node.pascalName + " = interface");
		indent(1);
		writeGuid(node);
		node.componentBuffers.reset(_pass);
		writeMethods(node, 11);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		indent(-1);
		println("end;");
		indent(-1);
	}

	private final void pascalIfaceSignature(PUnionNode node) {
		pascalIfaceFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal interface : ",
			node.pascalFullName,
			"derived from IDL union        : ",
			node._name);
		newLine();
		println(node.pascalName + " = interface");
		indent(1);
		writeGuid(node);
		node.componentBuffers.reset(_pass);
		writeMethods(node, 11);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		indent(-1);
		println("end;");
		indent(-1);
	}

	/**
	 * The generated constructor calls inherited before the user-code placeholder. Generated method
	 * bodies follow it.
	 */
	private void pascalImplImplementation(PInterfaceNode node) {
		usePascalUnitImplementationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Implementation of Pascal class : ",
			node.pascalImplFullName,
			"supporting Pascal interface    : ",
			node.pascalFullName);
		newLine();
		println("constructor " + node.pascalImplName + ".Create;");
		println("begin");
		indent(1);
		println("inherited;");
		println("{ *************************** }");
		println("{ *** User code goes here *** }");
		println("{ *************************** }");
		indent(-1);
		println("end;");
		node.componentBuffers.reset(_pass);
		writeMethods(node, 82);
		writeSecondaryMethods(node, 82);
		writeInheritedMethods(node, 82);
		// Re-selects the implementation buffer before assembling, for the same reason as in the
		// signature methods.
		usePascalUnitImplementationBuffer(_pass, node);
		assembleImplementation(node);
	}

	/**
	 * The protected section with the user-variable placeholder is written before the generated
	 * constructors, proxy attributes and methods.
	 */
	private void pascalImplSignature(PInterfaceNode node) {
		pascalImplSignatureFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		newLine();
		print(node.pascalImplName + " = class");
		writeImplInheritance(node);
		println("protected");
		indent(1);
		println("{******************************}");
		println("{*** User variables go here ***}");
		println("{******************************}");
		indent(-1);
		node.componentBuffers.reset(_pass);
		writeConstructors(node, 0);
		writeImplProxyAttributes(node, 83);
		writeMethods(node, 81);
		writeSecondaryMethods(node, 81);
		writeInheritedMethods(node, 81);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		println("end;");
		indent(-1);
	}

	private final void pascalImplSignatureFwdDef(PInterfaceNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalImplName + " = class;");
		indent(-1);
	}

	private final void pascalSkeletonFwdDef(PInterfaceNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalSkeletonName + " = class;");
		indent(-1);
	}

	private void pascalSkeletonImplementation(PInterfaceNode node) {
		usePascalUnitImplementationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Implementation of Pascal skeleton class : ",
			node.pascalSkeletonFullName,
			"supporting Pascal interface             : ",
			node.pascalFullName);
		newLine();
		println(
			"constructor "
				+ node.pascalSkeletonName
				+ ".Create(const InstanceName : string; const Impl : "
				+ node.pascalFullName
				+ ");");
		println("begin");
		indent(1);
		// With zero or one base, the parameterless inherited constructor runs before
		// CreateSkeleton. With two or more bases it is omitted and only CreateSkeleton is called.
		if (node.pascalBases.length == 0) {
			println("inherited;");
		} else if (node.pascalBases.length == 1) {
			println("inherited;");
		}
		println(
			"inherited CreateSkeleton(InstanceName, '"
				+ node.pascalName
				+ "', '"
				+ node._repId
				+ "');");
		// The implementation reference is stored only after the inherited constructors have run.
		println("FImplementation := Impl;");
		indent(-1);
		println("end;");
		newLine();
		println("destructor "+node.pascalSkeletonName+".Destroy;");
		println("begin");
		indent(1);
		// The implementation reference is cleared before the inherited destructor runs, so it is
		// released first.
		println("FImplementation := nil;");
		println("inherited;");
		indent(-1);
		println("end;");
		newLine();
		println("function "+node.pascalSkeletonName+".GetImplementation : "+node.pascalFullName+";");
		println("begin");
		indent(1);
		// The Pascal "as" cast makes the generated getter raise a run-time error if the stored
		// object does not support the interface.
		println("result := FImplementation as "+node.pascalFullName+";");
		indent(-1);
		println("end;");
		node.componentBuffers.reset(_pass);
		writeMethods(node, 71);
		writeInheritedMethods(node, 71);
		writeSecondaryMethods(node, 71);
		// All three method groups are written for 71 before any group is written for 72.
		writeMethods(node, 72);
		writeInheritedMethods(node, 72);
		writeSecondaryMethods(node, 72);
		usePascalUnitImplementationBuffer(_pass, node);
		assembleImplementation(node);
	}

	private final void pascalSkeletonInitialisation(PInterfaceNode node) {
		usePascalUnitInitialisationManagerBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Initialization of Pascal skeleton class : ",
			node.pascalSkeletonFullName,
			"supporting Pascal interface             : ",
			node.pascalFullName);
		// Registers the skeleton class with SkeletonManager in the unit initialisation section.
		println(
			"SkeletonManager.RegisterSkeleton(_ISkeleton, "
				+ node.pascalSkeletonName
				+ ");");
	}

	private void pascalSkeletonSignature(PInterfaceNode node) {
		pascalSkeletonFwdDef(node);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		indent(1);
		writeIdlSectionComment(
			node,
			"Signature of Pascal skeleton class : ",
			node.pascalSkeletonFullName,
			"supporting IDL interface           : ",
			node._name);
		newLine();
		print(node.pascalSkeletonName + " = class");
		writeSkelInheritance(node);
		node.componentBuffers.reset(_pass);
		usePascalInterfacePropertiesBuffer(_pass, node);
		// The field sits two indent levels deeper than the class header. The indent is restored
		// before the constructors are written.
		indent(2);
		println("FImplementation : " + node.pascalName + ";");
		indent(-2);
		writeConstructors(node, 0);
		writeMethods(node, 55);
		writeInheritedMethods(node, 55);
		writeSecondaryMethods(node, 55);
		writeHookMethods(node, 56);
		writeInheritedHookMethods(node, 56);
		writeSecondaryHookMethods(node, 56);
		usePascalUnitInterfaceDescriptionBuffer(_pass, node);
		assembleSignature(node);
		println("end;");
		indent(-1);
	}

	/**
	 * Unregisters the exception proxy class in the unit finalization section.
	 */
	private final void pascalStubFinalization(PExceptionNode node) {
		usePascalUnitFinalisationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Finalization of the Pascal exception : ",
			node.pascalFullName);
		println("UnRegisterUserException("+node.pascalProxyFullName+");");
	}

	private final void pascalStubFwdDef(PExceptionNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalStubName + " = class;");
		indent(-1);
	}

	private final void pascalStubFwdDef(PInterfaceNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalStubName + " = class;");
		indent(-1);
	}

	private final void pascalStubFwdDef(PStructNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalStubName + " = class;");
		indent(-1);
	}

	private final void pascalStubFwdDef(PUnionNode node) {
		usePascalUnitInterfaceFwdDefBuffer(_pass, node);
		indent(1);
		println(node.pascalStubName + " = class;");
		indent(-1);
	}

	/**
	 * Exception stubs also get constructors and copy methods. The factory method is written only
	 * after assembleImplementation has combined the component buffers.
	 */
	private final void pascalStubImplementation(PExceptionNode node) {
		writeExceptionProxyVar(node);
		usePascalUnitImplementationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Implementation of Pascal stub class : ",
			node.pascalStubFullName,
			"supporting Pascal interface         : ",
			node.pascalFullName);
		node.componentBuffers.reset(_pass);
		writeMethods(node, 36);
		writeConstructors(node, 36);
		writeCopyMethods(node, 36);
		assembleImplementation(node);
		writeFactoryMethod(node);
	}

	/**
	 * Stub methods are written in the order own, secondary, then inherited.
	 */
	private final void pascalStubImplementation(PInterfaceNode node) {
		usePascalUnitImplementationBuffer(_pass, node);
		writeIdlSectionComment(
			node,
			"Implementation of Pascal stub class : ",
			node.pascalStubFullName,
			"supporting Pascal interface         : ",
			node.pascalFullName);
		node.componentBuffers.reset(_pass);
		writeMethods(node, 33);
		writeSecondaryMethods(node, 33);
		writeInheritedMethods(node, 33);
		usePascalUnitImplementationBuffer(_pass, node);
		assembleImplementation(node);
	}

}
